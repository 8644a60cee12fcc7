/*
 * Builds a chat card holder through IMPlusCTL01HolderFactory and gives it a received CustomMessage
 * whose JSON ext holds a title and one dataInfoList entry. The test then reads the title view and
 * the first detail row.
 */
package com.ctrip.implus.vendor.view.widget.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.extend.ChatExtendBaseHolder;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.vendor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A CTL01 card, as the vendor's holder factory makes it: its title and each detail row as "title:" and text. */
@RunWith(RobolectricTestRunner.class)
public class IMPlusCTL01HolderTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aCardShowsItsTitleAndEachDetailRow() {
        ChatExtendBaseHolder holder = new IMPlusCTL01HolderFactory(RuntimeEnvironment.getApplication())
                .createHolder(CustomMessage.class, false);
        Message message = new Message();
        message.setMessageDirection(MessageDirection.RECEIVE);
        // ext.title fills tv_title. Each dataInfoList item becomes one row, with its title
        // followed by a colon and its text shown unchanged, so "Pick-up" shows as "Pick-up:" and
        // "09:00" stays as it is.
        holder.setData(message, CustomMessage.obtain("{\"ext\":{\"title\":\"Order 7701\",\"dataInfoList\":"
                + "[{\"title\":\"Pick-up\",\"text\":\"09:00\"}]}}"), new Conversation(), Collections.emptyList());

        assertEquals("Order 7701", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup row = (ViewGroup) ((ViewGroup) holder.itemView.findViewById(R.id.ll_detail)).getChildAt(0);
        // The container ll_detail, which is the row's parent, must be visible once a row exists.
        assertEquals(View.VISIBLE, ((View) row.getParent()).getVisibility());
        assertEquals("Pick-up:", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("09:00", ((TextView) row.getChildAt(1)).getText().toString());
    }
}
