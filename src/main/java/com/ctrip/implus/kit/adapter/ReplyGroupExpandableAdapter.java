/*
 * Feeds an expandable list with fast-reply groups as parents and their scripts as children.
 * updateGroups rebuilds two parallel lists, where childItems at index i holds the children of the
 * group at index i. Every getter indexes both lists with the same position. Group rows show the
 * name, a child count and an arrow and background that follow the expanded state. Child rows show
 * the script text. Ids are plain positions, and hasStableIds reports false.
 */
package com.ctrip.implus.kit.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyGroupExpandableAdapter extends BaseExpandableListAdapter {
    private List<FastReplyGroup> groups = new ArrayList<>();
    /**
     * This list always has the same size as groups, because updateGroups adds exactly one entry
     * per group, including null groups.
     */
    private List<List<FastReplyContent>> childItems = new ArrayList<>();

    @Override
    public FastReplyContent getChild(int groupPosition, int childPosition) {
        // Positions outside the lists throw IndexOutOfBoundsException; no range check happens
        // here.
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group, so ids repeat across groups; hasStableIds
        // returns false, which is consistent with that.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childItems.get(groupPosition).size();
    }

    @Override
    public FastReplyGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Both lists are cleared together. A null argument leaves zero groups and still triggers a
     * redraw.
     */
    public void updateGroups(List<FastReplyGroup> groupList) {
        groups.clear();
        childItems.clear();
        if (groupList != null) {
            groups.addAll(groupList);

            for (FastReplyGroup group : groupList) {
                // A null group is still added to groups and gets an empty childItems entry, so
                // later groups keep their index.
                if (group == null) {
                    childItems.add(new ArrayList<FastReplyContent>());
                    continue;
                }
                // The group's script list is stored as is, not copied; a null list is stored as
                // an empty one.
                List<FastReplyContent> scripts = group.getCustomerScripts();
                childItems.add(scripts != null ? scripts : new ArrayList<FastReplyContent>());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        // On first use, the child views are found once and kept in the row's tag. A recycled row
        // reads them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_dialog_fast_reply_select_group, parent, false);
            holder = new ViewHolderGroup();
            holder.arrowView = convertView.findViewById(R.id.iv_group_arraw);
            holder.titleView = convertView.findViewById(R.id.tv_group_title);
            holder.countView = convertView.findViewById(R.id.tv_number_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }
        // An expanded group gets a light gray background and an arrow at 0 degrees. A collapsed
        // group gets a white background and an arrow turned 270 degrees.
        if (isExpanded) {
            convertView.setBackgroundColor(Color.parseColor("#F0F2F5"));
            holder.arrowView.setRotation((float) 0);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.arrowView.setRotation((float) 270);
        }
        // A null group leaves the title and count as the recycled row had them. The count comes
        // from childItems, so a group with a null script list shows 0.
        if (groups.get(groupPosition) != null) {
            holder.titleView.setText(groups.get(groupPosition).getName());
            holder.countView.setText(String.format(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_some_pair), childItems.get(groupPosition).size()));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderChild holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_dialog_fast_reply_select_child, parent, false);
            holder = new ViewHolderChild();
            holder.contentView = convertView.findViewById(R.id.tv_child_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }

        // This colours the parent list view, not the child row, and it is repeated on every child
        // bind.
        parent.setBackgroundColor(Color.parseColor("#F0F2F5"));

        // A null script leaves the recycled row's old text in place.
        if (childItems.get(groupPosition) != null && childItems.get(groupPosition).get(childPosition) != null) {
            String content = childItems.get(groupPosition).get(childPosition).getContent();
            holder.contentView.setText(content);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row be tapped and selected.
        return true;
    }

    private class ViewHolderGroup {
        ImageView arrowView;
        TextView titleView;
        TextView countView;
    }

    private class ViewHolderChild {
        TextView contentView;
    }
}
