/*
 * Keeps a login account and password only in the form produced by Tools.encrypt. Setters encrypt
 * on the way in, plain getters decrypt on the way out, and the Encrypt getters hand back the
 * stored form unchanged.
 */
package com.soltavex.nlpi.module.user_info;

import com.soltavex.nlpi.tool.Tools;

import java.io.Serializable;

public class UserLoginAccount implements Serializable {

    private String account;
    private String password;

    public String getPassword() {
        return Tools.decrypt(password);
    }

    public String getPasswordEncrypt() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = Tools.encrypt(password);
    }

    public String getAccount() {
        return Tools.decrypt(account);
    }

    public String getAccountEncrypt() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = Tools.encrypt(account);
    }

    public static class Builder {
        private UserLoginAccount mUserLoginAccount;

        /**
         * The field is always null here, so each Builder makes exactly one instance; build returns
         * that same object, so later setter calls on the Builder still change it.
         */
        public Builder() {
            if (mUserLoginAccount == null) {
                mUserLoginAccount = new UserLoginAccount();
            }
        }

        public UserLoginAccount build() {
            return mUserLoginAccount;
        }

        public Builder setPassword(String password) {
            mUserLoginAccount.setPassword(password);
            return this;
        }

        public Builder setAccount(String account) {
            mUserLoginAccount.setAccount(account);
            return this;
        }
    }
}
