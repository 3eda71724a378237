/*
 * The library account page. Logged out, it asks for account and password and logs in with
 * nlpiLogin; the reply is stored through UserInfoManager (and the account is remembered for the
 * saved-account list, shown while the account-menu setting is on), the hylib app token is fetched
 * into MainActivity.hylibToken as MainActivity.onCreate does, OmniEvent 40 tells the waiting pages
 * that the user is logged in, and the page closes once the success note is dismissed. Logged
 * in, it shows the user's details and a logout button, which calls nlpiLogout with the login token
 * and drops the stored login (also when the server call fails, since the token may be gone there).
 */
package com.soltavex.nlpi.view.user_info.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.hylib.HylibLoginData;
import com.soltavex.nlpi.module.user_info.LoginData;
import com.soltavex.nlpi.module.user_info.LogoutResponse;
import com.soltavex.nlpi.module.user_info.UserLoginAccount;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.tool.Tools;

import org.greenrobot.eventbus.EventBus;

/**
 * The page keeps no login state of its own: each showPage call reads UserInfoManager again, so the
 * page shows whatever was stored when showPage last ran.
 */
public class LoginFragment extends Fragment {

    /**
     * The tag under which the page is added and found again in the fragment manager.
     */
    public static final String TAG = "fragment_tag_login";

    /**
     * The inflated root. showPage, showInfo and showAccountList look their views up in it, so they
     * may only run after onCreateView has set it.
     */
    private View mView;
    /**
     * Kept as fields so that a saved-account tap can fill the form and login can read it.
     */
    private EditText mAccountET;
    private EditText mPasswordET;

    /**
     * Takes no arguments and sets no bundle, so every state the page shows comes from stored data.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_login, container, false);
        ((TextView) mView.findViewById(R.id.fragment_login_tv_action_bar_title)).setText(R.string.login_page_title);
        // Back only pops the back stack, and home posts OmniEvent 19 as the other pages do.
        mView.findViewById(R.id.fragment_login_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        mView.findViewById(R.id.fragment_login_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        mAccountET = mView.findViewById(R.id.fragment_login_et_account);
        mAccountET.setHint(R.string.login_page_type_account);
        mPasswordET = mView.findViewById(R.id.fragment_login_et_password);
        mPasswordET.setHint(R.string.login_page_type_password);
        TextView loginTV = mView.findViewById(R.id.fragment_login_tv_login);
        loginTV.setText(R.string.login_page_login);
        // Both buttons are wired on every inflate; showPage decides which of their two containers
        // is visible.
        loginTV.setOnClickListener(v -> login());
        TextView logoutTV = mView.findViewById(R.id.fragment_login_tv_logout);
        logoutTV.setText(R.string.login_page_logout);
        logoutTV.setOnClickListener(v -> logout());

        // Runs last, because the saved-account taps that showAccountList sets up write into
        // mAccountET and mPasswordET, which must already be assigned.
        showPage();
        return mView;
    }

    private void showPage() {
        // The one check that chooses between the login form and the user-details block; exactly
        // one of the two is left visible.
        boolean loggedIn = UserInfoManager.getInstance().isLoggedIn(getActivity());
        mView.findViewById(R.id.fragment_login_ll_login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.fragment_login_ll_user_info).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // Read back from storage, so the details are the ones saved by the last login.
            UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(getActivity());
            ((TextView) mView.findViewById(R.id.fragment_login_tv_user_info_title)).setText(R.string.login_page_user_info_title);
            showInfo(R.id.fragment_login_tv_name, R.string.login_page_user_info_name, info.getUserName());
            showInfo(R.id.fragment_login_tv_email, R.string.login_page_user_info_email, info.getEmail());
            showInfo(R.id.fragment_login_tv_barcode, R.string.login_page_user_info_barcode_number, info.getBarcode());
            // Counts are turned into text, so a total of 12 shows as the label, a space and "12".
            showInfo(R.id.fragment_login_tv_total_borrow, R.string.login_page_user_info_total_borrow_times, String.valueOf(info.getTotalBorrowNumber()));
            showInfo(R.id.fragment_login_tv_special_borrow, R.string.login_page_user_info_special_borrow_times, String.valueOf(info.getActivityBorrowNumber()));
        } else {
            // The saved-account list is built only while logged out, where the form it fills is
            // visible.
            showAccountList();
        }
    }

    /**
     * Label and value are joined by a space. A null value gives the label followed by a lone
     * space, not the text "null".
     */
    private void showInfo(int viewId, int labelRes, String value) {
        ((TextView) mView.findViewById(viewId)).setText(getString(labelRes) + " " + (value == null ? "" : value));
    }

