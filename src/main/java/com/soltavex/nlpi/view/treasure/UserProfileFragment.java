/*
 * Shows the player profile built from a UserStatusResult handed to newInstance: name, level title,
 * weekly read count, exp against the next threshold with a progress bar, a monster image chosen by
 * subject title and level, and six feeling values on a RadarView. The fragment stays registered on
 * the default EventBus from onCreate to onDestroy. An event of type 53 swaps the monster image and
 * refetches the status into userStatusResult, which both monster taps pass to
 * MonsterSettingFragment. getUserLevel must run before expTarget is displayed or used, because it
 * sets both the threshold and the level icon.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.treasure.UserStatusResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends Fragment {

    public static final String TAG = "fragment_tag_user_profile";
    private final static String ARG_KEY_USER_STATUS = "arg_key_tag_data";
    /**
     * Starts as the copy from the argument bundle and is replaced when an event-53 refetch
     * succeeds; onCreateView reads it, so it must be set before the view is built.
     */
    private UserStatusResult userStatusResult;

    /**
     * Threshold shown after the slash and used as the progress denominator; the default of 200 is
     * kept only when getUserLevel takes no branch, that is, exp below 200.
     */
    private String expTarget = "200";
    /**
     * Mipmap resource name built in onCreateView from the monster title and that subject's monster
     * level.
     */
    private String resName;

    private RadarView radarView;
    private View mView;
    private ProgressBar progressBar;

    private TextView userName, userLevel,
            readBookNum, exp_tv, expTarget_tv;

    private ImageView monster_iv,exp_iv;

    private EventBus mEventBus;

    /**
     * Delivered on the main thread, so the image view can be changed directly; only type 53 is
     * handled and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event){
        switch (event.getType()) {
            case 53:
                // The payload is cast to Integer and used as an image resource id; a payload of
                // another type throws ClassCastException.
                int monster = (Integer) event.getObj();
                monster_iv.setImageResource(monster);

                // The refreshed status only replaces userStatusResult. The text, progress and
                // radar views keep their old values, but later taps pass the new data to
                // MonsterSettingFragment.
                NLPIApi.getInstance().getUserStatus(getActivity(),
                        UserInfoManager.getInstance().getUserInfo(getActivity()).getId(),
                        new NetworkManager.NetworkManagerListener<UserStatusResult>() {
                            @Override
                            public void onSucceed(UserStatusResult data) {
                                userStatusResult = data;
                            }

                            @Override
                            public void onFail(String responseMessage, boolean goBack) {

                            }
                        });
                break;
        }
    }

    /**
     * The status is stored as a Serializable argument so it is kept when the fragment is
     * recreated. onCreate reads it back, so the fragment gets its data only through this factory.
     */
    public static UserProfileFragment newInstance(UserStatusResult userStatusResult) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_USER_STATUS, userStatusResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userStatusResult = (UserStatusResult) getArguments().getSerializable(ARG_KEY_USER_STATUS);

        if (null == mEventBus) {
            mEventBus = EventBus.getDefault();
        }
        // Registered here and unregistered in onDestroy, so the subscription spans the whole
        // fragment lifetime, not just the time the view exists.
        mEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        mView.findViewById(R.id.fragment_user_profile_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_user_profile_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // custom font style
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        TextView actionBarTitle = mView.findViewById(R.id.fragment_user_profile_tv_action_bar_title);
        actionBarTitle.setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_user_profile_exp_title_tv)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_user_profile_read_book_title_a_tv)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_user_profile_read_book_title_b_tv)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_user_profile_exp_slash_tv)).setTypeface(typeface);

        userName = (TextView)mView.findViewById(R.id.fragment_user_profile_name_tv);
        userName.setTypeface(typeface);
        userLevel = (TextView)mView.findViewById(R.id.fragment_user_profile_level_tv);
        userLevel.setTypeface(typeface);
        readBookNum = (TextView)mView.findViewById(R.id.fragment_user_profile_read_book_num_tv);
        readBookNum.setTypeface(typeface);
        exp_tv = (TextView)mView.findViewById(R.id.fragment_user_profile_exp_tv);
        exp_tv.setTypeface(typeface);
        expTarget_tv = (TextView)mView.findViewById(R.id.fragment_user_profile_exp_target_tv);
        expTarget_tv.setTypeface(typeface);
        exp_iv = (ImageView)mView.findViewById(R.id.fragment_user_profile_level_iv);
        monster_iv = (ImageView)mView.findViewById(R.id.fragment_user_profile_iv);

        // Each supported title picks a name prefix and that subject's monster level, e.g. level 3
        // under the first case gives prof_math_lv3; a title that matches no case leaves resName
        // unchanged.
        switch (userStatusResult.getU_monster_title()) {
            case "數學":
                resName = "prof_math_lv" + userStatusResult.getMonster_level().getMath().getMonster_level();
                break;
            case "科學":
                resName = "prof_science_lv" + userStatusResult.getMonster_level().getScience().getMonster_level();
                break;
            case "社會":
                resName = "prof_social_lv" + userStatusResult.getMonster_level().getSociety().getMonster_level();
                break;
            case "自然":
                resName = "prof_natural_lv" + userStatusResult.getMonster_level().getNatural().getMonster_level();
                break;
            case "運動":
                resName = "prof_sport_lv" + userStatusResult.getMonster_level().getSport().getMonster_level();
                break;
            case "藝術":
                resName = "prof_art_lv" + userStatusResult.getMonster_level().getArt().getMonster_level();
                break;
            case "交通":
                resName = "prof_traffic_lv" + userStatusResult.getMonster_level().getTraffic().getMonster_level();
                break;
            case "角色":
                resName = "prof_character_lv" + userStatusResult.getMonster_level().getCharacter().getMonster_level();
                break;
            case "動物":
                resName = "prof_animal_lv" + userStatusResult.getMonster_level().getAnimal().getMonster_level();
                break;
            case "認知":
                resName = "prof_cognition_lv" + userStatusResult.getMonster_level().getCognition().getMonster_level();
                break;
        }

        // The name is looked up among this package's mipmap resources at run time; getIdentifier
        // returns 0 when no resource has that name.
        int resId = resName == null ? 0 : getActivity().getApplicationContext().getResources()
                .getIdentifier(resName, "mipmap", getActivity().getPackageName());

        monster_iv.setImageResource(resId);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        radarView = mView.findViewById(R.id.fragment_user_profile_rv);
        // The radar chart gets half the screen width, e.g. 540 px on a 1080 px screen.
        radarView.getLayoutParams().width = width/2;

        userName.setText(userStatusResult.getU_name());
        // Called before expTarget is shown and before the progress is computed, because it updates
        // expTarget and the level icon as a side effect.
        String title = getUserLevel(userStatusResult.getU_exp());
        userLevel.setText(title);
        expTarget_tv.setText(expTarget);
        exp_tv.setText(String.valueOf(userStatusResult.getU_exp()));
        readBookNum.setText(String.valueOf(userStatusResult.getUser_readed_this_week()));


        // Six feeling exp values in a fixed order (happy, scary, surprised, sick, angry, sad),
        // passed to RadarView in that order.
        ArrayList<Float> feelings = new ArrayList<>();
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getHappy().getFeeling_exp())  );
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getScary().getFeeling_exp())  );
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getSurprised().getFeeling_exp()));
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getSick().getFeeling_exp())  );
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getAngry().getFeeling_exp())  );
        feelings.add (Float.valueOf(userStatusResult.getUser_feeling().getSad().getFeeling_exp())  );

        radarView.setData(feelings);
        radarView.setMainPaintAlpha(0);

        progressBar = (ProgressBar) mView.findViewById(R.id.fragment_user_exp_pb);
        // Integer percentage of exp over the current threshold. For example, 250 exp gives target
        // 300, and 250*100/300 = 83. At 5000 or more the target stays 5000, so 6000 exp computes
        // 120.
        int progress = (userStatusResult.getU_exp()*100)/Integer.parseInt(expTarget);
        progressBar.setProgress(progress);

        // The monster image and the change icon both open MonsterSettingFragment with whatever
        // userStatusResult holds at tap time.
        monster_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(MonsterSettingFragment.newInstance(userStatusResult), "fragment_tag_monster_setting");
            }
        });

        mView.findViewById(R.id.fragment_user_monster_change_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(MonsterSettingFragment.newInstance(userStatusResult), "fragment_tag_monster_setting");
            }
        });

        return mView;
    }

    /**
     * Checks thresholds from highest down, so the first match wins, and each branch sets the level
     * icon and the next threshold. For example, 1200 exp matches 1000, shows book_lv5, sets the
     * target to 1500 and returns the level-5 title. Below 200 no branch runs, so the icon keeps
     * its layout image and expTarget keeps its current value. Levels 9 and 10 share the target
     * 5000.
     */
    private String getUserLevel(int exp) {

        if (exp >= 5000) {
            exp_iv.setImageResource(R.mipmap.book_lv10);
            expTarget = "5000";
            return "等級10";
        } else if (exp >= 4000) {
            exp_iv.setImageResource(R.mipmap.book_lv9);
            expTarget = "5000";
            return "等級9";
        } else if (exp >= 3000) {
            exp_iv.setImageResource(R.mipmap.book_lv8);
            expTarget = "4000";
            return "等級8";
        } else if (exp >= 2000) {
            exp_iv.setImageResource(R.mipmap.book_lv7);
            expTarget = "3000";
            return "等級7";
        } else if (exp >= 1500) {
            exp_iv.setImageResource(R.mipmap.book_lv6);
            expTarget = "2000";
            return "等級6";
        } else if (exp >= 1000) {
            exp_iv.setImageResource(R.mipmap.book_lv5);
            expTarget = "1500";
            return "等級5";
        } else if (exp >= 600) {
            exp_iv.setImageResource(R.mipmap.book_lv4);
            expTarget = "1000";
            return "等級4";
        } else if (exp >= 300) {
            exp_iv.setImageResource(R.mipmap.book_lv3);
            expTarget = "600";
            return "等級3";
        } else if (exp >= 200) {
            exp_iv.setImageResource(R.mipmap.book_lv2);
            expTarget = "300";
            return "等級2";
        }

        return "等級1";
    }

    private void openFragmentPage(Fragment frag, String tag) {
        // Replaces the content of R.id.activity_main_fl with frag under the given tag; it is only
        // called from click handlers while the fragment is attached.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, frag, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check mirrors the lazy creation in onCreate; unregistering stops onEvent from
        // being delivered after the fragment is destroyed.
        if (null != mEventBus) {
            mEventBus.unregister(this);
        }
    }
}
