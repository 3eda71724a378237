/*
 * Shows the treasure-search menu, whose buttons either swap another treasure page into the main
 * activity container or launch a barcode scanner. A scanned code comes back through
 * onActivityResult, which looks the book up with searchByBarcode. On success it sends
 * userAddBookStudy for that book and shows a confirmation dialog. If the add request reports
 * gained exp and the fragment is still attached, a second dialog shows the amount. Every page
 * switch goes through openFragmentPage, so each target lands in R.id.activity_main_fl under its
 * own tag.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchByBarcodeResult;
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Built through newInstance with no arguments; the view and all of its listeners are set up in
 * onCreateView.
 */
public class TreasureSearchFragment extends Fragment {
    public static final String TAG = "fragment_tag_treasure_search";

    private View mView;
    /**
     * Request code passed to startActivityForResult for the scanner and compared in
     * onActivityResult; results with any other request code are ignored there.
     */
    public static int RC_BARCODE_CAPTURE = 9001;

    public static TreasureSearchFragment newInstance() {
        return new TreasureSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.fragment_treasure_search, container, false);
        mView.findViewById(R.id.fragment_treasure_search_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's back stack, which returns to whatever page was on it before
                // this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // 主選單
        mView.findViewById(R.id.fragment_treasure_search_fl_home).setOnClickListener(new View.OnClickListener() {
            // Posts an OmniEvent of type 19 with an empty payload on the default bus; any page
            // change is done by whatever subscribes to that type.
            @Override
            public void onClick(View v) {
                // use event bus
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // custom font style
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        // One typeface is loaded from the asset file and reused for the title and every menu label
        // below.
        TextView actionBarTitle = mView.findViewById(R.id.fragment_treasure_search_tv_action_bar_title);
        actionBarTitle.setTypeface(typeface);

        /*
          function button
         */
        TextView suggest = mView.findViewById(R.id.fragment_treasure_search_suggest);
        suggest.setTypeface(typeface);
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string argument selects the recommend listing of TreasureBooksFragment; each
                // menu button uses the same openFragmentPage path with a distinct tag.
                Fragment fragment = TreasureBooksFragment.newInstance("recommend");
                openFragmentPage(fragment, "fragment_tag_treasure_books");
            }
        });

        TextView search = mView.findViewById(R.id.fragment_treasure_search_search);
        search.setTypeface(typeface);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(TreasureKeywordFragment.newInstance(), "fragment_tag_treasure_keyword");
            }
        });

        TextView mood_rank = mView.findViewById(R.id.fragment_treasure_mood_rank);
        mood_rank.setTypeface(typeface);
        mood_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(MoodRankFragment.newInstance(), "fragment_tag_mood_rank");
            }
        });

        TextView classLevel = mView.findViewById(R.id.fragment_treasure_search_class);
        classLevel.setTypeface(typeface);
        classLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(TreasureClassMainFragment.newInstance(), "fragment_tag_treasure_class_main");
            }
        });

        // open camera
        TextView scan = mView.findViewById(R.id.fragment_treasure_search_scan);
        scan.setTypeface(typeface);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras configure BarcodeCaptureActivity: autofocus and flash on, scan type
                // bookshelf, and the current app language taken from LocaleManager.
                Intent i = new Intent(getActivity(), BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", true);
                i.putExtra("ScanType", "bookshelf");
                String language = LocaleManager.getLanguage(getActivity());
                i.putExtra("Language", language);
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult together with RC_BARCODE_CAPTURE.
                startActivityForResult(i, RC_BARCODE_CAPTURE);
            }
        });


        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds only when the result code is 0, the request is the scanner's, data is non-null
        // and its extras contain Barcode; any other combination returns without doing anything.
        if (resultCode == 0)   {
            if (requestCode == RC_BARCODE_CAPTURE) {
                if ((data != null)) {
                    String barcode = "";
                    if (data.getExtras().keySet().contains(
                            "Barcode")) {
                        barcode = data.getStringExtra("Barcode");

                        Log.e("NLPI_LOG", "barcode : "+barcode);

                        // The device id is always sent; the login token stays empty unless
                        // UserInfoManager reports a logged-in user.
                        String deviceId = NetworkManager.getInstance().getDeviceId(getActivity());
                        String loginToken = "";
                        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
                            loginToken = UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();
                        }
                        // searchByBarcode answers asynchronously through this listener: success
                        // chains into the study-group request and dialog, failure shows an error
                        // dialog.
                        NLPIApi.getInstance().searchByBarcode(getActivity(), barcode, loginToken, deviceId,
                                new NetworkManager.NetworkManagerListener<SearchByBarcodeResult>() {
                                    // The add request is sent with the current user id and the
                                    // found book's irn. The confirmation dialog below is shown
                                    // right away without waiting for it, so the exp dialog, if
                                    // any, opens later on top.
                                    @Override
                                    public void onSucceed(SearchByBarcodeResult result) {
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        //加入研讀會
                                        NLPIApi.getInstance().userAddBookStudy(getActivity(),
                                                UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                                                result.getIrn(),
                                                new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                                    @Override
                                                    public void onSucceed(AddBookStudyData addBookStudyData) {
                                                        // The exp dialog appears only when the gained exp is
                                                        // non-zero and the fragment still has an activity; a
                                                        // response that arrives after the fragment has
                                                        // detached shows nothing.
                                                        if (addBookStudyData.getAdding_exp() != 0 && getActivity() != null) {
                                                            // 顯示獲得經驗值的 dialog
                                                            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                            final View popupView = inflater.inflate(R.layout.dialog_change_monster_success, null);

                                                            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                                            ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface);
                                                            ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface);
                                                            ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface);

                                                            ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                                            ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp,String.valueOf(addBookStudyData.getAdding_exp())));

                                                            final Dialog changeSuccessDialog = new Dialog(getActivity());
                                                            changeSuccessDialog.setContentView(popupView);

                                                            DisplayMetrics dm = new DisplayMetrics();
                                                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                            int width = dm.widthPixels;
                                                            Window window = changeSuccessDialog.getWindow();
                                                            // Width is 80% of the screen with wrapped height,
                                                            // e.g. (int)(1080 * 0.8) = 864 px on a 1080 px wide
                                                            // screen; the transparent window background lets the
                                                            // layout's own background show.
                                                            window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                                                            window.setBackgroundDrawableResource(android.R.color.transparent);

                                                            changeSuccessDialog.show();

                                                            popupView.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    changeSuccessDialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String responseMessage, boolean goBack) {
                                                        if (getActivity() != null) {
                                                            DialogTools.getInstance().showErrorMessage(getActivity(),
                                                                    R.string.error_dialog_title_text_normal, responseMessage);
                                                        }
                                                    }
                                                });

                                        // 顯示加入研讀會的 dialog
                                        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        // Reuses the layout of the exp dialog but puts the
                                        // study-group title and hint strings on it. It is sized
                                        // the same way, to 80% of the screen width.
                                        final View popupView = inflater.inflate(R.layout.dialog_change_monster_success, null);

                                        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                        ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface);
                                        ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(R.string.fragment_book_content_add_study_group_title);
                                        ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface);
                                        ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(R.string.fragment_book_content_add_study_group);
                                        ((TextView) popupView.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface);

                                        final Dialog changeSuccessDialog = new Dialog(getActivity());
                                        changeSuccessDialog.setContentView(popupView);

                                        DisplayMetrics dm = new DisplayMetrics();
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        int width = dm.widthPixels;
                                        Window window = changeSuccessDialog.getWindow();
                                        window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                                        window.setBackgroundDrawableResource(android.R.color.transparent);

                                        changeSuccessDialog.show();

                                        popupView.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                changeSuccessDialog.dismiss();

                                                // Closing this dialog also posts an OmniEvent of
                                                // type 55 on the default bus; the exp dialog's
                                                // button only dismisses.
                                                EventBus.getDefault().post(new OmniEvent(55, ""));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String errorInfo, boolean tokenError) {
                                        // Shows the normal error title with the message passed to
                                        // onFail; the tokenError flag is not consulted.
                                        if (getActivity() != null) {
                                            DialogTools.getInstance().showErrorMessage(getActivity(),
                                                    R.string.error_dialog_title_text_normal, errorInfo);
                                        }
                                    }
                                });

                    }
                }

            }

        }
    }

    private void openFragmentPage(Fragment frag, String tag) {
        // Replaces the content of R.id.activity_main_fl with frag under the given tag through
        // AnimationFragmentManager. Because it passes getActivity(), it is only called from click
        // handlers on this fragment's view, while the fragment is attached.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, frag, tag);
    }
}
