/*
 * Shows a form where the signed-in user types a name and saves it as a new study group through
 * NLPIApi.createStudyGroup, sending the user id read from UserInfoManager. onCreateView inflates
 * the layout, applies one asset typeface to the labels and wires the back, home and save handlers.
 * The save handler trims the input and rejects empty text with a field error; otherwise it sends
 * the request. A "true" result is posted on the default EventBus as OmniEvent 56, and any other
 * result shows the server's error message in a dialog. When the soft keyboard is dismissed, focus
 * moves back to the root view so the text field no longer holds it.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.OmniEditText;

import org.greenrobot.eventbus.EventBus;

public class StudyGroupCreateFragment extends Fragment {

    /**
     * StudyGroupIntroFragment passes this tag when it opens this page.
     */
    public final static String TAG = "fragment_tag_study_group_create";
    /**
     * Root view, kept so that setFocusOnFragment can move focus back to it after the keyboard
     * closes.
     */
    private View mView;

    private OmniEditText searchOET;

    /**
     * The Bundle is empty because the page needs no arguments.
     */
    public static StudyGroupCreateFragment newInstance() {
        StudyGroupCreateFragment studyGroupCreateFragment = new StudyGroupCreateFragment();
        Bundle args = new Bundle();
        studyGroupCreateFragment.setArguments(args);
        return studyGroupCreateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_study_group_create, container, false);


        // Pops the top back-stack entry, which returns to the page that opened this one.
        mView.findViewById(R.id.fragment_study_group_create_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        // Posts OmniEvent code 19 with an empty payload; whatever subscribes to the default
        // EventBus handles it.
        mView.findViewById(R.id.fragment_study_group_create_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });


        // One typeface is loaded from assets each time the view is created and shared by every
        // label below.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        //action bar title
        ((TextView) mView.findViewById(R.id.fragment_study_group_create_tv_action_bar_title)).setTypeface(typeface);


        //title
        ((TextView) mView.findViewById(R.id.fragment_study_group_create_title)).setTypeface(typeface);


        //save
        ((TextView) mView.findViewById(R.id.fragment_study_group_create_save)).setTypeface(typeface);


        //oet
        searchOET = (OmniEditText) mView.findViewById(R.id.fragment_study_group_create_oet);
        searchOET.setTypeface(typeface);
        // Touches on the field are ignored; only a keyboard dismissal matters here, and it hands
        // focus to the root view.
        searchOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });


        mView.findViewById(R.id.fragment_study_group_create_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it closes whether or not the input
                // passes.
                hideSoftKeyboard(getActivity());

                // Trimming makes whitespace-only input such as "   " count as empty, so it gets
                // the required-field error instead of being sent.
                String oet = searchOET.getText().toString().trim();

                if (TextUtils.isEmpty(oet)) {
                    searchOET.setError(getString(R.string.input_required));
                } else {
                    // The user id is read from the stored user info at click time, and the trimmed
                    // name is sent as the group name.
                    NLPIApi.getInstance().createStudyGroup(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), oet, new NetworkManager.NetworkManagerListener<CommonResponse>() {
                        @Override
                        public void onSucceed(CommonResponse data) {

                            // The result is compared as the string "true"; any other value takes
                            // the error branch.
                            if (data.getResult().equals("true")) {
                                EventBus.getDefault().post(new OmniEvent(56, ""));
                            } else {
                                DialogTools.getInstance().showErrorMessage(
                                        getActivity(),
                                        R.string.error_dialog_title_text_normal,
                                        data.getErrorMessage());
                            }
                        }

                        @Override
                        public void onFail(String code, boolean status) {
                            DialogTools.getInstance().showErrorMessage(
                                    getActivity(),
                                    R.string.error_dialog_title_text_normal,
                                    code);
                        }
                    });
                }
            }
        });


        return mView;
    }


    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }


    /**
     * Marking the root focusable in touch mode lets requestFocus succeed on a plain container,
     * which pulls focus off the edit text.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }


    /**
     * Uses the window token of whatever view currently has focus; if nothing is focused, the
     * keyboard is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
