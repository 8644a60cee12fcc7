/*
 * Registers a custom chat message type by binding its message class, an optional tag and a view
 * type to the factory that builds its holder. All three constructors route through the setters;
 * the two that take no tag store a null tag. Equality rests on message class and tag only, so two
 * registrations for the same class and tag match even when their view types or factories differ.
 * Two objects with equal classes and null tags therefore compare equal.
 */
package com.ctrip.implus.kit.extend;

import android.text.TextUtils;

import com.ctrip.implus.lib.model.message.MessageContent;

public class ChatExtendObject<T extends MessageContent> {

    private int viewType;
    private Class<T> messageClass;
    private String tag;
    private ChatExtendHolderFactory<?> holderFactory;

    public ChatExtendObject(int viewType, Class<T> messageClass, ChatExtendHolderFactory<? extends MessageContent> holderFactory) {
        // Same as the first constructor, except that the view type is fixed at -2 instead of
        // passed in.
        this.setTag(null);
        this.setViewType(viewType);
        this.setMessageClass(messageClass);
        this.setHolderFactory(holderFactory);
    }

    public ChatExtendObject(Class<T> messageClass, ChatExtendHolderFactory<? extends MessageContent> holderFactory) {
        this.setTag(null);
        this.setViewType(-2);
        this.setMessageClass(messageClass);
        this.setHolderFactory(holderFactory);
    }

    public ChatExtendObject(String tag, int viewType, Class<T> messageClass, ChatExtendHolderFactory<? extends MessageContent> holderFactory) {
        this.setTag(tag);
        this.setViewType(viewType);
        this.setMessageClass(messageClass);
        this.setHolderFactory(holderFactory);
    }

    public String getTag() {
        return tag;
    }

    public ChatExtendHolderFactory<?> getHolderFactory() {
        return holderFactory;
    }

    public Class<T> getMessageClass() {
        return messageClass;
    }

    public int getViewType() {
        return viewType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        // Starts from identity equality, which stays the result whenever o is not a
        // ChatExtendObject or its message class is null.
        boolean result = super.equals(o);
        if (o instanceof ChatExtendObject) {
            ChatExtendObject another = (ChatExtendObject) o;
            if (another.getMessageClass() != null) {
                // TextUtils.equals treats two null tags as equal, so untagged entries for the same
                // class match. Example: (-2, Foo.class, f1) equals (5, Foo.class, f2), because
                // view type and factory are ignored.
                result = another.messageClass.equals(messageClass) && TextUtils.equals(another.tag, tag);
            }
        }
        return result;
    }

    public void setHolderFactory(ChatExtendHolderFactory<?> holderFactory) {
        this.holderFactory = holderFactory;
    }

    public void setMessageClass(Class<T> messageClass) {
        this.messageClass = messageClass;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
