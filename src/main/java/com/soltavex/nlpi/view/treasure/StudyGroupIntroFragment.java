/*
 * Entry page for study groups with three actions: an info dialog, creating a group by opening
 * StudyGroupCreateFragment in the main container, and joining by scanning a group QR code with
 * BarcodeCaptureActivity. The scan result comes back through onActivityResult, which sends the
 * code and the user id to NLPIApi.addingUserToGroup. On success it posts OmniEvent 57. When
 * experience was gained, it also posts OmniEvent 54 and shows a dialog with the amount. infoDialog
 * is a field because the close button's listener is created before the dialog exists and must
 * reach it later.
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
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.greenrobot.eventbus.EventBus;

public class StudyGroupIntroFragment extends Fragment {
    /**
     * Tag used to identify this fragment page.
     */
    public final static String TAG = "fragment_tag_study_group_intro";
    private View mView;

    /**
     * Rebuilt each time the info row is tapped, so it always refers to the most recently opened
     * info dialog.
     */
    private Dialog infoDialog;
    private TextView infoBtn;
    private TextView joinBtn;
    private TextView createBtn;



    // capture qrcode result
    private int RC_BARCODE_CAPTURE = 9001;


    /**
     * The Bundle is empty because the page needs no arguments.
     */
    public static StudyGroupIntroFragment newInstance() {
        StudyGroupIntroFragment studyGroupIntroFragment = new StudyGroupIntroFragment();
        Bundle args = new Bundle();
        studyGroupIntroFragment.setArguments(args);
        return studyGroupIntroFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_study_group_intro, container, false);


        // Pops the top back-stack entry to return to the previous page.
        mView.findViewById(R.id.fragment_study_group_intro_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        // Posts OmniEvent code 19 with an empty payload for an EventBus subscriber to handle.
        mView.findViewById(R.id.fragment_study_group_intro_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });


        // A single asset typeface is shared by the action bar title and the three action labels.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        //action bar title
        ((TextView) mView.findViewById(R.id.fragment_study_group_intro_tv_action_bar_title)).setTypeface(typeface);


        //not join
        ((TextView) mView.findViewById(R.id.fragment_study_group_intro_not_join_tv)).setTypeface(typeface);

        //info
        infoBtn = (TextView) mView.findViewById(R.id.fragment_study_group_intro_info_tv);
        infoBtn.setTypeface(typeface);
        //join
        joinBtn = (TextView) mView.findViewById(R.id.fragment_study_group_intro_join_tv);
        joinBtn.setTypeface(typeface);
        //create
        createBtn = (TextView) mView.findViewById(R.id.fragment_study_group_intro_create_tv);
        createBtn.setTypeface(typeface);


        //info click
        mView.findViewById(R.id.fragment_study_group_intro_info_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog layout is inflated fresh on every tap with no parent, so its final
                // size comes from the dialog window set below.
                LayoutInflater infoInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View infoView = infoInflater.inflate(R.layout.dialog_study_group_info, null);
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");

                //title
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_title_tv)).setTypeface(typeface);

                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_a_tv)).setTypeface(typeface);
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_b_tv)).setTypeface(typeface);
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_c_tv)).setTypeface(typeface);
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_d_tv)).setTypeface(typeface);
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_e_tv)).setTypeface(typeface);
                ((TextView) infoView.findViewById(R.id.dialog_study_group_info_content_f_tv)).setTypeface(typeface);


                //close
                infoView.findViewById(R.id.dialog_study_group_info_close_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the infoDialog field when clicked, not when the listener is
                        // created; the field is assigned further down before show, so it points at
                        // this dialog.
                        infoDialog.dismiss();
                    }
                });


                infoDialog = new Dialog(getActivity());
                infoDialog.setContentView(infoView);
                // The dialog size is taken from the current display metrics, so it scales with the
                // screen.
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                Window window = infoDialog.getWindow();

                double h = (double) height;
                // Both sides are 80% of the display. For example, a 1080×1920 display gives an
                // 864×1536 dialog, with fractions truncated by the int cast.
                window.setLayout((int) (width * 0.80), (int) (h * 0.80));

                // A transparent window background leaves only the layout's own drawn background
                // visible, without the default dialog frame.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                infoDialog.show();



            }
        });


        //create click
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the create page on top of the main container through openFragmentPage.
                openFragmentPage(StudyGroupCreateFragment.newInstance(), StudyGroupCreateFragment.TAG);
            }
        });

        //join click
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras turn on flash and autofocus, mark the scan as a group QR code and
                // pass the current app language from LocaleManager to the scanner.
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                intent.putExtra("UseFlash", true);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("ScanType", "group_qrcode");
                intent.putExtra("Language", LocaleManager.getLanguage(getContext()));

                // Started from the fragment so the result returns to this fragment's
                // onActivityResult, matched by the request code 9001.
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });


        return mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("NLPI_LOG","requestCode : " + requestCode);
        Log.e("NLPI_LOG","resultCode : " + resultCode);

        // Only result code 0 is handled. The request code must also match, and the returned intent
        // must carry a "Barcode" extra; anything else is ignored without feedback.
        if (resultCode == 0) {
            if (requestCode == RC_BARCODE_CAPTURE) {
                if (data != null && data.getExtras().keySet().contains("Barcode")) {
                    String qrcode = data.getStringExtra("Barcode");
                    // The scanned text is sent unchanged as the group identifier, together with
                    // the stored user id.
                    Log.e("NLPI_LOG","qrcode : " + qrcode);

                    // add user to study group
                    NLPIApi.getInstance().addingUserToGroup(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), qrcode, new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                        // OmniEvent 57 is posted on every successful response. The experience
                        // event and dialog follow only when getAdding_exp is nonzero.
                        @Override
                        public void onSucceed(AddBookStudyData data) {
                            // study group
                            EventBus.getDefault().post(new OmniEvent(57, ""));

                            // get exp
                            if (data.getAdding_exp() != 0) {
                                EventBus.getDefault().post(new OmniEvent(54, ""));

                                // The change-monster success layout is reused, and its title and
                                // hint are replaced with experience text. For example, an
                                // adding_exp of 10 fills dialog_get_exp with "10".
                                LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.dialog_change_monster_success, null);
                                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");

                                //title
                                ((TextView) dialogView.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface);
                                //hint
                                ((TextView) dialogView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface);
                                //ok
                                ((TextView) dialogView.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface);


                                //exp
                                ((TextView) dialogView.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                //get exp
                                ((TextView) dialogView.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(data.getAdding_exp())));


                                // A local dialog, captured by the OK listener below, which
                                // dismisses this exact instance.
                                Dialog changeSuccessDialog = new Dialog(getActivity());
                                changeSuccessDialog.setContentView(dialogView);

                                //size
                                DisplayMetrics metrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                int width = metrics.widthPixels;

                                Window window = changeSuccessDialog.getWindow();
                                // Width is 80% of the display while height wraps the content. For
                                // example, a 1080-pixel-wide display gives an 864-pixel-wide
                                // dialog.
                                window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setBackgroundDrawableResource(android.R.color.transparent);

                                changeSuccessDialog.show();

                                //yes click
                                dialogView.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        changeSuccessDialog.dismiss();
                                    }
                                });

                            }



                        }

                        @Override
                        public void onFail(String code, boolean status) {
                            if (getActivity() != null) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, code);
                            }
                        }
                    });



                }
            }
        }
    }


    /**
     * Delegates to AnimationFragmentManager, which adds the page into activity_main_fl under the
     * given tag.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
