/*
 * Lists recommended books as swipeable cards above a grid of categories, in one of five modes set
 * by the type argument. Each mode fetches a BookRecommendData array and stores it in the shared
 * static MainActivity.bookRecommendData, which click handlers and the card builder read later. In
 * every mode except keyword, getBookRecommendData then fills each item by a barcode lookup, and
 * once all lookups return it calls createNewCards to build the ViewPager. Tapping a category
 * fetches books for that category of the current card, replaces the shared array and repeats the
 * lookups and the card build.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.module.booking.BookRecommendFeedback;
import com.soltavex.nlpi.module.booking.BookRecommendIrnResponse;
import com.soltavex.nlpi.module.booking.SearchByWk9BarcodeFeedback;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.viewpager_cards.CardAdapter;
import com.soltavex.nlpi.tool.viewpager_cards.CardArray;
import com.soltavex.nlpi.tool.viewpager_cards.CardPagerAdapter;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.search.SearchResultListFragment;

import org.greenrobot.eventbus.EventBus;

public class TreasureBooksFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_books";

    /**
     * Category grid, public and static; it is reassigned every time a mode's request succeeds.
     */
    public static GridView grid;
    /**
     * Mode string read from the arguments. It sets the action bar title, picks which API is
     * called, and decides whether the rank label follows page changes.
     */
    private String bookType;
    private View mView;

    private CardAdapter mCardAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private BookClassAdapter bookClassAdapter;
    private CardArray cardArray;
    private ViewPager mViewPager;
    /**
     * Rank label, assigned only in the rank branch; onPageSelected writes to it only when bookType
     * is rank.
     */
    private TextView rank_tv;
    /**
     * Number of barcode lookups that have returned in getBookRecommendData; when it reaches the
     * array length, the cards are built.
     */
    private int cnt = 0;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public static final String ARG_KEY_TREASURE_TYPE = "arg_key_treasure_type";
    /**
     * Mood number as a string, present only when the two-argument newInstance was used; rank mode
     * parses it for the title and sends it to getFeelingRank.
     */
    private String feeling;
    public static final String ARG_KEY_TREASURE_FEELING = "arg_key_treasure_feeling";

    /**
     * Single-argument form, for modes that need no mood value; rank mode needs the two-argument
     * form below.
     */
    public static TreasureBooksFragment newInstance(String bookType) {
        TreasureBooksFragment fragment = new TreasureBooksFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_TREASURE_TYPE, bookType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used for rank mode, where feeling picks both the ranked list and the mood name in the title.
     */
    public static TreasureBooksFragment newInstance(String bookType, String feeling) {
        TreasureBooksFragment fragment = new TreasureBooksFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_TREASURE_TYPE, bookType);
        args.putSerializable(ARG_KEY_TREASURE_FEELING, feeling);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, so they are read again each time the
        // view is created; feeling stays null unless its key was set.
        bookType = getArguments().getString(ARG_KEY_TREASURE_TYPE);
        if (getArguments().containsKey(ARG_KEY_TREASURE_FEELING)) {
            feeling = getArguments().getString(ARG_KEY_TREASURE_FEELING);
        }
        mView = inflater.inflate(R.layout.fragment_treasure_books, container, false);
        mView.findViewById(R.id.fragment_treasure_books_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_treasure_books_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title)).setTypeface(tf);
        // Picks the action bar title by mode; an unknown mode keeps the layout's default title.
        // Rank mode builds it from mood_list: feeling "3" gives index 2, the third mood name,
        // followed by the rank suffix. A feeling that is not a number makes parseInt throw
        // NumberFormatException.
        switch (bookType) {
            case "keyword":
                ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title))
                        .setText(R.string.fragment_treasure_search_text);
                break;
            case "mood":
                ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title))
                        .setText(R.string.fragment_treasure_search_mood);
                break;
            case "rank":
                ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title))
                        .setText(getResources().getStringArray(R.array.mood_list)[Integer.parseInt(feeling) - 1] + getResources().getString(R.string.fragment_treasure_book_feeling_rank));
                // Only rank mode shows the rank row, and it keeps a reference to its text view for
                // onPageSelected.
                mView.findViewById(R.id.fragment_treasure_book_rank_ll).setVisibility(View.VISIBLE);
                rank_tv = mView.findViewById(R.id.fragment_treasure_book_rank_tv);
                break;
            case "category":
                ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title))
                        .setText(R.string.fragment_treasure_search_topic);
                break;
            case "recommend":
                ((TextView) mView.findViewById(R.id.fragment_treasure_books_tv_action_bar_title))
                        .setText(R.string.fragment_treasure_search_suggest);
                break;
        }

        ((TextView) mView.findViewById(R.id.fragment_treasure_books_select)).setTypeface(tf);
        // The select button opens BookContentFragment over the main container through
        // openFragmentPage.
        mView.findViewById(R.id.fragment_treasure_books_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(BookContentFragment.newInstance(), "fragment_tag_treasure_book_content");
            }
        });

        // Each mode calls a different endpoint, but every success handler does the same steps. It
        // stores the array in MainActivity.bookRecommendData and binds mViewPager. It then builds
        // a BookClassAdapter from the first item's categories, attaches it to the grid and hooks
        // up category clicks.
        switch (bookType) {
            case "keyword":
                // Keyword mode looks up by SearchResultListFragment.irn and builds cards straight
                // from the response, with no barcode lookups.
                NLPIApi.getInstance().getWk9Irn(getActivity(), SearchResultListFragment.irn, new NetworkManager.NetworkManagerListener<BookRecommendIrnResponse>() {
                    @Override
                    public void onSucceed(BookRecommendIrnResponse response) {
                        MainActivity.bookRecommendData = response.getData();
                        mViewPager = mView.findViewById(R.id.viewPager);
                        // The grid starts with the categories of item 0, which matches the
                        // currentPosition of 0 set by createNewCards.
                        bookClassAdapter = new BookClassAdapter(getActivity(), response.getData()[0].getCategories());
                        grid = (GridView) mView.findViewById(R.id.fragment_treasure_books_gv);
                        grid.setAdapter(bookClassAdapter);
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The category comes from the item at
                                // ShadowTransformer.currentPosition, using the tapped grid
                                // position as the index into its categories. For example, on card
                                // 2, tapping cell 1 sends bookRecommendData[2].getCategories()[1].
                                NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[position], new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                                    @Override
                                    public void onSucceed(BookRecommendFeedback response) {
                                        // The category response replaces the shared array, so
                                        // later clicks index into the new list; the lookups
                                        // rebuild the cards, and the grid images switch to the new
                                        // first item's categories.
                                        MainActivity.bookRecommendData = response.getData();
                                        getBookRecommendData();
                                        bookClassAdapter.updateImageId(response.getData()[0].getCategories());
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isConnectionTimeout) {

                                    }
                                });
                            }
                        });
                        // bookClassAdapter is assigned above, before this call, because
                        // createNewCards passes it to ShadowTransformer.
                        createNewCards(response.getData());
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isConnectionTimeout) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case "mood":
                // Mood mode sends the user's gender and age from TreasureMainFragment and the mood
                // chosen in TreasureMoodFragment.
                NLPIApi.getInstance().getWk9FeelingRecommend(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, TreasureMoodFragment.mood,
                        new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                            @Override
                            public void onSucceed(BookRecommendFeedback response) {
                                MainActivity.bookRecommendData = response.getData();
                                // Starts the barcode lookups; the cards are built later, from the
                                // callback of the last returned lookup, not in this handler.
                                getBookRecommendData();
                                mViewPager = mView.findViewById(R.id.viewPager);
                                // The grid is set up only when the response carries a data array.
                                if (response.getData() != null) {
                                    bookClassAdapter = new BookClassAdapter(getActivity(), response.getData()[0].getCategories());
                                    grid = (GridView) mView.findViewById(R.id.fragment_treasure_books_gv);
                                    grid.setAdapter(bookClassAdapter);
                                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[position], new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                                                @Override
                                                public void onSucceed(BookRecommendFeedback response) {
                                                    MainActivity.bookRecommendData = response.getData();
                                                    getBookRecommendData();
                                                    bookClassAdapter.updateImageId(response.getData()[0].getCategories());
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isConnectionTimeout) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(String errorMsg, boolean isConnectionTimeout) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                break;

            case "recommend":
                // Recommend mode needs only gender and age, and here the grid adapter is attached
                // before the lookups start.
                NLPIApi.getInstance().getWk9Recommend(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                    @Override
                    public void onSucceed(BookRecommendFeedback response) {
                        MainActivity.bookRecommendData = response.getData();
                        mViewPager = mView.findViewById(R.id.viewPager);
                        bookClassAdapter = new BookClassAdapter(getActivity(), response.getData()[0].getCategories());
                        grid = (GridView) mView.findViewById(R.id.fragment_treasure_books_gv);
                        grid.setAdapter(bookClassAdapter);
                        getBookRecommendData();
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[position], new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                                    @Override
                                    public void onSucceed(BookRecommendFeedback response) {
                                        MainActivity.bookRecommendData = response.getData();
                                        getBookRecommendData();
                                        bookClassAdapter.updateImageId(response.getData()[0].getCategories());
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isConnectionTimeout) {

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isConnectionTimeout) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case "rank":
                // Rank mode sends the feeling string as given; card positions become rank numbers
                // through onPageSelected.
                NLPIApi.getInstance().getFeelingRank(getActivity(), feeling, new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                    @Override
                    public void onSucceed(BookRecommendFeedback response) {
                        MainActivity.bookRecommendData = response.getData();
                        getBookRecommendData();
                        mViewPager = mView.findViewById(R.id.viewPager);
                        if (response.getData() != null) {
                            bookClassAdapter = new BookClassAdapter(getActivity(), response.getData()[0].getCategories());
                            grid = (GridView) mView.findViewById(R.id.fragment_treasure_books_gv);
                            grid.setAdapter(bookClassAdapter);
                            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[position], new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                                        @Override
                                        public void onSucceed(BookRecommendFeedback response) {
                                            MainActivity.bookRecommendData = response.getData();
                                            getBookRecommendData();
                                            bookClassAdapter.updateImageId(response.getData()[0].getCategories());
                                        }

                                        @Override
                                        public void onFail(String errorMsg, boolean isConnectionTimeout) {

                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isConnectionTimeout) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case "category":
                // Category mode starts from the category chosen in ClassDetailFragment, using the
                // same endpoint that grid clicks call.
                NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, ClassDetailFragment.category,
                        new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                            @Override
                            public void onSucceed(BookRecommendFeedback response) {
                                MainActivity.bookRecommendData = response.getData();
                                getBookRecommendData();
                                mViewPager = mView.findViewById(R.id.viewPager);
                                if (response.getData() != null) {
                                    bookClassAdapter = new BookClassAdapter(getActivity(), response.getData()[0].getCategories());
                                    grid = (GridView) mView.findViewById(R.id.fragment_treasure_books_gv);
                                    grid.setAdapter(bookClassAdapter);
                                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            NLPIApi.getInstance().getWk9Category(getActivity(), TreasureMainFragment.userGender, TreasureMainFragment.userAge, MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getCategories()[position], new NetworkManager.NetworkManagerListener<BookRecommendFeedback>() {
                                                @Override
                                                public void onSucceed(BookRecommendFeedback response) {
                                                    MainActivity.bookRecommendData = response.getData();
                                                    getBookRecommendData();
                                                    bookClassAdapter.updateImageId(response.getData()[0].getCategories());
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isConnectionTimeout) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(String errorMsg, boolean isConnectionTimeout) {
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });

                break;
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        grid = null;
    }

    /**
     * Adds the fragment over the activity_main_fl container through AnimationFragmentManager,
     * under the given tag.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

    /**
     * Rebuilds the card pager for the given array, making a new CardArray, card adapter and
     * transformer on each call.
     */
    private void createNewCards(BookRecommendData[] bookRecommendData) {
        // Resets the shared position to 0 so that category clicks point at the first card after a
        // rebuild.
        ShadowTransformer.currentPosition = 0;
        cardArray = new CardArray();
        cardArray.parseData(bookRecommendData);
        mCardAdapter = new CardPagerAdapter(getActivity(), cardArray.getmCardItems());
        // The transformer also receives the grid adapter and the data, so bookClassAdapter must
        // already be assigned.
        mViewPager.removeOnPageChangeListener(mCardShadowTransformer);
        mCardShadowTransformer = new ShadowTransformer(getActivity(), mViewPager, mCardAdapter, bookClassAdapter, bookRecommendData);
        mViewPager.setAdapter((PagerAdapter) mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        // Keeps up to three pages on each side of the current one alive, so neighbouring cards
        // stay laid out while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The rank label counts from 1: page 0 shows "No.1" and page 4 shows "No.5".
                if (bookType.equals("rank")) {
                    rank_tv.setText("No." + (position + 1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Scaling is turned on after the adapter and the transformer are attached.
        mCardShadowTransformer.enableScaling(true);
    }

    /**
     * Fills each item of the shared array in place with details from a barcode search, then builds
     * the cards once the lookups have returned.
     */
    private void getBookRecommendData() {
        if (MainActivity.bookRecommendData == null) {
            return;
        }
        ShadowTransformer.currentPosition = 0;
        final BookRecommendData[] requested = MainActivity.bookRecommendData;
        for (int i = 0; i < MainActivity.bookRecommendData.length; i++) {
            BookRecommendData data = MainActivity.bookRecommendData[i];
            cnt = 0;
            // data is a new variable on each pass of the loop, so each callback writes into its
            // own element.
            NLPIApi.getInstance().searchByWk9Barcode(getActivity(), data.getBarcode(), new NetworkManager.NetworkManagerListener<SearchByWk9BarcodeFeedback>() {
                @Override
                public void onSucceed(SearchByWk9BarcodeFeedback response) {
                    // Copies the looked-up fields onto the same object held in the shared array,
                    // so the cards built afterwards show them.
                    data.setBook_id(response.getData().getBook_id());
                    data.setIgnore(response.getData().getIgnore());
                    data.setClaSS(response.getData().getClaSS());
                    data.setSfx(response.getData().getSfx());
                    data.setCol(response.getData().getCol());
                    data.setTitle(response.getData().getTitle());
                    data.setText(response.getData().getText());
                    data.setImprint(response.getData().getImprint());
                    data.setDsc(response.getData().getDsc());
                    data.setBookshelf(response.getData().getBookshelf());
                    data.setBookshelf_msg(response.getData().getBookshelf_msg());
                    data.setBookcover(response.getData().getBookcover());
                    data.setBrief(response.getData().getBrief());
                    if (requested != MainActivity.bookRecommendData) {
                        return;
                    }
                    // Successful and failed lookups are both counted. With 3 items, the third
                    // returned lookup brings cnt to 3 and triggers createNewCards.
                    cnt++;
                    // Compares against the length of the static array as it stands when the
                    // callback runs.
                    if (cnt == MainActivity.bookRecommendData.length) {
                        createNewCards(MainActivity.bookRecommendData);
                    }
                }

                @Override
                public void onFail(String errorMsg, boolean isConnectionTimeout) {
                    if (requested != MainActivity.bookRecommendData) {
                        return;
                    }
                    cnt++;
                    if (cnt == MainActivity.bookRecommendData.length) {
                        createNewCards(MainActivity.bookRecommendData);
                    }
                }
            });
        }
    }
}
