/*
 * Static helpers that show, hide, swap or remove fragments in an activity through FragmentManager
 * transactions. An add either places the new fragment over a hidden old one in the old one's
 * container, recorded on the back stack under the new fragment's tag, or puts it in the activity's
 * content view when there is no old fragment. removeFragment undoes such an add by popping that
 * back stack entry and then removing the fragment directly.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.BaseFragment;

public class FragmentExChangeManager {

    /**
     * 添加fragment
     *
     * @param fragmentManager        fragment管理类
     * @param fragment               添加的fragment
     * @param oldFragment            旧的fragment
     * @param animated               是否需要动画
     * @param switchHorizontalAnimor true:水平动画，false:竖直动画
     */
    public static void addFragmentWithAnimation(FragmentManager fragmentManager, BaseFragment fragment, BaseFragment oldFragment, boolean animated, boolean switchHorizontalAnimor) {
        try {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit. They are set before
            // hide and add because a transaction applies custom animations only to operations
            // added after them.
            if (animated) {
                if (switchHorizontalAnimor) {
                    fragTransaction.setCustomAnimations(R.anim.implus_anim_fragment_in,
                            R.anim.implus_anim_fragment_out,
                            R.anim.implus_anim_fragment_close_in,
                            R.anim.implus_anim_fragment_close_out);
                } else {
                    fragTransaction.setCustomAnimations(R.anim.implus_anim_fragment_in_from_bottom,
                            R.anim.implus_anim_fragment_out_from_top,
                            R.anim.implus_anim_fragment_close_in_bottom,
                            R.anim.implus_anim_fragment_close_out_top);
                }
            }

            // With an old fragment, the new one shares its container and the old one is only
            // hidden. Popping this back stack entry removes the new fragment and shows the old one
            // again.
            if (oldFragment != null) {
                fragTransaction.hide(oldFragment);
                //Add the transaction to the back stack,该传递一个独一无二的tag，可通过fragmentManager.findFragmentByTag获取
                fragTransaction.addToBackStack(fragment.generateTag());
                fragTransaction.add(oldFragment.getId(), fragment, fragment.generateTag());
            } else {
                // Without an old fragment, nothing is put on the back stack, so back navigation
                // will not remove it.
                fragTransaction.add(android.R.id.content, fragment, fragment.generateTag());
            }
            // Allowing state loss lets the commit run even after the activity has saved its state.
            // The change may then be lost if the activity is recreated.
            fragTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            L.e("error when add fragment, msg = " + e.getMessage());
            L.exception(e);
        }
    }

    /**
     * 添加fragment页面（水平动画）
     *
     * @param fragmentManager fragment管理类
     * @param fragment        添加的fragment
     * @param animated        是否需要动画
     */
    public static void addFragmentAnimated(FragmentManager fragmentManager, BaseFragment fragment, boolean animated) {
        addFragmentWithAnimation(fragmentManager, fragment, null, animated, true);
    }

    /**
     * 移除fragment
     *
     * @param fragmentManager fragment管理类
     * @param fragment        要移除的fragment
     */
    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragmentManager != null) {
            String tag = fragment.getTag();
            if (fragmentManager != null) {
                try {
                    Fragment findFragment = fragmentManager.findFragmentByTag(tag);
                    if (findFragment != null) {
                        // Pops this entry and every entry above it. The pop is only queued here
                        // and actually runs at the executePendingTransactions call below. Its
                        // failures are ignored so that the direct removal still runs.
                        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (Exception e) {
                }
            }

            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();

                // Any other fragment still holding the same tag is removed too.
                Fragment findFragment = fragmentManager.findFragmentByTag(tag);
                if (findFragment != null) {
                    FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                    fragmentTransaction2.remove(findFragment);
                    fragmentTransaction2.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
    }

    /**
     * 替换fragment
     *
     * @param fragmentManager fragment管理类
     * @param fragment        替换为的fragment
     * @param oldFragment     旧fragment
     */
    public static void replaceFragment(FragmentManager fragmentManager, BaseFragment fragment, BaseFragment oldFragment) {
        try {
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            if (oldFragment != null) {
                // Replace removes every fragment in that container, not only oldFragment, and
                // records no back stack entry, so back navigation cannot restore them.
                fragTransaction.replace(oldFragment.getId(), fragment, fragment.generateTag());
            } else {
                fragTransaction.add(android.R.id.content, fragment, fragment.generateTag());
            }
            fragTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            L.e("error when replace fragment, msg = " + e.getMessage());
            L.exception(e);
        }
    }

}
