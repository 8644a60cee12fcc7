/*
 * Shows score tags in a RecyclerView list and lets the user switch each one on or off. setTags
 * keeps only nodes whose detail type is 2 and resets the selection. Binding marks a tag as
 * selected when the selected list holds a node of the same grade. A click flips the view's
 * selected state and calls selectTag or deselectTag, and callers read the choices through
 * getSelectedTags.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatScoreTagsAdapter extends RecyclerView.Adapter {

    private OnRecyclerViewItemClickListener itemClickListener;

    private List<ScoreTagNode> tags;
    private LayoutInflater inflater;
    /**
     * Tags the user has picked. A tag counts as picked by its grade, not by object identity, so
     * only one entry per grade is kept.
     */
    private List<ScoreTagNode> selectedTags;


    public ChatScoreTagsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        tags = new ArrayList<>();
        selectedTags = new ArrayList<>();
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTags(List<ScoreTagNode> tags) {
        // The selection is cleared along with the tags, since old picks would otherwise still
        // match new tags of the same grade.
        selectedTags.clear();
        this.tags.clear();
        for (ScoreTagNode node : tags) {
            if (node.getDetailType() == 2) {
                this.tags.add(node);
            }
        }
        notifyDataSetChanged();
    }

    public ScoreTagViewHolder createTagViewHolder(ViewGroup container, int viewType) {
        View itemView = inflater.inflate(R.layout.implus_recycle_item_score_tag, container, false);

        return new ScoreTagViewHolder(itemView);
    }

    public void bindTagViewHolder(final ScoreTagViewHolder holder, final int position) {
        final ScoreTagNode node = tags.get(position);

        if (node != null) {
            holder.tagText.setText(node.getContent());

            // Selection is worked out again on every bind, so a recycled view never keeps the
            // state of the tag it showed before.
            boolean isExist = false;
            if (CollectionUtils.isNotEmpty(selectedTags)) {
                for (ScoreTagNode node1 : selectedTags) {
                    if (node1 != null && node1.getGrade() == node.getGrade()) {
                        isExist = true;
                    }
                }
            }
            if (isExist) {
                holder.tagText.setSelected(true);
            } else {
                holder.tagText.setSelected(false);
            }

            holder.tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view state is flipped first and the list is then updated to match. A
                    // later rebind reads only the list, so both must change together.
                    if (holder.tagText.isSelected()) {
                        holder.tagText.setSelected(false);
                        deselectTag(node);
                    } else {
                        holder.tagText.setSelected(true);
                        selectTag(node);
                    }
                }
            });
        }
    }

    public void selectTag(ScoreTagNode tag) {
        if (tag != null) {
            boolean isExist = false;
            for (ScoreTagNode node : selectedTags) {
                if (node != null && node.getGrade() == tag.getGrade()) {
                    isExist = true;
                }
            }
            // A second tag whose grade is already present is ignored. For example, selecting a
            // grade-3 tag while one is already held adds nothing.
            if (!isExist) {
                selectedTags.add(tag);
            }
        }
    }

    public void deselectTag(ScoreTagNode tag) {
        if (tag != null) {
            for (ScoreTagNode node : selectedTags) {
                if (node != null && node.getGrade() == tag.getGrade()) {
                    selectedTags.remove(node);
                    // Stopping right after the removal avoids going on with the for-each over a
                    // list that has just changed, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so callers see later toggles, and any change they make
     * alters the selection.
     */
    public List<ScoreTagNode> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createTagViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTagViewHolder((ScoreTagViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ScoreTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;
        public ScoreTagViewHolder(View itemView) {
            super(itemView);
            tagText = FindViewUtils.findView(itemView, R.id.tv_tag);
        }
    }

    public interface ScoreClickListener {
        void onScoreClick(int score);
    }
}
