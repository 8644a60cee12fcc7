/*
 * Shows a list of input predictions and reports clicks on them. updateData replaces the backing
 * list and refreshes. Each row is bound by ItemViewHolder.onBind, which gets the item, its
 * position, the click listener and the tip-icon flag. An item with no ask count is shown as a
 * single-line reply in tv_fast_reply. An item with a count is shown in tv_question with the count
 * added to the question.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.EllipsizeTextView;
import com.ctrip.implus.lib.model.InputPrediction;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InputPredictionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<InputPrediction> mData;
    private ItemClickListener itemClickListener;
    /**
     * Applies to every row alike. The setter does not refresh, so the change shows on the next
     * bind.
     */
    private boolean isShowTipIcon;

    public InputPredictionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setIsShowTipIcon(boolean isShowTipIcon) {
        this.isShowTipIcon = isShowTipIcon;
    }

    @Override
    public int getItemCount() {
        // The null check covers a state the constructor never leaves, since mData always starts as
        // an empty list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).onBind(inflater, mData.get(position), position, itemClickListener, isShowTipIcon);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.implus_chat_item_relative_qa, parent, false);
        RecyclerView.ViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    /**
     * Passing null clears the list.
     */
    public void updateData(List<InputPrediction> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFastReply;
        /**
         * Assigned only when an item with an ask count is bound.
         */
        private EllipsizeTextView qaText;
        private ImageView ivTipIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvFastReply = itemView.findViewById(R.id.tv_fast_reply);
            ivTipIcon = itemView.findViewById(R.id.iv_input_tip_icon);
        }

        /**
         * A null item gives an empty string. Otherwise the question and keyword go to
         * StringUtils.getSpannableString with a fixed int argument.
         */
        private SpannableString getSpannableString(InputPrediction info) {
            if (info == null) {
                return new SpannableString("");
            }
            return StringUtils.getSpannableString(info.getQuestion(), info.getKeyWord(), -13862145);
        }

        public void onBind(LayoutInflater inflater, final InputPrediction info, final int position, final ItemClickListener itemClickListener, boolean isShowTipIcon) {
            // A null item only clears the text. Visibility stays as before, and the click listener
            // set below still reports a null item.
            if (info == null) {
                tvFastReply.setText("");
            } else {
                // A null count picks the plain fast-reply form and hides the question view, which
                // an earlier bind may have shown.
                if (info.getNumAsked() == null) {
                    tvFastReply.setVisibility(View.VISIBLE);
                    tvFastReply.setText(getSpannableString(info));
                    itemView.findViewById(R.id.tv_question).setVisibility(View.GONE);
                } else {
                    // These views are set back when a recycled holder is later bound with no
                    // count.
                    tvFastReply.setVisibility(View.GONE);
                    qaText = itemView.findViewById(R.id.tv_question);
                    qaText.setVisibility(View.VISIBLE);
                    qaText.setKeyword(info.getKeyWord());
                    // The count is appended in brackets; for example, question "X" with count 3
                    // shows as "X(被问3次)".
                    qaText.setText(info.getQuestion() + "(被问" + info.getNumAsked() + "次)");
                }
            }
            // A new listener is made on every bind. It keeps the position and item from that bind,
            // and the captured listener's null check runs at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position, info);
                    }
                }
            });
            if (isShowTipIcon) {
                ivTipIcon.setVisibility(View.VISIBLE);
            } else {
                ivTipIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface ItemClickListener {
        void onClick(int position, InputPrediction inputPrediction);
    }
}
