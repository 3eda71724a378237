/*
 * One recommended book: cover, title, description and category icons. The book is the card shown
 * on the treasure books page, MainActivity.bookRecommendData[ShadowTransformer.currentPosition];
 * when opened with an irn (a book shared in the study group, whose details the caller has just
 * put into MainActivity.bookRecommendData) the card position is moved to that book first, so the
 * find-book pages read the same record. "Send" opens the find-book lesson (disabled while the
 * book is on loan); "save" adds the book to the user's study list and, once the note is closed,
 * posts OmniEvent 55, which opens the study list.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;

import org.greenrobot.eventbus.EventBus;

/**
 * onCreateView does all the work: it first settles which record of MainActivity.bookRecommendData
 * to show, then fills the views from that one record. It also wires the two buttons, whose
 * handlers capture the same record. No state is kept on the instance, so each view creation reads
 * the shared array and position afresh.
 */
public class BookContentFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_book_content";

    /**
     * Present only when the irn factory is used; its presence is what triggers the position search
     * below.
     */
    private static final String ARG_KEY_IRN = "arg_key_irn";

    public static BookContentFragment newInstance() {
        return new BookContentFragment();
    }

    public static BookContentFragment newInstance(String irn) {
        BookContentFragment fragment = new BookContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_IRN, irn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_treasure_book_content, container, false);
        view.findViewById(R.id.fragment_treasure_book_content_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        view.findViewById(R.id.fragment_treasure_book_content_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        // The irn must be non-null here. The loop does not stop at a match, so a duplicate irn
        // leaves the last match selected. With no match, the current card position is kept.
        if (getArguments() != null) {
            String irn = getArguments().getString(ARG_KEY_IRN);
            for (int i = 0; i < MainActivity.bookRecommendData.length; i++) {
                if (irn.equals(MainActivity.bookRecommendData[i].getIrn())) {
                    ShadowTransformer.currentPosition = i;
                }
            }
        }
        // Read only after the position is adjusted, and captured as final for the click handlers,
        // so a later change to the position does not affect this page.
        final BookRecommendData book = MainActivity.bookRecommendData[ShadowTransformer.currentPosition];

        // The font is loaded on each view creation and applied to the title, description, both
        // buttons and the action bar title.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        TextView title = view.findViewById(R.id.fragment_treasure_book_content_title);
        TextView desc = view.findViewById(R.id.fragment_treasure_book_content_desc);
        TextView send = view.findViewById(R.id.fragment_treasure_book_content_send);
        TextView save = view.findViewById(R.id.fragment_treasure_book_content_save);
        for (TextView tv : new TextView[]{title, desc, send, save, view.findViewById(R.id.fragment_treasure_book_content_tv_action_bar_title)}) {
            tv.setTypeface(tf);
        }
        title.setText(book.getTitle());
        // Without a brief, the author and imprint stand in for the description.
        if (book.getBrief() == null || book.getBrief().length() == 0) {
            desc.setText(getString(R.string.book_detail_info_text_author, book.getText()) + "\n"
                    + getString(R.string.book_detail_info_text_imprint, book.getImprint()));
        } else {
            desc.setText(book.getBrief());
        }
        // The no-picture icon shows while the cover loads and stays if loading fails, including
        // for a missing URL.
        Glide.with(this).load(book.getBookcover()).error(R.mipmap.icon_book_no_pic).placeholder(R.mipmap.icon_book_no_pic)
                .into((ImageView) view.findViewById(R.id.fragment_treasure_book_content_niv));
        ((GridView) view.findViewById(R.id.fragment_treasure_book_content_lv)).setAdapter(new BookContentClassAdapter(getActivity(), book.getCategories()));

        // The literal is compared first, so a null status keeps the send button enabled.
        if ("已被外借".equals(book.getStatus())) {
            send.setEnabled(false);
            send.setBackgroundResource(R.mipmap.btn_bg_disable);
        }
        // This opens in the activity's main container, activity_main_fl, not in this page; it
        // reads the book through the shared card position.
        send.setOnClickListener(v -> AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl,
                FindBookLessonFragment.newInstance(), "fragment_tag_find_book_lesson"));
        // The user id is looked up at click time, so the user must be logged in when save is
        // pressed.
        save.setOnClickListener(v -> NLPIApi.getInstance().userAddBookStudy(getActivity(),
                UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), book.getIrn(),
                new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                    @Override
                    public void onSucceed(AddBookStudyData data) {
                        // The note reuses the error-dialog helper with a success title; the event
                        // is posted from its close callback.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.fragment_book_content_add_study_group_title,
                                R.string.fragment_book_content_add_study_group, dialog -> EventBus.getDefault().post(new OmniEvent(55, "")));
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        // On failure the server's message is shown and the page stays as it is.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                }));
        return view;
    }
}
