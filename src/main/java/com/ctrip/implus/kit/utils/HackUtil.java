/*
 * Counts rapid taps to unlock a debug dialog that shows the signed-in user's id, account type and
 * environment. One shared instance holds the tap state.
 */
package com.ctrip.implus.kit.utils;

import android.app.AlertDialog;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;

/**
 * The hidden debug panel: a few quick taps on the title show who is signed in and where.
 */
public class HackUtil {

    private static final HackUtil instance = new HackUtil();

    private long firstTapTime;
    private int taps;

    public static HackUtil getInstance() {
        return instance;
    }

    /** True on the count-th tap within the interval (ms) of the first; the count then starts over. */
    public synchronized boolean checkCount(int count, long interval) {
        // elapsedRealtime is not affected by wall-clock changes, so changing the clock cannot
        // stretch or shorten the window.
        long now = SystemClock.elapsedRealtime();
        // A first tap, or a tap later than the interval after the first, starts a new window. With
        // count 5 and interval 2000, taps at 0, 400, 800, 1200 and 1600 ms return true on the
        // fifth tap.
        if (taps == 0 || now - firstTapTime > interval) {
            firstTapTime = now;
            taps = 0;
        }
        taps++;
        if (taps >= count) {
            taps = 0;
            return true;
        }
        return false;
    }

    public void showUserInfo(FragmentManager fragmentManager, Fragment fragment) {
        // Nothing is shown once the fragment is detached, because the dialog needs its context.
        if (fragment == null || fragment.getContext() == null) return;
        IMPlusAccountManager account = IMPlusAccountManager.getInstance();
        String info = "UID: " + account.getUid() + "\naccountType: " + account.getAccountType()
                + "\nenv: " + IMPlusEnvUtils.getEnvType();
        new AlertDialog.Builder(fragment.getContext()).setMessage(info).setPositiveButton(android.R.string.ok, null).show();
    }
}
