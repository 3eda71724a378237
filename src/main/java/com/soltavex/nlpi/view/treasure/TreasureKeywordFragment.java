/*
 * Free-text search for treasure content. The keyword comes from an OmniEditText, and either the
 * send text or the search icon starts the same searchByKeyword call. A non-blank query goes to
 * NLPIApi.searchWk9ByKeyword. On success the keyboard is hidden and the result array opens
 * SearchResultListFragment in activity_main_fl. On failure an error dialog is shown. mContext is
 * stored in onAttach so the asynchronous success callback can hide the keyboard.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.treasure.MoodRecommendFeedback;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;
import com.soltavex.nlpi.view.search.SearchResultListFragment;

import org.greenrobot.eventbus.EventBus;

public class TreasureKeywordFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_keyword";

    private Context mContext;
    private View mView;

    private OmniEditText searchOET;
    private TextView keywordTV;
    private TextView snedTV;

    public static TreasureKeywordFragment newInstance() {
        TreasureKeywordFragment fragment = new TreasureKeywordFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the network callback, which uses it with mView to hide the soft keyboard.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInsatanceState) {
        mView = inflater.inflate(R.layout.fragment_treasure_keyword, container, false);
        mView.findViewById(R.id.fragment_treasure_keyword_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_treasure_keyword_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView)mView.findViewById(R.id.fragment_treasure_keyword_tv_action_bar_title)).setTypeface(typeface);

        keywordTV = mView.findViewById(R.id.fragment_treasure_keyword);
        keywordTV.setTypeface(typeface);
        snedTV = mView.findViewById(R.id.fragment_treasure_keyword_send);
        snedTV.setTypeface(typeface);
        // The send text and the search icon both call searchByKeyword, so validation and the
        // request live in one place.
        snedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByKeyword();
            }
        });

        searchOET = mView.findViewById(R.id.fragment_search_main_oet_search);
        searchOET.setTypeface(typeface);
        // Touches on the field are ignored. When the soft keyboard closes, focus moves to the root
        // view so the field no longer holds it.
        searchOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }
        });
        mView.findViewById(R.id.fragment_treasure_keyword_iv_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByKeyword();
            }
        });

        return mView;
    }

    private void searchByKeyword() {
        // Trimmed first, so a query of only spaces counts as empty and shows the required-input
        // error on the field instead of sending a request.
        String orientation = searchOET.getText().toString().trim();
        if (TextUtils.isEmpty(orientation)) {
            searchOET.setError(getString(R.string.input_required));
        } else {
            NLPIApi.getInstance().searchWk9ByKeyword(getActivity(), orientation, new NetworkManager.NetworkManagerListener<MoodRecommendFeedback>() {
                @Override
                public void onSucceed(MoodRecommendFeedback response) {
                    if (getActivity() == null) return;
                    // The keyboard is hidden only after a successful reply. On failure it stays as
                    // it was while the dialog shows.
                    Tools.getInstance().hideKeyboard(mContext, mView);
                    // The result array is passed with the source label "treasure_keyword", so the
                    // result list receives the origin along with the data.
                    openSearchResultListPage(response.getData());
                }

                @Override
                public void onFail(String error, boolean unauthorizedError) {
                    if (getActivity() == null) return;
                    // Every failure, including an unauthorized one, shows the same no-result
                    // message. The error text from the network layer is not displayed.
                    String message = getString(R.string.search_result_list_page_note_no_result);
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                }
            });
        }
    }

    private void openSearchResultListPage(SearchResultData[] response) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl,
                SearchResultListFragment.newInstance(response, "treasure_keyword"), "fragment_tag_search_result_list");
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

    /**
     * Without focusable-in-touch-mode, requestFocus on the root would not take focus while the
     * user is touching the screen, and the edit field would keep it.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }
}
