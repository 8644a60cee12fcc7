/*
 * Binds a list of MsgInfo entries to rows, each with a type label, two checkboxes and a send
 * button. A send click reads the current checkbox states and passes them, with the type, to that
 * entry's IMsgSend. The entry's stored isRealTime and isMaxLength values are not read here.
 */
package com.ctrip.ubt.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ctrip.ubt.mobile.R;

import java.util.List;

public class MsgTestAdapter extends BaseAdapter {

    private List<MsgInfo> msgInfoList;
    private LayoutInflater mInflater;
    public MsgTestAdapter(List<MsgInfo> msgInfoList, Context ctx) {
        this.msgInfoList=msgInfoList;
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        return msgInfoList.size();
    }
    @Override
    public Object getItem(int position) {
        return msgInfoList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row starts with
        // the layout's default checkbox states.
        View view=mInflater.inflate(R.layout.item_msgtest, null);
        final MsgInfo msgInfo= msgInfoList.get(position);
        TextView mtype=(TextView)view.findViewById(R.id.itme_msgtest_msgtype);
        final CheckBox realTime_cb=(CheckBox )view.findViewById(R.id.itme_msgtest_realtime);
        final CheckBox maxLength_cb=(CheckBox )view.findViewById(R.id.itme_msgtest_maxlength);
        Button send=(Button )view.findViewById(R.id.itme_msgtest_send);
        mtype.setText(msgInfo.getType());
        // INVISIBLE keeps the checkbox's space in the layout. A hidden box still reports its
        // checked state to the send click.
        if (!msgInfo.isShowRealTime()) {
            realTime_cb.setVisibility(View.INVISIBLE);
        }
        if (!msgInfo.isShowMaxLength()) {
            maxLength_cb.setVisibility(View.INVISIBLE);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean realTime = realTime_cb.isChecked();
                boolean maxLength = maxLength_cb.isChecked();
                // The entry's callback must be non-null, or the click fails here.
                msgInfo.getSend().invoke(msgInfo.getType(), realTime, maxLength);
            }
        });
        return view ;
    }
}
