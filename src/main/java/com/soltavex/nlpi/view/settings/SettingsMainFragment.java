/*
 * The settings page. Switches keep the preferences the app reads: beacon (borrow) and place
 * (activity) notifications, both on until switched off, the saved-account list of the login page
 * and screen rotation (off forces portrait, as MainActivity does at start). The language row stores
 * the chosen language through LocaleManager and rebuilds the activity in it. The detection
 * distance row sets detectDistance, the beacon distance in metres within which MainActivity
 * matches a bookshelf for the AR hunt. Library branches and useful links open in this page's
 * container under its action bar; the settings list hides while they are shown.
 */
package com.soltavex.nlpi.view.settings;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;
import com.soltavex.nlpi.view.items.ItemWithSubtitleView;
import com.soltavex.nlpi.view.items.ItemWithSwitchView;
import com.soltavex.nlpi.view.library_info.LibrariesInfoMainFragment;
import com.soltavex.nlpi.view.links.LinksMainFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.function.Supplier;

/**
 * onCreateView fills one vertical list with rows in a fixed order: switches, language, distance,
 * then the two page rows, and registers a back-stack listener that onDestroyView removes again.
 * Each page row from addPageRow hides the scroll view and adds its page to the container.
 * showSettingsList then brings the list back when a back-stack change leaves that container empty.
 * detectDistance is static, so other classes read the value chosen here directly, and it is never
 * written to preferences in this class.
 */
public class SettingsMainFragment extends Fragment {

    public static final String TAG = "fragment_tag_settings_main";

    /**
     * Starts at 3.0 and holds only values from DETECT_DISTANCES once a choice is made; being
     * static, it survives this fragment but not the process.
     */
    public static double detectDistance = 3.0;

    /**
     * Dialog choices in metres, in display order; the index the dialog returns picks the value, so
     * index 3 gives 5.
     */
    private static final int[] DETECT_DISTANCES = {1, 2, 3, 5};
    /**
     * Paired by index with LANGUAGE_NAMES: the dialog lists the names, and the same index picks
     * the tag passed to LocaleManager.
     */
    private static final String[] LANGUAGES = {"zh-TW", "en-US"};
    private static final String[] LANGUAGE_NAMES = {"繁體中文", "English"};

    private View mView;
    /**
     * Kept in a field so that onDestroyView removes the very instance added in onCreateView; a
     * fresh method reference there would not match.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackListener = this::showSettingsList;

    public static SettingsMainFragment newInstance() {
        return new SettingsMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings_main, container, false);
        ((TextView) mView.findViewById(R.id.fragment_settings_main_tv_action_bar_title)).setText(R.string.settings_main_page_action_bar_title);
        mView.findViewById(R.id.fragment_settings_main_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        mView.findViewById(R.id.fragment_settings_main_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        LinearLayout list = mView.findViewById(R.id.fragment_settings_main_ll);
        // Writes true only for keys that have no stored value yet, so a switch the user turned off
        // stays off. This runs before the switch rows are built.
        for (int key : new int[]{R.string.preference_key_borrow_notification, R.string.preference_key_activity_notification}) {
            if (PreferencesTools.getInstance().getProperty(getActivity(), getString(key)) == null) {
                PreferencesTools.getInstance().saveProperty(getActivity(), getString(key), true);
            }
        }
        list.addView(new ItemWithSwitchView(getActivity(), getString(R.string.notifications_main_page_borrow_notification), getString(R.string.preference_key_borrow_notification)));
        list.addView(new ItemWithSwitchView(getActivity(), getString(R.string.notifications_main_page_activity_notification), getString(R.string.preference_key_activity_notification)));
        list.addView(new ItemWithSwitchView(getActivity(), getString(R.string.settings_main_page_option_account_menu), getString(R.string.preference_key_account_menu)));
        ItemWithSwitchView orientation = new ItemWithSwitchView(getActivity(), getString(R.string.settings_main_page_option_screenOrientation), getString(R.string.preference_key_screenOrientation));
        // Checked lets the system choose orientation; unchecked pins portrait. It takes effect at
        // once, without a restart.
        orientation.setItemWithSwitchListener(isChecked -> getActivity().setRequestedOrientation(
                isChecked ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        list.addView(orientation);

        ItemWithSubtitleView locale = new ItemWithSubtitleView(getActivity());
        locale.setTitleText(getString(R.string.settings_main_page_option_locale));
        // Any stored language containing "en" shows index 1; everything else, such as "zh-TW",
        // shows index 0.
        locale.setSubTitleText(LANGUAGE_NAMES[LocaleManager.getLanguage(getActivity()).contains("en") ? 1 : 0]);
        locale.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_main_page_option_locale)
                .setItems(LANGUAGE_NAMES, (dialog, which) -> {
                    LocaleManager.setNewLocale(getActivity(), LANGUAGES[which]);
                    // The activity is rebuilt so that every view, this page included, reloads its
                    // texts in the new locale.
                    getActivity().recreate();
                }).show());
        list.addView(locale);

        final ItemWithSubtitleView distance = new ItemWithSubtitleView(getActivity());
        final String[] distanceNames = new String[DETECT_DISTANCES.length];
        for (int i = 0; i < DETECT_DISTANCES.length; i++) {
            // Each entry uses the same R.string.meter format as the subtitle, with a double
            // argument, so a choice and the current value read alike.
            distanceNames[i] = getString(R.string.meter, (double) DETECT_DISTANCES[i]);
        }
        distance.setTitleText("偵測距離");
        distance.setSubTitleText(getString(R.string.meter, detectDistance));
        distance.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setItems(distanceNames, (dialog, which) -> {
                    // The int choice widens to double; the subtitle is set from the prebuilt name
                    // rather than reformatted.
                    detectDistance = DETECT_DISTANCES[which];
                    distance.setSubTitleText(distanceNames[which]);
                }).show());
        list.addView(distance);

        addPageRow(list, R.string.info_pager_title_library, LibrariesInfoMainFragment::newInstance, LibrariesInfoMainFragment.TAG);
        addPageRow(list, R.string.info_pager_title_links, LinksMainFragment::newInstance, LinksMainFragment.TAG);

        // Registered on every view creation and paired with the removal in onDestroyView, so
        // listeners do not pile up when the view is rebuilt.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        return mView;
    }

    @Override
    public void onDestroyView() {
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        super.onDestroyView();
    }

    private void addPageRow(LinearLayout list, int titleRes, final Supplier<Fragment> page, final String tag) {
        ItemWithRightArrowView item = new ItemWithRightArrowView(getActivity());
        item.setTitleText(getString(titleRes));
        item.setOnClickListener(v -> {
            // The list is hidden before the page is added, so the page has the area below the
            // action bar to itself; showSettingsList undoes this.
            mView.findViewById(R.id.fragment_settings_main_sv).setVisibility(View.GONE);
            AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_settings_main_fl, page.get(), tag);
        });
        list.addView(item);
    }

    /** The list comes back once the page shown in the container has been popped. */
    private void showSettingsList() {
        // The listener fires on every back-stack change in the activity, so the list reappears
        // only once nothing is left in this page's container.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_settings_main_fl) == null) {
            mView.findViewById(R.id.fragment_settings_main_sv).setVisibility(View.VISIBLE);
        }
    }
}