    /** Saved accounts: a tap fills the form, the delete mark forgets the account after a confirm. */
    private void showAccountList() {
        LinearLayout accountList = mView.findViewById(R.id.account_list);
        // Cleared first so that a rebuild after a delete replaces the rows instead of adding a
        // second copy of them.
        accountList.removeAllViews();
        Boolean showAccounts = PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_account_menu), Boolean.class);
        // Only a stored false hides the list. A missing setting comes back null and still shows
        // it, because Boolean.FALSE.equals(null) is false.
        if (Boolean.FALSE.equals(showAccounts)) {
            return;
        }
        for (final UserLoginAccount account : UserInfoManager.getInstance().getUserAccountList(getActivity())) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_account_list, accountList, false);
            TextView titleTV = row.findViewById(R.id.item_account_list_title);
            titleTV.setText(account.getAccount());
            // A tap fills both fields with the stored account and password; it does not log in.
            titleTV.setOnClickListener(v -> {
                mAccountET.setText(account.getAccount());
                mPasswordET.setText(account.getPassword());
            });
            row.findViewById(R.id.item_account_list_delete).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_account_confirm)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The account is deleted before the list is rebuilt, so the rebuilt list
                        // no longer has it.
                        UserInfoManager.getInstance().deleteUserLoginAccount(getActivity(), account.getAccount());
                        showAccountList();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show());
            // Rows are inflated with attachToRoot false, so each one is added here explicitly.
            accountList.addView(row);
        }
    }

    private void login() {
        // The account is trimmed but the password is not. For example, "  abc " becomes "abc",
        // while spaces in a password are sent as typed.
        final String account = mAccountET.getText().toString().trim();
        final String password = mPasswordET.getText().toString();
        // The check runs after the trim, so an account of only spaces is refused, while a password
        // of only spaces passes.
        if (account.isEmpty() || password.isEmpty()) {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_login_account_incorrect);
            return;
        }
        // The keyboard is hidden before the request so that the result dialog is not covered.
        Tools.getInstance().hideKeyboard(getActivity(), mView);
        // Credentials travel encrypted, as in the other account calls.
        NLPIApi.getInstance().nlpiLogin(getActivity(), Tools.encrypt(account), Tools.encrypt(password),
                FirebaseInstanceId.getInstance().getToken(), new NetworkManager.NetworkManagerListener<LoginData>() {
                    @Override
                    public void onSucceed(LoginData loginData) {
                        // The login is saved before getUserInfo below reads it back; in the other
                        // order, hylibLogin would get the previous user's values.
                        UserInfoManager.getInstance().saveUserLoginInfo(getActivity(), loginData, password);
                        // The account and password also go into the saved-account list that
                        // showAccountList fills the form from.
                        UserInfoManager.getInstance().saveUserLoginAccount(getActivity(), account, password);
                        UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(getActivity());
                        // The hylib login runs on its own. Nothing waits for it, and on failure
                        // MainActivity.hylibToken keeps its previous value.
                        NLPIApi.getInstance().hylibLogin(getActivity(), info.getAccountEncrypt(), info.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                            @Override
                            public void onSucceed(HylibLoginData hylibLoginData) {
                                MainActivity.hylibToken = hylibLoginData.getAppToken();
                            }

                            @Override
                            public void onFail(String s, boolean b) {

                            }
                        });
                        // Posted at once, before the hylib reply arrives, so subscribers can run
                        // while hylibToken is still unset.
                        EventBus.getDefault().post(new OmniEvent(40, ""));
                        // The success note reuses the error-dialog helper, and its dismiss
                        // listener pops this page.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note,
                                R.string.login_page_dialog_message_login_successful,
                                dialog -> getActivity().getSupportFragmentManager().popBackStack());
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        // isNeedLogin is not used here. The page stays open with the form still
                        // filled so the user can retry.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                });
    }

    private void logout() {
        // The logout request uses the server token from the stored login, so it needs a stored
        // user.
        NLPIApi.getInstance().nlpiLogout(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken(),
                new NetworkManager.NetworkManagerListener<LogoutResponse>() {
                    @Override
                    public void onSucceed(LogoutResponse response) {
                        // Success and failure both end in loggedOut, so the local login is dropped
                        // whatever the server answers.
                        loggedOut();
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        loggedOut();
                    }
                });
    }

    private void loggedOut() {
        // The stored login is cleared first, so showPage below finds the user logged out and shows
        // the form with the saved-account list.
        UserInfoManager.getInstance().userLoggedout(getActivity());
        // The hylib token is cleared with the login, so it is not kept for the next user.
        MainActivity.hylibToken = "";
        showPage();
    }
}
