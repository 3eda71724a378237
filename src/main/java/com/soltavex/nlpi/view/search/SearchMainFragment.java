/*
 * Offers book search by keyword or by author from a text field, and by ISBN through a barcode
 * scanner. The switch sets searchKeyword, which picks the API call when the search button is
 * pressed. A successful search replaces this screen's container with SearchResultListFragment. The
 * scanner is started with startActivityForResult, and its barcode returns through onActivityResult
 * into searchByIsbn, which runs a keyword search on the scanned code.
 */
package com.soltavex.nlpi.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;

import org.greenrobot.eventbus.EventBus;

public class SearchMainFragment extends Fragment {
    public static final String TAG = "fragment_tag_search_main";

    /**
     * Request code sent with the scanner intent; onActivityResult handles a result only when its
     * request code matches this one.
     */
    int RC_BARCODE_CAPTURE = 9001;

    public static SearchMainFragment newInstance() {
        SearchMainFragment fragment = new SearchMainFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because the search callbacks and onDestroyView use it to hide the keyboard.
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard against the fragment's root view so it does not stay open after the
        // view is gone.
        Tools.getInstance().hideKeyboard(mContext, mView);
    }

    private Context mContext;
    private View mView;

    // true: search by keyword, false: search by author
    private boolean searchKeyword = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_search_main, container, false);

        mView.findViewById(R.id.fragment_search_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_search_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        final OmniEditText searchOET = (OmniEditText) mView.findViewById(R.id.fragment_search_main_oet_search);
        searchOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {
                // When the soft keyboard closes, focus moves to the root view, so the text field
                // no longer holds it.
                setFocusOnFragment();
            }
        });

        // switch between keyword and author search
        Switch searchSwitch = (Switch) mView.findViewById(R.id.search_main_page_switch);
        // Checked from the start to match searchKeyword's default of true. It is set before the
        // listener is attached, so this call does not fire the listener.
        searchSwitch.setChecked(true);
        searchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // Checked means keyword search and unchecked means author search.
                searchKeyword = buttonView.isChecked();
            }
        });


        mView.findViewById(R.id.fragment_search_main_tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so blank input such as "   " counts as empty, gets an error on
                // the field and sends no request.
                String keyword = searchOET.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    searchOET.setError(getString(R.string.input_required));
                } else {
                    if (searchKeyword) {
                        // The keyword and author branches differ only in which API method they
                        // call; both handle results and failures the same way.
                        NLPIApi.getInstance().searchByKeyword(getActivity(), keyword, new NetworkManager.NetworkManagerListener<SearchResultData[]>() {
                            @Override
                            public void onSucceed(SearchResultData[] result) {
                                Tools.getInstance().hideKeyboard(mContext, mView);
                                openSearchResultListPage(result);
                            }

                            @Override
                            public void onFail(String message, boolean isTimeOut) {
                                // An empty failure message is replaced by the generic
                                // unknown-error string so the dialog never shows blank text.
                                String errorMsg = TextUtils.isEmpty(message) ? getString(R.string.error_dialog_title_text_unknown) : message;
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                            }
                        });
                    } else {
                        NLPIApi.getInstance().searchByAuthor(getActivity(), keyword, new NetworkManager.NetworkManagerListener<SearchResultData[]>() {
                            @Override
                            public void onSucceed(SearchResultData[] result) {
                                Tools.getInstance().hideKeyboard(mContext, mView);
                                openSearchResultListPage(result);
                            }

                            @Override
                            public void onFail(String message, boolean isTimeOut) {
                                String errorMsg = TextUtils.isEmpty(message) ? getString(R.string.error_dialog_title_text_unknown) : message;
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                            }
                        });
                    }
                }
            }
        });

        mView.findViewById(R.id.fragment_search_main_tv_isbn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcodeDetectPage();
            }
        });

        return mView;
    }

    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }

    private void searchByIsbn(String isbn) {
        NetworkManager.getInstance().getDeviceId(mContext);
        if (UserInfoManager.getInstance().isLoggedIn(getActivity()))
            UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();


        // The scanned code goes through the ordinary keyword search.
        NLPIApi.getInstance().searchByKeyword(getActivity(), isbn, new NetworkManager.NetworkManagerListener<SearchResultData[]>() {
            @Override
            public void onSucceed(SearchResultData[] result) {
                Tools.getInstance().hideKeyboard(mContext, mView);
                // A null result shows a no-results note instead of opening the list page.
                if (result != null)
                    openSearchResultListPage(result);
                else
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "查無結果");
            }

            @Override
            public void onFail(String message, boolean isTimeOut) {
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                // A failure whose message equals the invalid-user string also logs the user out.
                if (message.equals(getString(R.string.dialog_message_invalid_user))) {
                    UserInfoManager.getInstance().userLoggedout(getActivity());
                }
            }
        });

    }

    private void openSearchResultListPage(SearchResultData[] resultData) {
        // The "search_main" argument is passed to the list page together with the results.
        SearchResultListFragment fragment =SearchResultListFragment.newInstance(resultData, "search_main");
        // Replaces rather than adds, so the result list takes this screen's place in
        // fragment_search_main_fl.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_search_main_fl, fragment, "fragment_tag_search_result_list");
    }

    // open the barcode scanner for ISBN search
    private void openBarcodeDetectPage() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        // Extras read by the scanner: autofocus and flash on, ISBN scan type, and the current app
        // language.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", true);
        intent.putExtra("ScanType", "isbn");
        intent.putExtra("Language", LocaleManager.getLanguage(getContext()));

        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result code is 0, the request code matches and the returned extras
        // contain a "Barcode" key; any other case is ignored.
        if (resultCode == 0) {
            if (requestCode == RC_BARCODE_CAPTURE) {
                if (data != null && data.getExtras().keySet().contains("Barcode")) {
                    String isbn = data.getStringExtra("Barcode");
                    Log.e("NLPI_LOG", "isbn : " + isbn);
                    searchByIsbn(isbn);
                }
            }
        }
    }
}
