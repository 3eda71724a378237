/*
 * Shows one book from the user's study list and lets the user rate, reclassify, relocate, re-cover
 * or remove it. The book comes in as a UserBookStudyData argument. getBookRecommendDate then
 * fetches the full record by its irn, fills the page and stores the record in the shared
 * MainActivity.bookRecommendData slot at ShadowTransformer.currentPosition. The gear icon opens
 * one of two dialogs: a staff dialog that sends main and sub category codes, or a user dialog
 * whose actions call NLPIApi and show result dialogs. Camera, gallery and scanner results return
 * through onActivityResult, which chains a book barcode scan into a bookshelf QR scan and passes
 * photos to uploadCoverImage. Feeling and category choices live in the static
 * BookStudyFragment.tempFeelingPosition and tempCategoryPosition, where -1 means nothing has been
 * chosen.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.module.booking.BookRecommendIrnResponse;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.module.treasure.RecordBookshelfData;
import com.soltavex.nlpi.module.treasure.UploadCoverData;
import com.soltavex.nlpi.module.treasure.UserBookStudyData;
import com.soltavex.nlpi.module.treasure.UserReadBookData;
import com.soltavex.nlpi.module.user_info.LogoutResponse;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.viewpager_cards.ShadowTransformer;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dialog in this class is built the same way: inflate a layout, apply the bundled hei01bz
 * font to its texts, size the window to a share of the screen, then give it a transparent
 * background so the layout's own shape shows. A change to one dialog's look usually needs the same
 * change in its copies.
 */
public class BookStudyContentFragment extends Fragment {
    public static final String TAG = "fragment_tag_book_study_content";

    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constants.
     */
    private final static String ARG_KEY_USER_BOOK_STUDY_DATA = "arg_key_user_book_study_data";
    private final static String ARG_KEY_BOOK_TYPE = "arg_key_book_type";


    /**
     * The default EventBus, registered in onCreate and unregistered in onDestroy, so the
     * subscription lasts for the fragment's whole lifetime.
     */
    private EventBus mEventBus;
    private View mView;
    /**
     * The full record for this book. Only getBookRecommendDate's success callback sets it, so it
     * is null until that call returns at least one record.
     */
    private BookRecommendData bookRecommendData;
    /**
     * The book passed in through the arguments. Its irn drives almost every server call on this
     * page, and the staff category change sends its barcode.
     */
    private UserBookStudyData userBookStudyData;
    private TextView findBook;
    /**
     * Category title from getMonsterTitle, sent with every feeling choice. It is null until the
     * book record has loaded.
     */
    private String monster_title;
    /**
     * Page mode from the arguments. When the record loads, the value "read" puts the save button
     * into its read-done state.
     */
    private String type;
    /**
     * Feeling icon inside the user gear dialog. It stays null until that dialog has been opened,
     * which is why the feeling adapter checks it before updating it.
     */
    private ImageView feelingIcon;

    /**
     * Created lazily on first use and then shared by the save-button and gear feeling dialogs, so
     * the same adapter instance serves both.
     */
    private FeelingListAdapter feelingListAdapter;

    /**
     * Dialogs are held in fields rather than locals so that close buttons and grid clicks wired
     * earlier can dismiss whichever instance is showing now. Each newly built dialog replaces the
     * previous reference.
     */
    private Dialog categoryDialog;
    /**
     * Group names read from R.array.class_list and shown by FindClassAdapter next to
     * categoryImgId, matched by position.
     */
    private String[] className;
    private int[] categoryDetailImgId;
    /**
     * Ten group buttons. Their order must match R.array.class_list and the first index of
     * ClassDetailData.classImgId and className, because one grid position i selects from all of
     * them.
     */
    private int[] categoryImgId = new int[]{R.mipmap.btn_natural, R.mipmap.btn_cognition, R.mipmap.btn_social, R.mipmap.btn_animal, R.mipmap.btn_art,
            R.mipmap.btn_character, R.mipmap.btn_traffic, R.mipmap.btn_sport, R.mipmap.btn_math, R.mipmap.btn_science};
    private String[] detailClassName;
    private Dialog categoryDetailDialog;
    /**
     * Six feeling images indexed by feeling position, which is either
     * BookStudyFragment.tempFeelingPosition or F_id minus one. The order matches feelingImageId
     * and feelingTitle in FeelingListAdapter.
     */
    private int[] imageId = new int[]{R.mipmap.feeling_happy, R.mipmap.feeling_scary, R.mipmap.feeling_suprised, R.mipmap.feeling_sick,
            R.mipmap.feeling_angry, R.mipmap.feeling_sad};
    private ImageView categoryIcon;
    private Dialog feelingDialog;

    /**
     * Request codes for startActivityForResult. They only need to differ from one another so that
     * onActivityResult can route each result.
     */
    private int CAMERA_REQUEST = 9001;
    private int RC_OPEN_GALLERY = 9002;
    private int RC_BARCODE_CAPTURE = 9003;
    private int RC_QRCODE_CAPTURE = 9004;
    /**
     * bookBarcode holds the first scan's result until the bookshelf QR scan finishes.
     * bookshelfBnId and bookshelfNo come from that QR code's JSON.
     */
    private String bookBarcode, bookshelfBnId, bookshelfNo;
    /**
     * Staff category choice. cateSub starts empty and grows as a comma-separated list; cateMain
     * holds a single code. The staff dialog's close icon clears both.
     */
    private String cateSub = "", cateMain = "";

