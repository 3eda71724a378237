/*
 * Shows one study group: a randomly chosen background, the group title, and a list of books that
 * members have shared, loaded with getGroupRecommandBook for the current user. The GroupInfoData
 * given to newInstance drives the title, the member grid and the owner check in the settings
 * dialog. In that dialog the owner can rename the group, and any member can invite others or quit.
 * The share button loads the user's read books into a dialog; picking one recommends it to the
 * group and then reloads the shared list. Each shared-book row lets the user like the book, pick
 * one of five feelings or open its content page, and any experience gained is shown in a dialog.
 * The three inner adapters are non-static, so they read and write fragment fields such as
 * bookListAdapter, shareDialog, feelingDialog, irn and resName.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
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
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookRecommendIrnResponse;
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.module.treasure.GroupInfoData;
import com.soltavex.nlpi.module.treasure.GroupRecommandData;
import com.soltavex.nlpi.module.treasure.UpdateGroupData;
import com.soltavex.nlpi.module.treasure.UserBookStudyResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.view.CircleImageView;
import com.soltavex.nlpi.view.OmniEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * Every request goes through the NLPIApi singleton with the logged-in user's id from
 * UserInfoManager. Most failure callbacks are empty and leave the screen unchanged; a failed book
 * share is the only one that shows a dialog.
 */
public class StudyGroupMainFragment extends Fragment {
    private Context mContext;
    public static final String TAG = "fragment_tag_study_group_main";
    /**
     * Bundle key under which newInstance stores the GroupInfoData and onCreate reads it back.
     */
    private static final String ARG_KEY_GROUP_INFO = "arg_key_tag_data";
    private View mView;
    /**
     * Read from the arguments in onCreate, so it is set before onCreateView uses it for the title,
     * the owner check and the member grid.
     */
    private GroupInfoData groupInfo;
    /**
     * Starts as the group's sg_title and is replaced by the title the server returns after a
     * rename, so the invite page and later settings dialogs get the latest name.
     */
    private String groupTitle;
    /**
     * Parallel to memberImgId: index i holds the name of partner i, and both arrays are rebuilt
     * each time the settings dialog opens.
     */
    private String[] memberName;
    /**
     * Mipmap ids of each partner's avatar, looked up by a name built from monster type and level;
     * getIdentifier gives 0 when no resource of that name exists.
     */
    private int[] memberImgId;
    private ClassDetailAdapter memberListAdapter;
    private ShareListAdapter shareListAdapter;
    private FeelingListAdapter feelingListAdapter;
    /**
     * Image URLs and titles of the user's read books, filled in getReaded() order so that a share
     * row's position maps back to the same book.
     */
    private String[] shareBookImg;
    private String[] shareBookTitle;
    /**
     * The dialogs are kept in fields because click handlers wired before a dialog object exists
     * must be able to dismiss it later.
     */
    private Dialog settingDialog;
    private Dialog quitDialog;
    private Dialog shareDialog;
    private Dialog feelingDialog;
    /**
     * Scratch resource name written by the monster switches in the settings dialog and in
     * BookListAdapter; a monster type outside "1" to "10" matches no case and leaves the previous
     * name in place.
     */
    private String resName;
    /**
     * Feeling icons in feeling-number order: number n maps to index n - 1, so 1 is heart and 5 is
     * angry. This order must match FeelingListAdapter, whose row position + 1 is sent as the
     * feeling number.
     */
    private int[] feelingId = new int[]{
            R.mipmap.feel_heart,
            R.mipmap.feel_haha,
            R.mipmap.feel_wow,
            R.mipmap.feel_sad,
            R.mipmap.feel_angry};
    /**
     * Last read-books result; a tapped share row indexes its getReaded() array by position to find
     * the irn to recommend.
     */
    private UserBookStudyResult userBookStudyResult;
    private ImageView setting_name_iv;
    private ImageView setting_rename_iv;
    /**
     * Adapter for the shared-books list; it is created on the first load and refilled through
     * updateData after a share or a feeling.
     */
    private BookListAdapter bookListAdapter;
    private RecyclerView bookList;
    /**
     * These belong to the fragment, not to a row: each BookListAdapter bind sets them from the row
     * being bound, and a successful like sets them from the row that was tapped.
     */
    private String giveLike = "0";
    private int tempLike = 0;
    private ImageView backgroundImg;
    /**
     * irn of the book whose feeling button was tapped last; it is set before the feeling dialog
     * opens and read by FeelingListAdapter when a feeling is picked.
     */
    private String irn;

    /**
     * Stores the group as a Serializable argument, which the framework keeps when it recreates the
     * fragment. onCreate reads this argument without a null check, so this method is the expected
     * way to build the fragment.
     */
    public static StudyGroupMainFragment newInstance(GroupInfoData data) {
        StudyGroupMainFragment fragment = new StudyGroupMainFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_GROUP_INFO, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was made without arguments, getArguments() returns null and this line
        // throws a NullPointerException.
        groupInfo = (GroupInfoData) getArguments().getSerializable(ARG_KEY_GROUP_INFO);
    }

