/*
 * Account hub page for the logged-in user. Each menu entry follows the same steps: check login
 * through UserInfoManager, call NLPIApi with the stored encrypted credentials or the shared
 * MainActivity.hylibToken, then open the result page in this fragment's inner container. If the
 * user is not logged in, an error dialog is shown, and dismissing it opens the login page. The
 * fragment stays registered on the default EventBus from onCreate to onDestroy, so it can refresh
 * the token or reopen the borrowed page while paused. mIsActive, set in onResume and cleared in
 * onPause, decides whether async callbacks may navigate.
 */
package com.soltavex.nlpi.view.user_info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookingReserveListFeedback;
import com.soltavex.nlpi.module.booking.BookingRetrievalListFeedback;
import com.soltavex.nlpi.module.hylib.CollectionData;
import com.soltavex.nlpi.module.hylib.HylibLoginData;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;
import com.soltavex.nlpi.module.user_info.hylib.TagData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.treasure.TreasureInfoFragment;
import com.soltavex.nlpi.view.treasure.TreasureMainFragment;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;
import com.soltavex.nlpi.view.user_info.borrow.BorrowedBooksFragment;
import com.soltavex.nlpi.view.user_info.borrow.ReservedBooksFragment;
import com.soltavex.nlpi.view.user_info.borrow.RetrievalBooksFragment;
import com.soltavex.nlpi.view.user_info.favorite.FavoriteListFragment;
import com.soltavex.nlpi.view.user_info.favorite.TagListFragment;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Menu page that owns the inner container R.id.fragment_user_info_main_fl. Pages opened from here
 * replace whatever that container holds.
 */
public class UserInfoMainFragment extends Fragment {

    /**
     * Public constant naming this fragment's tag. The class does not read it itself.
     */
    public static final String TAG = "fragment_tag_user_info_main";

    /**
     * Intent extra key for the user's barcode. UserBarcodeActivity must read the same key.
     */
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";

    // The flag for fragment visibility
    private boolean mIsActive;
    /**
     * Assigned in onCreate and unregistered in onDestroy. The null check there skips unregistering
     * if onCreate never ran.
     */
    private EventBus mEventBus;

    /**
     * Overlay found in onCreateView. getTreasureDataAndOpenPage shows it, and the intro and exit
     * taps hide it again.
     */
    private FrameLayout monsterFL;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration or process change.
     */
    public UserInfoMainFragment() {
    }

