/*
 * Carries a partner id together with the chat presenter for a chat being created.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.kit.presenter.BaseChatPresenter;

public class CreateChatEvent {
    public String partnerId;
    public BaseChatPresenter presenter;

    public CreateChatEvent(String partnerId, BaseChatPresenter presenter) {
        this.partnerId = partnerId;
        this.presenter = presenter;
    }
}
