/*
 * Lists the user's tags, filters them by name as the search box changes, and opens either all
 * favorites or the favorites under one tag. The tags arrive as a TagData array in the arguments,
 * are copied into tagListData in onCreateView and shown through a TagListAdapter, whose row taps
 * come back to onClickItem. Filtering refills tagListSearchData and hands it to the adapter. Edits
 * and deletes inside the adapter post an OmniEvent of type 52, which onEvent uses to rewrite the
 * count label. The fragment is registered on the default EventBus from onCreate to onDestroy.
 */
package com.soltavex.nlpi.view.user_info.favorite;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.hylib.CollectionData;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.favorite.CollectionListData;
import com.soltavex.nlpi.module.user_info.favorite.TagInfoData;
import com.soltavex.nlpi.module.user_info.hylib.TagData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.OmniEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 標籤Fragment
 */
public class TagListFragment extends Fragment
        implements
        TagListAdapter.TagListAdapterListener
{
    /**
     * Bundle key that newInstance writes and onCreateView reads.
     */
    private final static String ARG_KEY_TAG_DATA = "arg_key_tag_data";
    public final static String TAG = "fragment_tag_tag_list" ;
    private Context mContext;
    private View mView;
    private TagListAdapter mAdapter;
    /**
     * Built fresh from the arguments in each onCreateView, and is the source list both search
     * filters scan.
     */
    private ArrayList<TagData> tagListData;
    /**
     * Reused across searches by clearing and refilling it in place; once handed to the adapter,
     * the adapter holds this same list, so clearing it also empties the adapter's list until
     * updateAdapter notifies.
     */
    private ArrayList<TagData> tagListSearchData;

    // 總數
    private TextView listCount;
    private OmniEditText searchOET;

    private boolean mIsActive;

    private EventBus mEventBus;

    /**
     * Called on the main thread so it can touch listCount. listCount is assigned in onCreateView,
     * so this handler depends on the view having been created.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 52:
                // The adapter posts tagData.length, which arrives boxed as an Integer and is
                // unboxed by this cast.
                int count = (int) event.getObj();
                listCount.setText(getString(R.string.list_page_note_title, count));
                break;
            default:
                break;
        }
    }

    /**
     * The only path shown that sets arguments, and onCreateView reads them without a null check,
     * so the fragment must be created through this method.
     */
    public static TagListFragment newInstance(TagData[] data) {
        TagListFragment fragment = new TagListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_TAG_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps any bus already set and otherwise uses the default bus, which is the one the
        // adapter posts to.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }

        // Paired with unregister in onDestroy; onCreate runs once per instance, so the fragment is
        // registered once.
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

        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        TagData[] data = (TagData[]) bundle.getSerializable(ARG_KEY_TAG_DATA);
        // Copies into an ArrayList so the list is resizable and can be passed to the adapter and
        // iterated by the filters.
        tagListData = new ArrayList<>(Arrays.asList(data));
        tagListSearchData = new ArrayList<>();

        mView = inflater.inflate(R.layout.fragment_tag_list, container, false);
        // 返回
        mView.findViewById(R.id.fragment_tag_list_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // 主頁
        mView.findViewById(R.id.fragment_tag_list_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on the default bus with an empty string as its object.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        mView.findViewById(R.id.fragment_tag_list_tv_all_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the stored user's encrypted account and password to request the full
                // favorites list.
                UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                NLPIApi.getInstance().getCollectionList(
                        getActivity(),
                        userLoginInfo.getAccountEncrypt(),
                        userLoginInfo.getPasswordEncrypt(),
                        new NetworkManager.NetworkManagerListener<CollectionListData[]>() {
                            @Override
                            public void onSucceed(CollectionListData[] data) {
                                if (getActivity() == null) return;
                                List<TagInfoData> list = new ArrayList<>();
                                // Each favorite becomes a TagInfoData carrying only its image URL,
                                // title and irn.
                                for (CollectionListData collectionListData : data) {
                                    TagInfoData tagInfoData = new TagInfoData();
                                    tagInfoData.setBookImg(collectionListData.getImgUrl());
                                    tagInfoData.setTitle(collectionListData.getTitle());
                                    tagInfoData.setIrn(collectionListData.getIrn());
                                    list.add(tagInfoData);
                                }
                                TagInfoData[] tagInfoData = new TagInfoData[list.size()];
                                // Fills the presized array so toArray returns it with the right
                                // element type.
                                tagInfoData = list.toArray(tagInfoData);
                                // Replaces the content of R.id.fragment_tag_list_fl with the list
                                // of all favorites, titled with the favorite page string.
                                AnimationFragmentManager.getInstance().replaceFragmentPage(
                                        getActivity(),
                                        R.id.fragment_tag_list_fl,
                                        TagInfoListFragment.newInstance(tagInfoData, "0", getResources().getString(
                                                R.string.user_info_main_page_favorite)),
                                        "fragment_tag_tag_info_list");
                            }

                            @Override
                            public void onFail(String s, boolean b) {

                            }
                        });
            }
        });


        // 標題
        listCount = mView.findViewById(R.id.fragment_tag_list_tv_note_title);
        // The first count comes from the arguments' size; later counts come through onEvent, which
        // uses a different string resource.
        listCount.setText(getString(R.string.tag_list_page_note_title, tagListData.size()));

        RecyclerView mRecyclerView = (RecyclerView) mView.findViewById(R.id.fragment_tag_list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter survives a recreated view, so on a second onCreateView it keeps whatever
        // list it last received, such as a search result or a refreshed server list, rather than
        // the new tagListData.
        if(mAdapter == null) {
            mAdapter = new TagListAdapter(mContext, tagListData, this);
        }
        mRecyclerView.setAdapter(mAdapter);

        // 搜尋Edit Text
        searchOET = mView.findViewById(R.id.fragment_tag_list_oet_search);
        searchOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                // When the keyboard closes, focus moves from the search box to the root view.
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent event) {

            }
        });
        searchOET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Runs the filter on the trimmed text: with tags "Travel", "Art" and "Travel
                // Food", the query " Tra " becomes "Tra" and keeps "Travel" and "Travel Food"; the
                // match is case-sensitive.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    tagListSearchData.clear();
                    for (TagData data :  tagListData) {
                        if (data.getCate_name().contains(searchOET.getText().toString().trim())) {
                            tagListSearchData.add(data);
                        }
                    }
                    mAdapter.updateAdapter(tagListSearchData);
                    // Returning true marks the search action as handled; any other action returns
                    // false and is left to the default handling.
                    return true;
                }
                return false;
            }
        });
        // Filters again on every keystroke, in addition to the search action.
        searchOET.addTextChangedListener(new TextWatchListener());

        return mView;
    }

    private class TextWatchListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clears first so results from the previous keystroke don't stay in the list.
            tagListSearchData.clear();
            for (TagData data :  tagListData) {
                // Matches on the raw text without trimming, so " Art" with a leading space matches
                // nothing while typing but finds "Art" once the search action trims it. Empty text
                // matches every tag, restoring the full list.
                if (data.getCate_name().contains(charSequence)) {
                    tagListSearchData.add(data);
                }
            }
            mAdapter.updateAdapter(tagListSearchData);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Making the root focusable in touch mode is needed before requestFocus can take focus away
     * from the search box.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }


    @Override
    public void onClickItem(final TagData data) {
        NetworkManager.getInstance().getDeviceId(mContext);
        UserInfoManager.getInstance().getUserInfo(getActivity());
        // Fetches the favorites filed under the tapped tag's cate_id.
        NLPIApi.getInstance().getCollectionTagList(getActivity(),
                data.getCate_id(),
                MainActivity.hylibToken,
                new NetworkManager.NetworkManagerListener<CollectionData[]>() {
            @Override
            public void onSucceed(CollectionData[] collectionData) {
                DialogTools.getInstance().dismissProgress(getActivity());
                if (getActivity() == null) return;
                // Opens those favorites in R.id.fragment_tag_list_fl, titled with the tag's name.
                AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_tag_list_fl,
                        FavoriteListFragment.Companion.newInstance(collectionData, data.getCate_name()),
                        FavoriteListFragment.Companion.getTAG());


            }

            @Override
            public void onFail(String s, boolean b) {

            }
        });
    }
}
