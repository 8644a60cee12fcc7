/*
 * Hosts a CRN page like CRNBaseActivity, then sets a transparent window background after setup so
 * that whatever lies behind it shows through.
 */
package ctrip.android.reactnative;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * The container of a CRN page that asks for a transparent background: the page below shows
 * through (a translucent theme in the manifest).
 */
public class CRNTransparentActivity extends CRNBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
