/*
 * Lists the titles of several Fair objects as tappable rows and opens the book list for the chosen
 * fair. newInstance stores the whole Fair array in the arguments. onCreateView reads it back and
 * adds one ItemWithRightArrowView per fair to the content layout. Each row's click passes its own
 * fair to openFragmentPage.
 */
package com.soltavex.nlpi.view.book_fairs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.book_fairs.Fair;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;

import org.greenrobot.eventbus.EventBus;

public class BookFairsMainFragment extends Fragment {
    //Const variable
    public static final String TAG = "fragment_tag_book_fairs";
    private static final String ARG_KEY_BOOK_FAIRS_DATA = "arg_key_book_fairs_data";

    //Private variable
    private Context mContext;

    //Override method
    public static BookFairsMainFragment newInstance(Fair[] fairs) {
        BookFairsMainFragment fragment = new BookFairsMainFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_BOOK_FAIRS_DATA, fairs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array must be non-null or the loop below throws; an empty array simply leaves the
        // content layout empty.
        Fair[] fairs = (Fair[]) getArguments().getSerializable(ARG_KEY_BOOK_FAIRS_DATA);

        View view = inflater.inflate(R.layout.fragment_book_fairs_main, container, false);
        //Action bar
        view.findViewById(R.id.fragment_book_fairs_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.fragment_book_fairs_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        //Content
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.fragment_book_fairs_main_ll_content);
        // Rows are added to a freshly inflated layout on every onCreateView call, so they are not
        // duplicated when the view is rebuilt. The final loop variable lets each listener keep its
        // own fair.
        for (final Fair fair : fairs) {
            ItemWithRightArrowView itemWithRightArrowView = new ItemWithRightArrowView(mContext);
            itemWithRightArrowView.setTitleText(fair.getTitle());
            itemWithRightArrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFragmentPage(fair);
                }
            });
            contentLayout.addView(itemWithRightArrowView);
        }
        return view;
    }

    //Custom method
    private void openFragmentPage(Fair fair) {
        Fragment fragment = BookFairsListFragment.newInstance(fair);
        // The list page goes into this screen's own fragment_book_fairs_main_fl container, tagged
        // with BookFairsListFragment.TAG.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                R.id.fragment_book_fairs_main_fl, fragment, BookFairsListFragment.TAG);
    }
}