    /**
     * No arguments Bundle is set, so a recreated instance needs no saved arguments.
     */
    public static UserInfoMainFragment newInstance() {
        UserInfoMainFragment fragment = new UserInfoMainFragment();
        return fragment;
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so fragment transactions and dialogs can
     * run directly. Events arrive whenever the fragment is registered, including while paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // Log in to hylib again to refresh the token
            case 40:
                // Signs in again with the stored encrypted credentials. On success it overwrites
                // the static token that the reserve, favorite and tag requests read. A failure
                // leaves the previous token in place without notice.
                UserLoginInfo user0 = UserInfoManager.getInstance().getUserInfo(getActivity());
                NLPIApi.getInstance().hylibLogin(requireActivity(), user0.getAccountEncrypt(), user0.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                    @Override
                    public void onSucceed(HylibLoginData data) {
                        MainActivity.hylibToken = data.getAppToken();
                    }

                    @Override
                    public void onFail(String msg, boolean isInvalidUser) {

                    }
                });
                break;
            // Close two pages and reopen the borrowed history page
            case 45:
                // Pops the back stack twice, removing two entries above the current page. A fresh
                // borrowed-list request then rebuilds that page with current data.
                for (int i = 0; i < 2; i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                getBorrowedDataAndOpenPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering the same subscriber twice makes EventBus throw, so every register here must
        // be matched by the unregister in onDestroy.
        if (mEventBus == null) mEventBus = EventBus.getDefault();
        mEventBus.register(this);

        // Fetches a new token when the page is created, but only for a logged-in user. The menu
        // requests that pass MainActivity.hylibToken depend on this call having succeeded at some
        // point.
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo user0 = UserInfoManager.getInstance().getUserInfo(getActivity());
            NLPIApi.getInstance().hylibLogin(requireActivity(), user0.getAccountEncrypt(), user0.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<HylibLoginData>() {
                @Override
                public void onSucceed(HylibLoginData data) {
                    MainActivity.hylibToken = data.getAppToken();
                }

                @Override
                public void onFail(String msg, boolean isInvalidUser) {

                }
            });
        }
    }

    /**
     * Unregistering here, not in onPause, keeps events flowing while another page covers this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only between onResume and onPause. Network callbacks check it before opening a
        // page, so a reply that arrives while the page is in the background opens nothing.
        this.mIsActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mIsActive = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info_main, container, false);

        // Back key
        view.findViewById(R.id.fragment_user_info_main_fl_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pops the top entry of the activity's back stack, not a specific named
                        // entry.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

        // Home key
        view.findViewById(R.id.fragment_user_info_main_fl_home)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts event type 19 on the default bus. The switch in onEvent has no
                        // case for 19, so this fragment itself ignores it.
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                    }
                });

        view.findViewById(R.id.fragment_user_info_main_iwrav_login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the login page in the inner container whatever the current login
                        // state is.
                        openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                    }
                });

        // Borrowed Books
        view.findViewById(R.id.fragment_user_info_main_iwrav_borrowed_history)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getBorrowedDataAndOpenPage();
                    }
                });

        // Reserved Books
        view.findViewById(R.id.fragment_user_info_main_iwrav_reserve_history)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getReserveDataAndOpenPage();
                    }
                });

        // retrieval
        view.findViewById(R.id.fragment_user_info_main_iwrav_retrieval_history)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRetrievalDataAndOpenPage();
                    }
                });

        // Favorite
        view.findViewById(R.id.fragment_user_info_main_iwrav_favorite)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFavoriteDataAndOpenPage();
                    }
                });

        //tag
        view.findViewById(R.id.fragment_user_info_main_iwrav_tag)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getTagDataAndOpenPage();
                    }
                });

        // Treasure
        if (LocaleManager.getLanguage(getActivity()).contains("en")) {
            // The check is a substring test, so any language value containing "en" hides the
            // treasure entry. The listener below is still attached, but a GONE view cannot be
            // tapped.
            view.findViewById(R.id.fragment_user_info_main_iwrav_treasure).setVisibility(View.GONE);
        }
        view.findViewById(R.id.fragment_user_info_main_iwrav_treasure)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTreasureDataAndOpenPage();
                    }
                });

        // Barcode
        view.findViewById(R.id.fragment_user_info_main_iwrav_barcode)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The barcode page is reachable only when logged in. Before the page
                        // starts, the static MainActivity.reserveType is reset to an empty string.
                        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
                            MainActivity.reserveType = "";
                            // Get User's last login data
                            Intent userBarcodeActivity = new Intent(getActivity(), UserBarcodeActivity.class);
                            // Passes the barcode from the stored user info under
                            // ARG_KEY_USER_BARCODE and the current language under "Language". The
                            // receiving activity must use the same keys.
                            userBarcodeActivity.putExtra(ARG_KEY_USER_BARCODE, UserInfoManager.getInstance().getUserInfo(getActivity()).getBarcode());
                            userBarcodeActivity.putExtra("Language", LocaleManager.getLanguage(getContext()));
                            startActivity(userBarcodeActivity);
                        } else {
                            // The dismiss listener runs however the dialog closes, so the login
                            // page opens even when the user simply backs out of the dialog.
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note,
                                    R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                        }
                                    });
                        }
                    }
                });

        // Monster
        monsterFL = (FrameLayout) view.findViewById(R.id.fragment_user_info_main_monster_fl);

        // Loads the typeface from assets each time the view is created and shares it among the
        // three overlay text views. Typeface.createFromAsset throws if the asset cannot be found.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");

        TextView descTv = (TextView) view.findViewById(R.id.fragment_user_info_main_monster_fl_desc_tv);
        descTv.setTypeface(typeface);

        TextView introTv = (TextView) view.findViewById(R.id.fragment_user_info_main_monster_fl_intro_tv);
        introTv.setTypeface(typeface);

        introTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay first so it is not visible when the user comes back to this
                // page.
                monsterFL.setVisibility(View.GONE);
                // Sets the static flag before the treasure info page is created, so that page can
                // read where it was opened from.
                MainActivity.isFromUserInfo = true;
                // Uses the activity-level container rather than the inner one, so the treasure
                // page replaces the whole main area instead of sitting inside this page.
                openFragmentPageMain(TreasureInfoFragment.newInstance(), "fragment_tag_treasure_info");
            }
        });

        TextView exitTv = (TextView) view.findViewById(R.id.fragment_user_info_main_monster_fl_exit_tv);
        exitTv.setTypeface(typeface);

        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit only hides the overlay and leaves the back stack untouched.
                monsterFL.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Get user's borrowed books and open the borrowed history page
     */
    private void getBorrowedDataAndOpenPage() {
        // Borrowed data is fetched with the stored encrypted account and password and does not use
        // MainActivity.hylibToken.
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo user = UserInfoManager.getInstance().getUserInfo(getActivity());
            NLPIApi.getInstance().getUserBorrowedV2(getActivity(), user.getAccountEncrypt(), user.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BorrowData[]>() {
                @Override
                public void onSucceed(BorrowData[] borrowData) {
                    // A reply that arrives after onPause is dropped, and no page is opened.
                    if (mIsActive) {
                        openFragmentPage(BorrowedBooksFragment.Companion.newInstance(borrowData), BorrowedBooksFragment.Companion.getTAG());
                    }
                }

                @Override
                public void onFail(String msg, boolean isInvalidUser) {
                    // The failure text from the listener is shown unchanged under the generic
                    // error title.
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, msg);
                }
            });
        } else {
            // Same not-logged-in path as the other menu entries: dismissing the note dialog opens
            // the login page.
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note,
                    R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                        }
                    });
        }
    }

    /**
     * Get user's reserved books and open the reserved history page
     */
    private void getReserveDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo user = UserInfoManager.getInstance().getUserInfo(getActivity());
            // This request sends both the credentials and the static token, so it depends on an
            // earlier hylibLogin having filled MainActivity.hylibToken.
            NLPIApi.getInstance().getHywebHoldListV4(getActivity(), user.getAccountEncrypt(), user.getPasswordEncrypt(), MainActivity.hylibToken, new NetworkManager.NetworkManagerListener<BookingReserveListFeedback>() {
                @Override
                public void onSucceed(BookingReserveListFeedback bookingReserveListFeedback) {
                    // Dismiss Dialog
                    DialogTools.getInstance().dismissProgress(getActivity());

                    // A feedback status of false is treated as having no reservations and shows
                    // the no-history note instead of an error.
                    if (mIsActive && bookingReserveListFeedback.getStatus()) {
                        // Open Reserved History Page
                        openFragmentPage(ReservedBooksFragment.Companion.newInstance(bookingReserveListFeedback.getResult()), ReservedBooksFragment.Companion.getTAG());
                    } else if (!bookingReserveListFeedback.getStatus()) {
                        // No reserved data
                        DialogTools.getInstance().createErrorMessageDialog(getActivity(), R.string.dialog_title_text_note, getString(R.string.reserved_history_page_dialog_message_no_history)).show();
                    }
                }

                @Override
                public void onFail(String errorMessage, boolean invalidUser) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMessage);
                    // Invalid-user failures are detected by comparing the message with the
                    // localized invalid-user string. On a match the user is logged out, so the
                    // next tap takes the not-logged-in path and leads to login.
                    if (errorMessage.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(getActivity());
                    }
                }
            });
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    /**
     * Get user's retrieval books and open the retrieval history page
     */
    private void getRetrievalDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo user = UserInfoManager.getInstance().getUserInfo(getActivity());
            // Retrieval data, like borrowed data, is requested with the encrypted credentials
            // only.
            NLPIApi.getInstance().getHywebRetrievalList(getActivity(), user.getAccountEncrypt(), user.getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BookingRetrievalListFeedback>() {
                @Override
                public void onSucceed(BookingRetrievalListFeedback bookingRetrievalListFeedback) {
                    // Dismiss Dialog
                    DialogTools.getInstance().dismissProgress(getActivity());
                    // All three conditions must hold to open the page. For example, status true
                    // with an empty process_book array (length 0) shows the no-history note, not
                    // an empty list page.
                    if (mIsActive && bookingRetrievalListFeedback.getStatus() && (bookingRetrievalListFeedback.getData().getProcess_book().length > 0)) {
                        // Open retrieval history page
                        openFragmentPage(RetrievalBooksFragment.Companion.newInstance(bookingRetrievalListFeedback.getData().getProcess_book()), RetrievalBooksFragment.Companion.getTAG());
                    } else if (!(bookingRetrievalListFeedback.getStatus() && (bookingRetrievalListFeedback.getData().getProcess_book().length > 0))) {
                        // No retrieval data
                        DialogTools.getInstance().createErrorMessageDialog(getActivity(), R.string.dialog_title_text_note, getString(R.string.retrieval_history_page_dialog_message_no_history)).show();
                    }
                }

                @Override
                public void onFail(String errorMessage, boolean invalidUser) {
                    // Failure handling matches the reserve list: show the message, and log out
                    // when it equals the localized invalid-user string.
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMessage);
                    if (errorMessage.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(getActivity());
                    }
                }
            });
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    /**
     * Get user's favorite list and open the favorite page
     */
    private void getFavoriteDataAndOpenPage() {
        // The favorite request identifies the user only through MainActivity.hylibToken and passes
        // the fixed arguments "2" and an empty string. The stored credentials are not sent.
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            // Get User's Favorite Data
            NLPIApi.getInstance().getCollection(getActivity(), "2", "", MainActivity.hylibToken, new NetworkManager.NetworkManagerListener<CollectionData[]>() {
                @Override
                public void onSucceed(CollectionData[] collectionDatas) {
                    // The progress dialog is dismissed before the active check, so it closes even
                    // when no page is opened.
                    DialogTools.getInstance().dismissProgress(getActivity());
                    if (mIsActive) {
                        // Open Favorite Page
                        openFragmentPage(FavoriteListFragment.Companion.newInstance(collectionDatas), FavoriteListFragment.Companion.getTAG());
                    }
                }

                @Override
                public void onFail(String message, boolean invalidUser) {
                    // Only the success path dismisses the progress dialog. This path shows the
                    // error message instead.
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);

                    if (message.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(getActivity());
                    }
                }
            });
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    /**
     * Get user's tags and open the tag list page
     */
    private void getTagDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            // The tag list also relies only on the static token. Its page is registered under a
            // literal tag string rather than a companion TAG.
            NLPIApi.getInstance().getTag(getActivity(), MainActivity.hylibToken, new NetworkManager.NetworkManagerListener<TagData[]>() {
                @Override
                public void onSucceed(TagData[] tagDatas) {
                    DialogTools.getInstance().dismissProgress(getActivity());
                    if (mIsActive) {
                        // Navigation happens only while resumed, the same rule as the other list
                        // pages.
                        openFragmentPage(TagListFragment.newInstance(tagDatas), "fragment_tag_tag_list");
                    }
                }

                @Override
                public void onFail(String message, boolean invalidUser) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);

                    if (message.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(getActivity());
                    }
                }
            });
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    /**
     * Opens the treasure feature for a logged-in user. The choice between a full-screen page and
     * the in-page overlay depends on MainActivity.age.
     */
    private void getTreasureDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            // The range is inclusive. For example, age 7 or 12 opens TreasureMainFragment, while
            // age 6 or 13 shows the overlay instead.
            if (MainActivity.age >= 7 && MainActivity.age <= 12) {
                // Pops the top back stack entry before opening the treasure page. The overlay
                // path leaves the back stack untouched.
                getActivity().getSupportFragmentManager().popBackStack();
                // The flag is set before the page is created so TreasureMainFragment sees it.
                MainActivity.isFromUserInfo = true;
                openFragmentPageMain(TreasureMainFragment.newInstance(), "fragment_tag_treasure_main");
            } else {
                monsterFL.setVisibility(View.VISIBLE);
            }
        } else {
            // Not logged in: same note dialog, and dismissing it opens the login page.
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // All menu pages go into R.id.fragment_user_info_main_fl, a container inside this
        // fragment's own layout, so they cover its content area.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_user_info_main_fl, fragment, tag);
    }

    private void openFragmentPageMain(Fragment fragment, String tag) {
        // Targets R.id.activity_main_fl, the container at activity level. It is used only for the
        // treasure pages, which replace the main area rather than this fragment's inner container.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