    /**
     * The only supported way to build this fragment, because onCreate reads both arguments from
     * the Bundle. The data object must be Serializable to be stored there.
     */
    public static BookStudyContentFragment newInstance(UserBookStudyData userBookStudyData, String type) {
        BookStudyContentFragment fragment = new BookStudyContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_USER_BOOK_STUDY_DATA, userBookStudyData);
        bundle.putString(ARG_KEY_BOOK_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        event.getType();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null here only when the fragment was made by newInstance.
        userBookStudyData = (UserBookStudyData) getArguments().getSerializable(ARG_KEY_USER_BOOK_STUDY_DATA);
        type = getArguments().getString(ARG_KEY_BOOK_TYPE);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // EventBus throws if the same object is registered twice, so this call must stay paired
        // with the unregister in onDestroy.
        mEventBus.register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because only onCreate sets mEventBus.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        mView = inflater.inflate(R.layout.fragment_treasure_book_study_content, container, false);
        mView.findViewById(R.id.fragment_treasure_book_study_content_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the previous entry on the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        mView.findViewById(R.id.fragment_treasure_book_study_content_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going home is handed to other subscribers of the default bus through an
                // OmniEvent of type 19.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        // Starts the asynchronous record load only after mView exists, because the callback finds
        // every view through mView.
        getBookRecommendDate();
        // The gear icon branches on the static NLPIText.staffClassify flag. Staff get the category
        // editor; other users get the book's action menu.
        mView.findViewById(R.id.fragment_treasure_book_gear_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NLPIText.staffClassify) {
                    // Staff dialog. Pick one main category and any number of sub categories, then
                    // confirm to send them for this book's barcode.
                    View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_book_study_classification_change, null);
                    TextView mainCate = dialogView.findViewById(R.id.dialog_book_study_classification_change_main);
                    TextView subCate = dialogView.findViewById(R.id.dialog_book_study_classification_change_sub);
                    TextView confirm = dialogView.findViewById(R.id.dialog_book_study_classification_change_confirm);
                    TextView cateTVMain = dialogView.findViewById(R.id.cateMain);
                    TextView cateTVSub = dialogView.findViewById(R.id.cateSub);
                    mainCate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The main-category picker is a two-step flow: a grid of the ten
                            // groups, then a grid of the chosen group's detail categories.
                            View dialogCategoryView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) dialogCategoryView.findViewById(R.id.dialog_change_category_title_tv)).setTypeface(tf);

                            dialogCategoryView.findViewById(R.id.dialog_change_category_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    categoryDialog.dismiss();
                                }
                            });
                            // The empty array is replaced at once by the resource array. The
                            // adapter pairs that array by position with categoryImgId.
                            className = new String[categoryImgId.length];
                            className = getResources().getStringArray(R.array.class_list);
                            FindClassAdapter classAdapter = new FindClassAdapter(getActivity(), categoryImgId, className);
                            GridView gvCategory = (GridView) dialogCategoryView.findViewById(R.id.dialog_change_category_gv);
                            gvCategory.setAdapter(classAdapter);
                            gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Group position i chooses the detail images and names for the
                                    // second grid. The group dialog closes before the detail
                                    // dialog opens.
                                    categoryDialog.dismiss();
                                    View viewDetail = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category_detail, null);
                                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    ((TextView) viewDetail.findViewById(R.id.dialog_change_category_detail_title_tv)).setTypeface(tf);
                                    viewDetail.findViewById(R.id.dialog_change_category_detail_close_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            categoryDetailDialog.dismiss();
                                        }
                                    });
                                    // Kept in a field so the detail click below can look up the
                                    // image at the tapped position.
                                    categoryDetailImgId = ClassDetailData.classImgId[i];
                                    detailClassName = ClassDetailData.className[i];
                                    ClassDetailAdapter detailAdapter = new ClassDetailAdapter(getActivity(), categoryDetailImgId, detailClassName);
                                    GridView gvDetail = (GridView) viewDetail.findViewById(R.id.dialog_change_category_detail_gv);
                                    gvDetail.setAdapter(detailAdapter);
                                    gvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            categoryDetailDialog.dismiss();
                                            // Cleared first, so a tapped image with no match in
                                            // allImgId leaves cateMain empty instead of keeping
                                            // the previous code.
                                            cateMain = "";
                                            // category codes are sent as two-digit strings
                                            for (int j = 0; j < ClassDetailData.allImgId.length; j++) {
                                                // The code is the index j of the chosen image in the
                                                // flat allImgId list. For example, index 7 gives
                                                // "07" and index 12 gives "12". If the same image
                                                // appears more than once, the last matching index
                                                // wins.
                                                if (categoryDetailImgId[i] == ClassDetailData.allImgId[j]) {
                                                    if (String.valueOf(j).length() == 1) {
                                                        cateMain = "0" + String.valueOf(j);
                                                    } else {
                                                        cateMain = String.valueOf(j);
                                                    }
                                                    // Stored in the shared static so that the label
                                                    // below and the user gear icon read the same
                                                    // position.
                                                    BookStudyFragment.tempCategoryPosition = j;
                                                    cateTVMain.setText(ClassDetailData.allClassName[BookStudyFragment.tempCategoryPosition]);
                                                }
                                            }
                                            Log.e("NLPI_LOG", "cateMain" + cateMain);
                                        }
                                    });

                                    // The detail dialog is created only after its grid is wired,
                                    // then sized like the other pickers.
                                    categoryDetailDialog = new Dialog(getActivity());
                                    categoryDetailDialog.setContentView(viewDetail);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int width = dm.widthPixels;
                                    int height = dm.heightPixels;
                                    Window window = categoryDetailDialog.getWindow();
                                    // The window is sized relative to the screen: 80 percent of
                                    // the width and 70 percent of the height, each cut to an int
                                    // by the cast. For example, a 1080 pixel wide screen gives an
                                    // 864 pixel wide window.
                                    window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    categoryDetailDialog.show();
                                }

                            });
                            categoryDialog = new Dialog(getActivity());
                            categoryDialog.setContentView(dialogCategoryView);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            Window window = categoryDialog.getWindow();
                            window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            categoryDialog.show();
                        }
                    });
                    // Sub-category picker. It uses the same two-step flow as the main picker, but
                    // each detail pick adds to cateSub instead of replacing it.
                    subCate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View dialogCategoryView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) dialogCategoryView.findViewById(R.id.dialog_change_category_title_tv)).setTypeface(tf);

                            dialogCategoryView.findViewById(R.id.dialog_change_category_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    categoryDialog.dismiss();
                                }
                            });
                            className = new String[categoryImgId.length];
                            className = getResources().getStringArray(R.array.class_list);
                            FindClassAdapter classAdapter = new FindClassAdapter(getActivity(), categoryImgId, className);
                            GridView gvCategory = (GridView) dialogCategoryView.findViewById(R.id.dialog_change_category_gv);
                            gvCategory.setAdapter(classAdapter);
                            gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    categoryDialog.dismiss();
                                    View viewDetail = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category_detail, null);
                                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    ((TextView) viewDetail.findViewById(R.id.dialog_change_category_detail_title_tv)).setTypeface(tf);
                                    viewDetail.findViewById(R.id.dialog_change_category_detail_close_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            categoryDetailDialog.dismiss();
                                        }
                                    });
                                    categoryDetailImgId = ClassDetailData.classImgId[i];
                                    detailClassName = ClassDetailData.className[i];
                                    ClassDetailAdapter detailAdapter = new ClassDetailAdapter(getActivity(), categoryDetailImgId, detailClassName);
                                    GridView gvDetail = (GridView) viewDetail.findViewById(R.id.dialog_change_category_detail_gv);
                                    gvDetail.setAdapter(detailAdapter);
                                    gvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            categoryDetailDialog.dismiss();
                                            // sub categories accumulate as a comma-separated list
                                            for (int j = 0; j < ClassDetailData.allImgId.length; j++) {
                                                if (categoryDetailImgId[i] == ClassDetailData.allImgId[j]) {
                                                    // Example: picking the category at index 3 and then
                                                    // the one at index 15 gives cateSub "03,15", and the
                                                    // label shows both names joined by a comma. Picking
                                                    // the same category twice adds it twice; only the
                                                    // close icon clears the list.
                                                    BookStudyFragment.tempCategoryPosition = j;
                                                    // An empty cateSub marks the first pick, which is
                                                    // written without a leading comma.
                                                    if (cateSub.length() == 0) {
                                                        if (String.valueOf(j).length() == 1) {
                                                            cateSub = "0" + String.valueOf(j);
                                                        } else {
                                                            cateSub = String.valueOf(j);
                                                        }
                                                        // The first pick sets the label; later picks add
                                                        // their name after a comma, so the names stay in the
                                                        // same order as the codes.
                                                        cateTVSub.setText(ClassDetailData.allClassName[BookStudyFragment.tempCategoryPosition]);
                                                    } else {
                                                        if (String.valueOf(j).length() == 1) {

                                                            cateSub += ",0" + String.valueOf(j);
                                                        } else {
                                                            cateSub += "," + String.valueOf(j);
                                                        }
                                                        cateTVSub.setText(cateTVSub.getText() + "," + ClassDetailData.allClassName[BookStudyFragment.tempCategoryPosition]);
                                                    }
                                                }
                                            }
                                            Log.e("NLPI_LOG", "cateSub" + cateSub);
                                        }
                                    });

                                    categoryDetailDialog = new Dialog(getActivity());
                                    categoryDetailDialog.setContentView(viewDetail);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int width = dm.widthPixels;
                                    int height = dm.heightPixels;
                                    Window window = categoryDetailDialog.getWindow();
                                    window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    categoryDetailDialog.show();
                                }

                            });
                            categoryDialog = new Dialog(getActivity());
                            categoryDialog.setContentView(dialogCategoryView);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            Window window = categoryDialog.getWindow();
                            window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            categoryDialog.show();
                        }
                    });
                    // The staff dialog is shown before its close and confirm listeners are set.
                    // Both are attached within this same click handler, before the user can tap
                    // anything.
                    Dialog changeCategoryDialog = new Dialog(getActivity());
                    changeCategoryDialog.setContentView(dialogView);
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    Window window = changeCategoryDialog.getWindow();
                    // The staff dialog uses 60 percent of the screen height, less than the 70
                    // percent the pickers use.
                    window.setLayout((int) (width * 0.8), (int) (height * 0.6));
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    changeCategoryDialog.show();

                    dialogView.findViewById(R.id.dialog_book_study_classification_change_close_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing throws away the choice, so the next staff dialog starts with
                            // empty codes.
                            cateMain = "";
                            cateSub = "";
                            changeCategoryDialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the sub codes followed by the main code as one list, plus the
                            // main code on its own. For example, cateSub "03,15" and cateMain "07"
                            // send "03,15,07" and "07"; with only one of them picked, the list is
                            // that one alone. On success the fragment leaves the page.
                            // On failure the server's message is shown and the dialog stays open.
                            NLPIApi.getInstance().setChildrenBookCategory(getActivity(), userBookStudyData.getBarcode(), cateSub + (cateSub.isEmpty() || cateMain.isEmpty() ? "" : ",") + cateMain, cateMain, new NetworkManager.NetworkManagerListener<LogoutResponse>() {
                                @Override
                                public void onSucceed(LogoutResponse response) {
                                    if (getActivity() == null) return;
                                    changeCategoryDialog.dismiss();
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_classification_change_success);
                                    getActivity().getSupportFragmentManager().popBackStack();

                                }

                                @Override
                                public void onFail(String errorMsg, boolean isLogin) {
                                    if (getActivity() == null) return;
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_api, errorMsg);

                                }
                            });
                        }
                    });


                } else {
                    // User gear menu with five actions: change the feeling, change the category,
                    // record the bookshelf location, upload a cover photo, or remove the book from
                    // the study list.
                    View gearTou = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_book_study_content_change, null);
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                    ((TextView) gearTou.findViewById(R.id.dialog_book_study_content_change_title_tv)).setTypeface(tf);
                    TextView changeFeeling = gearTou.findViewById(R.id.dialog_book_study_content_change_feeling);
                    TextView changeClassification = gearTou.findViewById(R.id.dialog_book_study_content_change_classification);
                    TextView location = gearTou.findViewById(R.id.dialog_book_study_content_change_location);
                    TextView upload = gearTou.findViewById(R.id.dialog_book_study_content_upload_bookshelf);
                    TextView remove = gearTou.findViewById(R.id.dialog_book_study_content_remove_book_study);
                    feelingIcon = gearTou.findViewById(R.id.dialog_book_study_content_feeling_iv);
                    categoryIcon = gearTou.findViewById(R.id.dialog_book_study_content_change_category_iv);

                    // The feeling icon is chosen in this order: a choice made this session, then
                    // the stored F_id, with an empty F_id showing the first image. F_id is
                    // one-based, so "3" shows imageId[2]. A non-numeric F_id makes parseInt throw.
                    if (BookStudyFragment.tempFeelingPosition != -1) {
                        feelingIcon.setImageResource(imageId[BookStudyFragment.tempFeelingPosition]);
                    } else if (userBookStudyData.getF_id().equals("")) {
                        feelingIcon.setImageResource(imageId[0]);
                    } else {
                        feelingIcon.setImageResource(imageId[Integer.parseInt(userBookStudyData.getF_id()) - 1]);
                    }
                    feelingIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the icon runs the same handler as the feeling text. That
                            // handler is attached further down in this method, before the dialog
                            // can receive a tap.
                            changeFeeling.callOnClick();
                        }
                    });
                    // The category icon is chosen in this order. With no stored category, the
                    // first server category is shown, if there is one. Otherwise a choice made
                    // this session wins over the stored Category_id. Codes index allImgId
                    // directly, so "5" shows allImgId[5]. This branch reads bookRecommendData,
                    // which only getBookRecommendDate sets.
                    if (userBookStudyData.getCategory_id().length() == 0) {
                        if (bookRecommendData.getCategories().length != 0) {
                            categoryIcon.setImageResource(ClassDetailData.allImgId[Integer.parseInt(bookRecommendData.getCategories()[0])]);
                        }
                    } else {
                        if (BookStudyFragment.tempCategoryPosition != -1) {
                            categoryIcon.setImageResource(ClassDetailData.allImgId[BookStudyFragment.tempCategoryPosition]);
                        } else {
                            categoryIcon.setImageResource(ClassDetailData.allImgId[Integer.parseInt(userBookStudyData.getCategory_id())]);
                        }
                    }
                    categoryIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            changeClassification.callOnClick();
                        }
                    });

                    changeFeeling.setTypeface(tf);
                    changeClassification.setTypeface(tf);
                    location.setTypeface(tf);
                    upload.setTypeface(tf);
                    remove.setTypeface(tf);
                    Dialog gearDialog = new Dialog(getActivity());
                    gearDialog.setContentView(gearTou);
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    Window window = gearDialog.getWindow();
                    // The gear menu uses half the screen height; on a screen 2400 pixels tall the
                    // window is 1200 pixels high.
                    window.setLayout((int) (width * 0.8), (int) (height * 0.5));
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    gearDialog.show();

                    gearTou.findViewById(R.id.dialog_book_study_content_change_close_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gearDialog.dismiss();
                        }
                    });
                    // Opens the six-row feeling list. FeelingListAdapter handles everything that
                    // happens when a row is picked.
                    changeFeeling.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_feeling, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) dialogView.findViewById(R.id.dialog_change_feeling_title_tv)).setTypeface(tf);
                            ((TextView) dialogView.findViewById(R.id.dialog_change_feeling_title_tv)).setText(R.string.dialog_book_study_content_change_feeling);

                            dialogView.findViewById(R.id.dialog_change_feeling_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    feelingDialog.dismiss();

                                }
                            });
                            RecyclerView rvFeeling = dialogView.findViewById(R.id.dialog_change_feeling_rv);
                            rvFeeling.setLayoutManager(new LinearLayoutManager(getContext()));
                            // Reusing the adapter gives the same instance as the save-button
                            // dialog. feelingDialog is rebuilt each time, so the adapter's dismiss
                            // call always closes the newest one.
                            if (feelingListAdapter == null)
                                feelingListAdapter = new FeelingListAdapter(getActivity());
                            rvFeeling.setAdapter(feelingListAdapter);

                            feelingDialog = new Dialog(getActivity());
                            feelingDialog.setContentView(dialogView);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;

                            Window window = feelingDialog.getWindow();
                            // The height wraps the list's content instead of using a share of the
                            // screen.
                            window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            feelingDialog.show();
                        }
                    });
                    // User category change: a group grid, then a detail grid, then an immediate
                    // server update for this book's irn.
                    changeClassification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) dialogView.findViewById(R.id.dialog_change_category_title_tv)).setTypeface(tf);

                            dialogView.findViewById(R.id.dialog_change_category_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    categoryDialog.dismiss();
                                }
                            });
                            className = new String[categoryImgId.length];
                            className = getResources().getStringArray(R.array.class_list);
                            FindClassAdapter classAdapter = new FindClassAdapter(getActivity(), categoryImgId, className);
                            GridView gvCategory = (GridView) dialogView.findViewById(R.id.dialog_change_category_gv);
                            gvCategory.setAdapter(classAdapter);
                            gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    categoryDialog.dismiss();
                                    // This dialogView is the detail layout and shadows the group
                                    // layout declared in the enclosing handler. setContentView at
                                    // the end of that handler still uses the group layout.
                                    View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_category_detail, null);
                                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    ((TextView) dialogView.findViewById(R.id.dialog_change_category_detail_title_tv)).setTypeface(tf);
                                    dialogView.findViewById(R.id.dialog_change_category_detail_close_iv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            categoryDetailDialog.dismiss();
                                        }
                                    });
                                    categoryDetailImgId = ClassDetailData.classImgId[i];
                                    detailClassName = ClassDetailData.className[i];
                                    ClassDetailAdapter detailAdapter = new ClassDetailAdapter(getActivity(), categoryDetailImgId, detailClassName);
                                    GridView gvDetail = (GridView) dialogView.findViewById(R.id.dialog_change_category_detail_gv);
                                    gvDetail.setAdapter(detailAdapter);
                                    gvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                                            categoryDetailDialog.dismiss();

                                            // Unlike the staff codes, select is the bare index
                                            // with no zero padding, so index 7 sends "7". If no
                                            // image matches, the empty string is sent.
                                            String select = "";
                                            for (int j = 0; j < ClassDetailData.allImgId.length; j++) {

                                                if (categoryDetailImgId[i] == ClassDetailData.allImgId[j]) {
                                                    select = String.valueOf(j);
                                                }
                                            }
                                            String chosen = select;
                                            // On success the choice is kept for this session, the
                                            // gear menu's icon shows it and a confirmation is
                                            // shown; when the server reports experience gained (a
                                            // non-zero adding_exp), a dialog shows the amount too.
                                            // A failure shows the server's message.
                                            NLPIApi.getInstance().userUpdateCategory(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), userBookStudyData.getIrn(), select, new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                                @Override
                                                public void onSucceed(AddBookStudyData data) {
                                                    if (getActivity() == null) return;
                                                    BookStudyFragment.tempCategoryPosition = Integer.parseInt(chosen);
                                                    categoryIcon.setImageResource(ClassDetailData.allImgId[BookStudyFragment.tempCategoryPosition]);
                                                    if (data.getAdding_exp() != 0) {

                                                        View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_monster_success, null);
                                                        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                                        ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(tf);
                                                        ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(tf);
                                                        ((TextView) view.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(tf);
                                                        ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                                        ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(data.getAdding_exp())));
                                                        Dialog success = new Dialog(getActivity());
                                                        success.setContentView(view);
                                                        DisplayMetrics dm = new DisplayMetrics();
                                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                        int width = dm.widthPixels;
                                                        Window w = success.getWindow();
                                                        w.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                                        w.setBackgroundDrawableResource(android.R.color.transparent);
                                                        success.show();
                                                        view.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                success.dismiss();
                                                            }
                                                        });
                                                    }
                                                    // The confirmation shows over the experience
                                                    // dialog.
                                                    View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_feeling_success, null);
                                                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_title_tv)).setTypeface(tf);
                                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setTypeface(tf);
                                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_yes_tv)).setTypeface(tf);
                                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setText(R.string.dialog_change_category_success_hint);
                                                    Dialog error = new Dialog(getActivity());
                                                    error.setContentView(view);
                                                    DisplayMetrics dm = new DisplayMetrics();
                                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                    int width = dm.widthPixels;
                                                    int height = dm.heightPixels;
                                                    Window w = error.getWindow();
                                                    // Simple message dialogs use 30 percent of the screen
                                                    // height.
                                                    w.setLayout((int) (width * 0.8), (int) (height * 0.3));
                                                    w.setBackgroundDrawableResource(android.R.color.transparent);
                                                    error.show();
                                                    view.findViewById(R.id.dialog_change_feeling_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            error.dismiss();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isLogin) {
                                                    if (getActivity() == null) return;
                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_api, errorMsg);
                                                }
                                            });
                                        }

                                    });

                                    categoryDetailDialog = new Dialog(getActivity());
                                    categoryDetailDialog.setContentView(dialogView);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int width = dm.widthPixels;
                                    int height = dm.heightPixels;
                                    Window window = categoryDetailDialog.getWindow();
                                    window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    categoryDetailDialog.show();
                                }

                            });
                            categoryDialog = new Dialog(getActivity());
                            categoryDialog.setContentView(dialogView);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            Window window = categoryDialog.getWindow();
                            window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            categoryDialog.show();
                        }
                    });
                    // First step of the location flow. It closes the menu and scans the book's
                    // barcode; onActivityResult continues with the bookshelf QR scan.
                    location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gearDialog.dismiss();
                            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                            // Extras passed to BarcodeCaptureActivity. The ScanType value here
                            // differs from the "bookshelf_qrcode" value used for the second scan.
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("UseFlash", true);
                            intent.putExtra("ScanType", "bookshelf");
                            intent.putExtra("Language", LocaleManager.getLanguage(getActivity()));
                            startActivityForResult(intent, RC_BARCODE_CAPTURE);

                        }
                    });
                    // Cover upload. The user chooses the camera or the gallery, and the picture
                    // reaches uploadCoverImage through onActivityResult.
                    upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gearDialog.dismiss();
                            View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_upload_cover_image, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) dialogView.findViewById(R.id.dialog_upload_cover_image_title_tv)).setTypeface(tf);
                            ((TextView) dialogView.findViewById(R.id.dialog_upload_cover_image_hint_tv)).setTypeface(tf);
                            TextView capture = dialogView.findViewById(R.id.dialog_upload_cover_image_capture);
                            TextView gallery = dialogView.findViewById(R.id.dialog_upload_cover_image_gallery);
                            capture.setTypeface(tf);
                            gallery.setTypeface(tf);

                            Dialog uploadDialog = new Dialog(getActivity());
                            uploadDialog.setContentView(dialogView);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            int height = dm.heightPixels;
                            Window window = uploadDialog.getWindow();
                            window.setLayout((int) (width * 0.8), (int) (height * 0.4));
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            uploadDialog.show();

                            dialogView.findViewById(R.id.dialog_upload_cover_image_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    uploadDialog.dismiss();
                                }
                            });
                            capture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // No output URI is given, so the camera result carries only a
                                    // small bitmap in the "data" extra, which the CAMERA_REQUEST
                                    // branch reads.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                                    uploadDialog.dismiss();

                                }
                            });
                            gallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // ACTION_PICK with an image type returns a content URI in the
                                    // result's data.
                                    Intent imagePickerIntent = new Intent(Intent.ACTION_PICK);
                                    imagePickerIntent.setType("image/*");
                                    startActivityForResult(imagePickerIntent, RC_OPEN_GALLERY);
                                    uploadDialog.dismiss();

                                }
                            });


                        }
                    });
                    // Removal has no confirmation step. On success it closes the menu, posts an
                    // OmniEvent of type 54 and leaves the page. Failures are ignored and the menu
                    // stays open.
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NLPIApi.getInstance().userRemoveBookStudy(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), userBookStudyData.getIrn(), new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                @Override
                                public void onSucceed(AddBookStudyData data) {
                                    if (getActivity() == null) return;
                                    gearDialog.dismiss();
                                    EventBus.getDefault().post(new OmniEvent(54, ""));
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isLogin) {

                                }
                            });

                        }
                    });
                }
            }
        });

        return mView;
    }

    /**
     * Routes each returned result by its request code. Scanner results are checked against
     * CommonStatusCodes.SUCCESS, while camera and gallery results are checked against
     * Activity.RESULT_OK. The two scanner branches form a chain: a book barcode leads to a
     * bookshelf QR scan, and that scan's result records the location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("NLPI_LOG", "requestCode : " + requestCode);
        Log.e("NLPI_LOG", "resultCode : " + resultCode);
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE) {
            // Continues only when the scanner returned a "Barcode" extra. Its value becomes
            // bookBarcode for the first recordBookshelf call and for the cancel undo.
            if (data != null && data.getExtras().keySet().contains("Barcode")) {
                String barcode = data.getStringExtra("Barcode");
                Log.e("NLPI_LOG", "barcode : " + barcode);
                bookBarcode = barcode;
                // after the book barcode, scan the bookshelf QR code
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", true);

                intent.putExtra("ScanType", "bookshelf_qrcode");
                intent.putExtra("Language", LocaleManager.getLanguage(getActivity()));
                startActivityForResult(intent, RC_QRCODE_CAPTURE);
            }
        }
        // Second step. The QR code text must be a JSON object with string fields "bn_id" and "no".
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_QRCODE_CAPTURE) {
            if (data != null && data.getExtras().keySet().contains("Barcode")) {
                String qrcode = data.getStringExtra("Barcode");
                Log.e("NLPI_LOG", "qrcode : " + qrcode);

                try {
                    JSONObject obj = new JSONObject(qrcode);

                    bookshelfBnId = obj.getString("bn_id");
                    bookshelfNo = obj.getString("no");

                } catch (JSONException ex) {
                    // A code without that JSON is no shelf: the page says the move failed and
                    // records nothing.
                    ex.printStackTrace();
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.dialog_change_location_fail_hint);
                    return;
                }

                Log.e("NLPI_LOG", "bookshelfBnId : " + bookshelfBnId);
                Log.e("NLPI_LOG", "bookshelfNo : " + bookshelfNo);
                // Records the scanned book on the scanned shelf. On success, the shared record's
                // bookshelf description is replaced and a dialog shows the new side, shelf number
                // and image.
                NLPIApi.getInstance().
                        recordBookshelf(getActivity(), bookBarcode, bookshelfBnId, bookshelfNo, new NetworkManager.NetworkManagerListener<RecordBookshelfData>() {
                            @Override
                            public void onSucceed(RecordBookshelfData bookshelfData) {
                                // tempDesc is captured before the overwrite so the cancel button
                                // can put it back.
                                String tempDesc = MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().getDesc();
                                MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().setDesc(bookshelfData.getDesc());
                                if (getActivity() == null) return;
                                View dialogView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_book_location, null);
                                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                ((TextView) dialogView.findViewById(R.id.dialog_change_book_location_title_tv)).setTypeface(tf);
                                ((TextView) dialogView.findViewById(R.id.dialog_change_book_location_tv_current_loc)).setTypeface(tf);
                                ((TextView) dialogView.findViewById(R.id.dialog_change_book_location_tv_sure)).setTypeface(tf);
                                TextView side = dialogView.findViewById(R.id.dialog_change_book_location_tv_bookshelf_side);
                                TextView number = dialogView.findViewById(R.id.dialog_change_book_location_tv_bookshelf_number);
                                ImageView location = dialogView.findViewById(R.id.dialog_change_book_location_niv);
                                TextView confirm = dialogView.findViewById(R.id.dialog_change_book_location_confirm);
                                TextView cancel = dialogView.findViewById(R.id.dialog_change_book_location_cancel);
                                confirm.setTypeface(tf);
                                cancel.setTypeface(tf);

                                side.setTypeface(tf);
                                number.setTypeface(tf);
                                side.setText(bookshelfData.getDesc());
                                number.setText(getString(R.string.bookshelf_page_bookshelf_number, bookshelfData.getShelf_number()));
                                // The image is loaded only when a URL is present; otherwise the
                                // layout's default image stays.
                                if (bookshelfData.getImage().length() != 0) {
                                    Glide.with(requireActivity()).load(bookshelfData.getImage()).error(R.mipmap.icon_book_no_pic).placeholder(R.mipmap.icon_book_no_pic).into(location);
                                }
                                Dialog location_dialog = new Dialog(getActivity());
                                location_dialog.setContentView(dialogView);
                                DisplayMetrics dm = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                int height = dm.heightPixels;
                                Window window = location_dialog.getWindow();
                                window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                location_dialog.show();
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        location_dialog.dismiss();

                                    }
                                });
                                // cancelling restores the previous bookshelf location
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The undo sends the history shelf ids returned by the
                                        // first call, for the same book barcode. The saved
                                        // description is restored only once that call succeeds.
                                        location_dialog.dismiss();

                                        NLPIApi.getInstance().
                                                recordBookshelf(getActivity(), bookBarcode, bookshelfData.getHistory_bn_id(), bookshelfData.getHistory_bnr_no(), new NetworkManager.NetworkManagerListener<RecordBookshelfData>() {
                                                    @Override
                                                    public void onSucceed(RecordBookshelfData bookshelfData) {

                                                        MainActivity.bookRecommendData[ShadowTransformer.currentPosition].getBookshelf().setDesc(tempDesc);

                                                    }

                                                    @Override
                                                    public void onFail(String errorMsg, boolean isLogin) {

                                                    }
                                                });

                                    }
                                });
                                // While the dialog is open, the same shelf is also recorded under
                                // bookRecommendData.getBook_id(). On success the page reloads from
                                // the server through getBookRecommendDate.
                                NLPIApi.getInstance().

                                        recordBookshelf(getActivity(), bookRecommendData.getBook_id()
                                        , bookshelfBnId, bookshelfNo, new NetworkManager.NetworkManagerListener<RecordBookshelfData>() {
                                            @Override
                                            public void onSucceed(RecordBookshelfData bookshelfData) {
                                                if (getActivity() == null) return;

                                                getBookRecommendDate();
                                            }

                                            @Override
                                            public void onFail(String errorMsg, boolean isLogin) {

                                            }
                                        });
                            }

                            @Override
                            public void onFail(String errorMsg, boolean isLogin) {
                                // OUT_OF_RANGE gets its own dialog with a fixed location-failure
                                // message; any other error text is shown as it is.
                                if (getActivity() == null) return;
                                if (errorMsg.equals("OUT_OF_RANGE")) {
                                    View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_feeling_success, null);
                                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_title_tv)).setTypeface(tf);
                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setTypeface(tf);
                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_yes_tv)).setTypeface(tf);
                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_title_tv)).setText(R.string.error_dialog_title_text_normal);
                                    ((TextView) view.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setText(R.string.dialog_change_location_fail_hint);
                                    Dialog error = new Dialog(getActivity());
                                    error.setContentView(view);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    int width = dm.widthPixels;
                                    int height = dm.heightPixels;
                                    Window w = error.getWindow();
                                    w.setLayout((int) (width * 0.8), (int) (height * 0.3));
                                    w.setBackgroundDrawableResource(android.R.color.transparent);
                                    error.show();
                                    view.findViewById(R.id.dialog_change_feeling_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            error.dismiss();
                                        }
                                    });
                                } else {
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                                }
                            }
                        });

            }
        }

        // Gallery. Reads the file path from the MediaStore DATA column of the picked URI. If the
        // cursor has no row, filePath stays empty and the empty path is still passed on.
        if (requestCode == RC_OPEN_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
            Uri uri = data.getData();
            Log.e("NLPI_LOG", "imageUri" + uri);
            String filePath = "";
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            Log.e("NLPI_LOG", "path" + filePath);
            uploadCoverImage(filePath);
        }

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // Camera. The bitmap is saved into MediaStore to get a content URI, which is then
            // turned back into a file path for the upload.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            Uri tempUri = getImageUri(getActivity().getApplicationContext(), photo);
            uploadCoverImage(getRealPathFromURI(tempUri));
        }


    }

    /**
     * Uploads a cover in two steps. searchByIRN looks up the ISBN for this book's irn, then
     * userTripCover sends the user id, that ISBN and the file path. Only full success shows a
     * dialog: an upload failure is logged and a search failure is dropped.
     */
    private void uploadCoverImage(String filePath) {

        NLPIApi.getInstance().
                searchByIRN(getActivity(), userBookStudyData.getIrn(), "", "", new NetworkManager.NetworkManagerListener<SearchResultData>() {
                    @Override
                    public void onSucceed(SearchResultData searchData) {
                        NLPIApi.getInstance().
                                userTripCover(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), searchData.getIsbn(), filePath, new NetworkManager.NetworkManagerListener<UploadCoverData>() {
                                    @Override
                                    public void onSucceed(UploadCoverData data) {
                                        if (getActivity() == null) return;
                                        View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_upload_cover_success, null);
                                        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                        ((TextView) view.findViewById(R.id.dialog_upload_cover_title_tv)).setTypeface(tf);
                                        ((TextView) view.findViewById(R.id.dialog_upload_cover_hint_tv)).setTypeface(tf);
                                        ((TextView) view.findViewById(R.id.dialog_upload_cover_success_yes_tv)).setTypeface(tf);
                                        Dialog success = new Dialog(getActivity());
                                        success.setContentView(view);
                                        DisplayMetrics dm = new DisplayMetrics();
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        int width = dm.widthPixels;
                                        int height = dm.heightPixels;
                                        Window w = success.getWindow();
                                        w.setLayout((int) (width * 0.8), (int) (height * 0.3));
                                        w.setBackgroundDrawableResource(android.R.color.transparent);
                                        success.show();
                                        view.findViewById(R.id.dialog_upload_cover_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                success.dismiss();
                                            }

                                        });
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isLogin) {
                                        Log.e("NLPI_LOG", "errorMsg" + errorMsg);

                                    }
                                });
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isLogin) {


                    }
                });


    }

    /**
     * Saves the bitmap into the device image store under the title "Picture" and parses the URL
     * string that insertImage returns. MediaStore's insertImage returns null when the insert
     * fails, and Uri.parse does not accept null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Picture", null);
        return Uri.parse(path);
    }

    /**
     * Returns the DATA column of the URI's first row. It returns the empty string when the
     * resolver or the cursor is null. The cursor is closed after the single read.
     */
    public String getRealPathFromURI(Uri uri) {
        String path = "";
        if (getActivity().getContentResolver() != null) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Maps the category codes "0" to "9" to fixed title strings; any other code returns the empty
     * string. A null code throws NullPointerException, because a switch on a String dereferences
     * it.
     */
    private String getMonsterTitle(String monsterType) {
        String title = "";
        switch (monsterType) {
            case "0":
                title = "認知";
                break;
            case "1":
                title = "交通";
                break;
            case "2":
                title = "科學";
                break;
            case "3":
                title = "數學";
                break;
            case "4":
                title = "自然";
                break;
            case "5":
                title = "動物";
                break;
            case "6":
                title = "藝術";
                break;
            case "7":
                title = "運動";
                break;
            case "8":
                title = "社會";
                break;
            case "9":
                title = "角色";
                break;

        }
        return title;
    }

    /**
     * Six-row feeling picker. A row tap records the feeling for this book on the server and then
     * updates the page. The adapter reads the fragment's userBookStudyData, monster_title,
     * feelingDialog and feelingIcon directly, so it only works as an inner class of this fragment.
     */
    public class FeelingListAdapter extends RecyclerView.Adapter<FeelingListAdapter.mViewHolder> {

        private Context context;
        /**
         * Parallel arrays indexed by adapter position. Both must keep six entries in the same
         * order as the fragment's imageId.
         */
        private int[] feelingImageId = new int[]{R.mipmap.feeling_happy, R.mipmap.feeling_scary, R.mipmap.feeling_suprised, R.mipmap.feeling_sick,
                R.mipmap.feeling_angry, R.mipmap.feeling_sad};
        private int[] feelingTitle = new int[]{R.string.dialog_change_feeling_happy, R.string.dialog_change_feeling_scary
                , R.string.dialog_change_feeling_suprised, R.string.dialog_change_feeling_sick, R.string.dialog_change_feeling_angry
                , R.string.dialog_change_feeling_sad};

        public FeelingListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the fragment's context rather than the stored context field.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_feeling_listview, parent, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mViewHolder holder, int position) {
            // The font is loaded from assets again on every bind.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
            holder.feeling_tv.setTypeface(tf);
            holder.feeling_tv.setText(getResources().getString(feelingTitle[position]));
            holder.feeling_iv.setImageResource(feelingImageId[position]);
            holder.item_feeling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends the localized feeling title text, not the position, together with
                    // monster_title. The server's adding_exp picks the branch: zero leads to the
                    // feeling-updated dialog, and a non-zero value leads to the experience dialog,
                    // which also switches the page to its read-done state.
                    NLPIApi.getInstance()
                            .setUserReadedBook(
                                    getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), userBookStudyData.getIrn(),
                                    getResources().getString(feelingTitle[position]), monster_title, new NetworkManager.NetworkManagerListener<UserReadBookData>() {
                                        @Override
                                        public void onSucceed(UserReadBookData data) {
                                            if (getActivity() == null) return;
                                            // feelingDialog must be the dialog that hosts this
                                            // list; both dialog builders assign it before showing
                                            // it.
                                            feelingDialog.dismiss();
                                            if (data.getAdding_exp() == 0) {
                                                // position is captured at bind time and indexes
                                                // imageId the same way it indexes feelingImageId.
                                                BookStudyFragment.tempFeelingPosition = position;

                                                // Still null when the list was opened from the save
                                                // button and the gear menu has never been opened.
                                                if (feelingIcon != null) {
                                                    feelingIcon.setImageResource(imageId[BookStudyFragment.tempFeelingPosition]);
                                                }
                                                View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_feeling_success, null);
                                                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                                ((TextView) view.findViewById(R.id.dialog_change_feeling_success_title_tv)).setTypeface(tf);
                                                ((TextView) view.findViewById(R.id.dialog_change_feeling_success_hint_tv)).setTypeface(tf);
                                                ((TextView) view.findViewById(R.id.dialog_change_feeling_success_yes_tv)).setTypeface(tf);
                                                Dialog success = new Dialog(getActivity());
                                                success.setContentView(view);
                                                DisplayMetrics dm = new DisplayMetrics();
                                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                int width = dm.widthPixels;
                                                int height = dm.heightPixels;
                                                Window w = success.getWindow();
                                                w.setLayout((int) (width * 0.8), (int) (height * 0.3));
                                                w.setBackgroundDrawableResource(android.R.color.transparent);
                                                success.show();
                                                view.findViewById(R.id.dialog_change_feeling_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        success.dismiss();


                                                    }

                                                });
                                            } else {

                                                // Posts event type 54, the same type the remove
                                                // action posts after success.
                                                EventBus.getDefault().post(new OmniEvent(54, ""));


                                                View view = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_monster_success, null);
                                                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                                ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(tf);
                                                ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(tf);
                                                ((TextView) view.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(tf);
                                                ((TextView) view.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                                ((TextView) view.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(data.getAdding_exp())));
                                                Dialog success = new Dialog(getActivity());
                                                success.setContentView(view);
                                                DisplayMetrics dm = new DisplayMetrics();
                                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                int width = dm.widthPixels;

                                                Window w = success.getWindow();
                                                w.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                                w.setBackgroundDrawableResource(android.R.color.transparent);
                                                success.show();
                                                view.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        success.dismiss();


                                                    }

                                                });

                                                ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_save)).setText(R.string.fragment_book_study_content_read_done);
                                                // The same read-done state that getBookRecommendDate
                                                // applies when type is "read": save disabled, read
                                                // mark shown, gear visible.
                                                mView.findViewById(R.id.fragment_treasure_book_study_content_save).setBackgroundResource(R.mipmap.btn_bg_disable);
                                                mView.findViewById(R.id.fragment_treasure_book_study_content_save).setEnabled(false);
                                                mView.findViewById(R.id.fragment_treasure_book_study_content_read_iv).setVisibility(View.VISIBLE);
                                                mView.findViewById(R.id.fragment_treasure_book_gear_iv).setVisibility(View.VISIBLE);
                                                // Replaces the cover's find-book listener with one
                                                // that opens the gear menu.
                                                mView.findViewById(R.id.fragment_treasure_book_study_content_niv).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        mView.findViewById(R.id.fragment_treasure_book_gear_iv).callOnClick();

                                                    }
                                                });
                                            }


                                        }

                                        @Override
                                        public void onFail(String errorMsg, boolean isLogin) {

                                        }
                                    });


                }

            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from feelingImageId, so feelingTitle must be at least as long.
            return feelingImageId.length;
        }

        class mViewHolder extends RecyclerView.ViewHolder {
            private TextView feeling_tv;
            private ImageView feeling_iv;
            private LinearLayout item_feeling;

            /**
             * Looks up the row's three views once per holder so that binding does not search
             * again.
             */
            private mViewHolder(@NonNull View itemView) {
                super(itemView);
                feeling_tv = itemView.findViewById(R.id.item_feeling_listview_tv);
                feeling_iv = itemView.findViewById(R.id.item_feeling_listview_iv);
                item_feeling = itemView.findViewById(R.id.item_feeling_listview_ll);
            }
        }
    }

    /**
     * Loads the full book record for userBookStudyData's irn and fills the page. Only the first
     * returned record is used. An empty result or a failure leaves the page unfilled and
     * bookRecommendData unchanged. It is called from onCreateView and again after a shelf move is
     * recorded.
     */
    private void getBookRecommendDate() {

        NLPIApi.getInstance().getWk9Irn(getActivity(), userBookStudyData.getIrn(), new NetworkManager.NetworkManagerListener<BookRecommendIrnResponse>() {
            @Override
            public void onSucceed(BookRecommendIrnResponse data) {
                if (getActivity() == null) return;
                if (data.getData().length > 0) {
                    bookRecommendData = data.getData()[0];
                    // Writes into the shared MainActivity array at the current card position, so
                    // any reader of that slot sees this record. The bookshelf branch in
                    // onActivityResult edits the same slot.
                    MainActivity.bookRecommendData[ShadowTransformer.currentPosition] = bookRecommendData;
                    monster_title = getMonsterTitle(bookRecommendData.getMonster());
                    ImageView book_detail_img = mView.findViewById(R.id.fragment_treasure_book_study_content_niv);
                    // The cover is loaded only when its URL is non-empty; otherwise the view keeps
                    // its default image.
                    if (bookRecommendData.getBookcover().length() != 0) {
                        Glide.with(requireActivity()).load(bookRecommendData.getBookcover()).error(R.mipmap.icon_book_no_pic).placeholder(R.mipmap.icon_book_no_pic).into(book_detail_img);
                    }
                    // The cover opens the find-book lesson page. In read mode this listener is
                    // replaced below by one that opens the gear menu.
                    book_detail_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFragmentPage(FindBookLessonFragment.newInstance(), "fragment_tag_find_book_lesson");
                        }
                    });
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_tv_action_bar_title)).setTypeface(tf);
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_title)).setTypeface(tf);
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_title)).setMovementMethod(new ScrollingMovementMethod());
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_title)).setText(bookRecommendData.getTitle());
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_desc)).setTypeface(tf);
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_desc)).setMovementMethod(new ScrollingMovementMethod());

                    // Without a brief, the description is built from the author text and the
                    // imprint on two lines.
                    if (bookRecommendData.getBrief().length() == 0) {
                        ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_desc)).setText(
                                getString(R.string.book_detail_info_text_author, bookRecommendData.getText()) + "\n" + getString(R.string.book_detail_info_text_imprint, bookRecommendData.getImprint()));
                    } else {
                        ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_desc)).setText(bookRecommendData.getBrief());
                    }
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_send)).setTypeface(tf);
                    findBook = mView.findViewById(R.id.fragment_treasure_book_study_content_send);
                    // A book whose status equals this exact server string gets its cover and
                    // find-book button disabled.
                    if (bookRecommendData.getStatus().equals("已被外借")) {
                        book_detail_img.setEnabled(false);
                        findBook.setEnabled(false);
                        findBook.setBackgroundResource(R.mipmap.btn_bg_disable);
                    }

                    findBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFragmentPage(FindBookLessonFragment.newInstance(), "fragment_tag_find_book_lesson");
                        }
                    });
                    ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_save)).setTypeface(tf);
                    // Read mode: the save button is disabled, and the read mark and gear menu
                    // become visible.
                    if (type.equals("read")) {
                        ((TextView) mView.findViewById(R.id.fragment_treasure_book_study_content_save)).setText(R.string.fragment_book_study_content_read_done);
                        mView.findViewById(R.id.fragment_treasure_book_study_content_save).setBackgroundResource(R.mipmap.btn_bg_disable);
                        mView.findViewById(R.id.fragment_treasure_book_study_content_save).setEnabled(false);
                        mView.findViewById(R.id.fragment_treasure_book_study_content_read_iv).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.fragment_treasure_book_gear_iv).setVisibility(View.VISIBLE);
                        book_detail_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mView.findViewById(R.id.fragment_treasure_book_gear_iv).callOnClick();

                            }
                        });
                    }
                    // The save button opens the feeling list. Its listener is set even in read
                    // mode, where the button is disabled and cannot be tapped.
                    mView.findViewById(R.id.fragment_treasure_book_study_content_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View gearTou = ((LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_feeling, null);
                            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                            ((TextView) gearTou.findViewById(R.id.dialog_change_feeling_title_tv)).setTypeface(tf);

                            gearTou.findViewById(R.id.dialog_change_feeling_close_iv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    feelingDialog.dismiss();

                                }
                            });
                            RecyclerView rvFeeling = gearTou.findViewById(R.id.dialog_change_feeling_rv);
                            rvFeeling.setLayoutManager(new LinearLayoutManager(getContext()));
                            if (feelingListAdapter == null) feelingListAdapter = new FeelingListAdapter(getActivity());
                            rvFeeling.setAdapter(feelingListAdapter);

                            feelingDialog = new Dialog(getActivity());
                            feelingDialog.setContentView(gearTou);
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;

                            Window window = feelingDialog.getWindow();
                            window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            feelingDialog.show();
                        }
                    });
                    // The category grid receives the record's category code array.
                    BookContentClassAdapter contentClassAdapter = new BookContentClassAdapter(getActivity(), bookRecommendData.getCategories());
                    GridView gvDetail = (GridView) mView.findViewById(R.id.fragment_treasure_book_study_content_lv);
                    gvDetail.setAdapter(contentClassAdapter);

                }
            }

            @Override
            public void onFail(String errorMsg, boolean isLogin) {

            }
        });

    }

    /**
     * Adds the page to the activity's main container through AnimationFragmentManager under the
     * given tag.
     */
    private void openFragmentPage(Fragment fragmentPage, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragmentPage, tag);
    }


}
