package ctrip.android.view.hybrid3.view;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * The base screen of the hybrid v3 pages.
 */
public class Hybridv3BaseActivity extends CtripBaseActivity {
}
