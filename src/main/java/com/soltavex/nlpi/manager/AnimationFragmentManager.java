/*
 * Opens pages (fragments) in a container with the app's slide animations. Every page goes on the
 * back stack under its tag, so Back or popBackStack returns to the page below with the pop
 * animations.
 */
package com.soltavex.nlpi.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soltavex.nlpi.R;

public class AnimationFragmentManager {
    private static AnimationFragmentManager sAnimationFragmentManager;

    public static AnimationFragmentManager getInstance() {
        if (sAnimationFragmentManager == null) {
            sAnimationFragmentManager = new AnimationFragmentManager();
        }
        return sAnimationFragmentManager;
    }

    /**
     * Puts the page over the pages already in the container.
     */
    public void addFragmentPage(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        begin(activity).add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Puts the page in place of the pages in the container; Back brings them back.
     */
    public void replaceFragmentPage(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        begin(activity).replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    private FragmentTransaction begin(FragmentActivity activity) {
        return activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }
}
