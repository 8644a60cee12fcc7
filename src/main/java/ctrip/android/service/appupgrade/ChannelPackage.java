/*
 * A one-field model carrying the channel package's version code as a string.
 */
package ctrip.android.service.appupgrade;

import ctrip.foundation.ProguardKeep;

/** The channel package an upgrade check answers with. */
@ProguardKeep
public class ChannelPackage {
    public String versionCode;
}
