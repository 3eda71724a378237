/*
 * Holds a user's profile as returned at login, filled by Gson from JSON keys such as u_id,
 * user_borrow_num and login_token, and Serializable so the whole object can go through Java
 * serialization. All setters are private, so outside code cannot change a parsed instance. The
 * nested Builder is the only other way to set values: it writes through those private setters on
 * one instance it creates up front. Readers use the public getters, and toString gives a one-line
 * text form of most fields.
 */
package com.soltavex.nlpi.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginData implements Serializable {

    @SerializedName("u_id")
    private String u_id;

    @SerializedName("account")
    private String account;

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("address")
    private String address;

    /**
     * Gson maps the JSON key user_borrow_num here; when the key is missing, the field keeps the
     * int default of 0 rather than becoming null.
     */
    @SerializedName("user_borrow_num")
    private int totalBorrowNumber;

    @SerializedName("activity_date")
    private String activityDate;

    /**
     * Same rule as the total count: a missing activity_borrow_num reads back as 0, so 0 cannot
     * tell an absent key from a real zero.
     */
    @SerializedName("activity_borrow_num")
    private int activityBorrowNumber;

    @SerializedName("login_token")
    private String loginToken;

    /**
     * Private, so instances come only from Gson, which reaches it by reflection, or from the
     * nested Builder, which as a nested class may call it.
     */
    private LoginData() {
    }

    public String getU_id() {
        return u_id;
    }

    /**
     * Setters stay private, yet the nested Builder can still call them because Java lets a nested
     * class use its outer class's private members.
     */
    private void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getAccount() {
        return account;
    }

    private void setAccount(String account) {
        this.account = account;
    }

    public String getBarcode() {
        return barcode;
    }

    private void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    private void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    private void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    private void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    private void setAddress(String address) {
        this.address = address;
    }

    public int getTotalBorrowNumber() {
        return totalBorrowNumber;
    }

    private void setTotalBorrowNumber(int totalBorrowNumber) {
        this.totalBorrowNumber = totalBorrowNumber;
    }

    public String getActivityDate() {
        return activityDate;
    }

    private void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public int getActivityBorrowNumber() {
        return activityBorrowNumber;
    }

    private void setActivityBorrowNumber(int activityBorrowNumber) {
        this.activityBorrowNumber = activityBorrowNumber;
    }

    public String getLoginToken() {
        return loginToken;
    }

    private void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    @Override
    public String toString() {
        // Fields are joined after the labels shown; a null String field prints as the text null,
        // not as an empty string.
        return "LoginData{" +
                "account='" + account + '\'' +
                ", barcode='" + barcode + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", address='" + address + '\'' +
                ", totalBorrowNumber=" + totalBorrowNumber +
                ", activityDate='" + activityDate + '\'' +
                ", activityBorrowNumber=" + activityBorrowNumber +
                ", loginToken='" + loginToken + '\'' +
                '}';
    }



    /**
     * Each Builder creates one LoginData when it is constructed, and every setter below changes
     * that same object and returns the Builder so calls can be chained; a value set twice keeps
     * the later one.
     */
    public static class Builder {
        private LoginData mLoginData = new LoginData();

        public Builder setAccount(String account) {
            mLoginData.setAccount(account);
            return this;
        }

        public Builder setBarcode(String barcode) {
            mLoginData.setBarcode(barcode);
            return this;
        }

        public Builder setName(String name) {
            mLoginData.setName(name);
            return this;
        }

        public Builder setEmail(String email) {
            mLoginData.setEmail(email);
            return this;
        }

        public Builder setGender(String gender) {
            mLoginData.setGender(gender);
            return this;
        }

        public Builder setBirthday(String birthday) {
            mLoginData.setBirthday(birthday);
            return this;
        }

        public Builder setAddress(String address) {
            mLoginData.setAddress(address);
            return this;
        }

        public Builder setTotalBorrowNumber(int totalBorrowNumber) {
            mLoginData.setTotalBorrowNumber(totalBorrowNumber);
            return this;
        }

        public Builder setActivityDate(String activityDate) {
            mLoginData.setActivityDate(activityDate);
            return this;
        }

        public Builder setActivityBorrowNumber(int activityBorrowNumber) {
            mLoginData.setActivityBorrowNumber(activityBorrowNumber);
            return this;
        }

        public Builder setLoginToken(String loginToken) {
            mLoginData.setLoginToken(loginToken);
            return this;
        }
    }
}
