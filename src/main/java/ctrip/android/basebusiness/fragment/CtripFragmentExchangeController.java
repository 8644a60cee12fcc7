/*
 * Static helpers over a FragmentManager, each building one transaction and committing it with
 * commitAllowingStateLoss. They do not throw after state is saved, but the change may be lost on
 * recreation. init and add differ only in that add puts the transaction on the back stack, using
 * the tag as the entry name. removeFragment relies on that name to decide whether popping closes
 * the fragment. Null managers or fragments are ignored.
 */
package ctrip.android.basebusiness.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts page fragments into an activity: the first page, pages stacked over it (closed by back or
 * removeFragment), and pages swapped in place.
 */
public class CtripFragmentExchangeController {

    /**
     * Shows the activity's first page in its content view.
     */
    public static void initFragment(FragmentManager fm, Fragment fragment, String tag) {
        initFragment(fm, fragment, tag, android.R.id.content);
    }

    public static void initFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        // Not on the back stack, so back does not remove this first page.
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Opens a page over the current one; back closes it.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag) {
        addFragment(fm, fragment, tag, android.R.id.content);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        fm.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Shows fragment in the container in place of the fragment there, keeping the one it hides
     * (found by tag) for the next switch.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides every other visible fragment in the same container instead of removing it, so its
        // state survives and a later call can show it again.
        for (Fragment shown : fm.getFragments()) {
            if (shown != fragment && shown.getId() == containerId && !shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        // Already added means an earlier switch hid it; adding it a second time would throw.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        if (fm != null) {
            removeFragment(fm, fm.findFragmentByTag(tag));
        }
    }

    /**
     * Closes a page: pops it when it was opened on the back stack, else removes it.
     */
    public static void removeFragment(FragmentManager fm, Fragment fragment) {
        if (fm == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        String tag = fragment.getTag();
        // Pops only when the tag names the top back stack entry and state is not saved, since
        // popBackStack after state is saved throws. Otherwise it does a plain remove, which leaves
        // any back stack entry in place.
        if (tag != null && fm.getBackStackEntryCount() > 0
                && tag.equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName()) && !fm.isStateSaved()) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static List<Fragment> getAllFragments(FragmentActivity activity) {
        // Returns a copy that callers may change; a null activity gives an empty list.
        return activity == null ? new ArrayList<Fragment>() : new ArrayList<>(activity.getSupportFragmentManager().getFragments());
    }
}
