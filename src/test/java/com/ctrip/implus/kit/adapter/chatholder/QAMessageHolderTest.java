/*
 * Binds a received custom message, whose answer decorations are plain strings instead of objects,
 * to a question-and-answer holder, and checks that the answer section stays hidden.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A robot's question-and-answer card in the chat. */
@RunWith(RobolectricTestRunner.class)
public class QAMessageHolderTest {

    @Test
    public void anAnswerWhosePartsAreNoObjectsShowsNoAnswer() {
        QAMessageHolder holder = new QAMessageHolder(RuntimeEnvironment.getApplication(), false);
        Message message = new Message();
        message.setMessageDirection(MessageDirection.RECEIVE);
        // The decorates array in ext holds only a string, so there is no answer object to show.
        holder.setData(message, CustomMessage.obtain("{\"ext\":{\"decorates\":[\"x\"]}}"), new Conversation(), Collections.emptyList());

        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ll_qa_answer).getVisibility());
    }
}
