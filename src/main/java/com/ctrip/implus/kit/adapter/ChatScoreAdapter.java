/*
 * Shows a fixed row of MAX_SCORE score icons for rating a chat. updateData stores the chosen score
 * and whether it can be edited, then redraws every item. Each ScoreViewHolder picks its icon and
 * label from its position and that score. Taps are passed to the click listener only while editing
 * is allowed.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

public class ChatScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Item count; the icon and text helpers tell apart only the values 1, 2 and 3.
     */
    public static int MAX_SCORE = 3;

    /**
     * Zero means not yet scored, which also turns on the text label under each icon.
     */
    private int userScore;
    private boolean canEdit;

    private OnRecyclerViewItemClickListener scoreClickListener;

    public ChatScoreAdapter(Context context, boolean canEdit) {
        this.inflater = LayoutInflater.from(context);
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return MAX_SCORE;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScoreViewHolder scoreHolder = (ScoreViewHolder) holder;
        scoreHolder.onBind(canEdit, position, userScore, scoreClickListener);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.implus_recycle_item_score, parent, false);
        return new ScoreViewHolder(itemView);
    }

    public void setScoreClickListener(OnRecyclerViewItemClickListener scoreClickListener) {
        this.scoreClickListener = scoreClickListener;
    }

    public void updateData(int userScore, boolean canEdit) {
        this.userScore = userScore;
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    public interface ScoreClickListener {
        void onScoreSelected(int score);
    }

    static class ScoreViewHolder
        extends RecyclerView.ViewHolder {
        private final ImageView scoreImg;
        private final TextView scoreTxt;

        public ScoreViewHolder(View view) {
            super(view);
            this.scoreImg = view.findViewById(R.id.score_item_img);
            this.scoreTxt = view.findViewById(R.id.score_item_txt);
        }

        public void onBind(final boolean canEdit,
                           final int position,
                           int userScore,
                           final OnRecyclerViewItemClickListener scoreClickListener) {

            // Every item below the score shows the same filled icon, chosen by the score itself;
            // with a score of 2, items 0 and 1 show imkit_rate_score_three and item 2 shows the
            // selector icon for value 3.
            if (position < userScore) {
                //if user has scored, show the corresponding icon
                this.scoreImg.setImageResource(getScoreIcon(userScore));
            } else {
                //if user not score yet, show empty view
                this.scoreImg.setImageResource(getDefaultIcon(position + 1));
            }

            // Labels appear only before a score is given, and every one is hidden once a score is
            // set.
            if (userScore == 0) {
                this.scoreTxt.setVisibility(View.VISIBLE);
                this.scoreTxt.setText(getScoreText(position + 1));
            } else {
                this.scoreTxt.setVisibility(View.GONE);
            }

            // The captured position is zero-based, so the first icon reports 0.
            this.scoreImg.setOnClickListener(v -> handleScoreClick(canEdit, scoreClickListener, position, v));
        }

        private void handleScoreClick(boolean canEdit, OnRecyclerViewItemClickListener scoreClickListener, int position, View v) {
            // Taps on a read-only rating are ignored; the listener gets the icon view, the
            // zero-based position and a null payload.
            if (!canEdit) return;
            if (scoreClickListener != null) {
                scoreClickListener.onItemClick(scoreImg, position, null);
            }
        }

        @DrawableRes
        private int getDefaultIcon(int position) {
            // Any value other than 2 or 3, including 0 or a negative one, falls back to the "one"
            // selector.
            if (position == 3) {
                return R.drawable.imkit_rate_score_selector_five;
            } else if (position == 2) {
                return R.drawable.imkit_rate_score_selector_three;
            }
            return R.drawable.imkit_rate_score_selector_one;
        }

        @DrawableRes
        private int getScoreIcon(int position) {
            if (position == 3) {
                return R.drawable.imkit_rate_score_five;
            } else if (position == 2) {
                return R.drawable.imkit_rate_score_three;
            }
            return R.drawable.imkit_rate_score_one;
        }

        /**
         * Texts are looked up by key through SharkI18NManager with the item's context: 3 maps to
         * satisfactory, 2 to mediocre, anything else to unsatisfactory.
         */
        private String getScoreText(int position) {
            Context context = itemView.getContext();
            if (position == 3) {
                return SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_rate_satisfactory);
            } else if (position == 2) {
                return SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_rate_mediocre);
            }
            return SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_rate_unsatisfactory);
        }
    }
}
