/*
 * Shows the user's current monster with its picture, and lists all ten monsters with their level
 * and experience progress so the user can pick a new default monster. The fragment is built by
 * newInstance with a UserStatusResult, which onCreate reads back; onCreateView fills the header
 * from that result and attaches the inner adapter. The adapter writes each row's image name into
 * the fragment's shared resNameSetting array, and the row's dialogs later read that same slot
 * back. A confirmed choice is sent through NLPIApi; on success the header is updated and an
 * OmniEvent is posted.
 */
package com.soltavex.nlpi.view.treasure;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.treasure.MonsterLevelData;
import com.soltavex.nlpi.module.treasure.SetMonsterResult;
import com.soltavex.nlpi.module.treasure.UserStatusResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Expects to be created through newInstance, because onCreate reads its argument bundle without
 * checking that it exists.
 */
public class MonsterSettingFragment extends Fragment {
    public static final String TAG = "fragment_tag_monster_setting";
    /**
     * Bundle key under which newInstance stores the UserStatusResult and onCreate reads it back.
     */
    private static final String ARG_KEY_USER_STATUS = "arg_key_tag_data";
    private View mView;

    /**
     * Snapshot of the user's status passed in at creation; both the header switch and every
     * adapter row read monster levels and experience from it.
     */
    private UserStatusResult userStatusResult;
    private ImageView monster_iv;
    /**
     * Image resource name for the header picture, such as "prof_math_lv3"; it keeps its previous
     * value when the title matches no case in onCreateView.
     */
    private String resName;
    /**
     * Kept across view recreation, so a rebuilt view reuses the adapter built from the first
     * UserStatusResult.
     */
    private MonsterListAdapter monsterListAdapter;
    /**
     * Holds the most recently opened confirm dialog; the Yes, No and success paths all dismiss
     * whatever this field holds when they run.
     */
    private Dialog changeDialog;
    /**
     * Ten slots, one per list position, each holding a name without the "prof_" prefix such as
     * "art_lv4"; a slot is filled only when its row is bound, before the row's click handler can
     * read it.
     */
    private String[] resNameSetting;   //設定變更的 mipmap
    /**
     * Header text showing the current monster's name; it is rewritten after a successful change.
     */
    private TextView currentMonster;
    /**
     * Label from moster_type of the last successfully set monster, used by a rebuilt header.
     */
    private String changedMonsterTitle;

