/*
 * Serves as the hub page of the treasure section and shares user data with other pages. On
 * creation it sets MainActivity's static flags, may lock the screen to portrait, fetches the
 * user's status (caching it and storing gender and an age clamped to 7–12 in static fields), and
 * registers with the default EventBus. Its view wires menu rows to open search, the study group
 * (main or intro page, depending on the group-info reply), the profile (passing the cached
 * status), book study and, when NLPIText.staffClassify is set, a barcode scanner. The scanned code
 * is looked up and opened as book study content. Incoming events refresh the status or pop pages
 * and reopen the study group page, and onDestroy undoes the flag, the orientation lock and the
 * registration.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchByBarcodeResult;
import com.soltavex.nlpi.module.treasure.GroupInfoResponse;
import com.soltavex.nlpi.module.treasure.UserBookStudyData;
import com.soltavex.nlpi.module.treasure.UserStatusResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TreasureMainFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_main";

    private View mView;
    /**
     * Static, so any class can read them after this fragment has loaded them. They stay null until
     * the first status request made in onCreate succeeds, and later fragments overwrite them.
     */
    public static String userGender, userAge;
    /**
     * Request code passed to startActivityForResult for the scanner and checked again in
     * onActivityResult, so both sites must use this same field.
     */
    int RC_BARCODE_CAPTURE = 9001;
    /**
     * Filled asynchronously by getUserStatus callbacks. The profile row passes whatever is cached
     * at click time, which is null until a reply has arrived.
     */
    private UserStatusResult userStatusResult;

    //EventBus
    private EventBus mEventBus;

    /**
     * Runs on the main thread because every branch touches the fragment manager or opens a page.
     * Registration lasts from onCreate to onDestroy, so events still arrive while another page has
     * replaced this one on the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // Types 53 and 54 only refresh the cached status. Unlike onCreate, they do not
            // recompute userGender or userAge, and a failed request keeps the previous value.
            case 53:
            case 54:
                NLPIApi.getInstance().getUserStatus(TreasureMainFragment.this.getActivity(),
                        UserInfoManager.getInstance().getUserInfo(TreasureMainFragment.this.getActivity()).getId(), new NetworkManager.NetworkManagerListener<UserStatusResult>() {
                    @Override
                    public void onSucceed(UserStatusResult result) {
                        userStatusResult = result;
                    }

                    @Override
                    public void onFail(String message, boolean isServerError) {

                    }
                });
                break;
            // The pops are queued at once, but the study group page is opened only later, in the
            // network callback.
            case 56:
                // pop two pages off the back stack
                for (int i = 0; i < 2; i++) {
                    TreasureMainFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                }
                // reload group info
                NLPIApi.getInstance().getGroupInfo(TreasureMainFragment.this.getActivity(),
                        UserInfoManager.getInstance().getUserInfo(TreasureMainFragment.this.getActivity()).getId(),
                        new NetworkManager.NetworkManagerListener<GroupInfoResponse>() {
                    @Override
                    public void onSucceed(GroupInfoResponse response) {
                        // Compared as the string "true". Any other reply leaves the stack as
                        // popped with no new page opened.
                        if (response.getResult().equals("true")) {
                            openFragmentPage(StudyGroupMainFragment.newInstance(response.getData()), "fragment_tag_study_group_main");
                        }
                    }

                    @Override
                    public void onFail(String errorCode, boolean isServerError) {
                    }
                });
                break;
            // Same flow as type 56, but only one page is removed before the group page is
            // reopened.
            case 57:
                // go back to previous page on stack
                TreasureMainFragment.this.getActivity().getSupportFragmentManager().popBackStack();

                // reload group info
                NLPIApi.getInstance().getGroupInfo(TreasureMainFragment.this.getActivity(),
                        UserInfoManager.getInstance().getUserInfo(TreasureMainFragment.this.getActivity()).getId(),
                        new NetworkManager.NetworkManagerListener<GroupInfoResponse>() {
                    @Override
                    public void onSucceed(GroupInfoResponse response) {
                        if (response.getResult().equals("true")) {
                            openFragmentPage(StudyGroupMainFragment.newInstance(response.getData()), "fragment_tag_study_group_main");
                        }
                    }

                    @Override
                    public void onFail(String errorCode, boolean isServerError) {
                    }
                });
                break;
        }
    }

    /**
     * Takes no arguments bundle; all state comes from the network and from static fields.
     */
    public static TreasureMainFragment newInstance() {

        TreasureMainFragment treasureMainFragment = new TreasureMainFragment();

        return treasureMainFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // treasureNow is cleared again in onDestroy, while isFromTreasure is never reset here.
        MainActivity.isFromTreasure = true;
        MainActivity.treasureNow = true;
        // Checks that the preference exists before reading it as a Boolean, so a missing key
        // leaves the orientation alone. When it is true, portrait is forced and a note dialog
        // appears every time this fragment is created.
        if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation)) != null) {
            if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation), Boolean.class)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note
                        , R.string.dialog_support_portrait_only_treasure);
            }
        }

        NLPIApi.getInstance().getUserStatus(TreasureMainFragment.this.getActivity(),
                UserInfoManager.getInstance().getUserInfo(TreasureMainFragment.this.getActivity()).getId(),
                new NetworkManager.NetworkManagerListener<UserStatusResult>() {
            @Override
            public void onSucceed(UserStatusResult result) {
                userStatusResult = result;
                userGender = userStatusResult.getU_gender();
                // Expects the birthday as hyphen-separated parts, passed to getAge as year, month
                // and day.
                String[] temp = userStatusResult.getU_birthday().split("-");
                int age = Tools.getInstance().getAge(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) , Integer.parseInt(temp[2]));
                // Clamps the age to 7..12. For example, if getAge returns 15 the result is 12, 5
                // becomes 7, and 9 stays 9.
                if (age > 12) {
                    age = 12;
                } else if (age < 7) {
                    age = 7;
                }
                userAge = String.valueOf(age);
            }

            @Override
            public void onFail(String message, boolean isServerError) {

            }
        });

        //EventBus
        if (mEventBus == null) {
            // Set once per instance. The register call below must stay paired with the unregister
            // in onDestroy, because EventBus rejects registering the same subscriber twice.
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_treasure_main, container, false);

        // One listener serves both buttons and dispatches on the view id. Home only posts event
        // type 19 and leaves the navigation to whichever subscriber handles it.
        View.OnClickListener systemButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_treasure_main_fl_back:
                        TreasureMainFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case R.id.fragment_treasure_main_fl_home:
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                        break;
                }
            }
        };

        mView.findViewById(R.id.fragment_treasure_main_fl_back).setOnClickListener(systemButtonClickListener);
        mView.findViewById(R.id.fragment_treasure_main_fl_home).setOnClickListener(systemButtonClickListener);

        // The typeface is loaded from assets each time the view is created and applied to the
        // title and the menu labels.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        // apply font to action bar title and menu labels
        TextView actionbarTitle = (TextView) mView.findViewById(R.id.fragment_treasure_main_tv_action_bar_title);
        actionbarTitle.setTypeface(typeface);
        TextView search = (TextView) mView.findViewById(R.id.fragment_treasure_main_search_tv);
        search.setTypeface(typeface);
        TextView studyGroup = (TextView) mView.findViewById(R.id.fragment_treasure_main_study_group_tv);
        studyGroup.setTypeface(typeface);
        TextView file = (TextView) mView.findViewById(R.id.fragment_treasure_main_file_tv);
        file.setTypeface(typeface);
        TextView book = (TextView) mView.findViewById(R.id.fragment_treasure_main_book_tv);
        book.setTypeface(typeface);

        //search action click listener
        mView.findViewById(R.id.fragment_treasure_main_search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(TreasureSearchFragment.newInstance(), "fragment_tag_treasure_search");
            }
        });

        //study group click listener
        mView.findViewById(R.id.fragment_treasure_main_study_group_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group info is fetched on each click, and the reply decides between the main and
                // intro pages. On failure nothing happens and the user stays on this page.
                NLPIApi.getInstance().getGroupInfo(TreasureMainFragment.this.getActivity(),
                        UserInfoManager.getInstance().getUserInfo(TreasureMainFragment.this.getActivity()).getId(),
                        new NetworkManager.NetworkManagerListener<GroupInfoResponse>() {
                    @Override
                    public void onSucceed(GroupInfoResponse response) {
                        if (response.getResult().equals("true")) {
                            openFragmentPage(StudyGroupMainFragment.newInstance(response.getData()), "fragment_tag_study_group_main");
                        } else { // not in a group yet
                            openFragmentPage(StudyGroupIntroFragment.newInstance(), "fragment_tag_study_group_intro");
                        }
                    }

                    @Override
                    public void onFail(String errorCode, boolean isServerError) {
                    }
                });
            }
        });

        //user profile
        mView.findViewById(R.id.fragment_treasure_main_profile_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(UserProfileFragment.newInstance(userStatusResult), "fragment_tag_user_profile");
            }
        });

        //book study
        mView.findViewById(R.id.fragment_treasure_main_book_study_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(BookStudyFragment.newInstance(), "fragment_tag_book_study");
            }
        });

        // The classify row is shown and given a listener only when NLPIText.staffClassify is true
        // at view creation. Otherwise it keeps its layout visibility and does nothing when tapped.
        boolean canClassify = false;

        if (NLPIText.staffClassify) {
            mView.findViewById(R.id.fragment_treasure_main_classify_ll).setVisibility(View.VISIBLE);
            canClassify = true;
        }

        if (canClassify) {
            // classify books
            mView.findViewById(R.id.fragment_treasure_main_classify_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the scanner with autofocus, flash, scan type "bookshelf" and the
                    // current app language. Its result returns through onActivityResult under
                    // RC_BARCODE_CAPTURE.
                    Intent intent = new Intent(TreasureMainFragment.this.getActivity(), BarcodeCaptureActivity.class);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", true);
                    intent.putExtra("ScanType", "bookshelf");
                    intent.putExtra("Language", LocaleManager.getLanguage(TreasureMainFragment.this.getActivity()));
                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            });
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The orientation is released only when the same preference is true, mirroring the lock
        // applied in onCreate.
        MainActivity.treasureNow = false;
        if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation)) != null) {
            if (PreferencesTools.getInstance().getProperty(getActivity(), getString(R.string.preference_key_screenOrientation), Boolean.class)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Matches the register call in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    /**
     * Handles only scanner results that carry a "Barcode" extra; any other result or request code
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the scanner reports a successful capture with result code 0
        if (resultCode == 0) {
            //CameraSource Capture
            if (requestCode == RC_BARCODE_CAPTURE) {
                if (data != null) {
                    if (data.getExtras().keySet().contains("Barcode")) {
                        //Capture from CameraSource
                        final String barcodeResult = data.getStringExtra("Barcode");
                        Log.e("NLPI_LOG", "barcode : " + barcodeResult);
                        // The device id is always sent with the barcode, while the login token is
                        // sent only for logged-in users and is empty otherwise.
                        String androidId = NetworkManager.getInstance().getDeviceId(getActivity());
                        String loginToken = "";
                        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
                            loginToken = UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();
                        }
                        NLPIApi.getInstance().searchByBarcode(getActivity(), barcodeResult, loginToken, androidId, new NetworkManager.NetworkManagerListener<SearchByBarcodeResult>() {
                            @Override
                            public void onSucceed(SearchByBarcodeResult result) {
                                // Builds a book entry from the search reply, with the f_id, f_name
                                // and category fields left empty, and opens it in "read" mode.
                                UserBookStudyData clickData = new UserBookStudyData();
                                clickData.setIrn(result.getIrn());
                                clickData.setImgUrl(result.getImageUrl());
                                clickData.setHead(result.getHead());
                                clickData.setF_id("");
                                clickData.setF_name("");
                                clickData.setCategory_id("");
                                clickData.setBarcode(barcodeResult);
                                openFragmentPage(BookStudyContentFragment.newInstance(clickData, "read"), "fragment_tag_book_study_content");
                            }

                            @Override
                            public void onFail(String message, boolean isServerError) {
                                // Shows the failure message from the request in an error dialog
                                // and stays on this page.
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal
                                        , message);

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Every page this fragment opens replaces the content of R.id.activity_main_fl under the given
     * tag, using AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment fragment, String fragmentTag) {

        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity() ,R.id.activity_main_fl ,fragment ,fragmentTag);
    }
}
