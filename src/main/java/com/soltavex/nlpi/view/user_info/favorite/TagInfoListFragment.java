/*
 * Screen for one collection tag. It shows the tag title, a count line and the book list through
 * TagInfoListAdapter, and hides the delete hint for category "0", where the adapter also blocks
 * removal. Tapping a book calls searchByIRN and replaces fragment_favorite_list_fl with either an
 * exception page or the book's detail page. The fragment registers on the default EventBus in
 * onCreate and unregisters in onDestroy, so it stays subscribed even while its view is recreated.
 * Type 51 events from the adapter's delete refresh rewrite the count line.
 */
package com.soltavex.nlpi.view.user_info.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.favorite.TagInfoData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment;
import com.soltavex.nlpi.view.search.BookDetailInfoFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagInfoListFragment extends Fragment implements TagInfoListAdapter.TagInfoListAdapterListener {

    public static final String TAG = "fragment_tag_tag_info_list";

    private static final String ARG_KEY_TAG_INFO_DATA = "arg_key_tag_info_data";
    private static final String ARG_KEY_TAG_CATE_ID = "arg_key_tag_cate_id";
    private static final String ARG_KEY_TAG_CATE_TITLE= "arg_key_tag_cate_title";

    /**
     * Set to true between onResume and onPause.
     */
    private boolean mIsActive;
    private View mView;
    private Context mContext;

    /**
     * listCount is set in onCreateView and updated again by onEvent, so events handled before the
     * first onCreateView would find it null.
     */
    private TextView listCount, deleteHint;

    /**
     * Last count posted by the adapter, or null before any delete refresh.
     */
    private Integer mListCount;

    private TagInfoListAdapter mAdapter;
    private EventBus mEventBus;

    /**
     * The data, category id and title are kept in the arguments, which the framework restores when
     * it recreates the fragment.
     */
    public static TagInfoListFragment newInstance(TagInfoData[] data, String cateId, String cateTitle) {
        TagInfoListFragment fragment = new TagInfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_TAG_INFO_DATA, data);
        bundle.putString(ARG_KEY_TAG_CATE_ID, cateId);
        bundle.putString(ARG_KEY_TAG_CATE_TITLE, cateTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TagInfoData[] tagInfoData = (TagInfoData[]) getArguments().getSerializable(ARG_KEY_TAG_INFO_DATA);
        final String cateId = getArguments().getString(ARG_KEY_TAG_CATE_ID);
        String cateTitle = getArguments().getString(ARG_KEY_TAG_CATE_TITLE);

        mView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        mView.findViewById(R.id.fragment_favorite_list_fl_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
        mView.findViewById(R.id.fragment_favorite_list_fl_home)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(19,""));
                    }
                });

        ((TextView)mView.findViewById(R.id.fragment_favorite_list_tv_action_bar_title)).setText(cateTitle);
        listCount = mView.findViewById(R.id.fragment_favorite_list_tv_note_title);
        // The starting count is the last count posted by the adapter, or else the length of the
        // argument array; for example, 7 books format list_page_note_title with 7.
        listCount.setText(getString(R.string.list_page_note_title, mListCount != null ? mListCount : tagInfoData.length));

        deleteHint = mView.findViewById(R.id.fragment_favorite_list_tv_delete_title);

        // This uses the same "0" test as the adapter's long-press check, so the hint is hidden
        // exactly where deletion is disabled.
        if (cateId.equals("0"))
            deleteHint.setVisibility(View.GONE);

        RecyclerView bookedLenderRV = mView.findViewById(R.id.fragment_favorite_list_rv);
        bookedLenderRV.setLayoutManager(new LinearLayoutManager(mContext));

        // The first adapter is kept across view recreation, so it keeps any list it received from
        // delete refreshes instead of the argument array.
        if (mAdapter == null)
            mAdapter = new TagInfoListAdapter(mContext, tagInfoData, cateId, this);
        bookedLenderRV.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onClickItem(TagInfoData data) {
        // The device id and the stored login token are sent with the irn lookup, so a user must be
        // logged in when a row is tapped.
        final String deviceId = NetworkManager.getInstance().getDeviceId(mContext);
        final UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        NLPIApi.getInstance().searchByIRN(getActivity(),
                data.getIrn(),
                userInfo.getServerLoginToken(),
                deviceId,
                new NetworkManager.NetworkManagerListener<SearchResultData>() {
                    @Override
                    public void onSucceed(SearchResultData data) {
                        // An e-resource, or a result with zero shelf locations, goes to the
                        // exception page because there is no shelf to show. Otherwise the detail
                        // page opens with the search result.
                        if (data.getIsEResource() || data.getBookLocationInfos().length == 0) {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                                    R.id.fragment_favorite_list_fl,
                                    BookshelfExceptionFragment.newInstance(),
                                    "fragment_tag_bookshelf_exception");
                        } else {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                                    R.id.fragment_favorite_list_fl,
                                    BookDetailInfoFragment.newInstance(data),
                                    "fragment_tag_book_detail_info");
                        }
                    }

                    @Override
                    public void onFail(String message, boolean canRetry) {

                        // The error is always shown first. The message text alone decides whether
                        // this is an invalid-user failure.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                        // When the message matches the invalid-user string, the user is logged out
                        // locally and this screen is popped.
                        if (message.equals(getString(R.string.dialog_message_invalid_user))) {
                            UserInfoManager.getInstance().userLoggedout(getActivity());
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default bus is taken only once. Registering here and unregistering in onDestroy ties
        // the subscription to the whole fragment instance, not to its view.
        if (mEventBus == null)
            mEventBus = EventBus.getDefault();
        mEventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventBus != null)
            mEventBus.unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so listCount can be updated safely.
     * Events of other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        if (event.getType() == 51) {
            // The adapter posts an int length, which is boxed to Integer, so this cast unboxes it
            // back to int.
            int count = (int) event.getObj();
            mListCount = count;
            listCount.setText(getString(R.string.list_page_note_title, count));
        }
    }
}
