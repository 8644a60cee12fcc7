/*
 * Toolbar button model that holds an icon resource id from construction and an abstract click
 * action receiving the context, view and current conversation.
 */
package com.ctrip.implus.kit.view.widget.toolbar;

import android.content.Context;
import android.view.View;

import com.ctrip.implus.lib.model.Conversation;

import java.io.Serializable;

public abstract class OptionButton implements Serializable {
  public OptionButton(int resId) {
    iconId = resId;
  }

  public abstract void onClick(Context context, View view, Conversation conversation);

  public int iconId;
}
