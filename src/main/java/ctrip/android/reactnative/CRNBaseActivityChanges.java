package ctrip.android.reactnative;

/**
 * The container of a CRN page that restarts when the window size changes: unlike CRNBaseActivity,
 * its manifest entry handles no size configuration changes itself.
 */
public class CRNBaseActivityChanges extends CRNBaseActivity {
}
