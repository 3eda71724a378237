/*
 * Keeps the signed-in user's profile and a list of remembered accounts in preferences, each under
 * its own fixed key, and answers whether a session exists. Login data is copied onto a stored
 * UserLoginInfo record. Later calls read that record back to check the server token, refresh it or
 * drop it on logout. The account list is parsed from JSON with a lazily created Gson and saved
 * back as a whole list after each change. Token registration runs a network check: success
 * replaces the stored token, and failure shows a dialog that logs the user out once dismissed.
 */
package com.soltavex.nlpi.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.user_info.CheckUserLoginData;
import com.soltavex.nlpi.module.user_info.LoginData;
import com.soltavex.nlpi.module.user_info.UserLoginAccount;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reached through getInstance; apart from the Gson helper the instance holds no user state, so
 * every read goes to preferences.
 */
public class UserInfoManager {

    /**
     * userLoggedout removes only this key, so the remembered account list under the other key
     * survives logout.
     */
    public static final String KEY_USER_LOGIN_INFO = "key_preferences_user_login_info";
    public static final String KEY_USER_LOGIN_ACCOUNT = "key_preferences_user_login_account";

    private static UserInfoManager sUserInfoManager;
    private Gson mGson;

    /**
     * The instance is created on the first call and reused afterwards; the network callbacks below
     * fetch it again through this method.
     */
    public static UserInfoManager getInstance() {
        if (sUserInfoManager == null) {
            sUserInfoManager = new UserInfoManager();
        }
        return sUserInfoManager;
    }

    /**
     * Created on first use and kept for later parsing of the account list JSON.
     */
    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    //region public method
    public boolean isLoggedIn(Activity activity) {
        boolean isLoggedIn = false;

        UserLoginInfo info = getUserInfo(activity);
        if (info != null) {
            // the token itself is masked so it never ends up in the log
            Log.e("NLPI_LOG", "login token : " + (TextUtils.isEmpty(info.getServerLoginToken()) ? "none" : "***") + ", deviceId : " + NetworkManager.getInstance().getDeviceId(activity));
        }

        // A stored record whose token is null or empty counts as logged out, the same as having no
        // record at all.
        if (info != null && !TextUtils.isEmpty(info.getServerLoginToken())) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * Reuses the stored record when one exists, so any fields not set below keep their saved
     * values; otherwise it starts from an empty built record. The updated record is then saved
     * back under the info key.
     */
    public void saveUserLoginInfo(Activity activity, LoginData loginData, String password) {
        UserLoginInfo userLoginInfo = getUserInfo(activity);

        if (userLoginInfo == null) {
            userLoginInfo = new UserLoginInfo.Builder().build();
        }
        userLoginInfo.setId(loginData.getU_id());
        userLoginInfo.setUserName(loginData.getName());
        userLoginInfo.setEmail(loginData.getEmail());
        userLoginInfo.setGender(loginData.getGender());
        userLoginInfo.setServerLoginToken(loginData.getLoginToken());
        userLoginInfo.setBirthday(loginData.getBirthday());
        userLoginInfo.setBarcode(loginData.getBarcode());
        userLoginInfo.setAccount(loginData.getAccount());
        userLoginInfo.setAddress(loginData.getAddress());
        userLoginInfo.setTotalBorrowNumber(loginData.getTotalBorrowNumber());
        userLoginInfo.setActivityDate(loginData.getActivityDate());
        userLoginInfo.setActivityBorrowNumber(loginData.getActivityBorrowNumber());
        userLoginInfo.setPassword(password);

        PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userLoginInfo);
    }

    /**
     * Matching is exact string equality on the account. If a match exists, its password is updated
     * in place; otherwise a new entry is appended. Example: with stored accounts a and b, saving b
     * changes b's password and returns, while saving c gives a, b, c.
     */
    public void saveUserLoginAccount(Activity activity, String account, String password) {
        ArrayList<UserLoginAccount> userAccountList = getUserAccountList(activity);
        for (UserLoginAccount userLoginAccount : userAccountList) {
            if (userLoginAccount.getAccount().equals(account)) {
                userLoginAccount.setPassword(password);
                PreferencesTools.getInstance().saveProperty(activity,
                        KEY_USER_LOGIN_ACCOUNT, userAccountList);
                // Returning straight away stops the loop, so a later duplicate entry is not
                // touched.
                return;
            }
        }
        UserLoginAccount userLoginAccount = new UserLoginAccount.Builder().build();
        userLoginAccount.setAccount(account);
        userLoginAccount.setPassword(password);
        userAccountList.add(userLoginAccount);
        PreferencesTools.getInstance().saveProperty(activity,
                KEY_USER_LOGIN_ACCOUNT, userAccountList);
    }

