package ctrip.base.ui.emoticonkeyboard.input.at;

import ctrip.foundation.ProguardKeep;

/**
 * The message the @ user list page sends back: the source token it was opened with and the
 * picked user.
 */
@ProguardKeep
public class AtEventMessageBody {
    public String source;
    public AtUserInfo userInfo;
}