    /**
     * Builds the page and wires every button. All dialogs are created inside click handlers, and
     * the only request started here is the shared-books load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_study_group_main, container, false);
        mView.findViewById(R.id.fragment_study_group_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves this page by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_study_group_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home is not handled here: it posts an OmniEvent with code 19 on the default
                // EventBus for a subscriber to act on.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        groupTitle = groupInfo.getSg_title();

        // The same asset font is loaded again in every dialog and every row bind, creating a new
        // Typeface each time.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView) mView.findViewById(R.id.fragment_study_group_main_tv_action_bar_title)).setTypeface(typeface);
        ((TextView) mView.findViewById(R.id.fragment_study_group_main_tv_action_bar_title)).setText(groupTitle);
        ((TextView) mView.findViewById(R.id.fragment_study_group_main_share)).setTypeface(typeface);
        ((TextView) mView.findViewById(R.id.fragment_study_group_main_setting)).setTypeface(typeface);

        bookList = mView.findViewById(R.id.fragment_study_group_main_share_book_rv);
        // Vertical list whose adapter is set only when the recommendation request succeeds, so the
        // list stays empty until then or after a failure.
        bookList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Random background picture, study_group_bg_1 .. study_group_bg_9
        int i = (int) Math.floor((Math.random() * (10 - 1)) + 1);
        // Example: Math.random() = 0.5 gives 0.5 * 9 + 1 = 5.5, which floors to 5 and yields
        // study_group_bg_5. Because random is below 1, the largest value is just under 10 and
        // floors to 9.
        String bgPictureName = "study_group_bg_" + i;
        backgroundImg = mView.findViewById(R.id.fragment_study_group_main_bg);
        // Resolves the drawable by name at run time; an unmatched name gives id 0.
        int resId = getActivity().getApplicationContext().getResources().
                getIdentifier(bgPictureName, "mipmap", getActivity().getPackageName());
        backgroundImg.setImageResource(resId);

        // Loads the books shared in the group for the current user id; a failure leaves the list
        // empty.
        NLPIApi.getInstance().getGroupRecommandBook(getActivity(),
                UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                new NetworkManager.NetworkManagerListener<GroupRecommandData[]>() {
                    @Override
                    public void onSucceed(GroupRecommandData[] groupRecommandData) {
                        // If an adapter already exists it is reattached unchanged; only the share
                        // and feeling paths pass new data through updateData.
                        if (bookListAdapter == null)
                            bookListAdapter = new BookListAdapter(getActivity(), groupRecommandData);
                        bookList.setAdapter(bookListAdapter);
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isError) {

                    }
                });

        // The settings dialog is rebuilt on every tap: title, rename controls, member count and
        // grid, invite, quit and close.
        mView.findViewById(R.id.fragment_study_group_main_setting_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated with a null parent, so the size comes from the window layout set before
                // show().
                LayoutInflater settingInflate = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = settingInflate.inflate(R.layout.dialog_study_group_setting, null);

                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                ((TextView) view1.findViewById(R.id.dialog_study_group_setting_title_tv)).setTypeface(typeface);

                TextView setting_group_title = view1.findViewById(R.id.dialog_study_group_setting_group_title_tv);
                setting_group_title.setTypeface(typeface);
                setting_group_title.setText(groupTitle);

                FrameLayout editTitle_fl = view1.findViewById(R.id.dialog_study_group_setting_group_edit_fl);

                // Edit field for the new title; it stays hidden inside editTitle_fl until the
                // owner taps the rename icon.
                OmniEditText searchOET = view1.findViewById(R.id.dialog_study_group_setting_group_title_oet);
                searchOET.setTypeface(typeface);
                searchOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
                    @Override
                    public void onSoftKeyboardDismiss() {
                        // When the keyboard closes, focus returns to the fragment root so the edit
                        // field no longer holds it.
                        setFocusOnFragment();
                    }

                    @Override
                    public void onTouch(MotionEvent event) {

                    }
                });

                // The rename icon is made visible and clickable only for the owner; for other
                // users it keeps the visibility the layout gives it and gets no listener.
                setting_name_iv = view1.findViewById(R.id.dialog_study_group_setting_group_name_iv);
                // Only the group owner may rename the group
                if (groupInfo.getOwner_id().equals(UserInfoManager.getInstance().getUserInfo(getActivity()).getId())) {
                    setting_name_iv.setVisibility(View.VISIBLE);
                    setting_name_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Swaps the label and rename icon for the edit field and the done
                            // icon. setting_rename_iv is read only when this runs, and by then it
                            // has been assigned below.
                            setting_group_title.setVisibility(View.GONE);
                            setting_name_iv.setVisibility(View.GONE);
                            editTitle_fl.setVisibility(View.VISIBLE);
                            setting_rename_iv.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // The done icon gets its listener for every user, but it only becomes visible
                // through the owner's rename icon.
                setting_rename_iv = view1.findViewById(R.id.dialog_study_group_setting_group_rename_done_iv);
                setting_rename_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the trimmed text with the user id as the new title. The action bar
                        // title changes only after the server answers, and it uses the title the
                        // server returns.
                        NLPIApi.getInstance().updateGroupInfo(getActivity(),
                                UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                                searchOET.getText().toString().trim(),
                                new NetworkManager.NetworkManagerListener<UpdateGroupData>() {
                                    @Override
                                    public void onSucceed(UpdateGroupData updateGroupData) {
                                        // groupTitle is updated as well, so later invite pages and
                                        // reopened settings dialogs show the new name.
                                        groupTitle = updateGroupData.getSg_title();
                                        ((TextView) mView.findViewById(R.id.fragment_study_group_main_tv_action_bar_title)).setText(groupTitle);
                                    }

                                    @Override
                                    public void onFail(String errorMsg, boolean isError) {
                                        setting_group_title.setText(groupTitle);
                                    }
                                });

                        // The dialog label changes at once, without waiting for the server. A
                        // blank entry keeps the old label; for example, "  " trims to length 0.
                        if (searchOET.getText().toString().trim().length() != 0) {
                            setting_group_title.setText(searchOET.getText().toString().trim());
                        }
                        // Returns to view mode whether or not the request has finished.
                        setting_group_title.setVisibility(View.VISIBLE);
                        setting_name_iv.setVisibility(View.VISIBLE);
                        editTitle_fl.setVisibility(View.GONE);
                        setting_rename_iv.setVisibility(View.GONE);
                    }
                });

                TextView group_number = view1.findViewById(R.id.dialog_study_group_setting_group_number_tv);
                group_number.setTypeface(typeface);
                // The count comes from group_partner_num in the group data, not from the length of
                // the partner array used for the grid.
                group_number.setText(getString(R.string.dialog_study_group_setting_number, groupInfo.getGroup_partner_num()));

                FrameLayout invite_fl = view1.findViewById(R.id.dialog_study_group_setting_invite_fl);

                TextView invite_tv = view1.findViewById(R.id.dialog_study_group_setting_invite_tv);
                invite_tv.setTypeface(typeface);

                invite_fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The settings dialog closes before the invite page is added on top with
                        // the current title.
                        settingDialog.dismiss();
                        openFragmentPage(StudyGroupInviteFragment.newInstance(groupTitle),
                                "fragment_tag_study_group_invite");
                    }
                });

                TextView quit_tv = view1.findViewById(R.id.dialog_study_group_setting_quit_tv);
                quit_tv.setTypeface(typeface);

                quit_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Settings closes first; the confirmation is a separate dialog kept in
                        // quitDialog so its buttons can dismiss it.
                        settingDialog.dismiss();
                        Typeface quitTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                        LayoutInflater quitInflate = (LayoutInflater) getActivity().getBaseContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View quitView = quitInflate.inflate(R.layout.dialog_quit_group, null);

                        ((TextView) quitView.findViewById(R.id.dialog_quit_group_title_tv)).setTypeface(quitTypeface);
                        ((TextView) quitView.findViewById(R.id.dialog_quit_group_hint_tv)).setTypeface(quitTypeface);

                        TextView yes_tv = quitView.findViewById(R.id.dialog_quit_group_yes_tv);
                        yes_tv.setTypeface(quitTypeface);

                        yes_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Quits with only the user id. On success the confirmation closes
                                // and this page is popped; on failure the dialog stays open with
                                // no message.
                                NLPIApi.getInstance().quitGroup(getActivity(),
                                        UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                                        new NetworkManager.NetworkManagerListener<CommonResponse>() {
                                            @Override
                                            public void onSucceed(CommonResponse commonResponse) {
                                                quitDialog.dismiss();
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }

                                            @Override
                                            public void onFail(String errorMsg, boolean isError) {
                                            }
                                        });
                            }
                        });

                        TextView no_tv = quitView.findViewById(R.id.dialog_quit_group_no_tv);
                        no_tv.setTypeface(quitTypeface);

                        no_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quitDialog.dismiss();
                            }
                        });

                        // Assigned before show(), so the yes and no handlers, which can only fire
                        // after that, always find it set.
                        quitDialog = new Dialog(getActivity());
                        quitDialog.setContentView(quitView);

                        DisplayMetrics Metrics1 = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(Metrics1);
                        int width1 = Metrics1.widthPixels;
                        Window window1 = quitDialog.getWindow();
                        // Width is 80% of the screen, for example 864 px on a 1080 px wide
                        // display; height fills the screen, and the transparent background lets
                        // the layout's own shape show.
                        window1.setLayout((int) (width1 * 0.8), ViewGroup.LayoutParams.MATCH_PARENT);
                        window1.setBackgroundDrawableResource(android.R.color.transparent);
                        quitDialog.show();
                    }
                });

                View close_ll = view1.findViewById(R.id.dialog_study_group_setting_close_iv);
                close_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingDialog.dismiss();
                    }
                });

                // Both arrays are sized to the partner count, so an empty partner array gives an
                // empty grid.
                memberImgId = new int[groupInfo.getGroup_partner().length];
                memberName = new String[groupInfo.getGroup_partner().length];
                for (int i = 0; i < groupInfo.getGroup_partner().length; i++) {
                    memberName[i] = groupInfo.getGroup_partner()[i].getU_name();
                    // Monster type "1" to "10" picks a name prefix and the level is appended: type
                    // "4" with level "2" gives prof_math_lv2. Any other type leaves resName as set
                    // by the previous partner or row.
                    switch (groupInfo.getGroup_partner()[i].getU_monster()) {
                        case "1":
                            resName = "prof_science_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "2":
                            resName = "prof_cognition_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "3":
                            resName = "prof_traffic_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "4":
                            resName = "prof_math_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "5":
                            resName = "prof_animal_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "6":
                            resName = "prof_natural_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "7":
                            resName = "prof_sport_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "8":
                            resName = "prof_art_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "9":
                            resName = "prof_social_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                        case "10":
                            resName = "prof_character_lv" + groupInfo.getGroup_partner()[i].getMonster_level();
                            break;
                    }
                    // Looked up by name for each partner; a name with no mipmap gives id 0.
                    int resId = getActivity().getApplicationContext().getResources().
                            getIdentifier(resName, "mipmap", getActivity().getPackageName());
                    memberImgId[i] = resId;
                }

                // ClassDetailAdapter receives the images and names in the same partner order.
                memberListAdapter = new ClassDetailAdapter(getActivity(), memberImgId, memberName);
                GridView member = view1.findViewById(R.id.dialog_study_group_setting_gv);
                member.setAdapter(memberListAdapter);

                // A new Dialog is made on every tap; settingDialog always points to the latest
                // one, which the invite, quit and close handlers dismiss.
                settingDialog = new Dialog(getActivity());
                settingDialog.setContentView(view1);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                Window window = settingDialog.getWindow();
                // 80% of the screen width by 70% of its height: 1080 x 1920 px gives 864 x 1344.
                window.setLayout((int) (width * 0.8), (int) (height * 0.7));
                window.setBackgroundDrawableResource(android.R.color.transparent);
                settingDialog.show();
            }
        });

        // Share first fetches the user's read books and builds the dialog only on success, so a
        // failed request shows nothing.
        mView.findViewById(R.id.fragment_study_group_main_share_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NLPIApi.getInstance().getUserBookStudy(getActivity(),
                        UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                        new NetworkManager.NetworkManagerListener<UserBookStudyResult>() {
                            @Override
                            public void onSucceed(UserBookStudyResult userBookStudy) {
                                userBookStudyResult = userBookStudy;
                                // Arrays are sized to getReaded().length; an empty result gives an
                                // empty list in the dialog.
                                shareBookImg = new String[userBookStudyResult.getReaded().length];
                                shareBookTitle = new String[userBookStudyResult.getReaded().length];
                                for (int i = 0; i < userBookStudyResult.getReaded().length; i++) {
                                    shareBookImg[i] = userBookStudyResult.getReaded()[i].getImgUrl();
                                    shareBookTitle[i] = userBookStudyResult.getReaded()[i].getHead();
                                }

                                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = layoutInflater.inflate(R.layout.dialog_study_group_share, null);

                                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                ((TextView) dialogView.findViewById(R.id.dialog_study_group_share_title_tv)).setTypeface(typeface);

                                TextView hint_tv = dialogView.findViewById(R.id.fragment_book_study_info_hint_tv);
                                hint_tv.setTypeface(typeface);

                                View close_ll = dialogView.findViewById(R.id.dialog_study_group_share_close_iv);
                                close_ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareDialog.dismiss();
                                    }
                                });

                                RecyclerView share_rv = dialogView.findViewById(R.id.dialog_study_group_share_rv);
                                share_rv.setLayoutManager(new LinearLayoutManager(getContext()));
                                // The adapter is created on the first successful load and is
                                // given the newly loaded arrays afterwards.
                                if (shareListAdapter == null)
                                    shareListAdapter = new ShareListAdapter(getActivity(), shareBookImg, shareBookTitle);
                                else {
                                    shareListAdapter.img = shareBookImg;
                                    shareListAdapter.title = shareBookTitle;
                                    shareListAdapter.notifyDataSetChanged();
                                }
                                share_rv.setAdapter(shareListAdapter);

                                shareDialog = new Dialog(getActivity());
                                shareDialog.setContentView(dialogView);

                                DisplayMetrics sharePixels = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(sharePixels);
                                int width2 = sharePixels.widthPixels;
                                int height2 = sharePixels.heightPixels;
                                Window window2 = shareDialog.getWindow();
                                // 80% of the screen width by 90% of its height.
                                window2.setLayout((int) (width2 * 0.8), (int) (height2 * 0.9));
                                window2.setBackgroundDrawableResource(android.R.color.transparent);
                                shareDialog.show();
                            }

                            @Override
                            public void onFail(String errorMsg, boolean isError) {
                            }
                        });
            }
        });

        return mView;
    }

    /**
     * Makes the root focusable in touch mode and gives it focus, pulling focus away from the title
     * edit field.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }

    /**
     * Adds the page through AnimationFragmentManager into the main activity's container
     * R.id.activity_main_fl under the given tag.
     */
    private void openFragmentPage(Fragment fragment, String TAG) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl,
                fragment, TAG);
    }

    /**
     * Hides the keyboard for whichever view has focus. With no focused view there is no window
     * token to pass, so nothing is done.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Lists the user's read books in the share dialog. title and img are parallel arrays, and the
     * row count comes from img.
     */
    public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.mViewHolder> {

        private String[] img;
        private String[] title;
        private Context context;

        public ShareListAdapter(Context context,
                                String[] img, String[] title) {
            this.context = context;
            this.img = img;
            this.title = title;
        }

        class mViewHolder extends RecyclerView.ViewHolder {

            private TextView book_tv;
            private ImageView book_iv;
            private LinearLayout item_share;

            private mViewHolder(View itemView) {
                super(itemView);
                book_tv = itemView.findViewById(R.id.item_share_listview_tv);
                book_iv = itemView.findViewById(R.id.item_share_listview_iv);
                item_share = itemView.findViewById(R.id.item_share_listview_ll);
            }
        }

        @Override
        public int getItemCount() {
            // img and title must be the same length, or binding reads past the end of title.
            return img.length;
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with the fragment's context from getContext(), not the adapter's context
            // field.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_share_listview, viewGroup, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mViewHolder viewHolder, final int position) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
            viewHolder.book_tv.setTypeface(typeface);
            viewHolder.book_tv.setText(title[position]);
            // Glide is called only for non-empty URLs and shows the no-picture icon while loading
            // and on error. An empty URL clears any pending load and shows the no-picture icon.
            if (img[position].length() != 0)
                Glide.with(requireActivity()).load(img[position]).error(R.mipmap.icon_book_no_pic).placeholder(R.mipmap.icon_book_no_pic).into(viewHolder.book_iv);
            else {
                Glide.with(requireActivity()).clear(viewHolder.book_iv);
                viewHolder.book_iv.setImageResource(R.mipmap.icon_book_no_pic);
            }
            viewHolder.item_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share dialog closes before the request, so the result dialogs open over
                    // the page itself.
                    shareDialog.dismiss();
                    Log.e("NLPI_LOG", "irn" + userBookStudyResult.getReaded()[position].getIrn());
                    // Recommends the read book at this position to the group, using the irn from
                    // userBookStudyResult at the same index.
                    NLPIApi.getInstance().RecommandBookGroup(getActivity(),
                            UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                            userBookStudyResult.getReaded()[position].getIrn(),
                            new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                @Override
                                public void onSucceed(AddBookStudyData addBookStudyData) {
                                    // After a successful share, the shared list is fetched again
                                    // and given to the existing adapter through updateData and
                                    // notifyDataSetChanged, or to a new adapter if none exists
                                    // yet.
                                    NLPIApi.getInstance().getGroupRecommandBook(getActivity(),
                                            UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                                            new NetworkManager.NetworkManagerListener<GroupRecommandData[]>() {
                                                @Override
                                                public void onSucceed(GroupRecommandData[] groupRecommandData) {
                                                    Log.e("NLPI_LOG", "groupRecommandData" + groupRecommandData.length);
                                                    if (bookListAdapter == null)
                                                        bookListAdapter = new BookListAdapter(getActivity(), groupRecommandData);
                                                    else {
                                                        bookListAdapter.updateData(groupRecommandData);
                                                        bookListAdapter.notifyDataSetChanged();
                                                    }
                                                    bookList.setAdapter(bookListAdapter);
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isError) {
                                                }
                                            });
                                    // The experience dialog appears only for a non-zero gain, with
                                    // the amount formatted into dialog_get_exp. It is shown while
                                    // the list reload may still be pending.
                                    if (addBookStudyData.getAdding_exp() != 0) {
                                        View view2 = ((LayoutInflater) getActivity().getBaseContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                .inflate(R.layout.dialog_change_monster_success, null);
                                        Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(addBookStudyData.getAdding_exp())));

                                        Dialog changeSuccessDialog = new Dialog(getActivity());
                                        changeSuccessDialog.setContentView(view2);
                                        DisplayMetrics changeSuccessDialogMetrics = new DisplayMetrics();
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(changeSuccessDialogMetrics);
                                        int width3 = changeSuccessDialogMetrics.widthPixels;
                                        Window window3 = changeSuccessDialog.getWindow();
                                        // 80% of the screen width, with the height wrapping the
                                        // content.
                                        window3.setLayout((int) (width3 * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                        window3.setBackgroundDrawableResource(android.R.color.transparent);
                                        changeSuccessDialog.show();

                                        view2.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                changeSuccessDialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isError) {
                                    // Every failure shows the same fixed hint, saying the book has
                                    // already been shared, whatever errorMsg contains.
                                    Log.e("NLPI_LOG", "errorMsg" + errorMsg);
                                    View view2 = ((LayoutInflater) getActivity().getBaseContext()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                            .inflate(R.layout.dialog_study_group_hint, null);
                                    Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    ((TextView) view2.findViewById(R.id.dialog_study_group_hint_title_tv)).setTypeface(typeface1);
                                    ((TextView) view2.findViewById(R.id.dialog_study_group_hint_hint_tv)).setTypeface(typeface1);
                                    ((TextView) view2.findViewById(R.id.dialog_study_group_hint_yes_tv)).setTypeface(typeface1);
                                    ((TextView) view2.findViewById(R.id.dialog_study_group_hint_title_tv)).setText(getResources().getString(R.string.dialog_title_text_note));
                                    ((TextView) view2.findViewById(R.id.dialog_study_group_hint_hint_tv)).setText("這本書已經有人分享過了喔");

                                    Dialog changeSuccessDialog = new Dialog(getActivity());
                                    changeSuccessDialog.setContentView(view2);
                                    DisplayMetrics changeSuccessDialogMetrics = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(changeSuccessDialogMetrics);
                                    int width3 = changeSuccessDialogMetrics.widthPixels;
                                    Window window3 = changeSuccessDialog.getWindow();
                                    window3.setLayout((int) (width3 * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                    window3.setBackgroundDrawableResource(android.R.color.transparent);
                                    changeSuccessDialog.show();

                                    view2.findViewById(R.id.dialog_study_group_hint_yes_tv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            changeSuccessDialog.dismiss();
                                        }
                                    });
                                }
                            });
                }
            });
        }

    }

    /**
     * Rows for the five feelings; tapping one sends its number for the book stored in the
     * fragment's irn field.
     */
    public class FeelingListAdapter extends RecyclerView.Adapter<FeelingListAdapter.mViewHolder> {

        /**
         * Same icon order as feelingId, paired by index with feelingTitle.
         */
        private int[] feelingImageId = new int[]{
                R.mipmap.feel_heart,
                R.mipmap.feel_haha,
                R.mipmap.feel_wow,
                R.mipmap.feel_sad,
                R.mipmap.feel_angry};

        private int[] feelingTitle = new int[]{
                R.string.dialog_give_feeling_heart,
                R.string.dialog_give_feeling_happy,
                R.string.dialog_give_feeling_suprised,
                R.string.dialog_give_feeling_sad,
                R.string.dialog_give_feeling_angry};

        private Context context;

        public FeelingListAdapter(Context context) {
            this.context = context;
        }

        class mViewHolder extends RecyclerView.ViewHolder {

            private TextView feeling_tv;
            private ImageView feeling_iv;
            private LinearLayout item_feeling;

            private mViewHolder(View itemView) {
                super(itemView);
                feeling_tv = itemView.findViewById(R.id.item_feeling_listview_tv);
                feeling_iv = itemView.findViewById(R.id.item_feeling_listview_iv);
                item_feeling = itemView.findViewById(R.id.item_feeling_listview_ll);
            }
        }

        @Override
        public int getItemCount() {
            // Always five rows, the length of feelingImageId.
            return feelingImageId.length;
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_feeling_listview, viewGroup, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mViewHolder viewHolder, final int position) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
            viewHolder.feeling_tv.setTypeface(typeface);
            viewHolder.feeling_tv.setText(getResources().getString(feelingTitle[position]));
            viewHolder.feeling_iv.setImageResource(feelingImageId[position]);
            viewHolder.item_feeling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The feeling number is position + 1: the third row (position 2) sends "3",
                    // which feelingId shows as feel_wow. irn is whatever the last feeling-button
                    // tap stored.
                    NLPIApi.getInstance().giveBookFeeling(getActivity(),
                            UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                            irn,
                            String.valueOf(position + 1),
                            new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                @Override
                                public void onSucceed(AddBookStudyData feelingBook) {
                                    // The dialog closes only on success; on failure it stays open
                                    // and nothing is shown.
                                    feelingDialog.dismiss();
                                    // Reloads the shared list so the feeling ranks and the user's
                                    // chosen feeling are redrawn from server data.
                                    NLPIApi.getInstance().getGroupRecommandBook(getActivity(),
                                            UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                                            new NetworkManager.NetworkManagerListener<GroupRecommandData[]>() {
                                                @Override
                                                public void onSucceed(GroupRecommandData[] groupRecommandData) {
                                                    if (bookListAdapter == null)
                                                        bookListAdapter = new BookListAdapter(getActivity(), groupRecommandData);
                                                    else {
                                                        bookListAdapter.updateData(groupRecommandData);
                                                        bookListAdapter.notifyDataSetChanged();
                                                    }
                                                    bookList.setAdapter(bookListAdapter);
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isError) {
                                                }
                                            });
                                    // Same experience dialog as the share and like paths, shown
                                    // only for a non-zero gain.
                                    if (feelingBook.getAdding_exp() != 0) {
                                        View view2 = ((LayoutInflater) getActivity().getBaseContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                .inflate(R.layout.dialog_change_monster_success, null);
                                        Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(feelingBook.getAdding_exp())));

                                        Dialog changeSuccessDialog = new Dialog(getActivity());
                                        changeSuccessDialog.setContentView(view2);
                                        DisplayMetrics changeSuccessDialogMetrics = new DisplayMetrics();
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(changeSuccessDialogMetrics);
                                        int width3 = changeSuccessDialogMetrics.widthPixels;
                                        Window window3 = changeSuccessDialog.getWindow();
                                        window3.setLayout((int) (width3 * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                        window3.setBackgroundDrawableResource(android.R.color.transparent);
                                        changeSuccessDialog.show();

                                        view2.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                changeSuccessDialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isError) {
                                }
                            });
                }
            });
        }
    }

    /**
     * Rows of books shared in the group: cover, categories, like count, top three feelings, the
     * sharer's name and monster avatar, plus the like, feeling and info actions.
     */
    public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.mViewHolder> {

        private GroupRecommandData[] groupRecommandData;
        private Context context;

        public BookListAdapter(Context context,
                               GroupRecommandData[] groupRecommandData) {
            this.context = context;
            this.groupRecommandData = groupRecommandData;
        }

        /**
         * Replaces the backing array only; the caller must call notifyDataSetChanged for the list
         * to redraw.
         */
        private void updateData(GroupRecommandData[] groupRecommandData) {
            this.groupRecommandData = groupRecommandData;
        }

        class mViewHolder extends RecyclerView.ViewHolder {

            private TextView book_title_tv;
            private ImageView book_iv;
            private GridView category_gv;
            private TextView book_info_tv;
            private ImageView give_like_iv;
            private TextView give_like_tv;
            private CircleImageView give_feeling_iv;
            private Drawable default_feeling;
            private TextView give_feeling_tv;
            private TextView like_num_tv;
            private CircleImageView feeling1_iv;
            private CircleImageView feeling2_iv;
            private CircleImageView feeling3_iv;
            private TextView user_name_tv;
            private CircleImageView monster_iv;

            private mViewHolder(View itemView) {
                super(itemView);
                book_title_tv = itemView.findViewById(R.id.item_study_group_listview_tv);
                book_iv = itemView.findViewById(R.id.item_study_group_listview_iv);
                category_gv = itemView.findViewById(R.id.item_study_group_listview_gv);
                book_info_tv = itemView.findViewById(R.id.item_study_group_listview_book_info_tv);
                give_like_iv = itemView.findViewById(R.id.item_study_group_listview_give_like_iv);
                give_like_tv = itemView.findViewById(R.id.item_study_group_listview_give_like_tv);
                give_feeling_iv = itemView.findViewById(R.id.item_study_group_listview_give_feeling_iv);
                default_feeling = give_feeling_iv.getDrawable();
                give_feeling_tv = itemView.findViewById(R.id.item_study_group_listview_give_feeling_tv);
                like_num_tv = itemView.findViewById(R.id.item_study_group_listview_like_num_tv);
                feeling1_iv = itemView.findViewById(R.id.item_study_group_listview_feeling_1);
                feeling2_iv = itemView.findViewById(R.id.item_study_group_listview_feeling_2);
                feeling3_iv = itemView.findViewById(R.id.item_study_group_listview_feeling_3);
                user_name_tv = itemView.findViewById(R.id.item_study_group_listview_user_name_tv);
                monster_iv = itemView.findViewById(R.id.item_study_group_listview_monster_civ);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the array length, so a null array passed to the constructor or
            // updateData throws here.
            return groupRecommandData.length;
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_study_group_listview, viewGroup, false);
            return new mViewHolder(view);
        }

        /**
         * Runs for each row as it is bound and also overwrites the fragment fields tempLike,
         * giveLike and resName with this row's values.
         */
        @Override
        public void onBindViewHolder(@NonNull mViewHolder viewHolder, final int position) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
            viewHolder.book_title_tv.setTypeface(typeface);
            viewHolder.book_title_tv.setText(groupRecommandData[position].getHead());
            // getImgUrl must not be null. An empty string clears any pending load and shows the
            // no-picture icon.
            if (groupRecommandData[position].getImgUrl().length() != 0)
                Glide.with(requireActivity()).load(groupRecommandData[position].getImgUrl()).error(R.mipmap.icon_book_no_pic).placeholder(R.mipmap.icon_book_no_pic).into(viewHolder.book_iv);
            else {
                Glide.with(requireActivity()).clear(viewHolder.book_iv);
                viewHolder.book_iv.setImageResource(R.mipmap.icon_book_no_pic);
            }

            // A new category adapter is built on every bind from the row's category data.
            BookContentClassAdapter categoryAdapter = new BookContentClassAdapter(getActivity(), groupRecommandData[position].getCategory());
            viewHolder.category_gv.setAdapter(categoryAdapter);

            viewHolder.book_info_tv.setTypeface(typeface);

            viewHolder.book_info_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fetches the book's details by irn first. The static
                    // MainActivity.bookRecommendData is set before the content page opens, and a
                    // failed fetch opens nothing.
                    NLPIApi.getInstance().getWk9Irn(getActivity(),
                            groupRecommandData[position].getIrn(),
                            new NetworkManager.NetworkManagerListener<BookRecommendIrnResponse>() {
                                @Override
                                public void onSucceed(BookRecommendIrnResponse bookRecommendIrnResponse) {
                                    MainActivity.bookRecommendData = bookRecommendIrnResponse.getData();

                                    openFragmentPage(BookContentFragment.newInstance(groupRecommandData[position].getIrn()),
                                            "fragment_tag_treasure_book_content");
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isError) {
                                }
                            });
                }
            });

            viewHolder.give_like_tv.setTypeface(typeface);
            viewHolder.give_feeling_tv.setTypeface(typeface);

            // like_cnt is shown as the raw string; it is also parsed to an int below, so a
            // non-numeric value throws NumberFormatException.
            viewHolder.like_num_tv.setText(groupRecommandData[position].getLike_cnt());

            viewHolder.user_name_tv.setTypeface(typeface);
            viewHolder.user_name_tv.setText(groupRecommandData[position].getU_name());

            // A like click counts from the shown like_cnt: "4" shows 5 after a successful like.
            tempLike = Integer.parseInt(groupRecommandData[position].getLike_cnt());
            Log.e("NLPI_LOG", "position" + position);
            Log.e("NLPI_LOG", "getIs_like()" + groupRecommandData[position].getIs_like());
            // giveLike is the value to send on the next click: "1" likes, "0" takes the like back
            if (groupRecommandData[position].getIs_like()) {
                viewHolder.give_like_iv.setImageResource(R.mipmap.liked);
                giveLike = "0";
            } else {
                viewHolder.give_like_iv.setImageResource(R.mipmap.like);
                giveLike = "1";
            }
            viewHolder.give_like_iv.setTag(giveLike);
            viewHolder.give_like_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends this row's like value, kept in the icon's tag. The list is not fetched
                    // again; the row is updated locally in the success handler.
                    final String sentLike = (String) viewHolder.give_like_iv.getTag();
                    final int sentCount = Integer.parseInt(viewHolder.like_num_tv.getText().toString());
                    NLPIApi.getInstance().giveBookLike(getActivity(),
                            UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                            groupRecommandData[position].getIrn(),
                            sentLike,
                            new NetworkManager.NetworkManagerListener<AddBookStudyData>() {
                                @Override
                                public void onSucceed(AddBookStudyData likeBook) {
                                    // On success the experience dialog is handled first and the
                                    // local toggle follows; on failure neither runs.
                                    if (likeBook.getAdding_exp() != 0) {
                                        View view2 = ((LayoutInflater) getActivity().getBaseContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                .inflate(R.layout.dialog_change_monster_success, null);
                                        Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_yes_tv)).setTypeface(typeface1);
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_title_tv)).setText(getResources().getString(R.string.dialog_exp_title));
                                        ((TextView) view2.findViewById(R.id.dialog_change_monster_success_hint_tv)).setText(getResources().getString(R.string.dialog_get_exp, String.valueOf(likeBook.getAdding_exp())));

                                        Dialog changeSuccessDialog = new Dialog(getActivity());
                                        changeSuccessDialog.setContentView(view2);
                                        DisplayMetrics changeSuccessDialogMetrics = new DisplayMetrics();
                                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(changeSuccessDialogMetrics);
                                        int width3 = changeSuccessDialogMetrics.widthPixels;
                                        Window window3 = changeSuccessDialog.getWindow();
                                        window3.setLayout((int) (width3 * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                                        window3.setBackgroundDrawableResource(android.R.color.transparent);
                                        changeSuccessDialog.show();

                                        view2.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                changeSuccessDialog.dismiss();
                                            }
                                        });
                                    }

                                    // Flips the state. After sending "1", the next click sends
                                    // "0", the count goes up by one and the liked icon shows;
                                    // after "0" the reverse happens. For example, 4 not liked,
                                    // then a click gives 5 liked, and another click gives 4 not
                                    // liked.
                                    if (sentLike.equals("1")) {
                                        giveLike = "0";
                                        tempLike = sentCount + 1;
                                        viewHolder.give_like_iv.setTag(giveLike);
                                        viewHolder.give_like_iv.setImageResource(R.mipmap.liked);
                                        viewHolder.like_num_tv.setText(String.valueOf(tempLike));
                                    } else {
                                        giveLike = "1";
                                        tempLike = sentCount - 1;
                                        viewHolder.give_like_iv.setTag(giveLike);
                                        viewHolder.give_like_iv.setImageResource(R.mipmap.like);
                                        viewHolder.like_num_tv.setText(String.valueOf(tempLike));
                                    }
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isError) {
                                }
                            });
                }
            });

            // feeling_rank and have_feeling hold 1-based feeling numbers
            viewHolder.feeling1_iv.setImageResource(feelingId[groupRecommandData[position].getFeeling_rank()[0] - 1]);
            // feeling_rank must hold at least three values from 1 to 5, or the array access
            // throws: rank {2, 1, 5} shows haha, heart and angry.
            viewHolder.feeling2_iv.setImageResource(feelingId[groupRecommandData[position].getFeeling_rank()[1] - 1]);
            viewHolder.feeling3_iv.setImageResource(feelingId[groupRecommandData[position].getFeeling_rank()[2] - 1]);

            // have_feeling is the user's own feeling as a number string; an empty string means
            // none, and the button shows the image it had when the row was created.
            if (groupRecommandData[position].getHave_feeling().length() != 0) {
                // For example, "4" gives index 3, which is feel_sad.
                viewHolder.give_feeling_iv.setImageResource(feelingId[Integer.parseInt(groupRecommandData[position].getHave_feeling()) - 1]);
            } else {
                viewHolder.give_feeling_iv.setImageDrawable(viewHolder.default_feeling);
            }
            viewHolder.give_feeling_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores this row's irn before the dialog opens, because FeelingListAdapter
                    // reads it from this field rather than from a row.
                    irn = groupRecommandData[position].getIrn();
                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = layoutInflater.inflate(R.layout.dialog_study_group_change_feeling, null);
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                    ((TextView) dialogView.findViewById(R.id.dialog_study_group_change_feeling_title_tv)).setTypeface(typeface);
                    View close_ll = dialogView.findViewById(R.id.dialog_study_group_change_feeling_close_iv);
                    close_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feelingDialog.dismiss();
                        }
                    });

                    RecyclerView feeling = dialogView.findViewById(R.id.dialog_study_group_change_feeling_rv);
                    feeling.setLayoutManager(new LinearLayoutManager(getContext()));
                    // One FeelingListAdapter is kept for the fragment and reused by every new
                    // feeling dialog.
                    if (feelingListAdapter == null)
                        feelingListAdapter = new FeelingListAdapter(getActivity());
                    feeling.setAdapter(feelingListAdapter);

                    feelingDialog = new Dialog(getActivity());
                    feelingDialog.setContentView(dialogView);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;
                    Window window = feelingDialog.getWindow();
                    // 80% of the screen width by 60% of its height.
                    window.setLayout((int) (width * 0.8), (int) (height * 0.6));
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    feelingDialog.show();
                }
            });

            // Same type-to-prefix mapping as the member grid, here using the sharer's u_monster
            // and u_monster_level: type "10" with level "3" gives prof_character_lv3.
            switch (groupRecommandData[position].getU_monster()) {
                case "1":
                    resName = "prof_science_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "2":
                    resName = "prof_cognition_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "3":
                    resName = "prof_traffic_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "4":
                    resName = "prof_math_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "5":
                    resName = "prof_animal_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "6":
                    resName = "prof_natural_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "7":
                    resName = "prof_sport_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "8":
                    resName = "prof_art_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "9":
                    resName = "prof_social_lv" + groupRecommandData[position].getU_monster_level();
                    break;
                case "10":
                    resName = "prof_character_lv" + groupRecommandData[position].getU_monster_level();
                    break;
            }
            // A built name with no matching mipmap gives id 0.
            int resId = getActivity().getApplicationContext().getResources().
                    getIdentifier(resName, "mipmap", getActivity().getPackageName());
            viewHolder.monster_iv.setImageResource(resId);
        }

    }
}
