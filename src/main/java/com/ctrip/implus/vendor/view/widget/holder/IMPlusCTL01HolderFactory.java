/*
 * Supplies IMPlusCTL01Holder instances built with the context given at construction. createHolder
 * returns the same kind of holder whatever class and direction are passed, so sent and received
 * CTL01 messages share one layout.
 */
package com.ctrip.implus.vendor.view.widget.holder;

import android.content.Context;

import com.ctrip.implus.kit.extend.ChatExtendBaseHolder;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;

public class IMPlusCTL01HolderFactory implements ChatExtendHolderFactory {
    private Context context;

    public IMPlusCTL01HolderFactory(Context context) {
        this.context = context;
    }

    @Override
    public ChatExtendBaseHolder createHolder(Class clazz, boolean send) {
        return new IMPlusCTL01Holder(context);
    }
}
