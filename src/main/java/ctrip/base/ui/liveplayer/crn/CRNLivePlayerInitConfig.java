/*
 * Plain public-field holder with no logic; unset fields keep Java defaults, null for strings and 0
 * for the ints.
 */
package ctrip.base.ui.liveplayer.crn;

/**
 * The crnParamData a CRN page hands to its live player view: what to play and the fields the
 * stream-rate trace logs.
 */
public class CRNLivePlayerInitConfig {

    /** "video" for an on-demand video, anything else for a live stream. */
    public String type;

    public String url;

    public String coverUrl;

    public int renderMode;

    public String liveId;

    public int liveState;

    public String playerType;

    public String cloudSource;
}
