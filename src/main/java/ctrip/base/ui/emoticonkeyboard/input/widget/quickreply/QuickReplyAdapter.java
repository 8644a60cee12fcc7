package ctrip.base.ui.emoticonkeyboard.input.widget.quickreply;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The quick reply texts of the input panel, one rounded label each.
 */
public class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.QuickReplyHolder> {

    public interface OnItemClickListener {
        void onItemClick(@NotNull View view, int position, @NotNull String quickReplyText);
    }

    private final List<String> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public QuickReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padH = EmoticonKeyboardUtils.dp2px(parent.getContext(), 12);
        int padV = EmoticonKeyboardUtils.dp2px(parent.getContext(), 6);
        textView.setPadding(padH, padV, padH, padV);
        textView.setTextSize(13);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F4F4F4"));
        background.setCornerRadius(EmoticonKeyboardUtils.dp2px(parent.getContext(), 14));
        textView.setBackground(background);
        return new QuickReplyHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull final QuickReplyHolder holder, int position) {
        final String text = mData.get(position);
        holder.textView.setText(text);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class QuickReplyHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        QuickReplyHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
