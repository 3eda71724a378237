/*
 * Holds the logged-in user's details for local use, with the sensitive fields kept only in the
 * form produced by Tools.encrypt. Setters for user name, password, gender, email, birthday, server
 * login token, account and address encrypt their argument, and the matching getters decrypt on
 * every call. The id, barcode, both borrow counts and the activity date are stored and returned as
 * given. The nested Builder fills a single instance through these same setters, so a value set
 * either way ends up stored the same way.
 */
package com.soltavex.nlpi.module.user_info;

import com.soltavex.nlpi.tool.Tools;

import java.io.Serializable;

public class UserLoginInfo implements Serializable {

    /**
     * Stored as given; the Builder has no setter for it, so it is set only by calling setId on the
     * built object.
     */
    private String id;
    private String userName;
    /**
     * Holds the encrypted text; getPassword decrypts it on each call, and getPasswordEncrypt
     * returns it as stored.
     */
    private String password;

    private String account;
    private String barcode;
    private String gender;
    private String email;
    private String birthday;
    private String address;
    private int totalBorrowNumber;
    private String activityDate;
    private int activityBorrowNumber;

    /**
     * Stored encrypted like the other sensitive fields; setServerLoginToken encrypts its argument
     * and getServerLoginToken decrypts on each read.
     */
    private String serverLoginToken;


    /**
     * Private, so instances come from the Builder, which as a nested class may call it.
     */
    private UserLoginInfo(){
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return Tools.decrypt(password);
    }

    public String getPasswordEncrypt() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = Tools.encrypt(password);
    }

    public String getUserName() {
        return Tools.decrypt(userName);
    }

    public void setUserName(String userName) {
        this.userName = Tools.encrypt(userName);
    }

    public String getGender() {
        return Tools.decrypt(gender);
    }

    public void setGender(String gender) {
        this.gender = Tools.encrypt(gender);
    }

    public String getEmail() {
        return Tools.decrypt(email);
    }

    public void setEmail(String email) {
        this.email = Tools.encrypt(email);
    }

    public String getBirthday() {
        return Tools.decrypt(birthday);
    }

    public void setBirthday(String birthday) {
        this.birthday = Tools.encrypt(birthday);
    }

    public String getServerLoginToken() {
        return Tools.decrypt(serverLoginToken);
    }

    public void setServerLoginToken(String loginToken) {
        this.serverLoginToken = Tools.encrypt(loginToken);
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

    public String getAddress() {
        return Tools.decrypt(address);
    }

    public void setAddress(String address) {
        this.address = Tools.encrypt(address);
    }

    /**
     * Barcode does not go through Tools, unlike account: what setBarcode receives is exactly what
     * getBarcode returns.
     */
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Plain int; when never set it reads as 0.
     */
    public int getTotalBorrowNumber() {
        return totalBorrowNumber;
    }

    public void setTotalBorrowNumber(int totalBorrowNumber) {
        this.totalBorrowNumber = totalBorrowNumber;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public int getActivityBorrowNumber() {
        return activityBorrowNumber;
    }

    public void setActivityBorrowNumber(int activityBorrowNumber) {
        this.activityBorrowNumber = activityBorrowNumber;
    }



    public static class Builder {
        private UserLoginInfo mUserLoginInfo;

        /**
         * The field is always null at this point, so each Builder creates exactly one
         * UserLoginInfo. build hands out that same object, and any later Builder setter call, or a
         * public setter on the result, keeps changing it.
         */
        public Builder() {
            if (mUserLoginInfo == null) {
                mUserLoginInfo = new UserLoginInfo();
            }
        }

        public UserLoginInfo build() {
            return mUserLoginInfo;
        }


        public Builder setUserName(String userName) {
            mUserLoginInfo.setUserName(userName);
            return this;
        }

        public Builder setPassword(String password) {
            mUserLoginInfo.setPassword(password);
            return this;
        }


        public Builder setGender(String gender) {
            mUserLoginInfo.setGender(gender);
            return this;
        }

        public Builder setEmail(String email) {
            mUserLoginInfo.setEmail(email);
            return this;
        }

        public Builder setBirthday(String birthday) {
            mUserLoginInfo.setBirthday(birthday);
            return this;
        }

        public Builder setServerLoginToken(String loginToken) {
            mUserLoginInfo.setServerLoginToken(loginToken);
            return this;
        }

        public Builder setAccount(String account) {
            mUserLoginInfo.setAccount(account);
            return this;
        }

        public Builder setAddress(String address) {
            mUserLoginInfo.setAddress(address);
            return this;
        }

        public Builder setBarcode(String barcode) {
            mUserLoginInfo.setBarcode(barcode);
            return this;
        }

        public Builder setTotalBorrowNumber(int totalBorrowNumber) {
            mUserLoginInfo.setTotalBorrowNumber(totalBorrowNumber);
            return this;
        }

        public Builder setActivityDate(String activityDate) {
            mUserLoginInfo.setActivityDate(activityDate);
            return this;
        }

        public Builder setActivityBorrowNumber(int activityBorrowNumber) {
            mUserLoginInfo.setActivityBorrowNumber(activityBorrowNumber);
            return this;
        }
    }
}