    /**
     * The result must be Serializable, since it travels inside the argument Bundle and can be
     * restored with the fragment.
     */
    public static MonsterSettingFragment newInstance(UserStatusResult result) {
        MonsterSettingFragment fragment = new MonsterSettingFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_USER_STATUS, result);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the result back from the Bundle, so the fragment is rebuilt with the same data
        // after being recreated from saved state.
        userStatusResult = (UserStatusResult) getArguments().getSerializable(ARG_KEY_USER_STATUS);
        // Size 10 matches the ten entries in the adapter's name, type and level lists, which share
        // the same positions.
        resNameSetting = new String[10];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_monster_setting, container, false);
        // Back leaves this page by popping the activity's fragment back stack.
        mView.findViewById(R.id.fragment_monster_setting_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_monster_setting_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home posts an OmniEvent with code 19 and an empty payload; what follows is up to
                // whoever subscribes on the default EventBus.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // The same asset font is applied to every title text so the whole page shares one
        // typeface.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        TextView tv_title = (TextView) mView.findViewById(R.id.fragment_monster_setting_tv_action_bar_title);
        tv_title.setTypeface(typeface);
        TextView tv_current_title = (TextView) mView.findViewById(R.id.fragment_monster_setting_current_monster_title_tv);
        tv_current_title.setTypeface(typeface);
        TextView tv_change_title = (TextView) mView.findViewById(R.id.fragment_monster_setting_change_monster_tv);
        tv_change_title.setTypeface(typeface);
        currentMonster = (TextView) mView.findViewById(R.id.fragment_monster_setting_current_monster_tv);
        currentMonster.setTypeface(typeface);
        monster_iv = (ImageView) mView.findViewById(R.id.fragment_monster_setting_current_monster_iv);

        // Matches the status title against the same ten labels used in moster_type, so a title
        // saved by setDefaultMonster maps back to a case here. Example: title "數學" at math level 3
        // gives resName "prof_math_lv3".
        switch (changedMonsterTitle != null ? changedMonsterTitle : userStatusResult.getU_monster_title()) {
            case "交通":
                resName = "prof_traffic_lv" + userStatusResult.getMonster_level().getTraffic().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_traffic);
                break;
            case "數學":
                resName = "prof_math_lv" + userStatusResult.getMonster_level().getMath().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_math);
                break;
            case "動物":
                resName = "prof_animal_lv" + userStatusResult.getMonster_level().getAnimal().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_animal);
                break;
            case "自然":
                resName = "prof_natural_lv" + userStatusResult.getMonster_level().getNatural().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_natural);
                break;
            case "社會":
                resName = "prof_social_lv" + userStatusResult.getMonster_level().getSociety().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_society);
                break;
            case "科學":
                resName = "prof_science_lv" + userStatusResult.getMonster_level().getScience().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_science);
                break;
            case "角色":
                resName = "prof_character_lv" + userStatusResult.getMonster_level().getCharacter().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_character);
                break;
            case "認知":
                resName = "prof_cognition_lv" + userStatusResult.getMonster_level().getCognition().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_cognition);
                break;
            case "藝術":
                resName = "prof_art_lv" + userStatusResult.getMonster_level().getArt().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_art);
                break;
            case "運動":
                resName = "prof_sport_lv" + userStatusResult.getMonster_level().getSport().getMonster_level();
                currentMonster.setText(R.string.fragment_monster_setting_sport);
        }
        // Resolves the name to a mipmap id at runtime; getIdentifier returns 0 when no resource
        // has that name.
        int resID = resName == null ? 0 : getActivity().getApplicationContext().getResources().getIdentifier(resName, "mipmap", getActivity().getPackageName());
        monster_iv.setImageResource(resID);
        RecyclerView monster_rv = (RecyclerView) mView.findViewById(R.id.fragment_monster_setting_monster_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        monster_rv.setLayoutManager(linearLayoutManager);
        // Created only on the first view creation; later calls reuse it and just attach it to the
        // new RecyclerView.
        if (monsterListAdapter == null) {
            monsterListAdapter = new MonsterListAdapter(getActivity(), userStatusResult);
        }
        monster_rv.setAdapter(monsterListAdapter);
        // Forces a full rebind so rows refill resNameSetting and redraw their progress for the new
        // view.
        monsterListAdapter.notifyDataSetChanged();
        return mView;
    }

    /**
     * Inner class, so it uses the fragment's resNameSetting, getCurrentExp, getTargetExp, header
     * views and changeDialog directly.
     */
    public class MonsterListAdapter extends RecyclerView.Adapter<MonsterListAdapter.mViewHolder> {
        private Context context;
        private UserStatusResult userStatusResult;
        private List<MonsterLevelData> monsterLevelDataList;
        /**
         * Index i of moster_name, moster_type and monsterLevelDataList all describe the same
         * monster, so their orders must be kept in step.
         */
        private String[] moster_name = {"科學叔叔", "認知寶寶", "交通飛俠", "數學博士", "動物蹦蹦", "自然英雄", "運動健將", "藝術大師", "社會褓姆", "角色精靈"};
        /**
         * These labels are what setDefaultMonster sends, and they match the case labels of the
         * header switch in onCreateView.
         */
        private String[] moster_type = {"科學", "認知", "交通", "數學", "動物", "自然", "運動", "藝術", "社會", "角色"};

        /**
         * The list only sets the item count at ten; the binding code reads levels and experience
         * straight from userStatusResult instead.
         */
        public MonsterListAdapter(Context context, UserStatusResult userStatusResult) {
            this.context = context;
            this.userStatusResult = userStatusResult;
            // Added in the same order as moster_name, from science through character, to keep
            // positions aligned.
            monsterLevelDataList = new ArrayList<>();
            monsterLevelDataList.add(userStatusResult.getMonster_level().getScience());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getCognition());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getTraffic());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getMath());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getAnimal());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getNatural());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getSport());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getArt());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getSociety());
            monsterLevelDataList.add(userStatusResult.getMonster_level().getCharacter());
            Log.e("NLPI_LOG", "MonsterListAdapter");
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_monster_listview and wrapped in a holder that looks
            // up its child views once.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_monster_listview, parent, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(mViewHolder viewHolder, final int position) {
            Log.e("NLPI_LOG", "onBindViewHolder");
            // Loaded from assets on every bind; it is declared final because the click handler
            // below uses it to style the dialog.
            final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
            viewHolder.monster_tv.setTypeface(font);
            viewHolder.monster_tv.setText(moster_name[position]);
            viewHolder.book_tv.setTypeface(font);
            viewHolder.level_tv.setTypeface(font);
            int resID;
            // Each case does the same work for one monster; a name with no case leaves the slot in
            // resNameSetting unset.
            switch (moster_name[position]) {
                case "科學叔叔":
                    int science_monster_exp = userStatusResult.getMonster_level().getScience().getMonster_exp();
                    int science_monster_level = userStatusResult.getMonster_level().getScience().getMonster_level();
                    // The stored name has no "prof_" prefix; the row image uses it as it is, and
                    // the success handler adds the prefix for the header picture.
                    resNameSetting[position] = "science_lv" + science_monster_level;
                    viewHolder.level_tv.setText("Lv." + science_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(science_monster_exp, science_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(science_monster_level));
                    // Progress is the percentage of the current level's target. Example: exp 10 at
                    // level 5 gives current 10-8=2 and target 3, so 2*100/3=66 with integer
                    // division. getTargetExp never returns 0, so the division is always defined.
                    viewHolder.progressBar.setProgress(getCurrentExp(science_monster_exp, science_monster_level) * 100 / Integer.parseInt(getTargetExp(science_monster_level)));
                    break;
                case "認知寶寶":
                    int cognition_monster_exp = userStatusResult.getMonster_level().getCognition().getMonster_exp();
                    int cognition_monster_level = userStatusResult.getMonster_level().getCognition().getMonster_level();
                    resNameSetting[position] = "cognition_lv" + cognition_monster_level;
                    viewHolder.level_tv.setText("Lv." + cognition_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(cognition_monster_exp, cognition_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(cognition_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(cognition_monster_exp, cognition_monster_level) * 100 / Integer.parseInt(getTargetExp(cognition_monster_level)));
                    break;
                case "交通飛俠":
                    int traffic_monster_exp = userStatusResult.getMonster_level().getTraffic().getMonster_exp();
                    int traffic_monster_level = userStatusResult.getMonster_level().getTraffic().getMonster_level();
                    resNameSetting[position] = "traffic_lv" + traffic_monster_level;
                    viewHolder.level_tv.setText("Lv." + traffic_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(traffic_monster_exp, traffic_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(traffic_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(traffic_monster_exp, traffic_monster_level) * 100 / Integer.parseInt(getTargetExp(traffic_monster_level)));
                    break;
                case "數學博士":
                    int math_monster_exp = userStatusResult.getMonster_level().getMath().getMonster_exp();
                    int math_monster_level = userStatusResult.getMonster_level().getMath().getMonster_level();
                    resNameSetting[position] = "math_lv" + math_monster_level;
                    viewHolder.level_tv.setText("Lv." + math_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(math_monster_exp, math_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(math_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(math_monster_exp, math_monster_level) * 100 / Integer.parseInt(getTargetExp(math_monster_level)));
                    break;
                case "動物蹦蹦":
                    int animal_monster_exp = userStatusResult.getMonster_level().getAnimal().getMonster_exp();
                    int animal_monster_level = userStatusResult.getMonster_level().getAnimal().getMonster_level();
                    resNameSetting[position] = "animal_lv" + animal_monster_level;
                    viewHolder.level_tv.setText("Lv." + animal_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(animal_monster_exp, animal_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(animal_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(animal_monster_exp, animal_monster_level) * 100 / Integer.parseInt(getTargetExp(animal_monster_level)));
                    break;
                case "自然英雄":
                    int natural_monster_exp = userStatusResult.getMonster_level().getNatural().getMonster_exp();
                    int natural_monster_level = userStatusResult.getMonster_level().getNatural().getMonster_level();
                    resNameSetting[position] = "natural_lv" + natural_monster_level;
                    viewHolder.level_tv.setText("Lv." + natural_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(natural_monster_exp, natural_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(natural_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(natural_monster_exp, natural_monster_level) * 100 / Integer.parseInt(getTargetExp(natural_monster_level)));
                    break;
                case "運動健將":
                    int sport_monster_exp = userStatusResult.getMonster_level().getSport().getMonster_exp();
                    int sport_monster_level = userStatusResult.getMonster_level().getSport().getMonster_level();
                    resNameSetting[position] = "sport_lv" + sport_monster_level;
                    viewHolder.level_tv.setText("Lv." + sport_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(sport_monster_exp, sport_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(sport_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(sport_monster_exp, sport_monster_level) * 100 / Integer.parseInt(getTargetExp(sport_monster_level)));
                    break;
                case "藝術大師":
                    int art_monster_exp = userStatusResult.getMonster_level().getArt().getMonster_exp();
                    int art_monster_level = userStatusResult.getMonster_level().getArt().getMonster_level();
                    resNameSetting[position] = "art_lv" + art_monster_level;
                    viewHolder.level_tv.setText("Lv." + art_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(art_monster_exp, art_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(art_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(art_monster_exp, art_monster_level) * 100 / Integer.parseInt(getTargetExp(art_monster_level)));
                    break;
                case "社會褓姆":
                    int social_monster_exp = userStatusResult.getMonster_level().getSociety().getMonster_exp();
                    int social_monster_level = userStatusResult.getMonster_level().getSociety().getMonster_level();
                    resNameSetting[position] = "social_lv" + social_monster_level;
                    viewHolder.level_tv.setText("Lv." + social_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(social_monster_exp, social_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(social_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(social_monster_exp, social_monster_level) * 100 / Integer.parseInt(getTargetExp(social_monster_level)));
                    break;
                case "角色精靈":
                    int character_monster_exp = userStatusResult.getMonster_level().getCharacter().getMonster_exp();
                    int character_monster_level = userStatusResult.getMonster_level().getCharacter().getMonster_level();
                    resNameSetting[position] = "character_lv" + character_monster_level;
                    viewHolder.level_tv.setText("Lv." + character_monster_level);
                    viewHolder.exp_tv.setText(String.valueOf(getCurrentExp(character_monster_exp, character_monster_level)));
                    viewHolder.target_exp_tv.setText(getTargetExp(character_monster_level));
                    viewHolder.progressBar.setProgress(getCurrentExp(character_monster_exp, character_monster_level) * 100 / Integer.parseInt(getTargetExp(character_monster_level)));
                    break;
            }

            // Looks up the row image from the name this bind just stored, for example
            // "science_lv3".
            resID = getActivity().getApplicationContext().getResources().getIdentifier(resNameSetting[position], "mipmap", getActivity().getPackageName());
            viewHolder.monster_iv.setImageResource(resID);
            // Tapping a row opens a confirm dialog for that row's monster; position is captured as
            // final so the nested listeners can index the arrays.
            viewHolder.item_monster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialog_change_monster_view = inflater.inflate(R.layout.dialog_change_monster, null);
                    TextView dialog_title_tv = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_title_tv);
                    dialog_title_tv.setTypeface(font);
                    TextView dialog_hint_tv = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_hint_tv);
                    dialog_hint_tv.setTypeface(font);
                    TextView dialog_hint_q_tv = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_hint_q_tv);
                    dialog_hint_q_tv.setTypeface(font);
                    TextView dialog_name = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_name_tv);
                    dialog_name.setTypeface(font);
                    // Shows the display name of the tapped monster, while the server request below
                    // sends the matching label from moster_type instead.
                    dialog_name.setText(moster_name[position]);

                    TextView dialog_yes_tv = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_yes_tv);
                    dialog_yes_tv.setTypeface(font);
                    dialog_yes_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the user's id and the category label to the server; the
                            // dialogs and header change only after the callback reports success.
                            NLPIApi.getInstance().setDefaultMonster(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), moster_type[position], new NetworkManager.NetworkManagerListener<SetMonsterResult>() {

                                @Override
                                public void onSucceed(SetMonsterResult setMonsterResult) {
                                    // Closes the confirm dialog held in the shared field before
                                    // showing the success dialog.
                                    changeDialog.dismiss();
                                    //show dialog
                                    LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    final View dialog_change_monster_success_view = inflater.inflate(R.layout.dialog_change_monster_success, null);
                                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/hei01bz.ttc");
                                    TextView dialog_title_tv = (TextView) dialog_change_monster_success_view.findViewById(R.id.dialog_change_monster_success_title_tv);
                                    dialog_title_tv.setTypeface(font);
                                    TextView dialog_hint_tv = (TextView) dialog_change_monster_success_view.findViewById(R.id.dialog_change_monster_success_hint_tv);
                                    dialog_hint_tv.setTypeface(font);
                                    TextView dialog_yes_tv = (TextView) dialog_change_monster_success_view.findViewById(R.id.dialog_change_monster_success_yes_tv);
                                    dialog_yes_tv.setTypeface(font);
                                    // The success dialog is a local final variable, so only its
                                    // own Yes button can close it.
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(dialog_change_monster_success_view);
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                    int width = displayMetrics.widthPixels;
                                    Window window = dialog.getWindow();
                                    // 80% of the screen width with height fitted to content; for
                                    // example a 1080-pixel-wide screen gives 864 pixels.
                                    window.setLayout((int) ((double) width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.show();

                                    // The Yes view is found again by the same id as dialog_yes_tv
                                    // above, so this listener is set on that same view.
                                    dialog_change_monster_success_view.findViewById(R.id.dialog_change_monster_success_yes_tv).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    //get mipmap respond
                                    int resID = getActivity().getApplicationContext().getResources().getIdentifier("prof_" + resNameSetting[position], "mipmap", getActivity().getPackageName());
                                    // Adds "prof_" to the row's stored name to get the header
                                    // image, for example "prof_sport_lv2", so the header uses the
                                    // same naming as onCreateView.
                                    monster_iv.setImageResource(resID);
                                    currentMonster.setText(moster_name[position]);
                                    changedMonsterTitle = moster_type[position];
                                    // Posts an OmniEvent with code 53 whose payload is the
                                    // resolved header image id, so subscribers get the new picture
                                    // id without looking it up again.
                                    EventBus.getDefault().post(new OmniEvent(53, Integer.valueOf(resID)));

                                }

                                // On failure nothing is changed: the confirm dialog stays open and
                                // the header keeps the old monster.
                                @Override
                                public void onFail(String errorMessage, boolean isNetworkError) {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    TextView dialog_no_tv = (TextView) dialog_change_monster_view.findViewById(R.id.dialog_change_monster_no_tv);
                    dialog_no_tv.setTypeface(font);
                    dialog_no_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No only closes the confirm dialog, leaving the current monster
                            // unchanged.
                            changeDialog.dismiss();
                        }
                    });

                    ImageView dialog_monster_iv = (ImageView) dialog_change_monster_view.findViewById(R.id.fragment_monster_setting_current_monster_iv);
                    // The dialog shows the list-style image without the "prof_" prefix, read from
                    // the slot this row's bind filled.
                    dialog_monster_iv.setImageResource(getActivity().getApplicationContext().getResources().getIdentifier(resNameSetting[position], "mipmap", getActivity().getPackageName()));


                    // Stored in the field, replacing any earlier dialog, so the Yes and No
                    // handlers and onSucceed close this instance.
                    changeDialog = new Dialog(getActivity());
                    changeDialog.setContentView(dialog_change_monster_view);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;
                    Window window = changeDialog.getWindow();
                    // Sized to 80% of the screen width and 70% of its height; for example 1080 by
                    // 1920 pixels gives 864 by 1344.
                    window.setLayout((int) ((double) width * 0.8), (int) ((double) height * 0.7));
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    changeDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            Log.e("NLPI_LOG", "monsterLevelDataList" + monsterLevelDataList.size());
            // Always ten rows, one per monster added in the constructor.
            return monsterLevelDataList.size();
        }

        /**
         * Finds each child view once when the row is created, so binding only sets values.
         */
        class mViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout item_monster;
            private TextView monster_tv;
            private ImageView monster_iv;
            private TextView level_tv;
            private TextView book_tv;
            private TextView exp_tv;
            private TextView target_exp_tv;
            private ProgressBar progressBar;

            private mViewHolder(View itemView) {
                super(itemView);
                monster_tv = (TextView) itemView.findViewById(R.id.item_monster_listview_name_tv);
                monster_iv = (ImageView) itemView.findViewById(R.id.item_monster_listview_iv);
                level_tv = (TextView) itemView.findViewById(R.id.item_monster_listview_level_tv);
                book_tv = (TextView) itemView.findViewById(R.id.item_monster_listview_book_tv);
                exp_tv = (TextView) itemView.findViewById(R.id.item_monster_listview_exp_tv);
                target_exp_tv = (TextView) itemView.findViewById(R.id.item_monster_listview_target_exp_tv);
                progressBar = (ProgressBar) itemView.findViewById(R.id.item_monster_listview_exp_pb);
                // The whole row layout is the click target that opens the change dialog.
                item_monster = (LinearLayout) itemView.findViewById(R.id.item_monster_listview_ll);
            }
        }
    }

    private void openFragmentPage(final Fragment fragment, final String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

    /**
     * Turns total experience into experience gained within the current level by subtracting the
     * total at which that level begins. The offsets 1, 3, 5, 8, 11, 15, 19, 24 are running sums of
     * getTargetExp for levels 1 through 8. Example: level 4 starts at 1+2+2=5, so total 6 gives 1.
     */
    private int getCurrentExp(int exp, int level) {
        switch (level) {
            case 2:
                return exp - 1;
            case 3:
                return exp - 3;
            case 4:
                return exp - 5;
            case 5:
                return exp - 8;
            case 6:
                return exp - 11;
            case 7:
                return exp - 15;
            case 8:
                return exp - 19;
            case 9:
                return exp - 24;
            case 10:
                // Level 10 always reports 5, which equals its target of 5, so the bar shows 100
                // whatever the stored experience is.
                return 5;
            default:
                // Level 1 and any other value report 0, so the bar starts empty.
                return 0;
        }
    }

    /**
     * Returns the experience needed to finish a level as a string, because callers show it in a
     * TextView and also parse it for the progress division.
     */
    private String getTargetExp(int level) {
        switch (level) {
            case 1:
                return "1";
            case 2:
            case 3:
                return "2";
            case 4:
            case 5:
                return "3";
            case 6:
            case 7:
                return "4";
            case 8:
            case 9:
            case 10:
                return "5";
            default:
                // Any level outside 1 to 10 falls back to "1", which keeps the divisor in
                // onBindViewHolder above zero.
                return "1";
        }
    }
}