    public void deleteUserLoginAccount(Activity activity, String account) {
        ArrayList<UserLoginAccount> userAccountList = getUserAccountList(activity);
        for (UserLoginAccount userLoginAccount : userAccountList) {
            if (userLoginAccount.getAccount().equals(account)) {
                userAccountList.remove(userLoginAccount);
                PreferencesTools.getInstance().saveProperty(activity,
                        KEY_USER_LOGIN_ACCOUNT, userAccountList);
                // Returning right after the removal keeps the loop from going on over the changed
                // list; a missing account leaves storage untouched.
                return;
            }
        }
    }

    /**
     * Does nothing when no record is stored, so a token can only be refreshed for a user whose
     * login info was already saved.
     */
    public void updateUserLoginToken(Activity activity, String token) {
        UserLoginInfo userLoginInfo = getUserInfo(activity);
        if (userLoginInfo == null) {
            return;
        }
        userLoginInfo.setServerLoginToken(token);
        PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userLoginInfo);
    }

    public void userLoggedout(Activity activity) {
        PreferencesTools.getInstance().removeProperty(activity, KEY_USER_LOGIN_INFO);
    }

    /**
     * Callers here treat a null result as no stored user.
     */
    public UserLoginInfo getUserInfo(Activity activity) {
        return PreferencesTools.getInstance().getProperty(
                activity, KEY_USER_LOGIN_INFO, UserLoginInfo.class);
    }

    public ArrayList<UserLoginAccount> getUserAccountList(Activity activity) {
        String jsonStr = PreferencesTools.getInstance().getProperty(activity, KEY_USER_LOGIN_ACCOUNT);
        // When the key is absent, a fresh empty list is returned, so callers can iterate and add
        // without a null check.
        if (jsonStr != null) {
            Type type = new TypeToken<ArrayList<UserLoginAccount>>() {
            }.getType();

            return getGson().fromJson(jsonStr, type);
        }
        return new ArrayList<>();
    }

    /**
     * Shows the not-logged-in dialog and returns null both when no record exists and when its
     * token is empty; otherwise it returns a non-empty token.
     */
    public String getUserLoginToekn(Activity activity) {
        String loginToken = null;

        UserLoginInfo info = getUserInfo(activity);
        if (info == null) {
            DialogTools.getInstance().showErrorMessage(activity,
                    R.string.dialog_title_text_note, R.string.dialog_message_no_login);
            return loginToken;
        }

        loginToken = info.getServerLoginToken();
        if (TextUtils.isEmpty(loginToken)) {
            DialogTools.getInstance().showErrorMessage(activity,
                    R.string.dialog_title_text_note, R.string.dialog_message_no_login);
            return null;
        }
        return loginToken;
    }

    public void addFirebaseToken(Activity activity, String firebaseToken) {
        UserInfoManager unused = this;
        UserLoginInfo userInfo = getUserInfo(activity);
        // Starts empty, so a user with no stored record still sends the check, with an empty login
        // token.
        String loginToken = "";

        if( userInfo != null ) { // login 여부 판단
            loginToken = userInfo.getServerLoginToken();
        }

        NLPIApi.getInstance().checkLogin(activity, loginToken, firebaseToken,
                new NetworkManager.NetworkManagerListener<CheckUserLoginData[]>() {
                    // Reads the token from the first array element only and stores it through
                    // updateUserLoginToken, which saves nothing if no record exists.
                    @Override
                    public void onSucceed(CheckUserLoginData[] checkUserLoginData) {
                        // update login info
                        UserInfoManager.getInstance().updateUserLoginToken(activity, checkUserLoginData[0].getLoginToken());
                    }

                    // On any failure the error dialog is shown, and the stored login info is
                    // removed only after the user dismisses that dialog.
                    @Override
                    public void onFail(String title, boolean isAPIError) {
                        DialogTools.getInstance().showErrorMessage(activity,
                                R.string.error_dialog_title_text_normal, title, new
                                        DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        UserInfoManager.getInstance().userLoggedout(activity);
                                    }
                                });
                    }
                });
    }
    //endregion
}
