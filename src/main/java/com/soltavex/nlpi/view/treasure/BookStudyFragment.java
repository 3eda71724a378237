/*
 * The user's study list: books still to read and books already read, each as a grid of covers
 * with titles, fetched with getUserBookStudy for the logged-in user. A cover opens
 * BookStudyContentFragment in "unread" or "read" mode. The page replaces the main container, so
 * coming back to it builds the view again and fetches the list anew (a book marked read or
 * removed moves or disappears). The content page keeps the feeling and category the user picks in
 * tempFeelingPosition and tempCategoryPosition, which are reset to -1 (nothing picked) before it
 * opens.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.treasure.UserBookStudyData;
import com.soltavex.nlpi.module.treasure.UserBookStudyResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import org.greenrobot.eventbus.EventBus;

public class BookStudyFragment extends Fragment {

    public static final String TAG = "fragment_tag_book_study";

    public static int tempFeelingPosition = -1;
    public static int tempCategoryPosition = -1;

    private View mView;

    public static BookStudyFragment newInstance() {
        return new BookStudyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_book_study, container, false);
        mView.findViewById(R.id.fragment_book_study_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        mView.findViewById(R.id.fragment_book_study_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        int[][] texts = {{R.id.fragment_book_study_tv_action_bar_title, R.string.fragment_book_study_title},
                {R.id.fragment_book_study_info_hint_tv, R.string.fragment_book_study_info_hint},
                {R.id.fragment_book_study_unread_tv, R.string.fragment_book_study_unread},
                {R.id.fragment_book_study_read_tv, R.string.fragment_book_study_read},
                {R.id.fragment_book_study_empty_unread_tv, R.string.fragment_book_study_unread_empty},
                {R.id.fragment_book_study_empty_read_tv, R.string.fragment_book_study_read_empty}};
        for (int[] text : texts) {
            TextView tv = mView.findViewById(text[0]);
            tv.setTypeface(tf);
            tv.setText(text[1]);
        }

        NLPIApi.getInstance().getUserBookStudy(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                new NetworkManager.NetworkManagerListener<UserBookStudyResult>() {
                    @Override
                    public void onSucceed(UserBookStudyResult result) {
                        fillGrid(R.id.fragment_book_study_unread_gv, R.id.fragment_book_study_empty_unread_tv, result.getUnread(), "unread");
                        fillGrid(R.id.fragment_book_study_gv, R.id.fragment_book_study_empty_read_tv, result.getReaded(), "read");
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                });
        return mView;
    }

    /** Shows the books in one grid, or its empty note when there are none. */
    private void fillGrid(int gridId, int emptyId, UserBookStudyData[] books, final String type) {
        final UserBookStudyData[] list = books == null ? new UserBookStudyData[0] : books;
        mView.findViewById(emptyId).setVisibility(list.length == 0 ? View.VISIBLE : View.GONE);
        GridView grid = mView.findViewById(gridId);
        grid.setAdapter(new ArrayAdapter<UserBookStudyData>(getActivity(), R.layout.item_book_study, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_book_study, parent, false);
                Glide.with(cell).load(list[position].getImgUrl()).error(R.mipmap.icon_book_no_pic)
                        .placeholder(R.mipmap.icon_book_no_pic).into((ImageView) cell.findViewById(R.id.item_book_study_fl_iv));
                ((TextView) cell.findViewById(R.id.item_book_study_fl_tv)).setText(list[position].getHead());
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            tempFeelingPosition = -1;
            tempCategoryPosition = -1;
            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl,
                    BookStudyContentFragment.newInstance(list[position], type), BookStudyContentFragment.TAG);
        });
    }
}
