/*
 * The chat input bar's three send paths: plain text, text with the mentioned users as strings, and
 * an audio clip given by its duration in seconds and its file path.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import java.util.Collection;

/**
 * What the chat input bar sends: text, text that mentions members, a voice recording.
 */
public interface OnSendMessageListener {

    void onSendText(String content);

    void onSendAt(String content, Collection<String> atUsers);

    void onSendAudio(float seconds, String filePath);
}
