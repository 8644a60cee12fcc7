package ctrip.base.ui.emoticonkeyboard.input.config;

import ctrip.foundation.ProguardKeep;

/**
 * The @ mention setup of the input panel: the page that lists the users to pick from, and
 * whether the panel shows its @ button.
 */
@ProguardKeep
public class AtConfig {
    public boolean isShowAtBtn = true;
    public String atListUrl;
}
