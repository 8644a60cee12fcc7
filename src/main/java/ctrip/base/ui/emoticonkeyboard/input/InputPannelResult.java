package ctrip.base.ui.emoticonkeyboard.input;

import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * What the input panel hands back on send: the text and the users mentioned in it.
 */
@ProguardKeep
public class InputPannelResult {
    public String text;
    public List<AtUserInfo> atUsers;
}
