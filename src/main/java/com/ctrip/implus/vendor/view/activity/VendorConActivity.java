/*
 * Starts the vendor conversation list and chooses one of two list fragments from a MODE extra;
 * start writes the key and createFragment reads it.
 */
package com.ctrip.implus.vendor.view.activity;

import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.view.activity.BaseFragmentActivity;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.vendor.view.fragment.VendorConFragment;
import com.ctrip.implus.vendor.view.fragment.VendorConWithBackFragment;

/**
 * The vendor's conversation list; "with_back" shows it with a back button.
 */
public class VendorConActivity extends BaseFragmentActivity {

    private static final String MODE = "MODE";

    public static void start(Context context) {
        // No mode is stored, so the list opens without the back button.
        start(context, null);
    }

    public static void start(Context context, String mode) {
        Intent intent = new Intent(context, VendorConActivity.class);
        intent.putExtra(MODE, mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        // Any mode other than exactly "with_back", null included, gives the plain list.
        return "with_back".equals(getIntent().getStringExtra(MODE)) ? new VendorConWithBackFragment() : new VendorConFragment();
    }
}
