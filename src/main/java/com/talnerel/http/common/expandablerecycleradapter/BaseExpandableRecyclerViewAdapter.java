/*
 * Flattens groups into adapter positions. Each group takes one row, plus one row for each child
 * while the group is in expandedGroups. getItemCount, locate and adapterPositionOf each walk the
 * groups from the first, adding up rowsOf, so every position lookup costs time in proportion to
 * the number of groups. Subclasses supply the groups and create and bind the holders. expandGroup
 * and collapseGroup change the open set and notify RecyclerView of exactly the child rows just
 * after the group row.
 */
package com.talnerel.http.common.expandablerecycleradapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A RecyclerView adapter of groups that open and close: each group row is followed by its children
 * while it is open. A tap on a group row opens or closes it (when it has children), and the group's
 * holder is told of the new state. Groups start closed.
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<C>, C,
        GVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view types are also passed on to the subclass's create methods.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    /**
     * Open state is tracked by object identity, not equals(). A new object for the same group
     * therefore shows closed, and two equal groups open independently.
     */
    private final Set<G> expandedGroups = Collections.newSetFromMap(new IdentityHashMap<>());

    /** A group: its children and whether it can open. */
    public interface BaseGroupBean<C> {
        /**
         * Must not change while the group is open: collapse removes this many rows, so a different
         * count would not match the rows inserted on expand.
         */
        int getChildCount();

        C getChildAt(int childIndex);

        boolean isExpandable();
    }

    /** The holder of a group row. */
    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called after a tap has changed the state, with the new state.
         */
        protected abstract void onExpandStateChanged(RecyclerView.Adapter adapter, boolean isExpand);
    }

    public abstract int getGroupCount();

    public abstract G getGroup(int groupPosition);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, G groupData, boolean expand);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, G groupData, C childData);

    public boolean isGroupExpanded(G group) {
        return expandedGroups.contains(group);
    }

    /** Opens the group at the given group position (if it can open). */
    public void expandGroup(int groupPosition) {
        G group = getGroup(groupPosition);
        // add() returns false for a group that is already open, so no second insert is notified.
        if (group != null && group.isExpandable() && expandedGroups.add(group)) {
            int at = adapterPositionOf(groupPosition);
            // With group 0 closed and group 1 tapped, at = 1 and the children are inserted from
            // position 2.
            notifyItemRangeInserted(at + 1, group.getChildCount());
        }
    }

    public void collapseGroup(int groupPosition) {
        G group = getGroup(groupPosition);
        // isExpandable is not checked here, so an open group always closes; a closed group makes
        // remove() return false and nothing is notified.
        if (group != null && expandedGroups.remove(group)) {
            int at = adapterPositionOf(groupPosition);
            notifyItemRangeRemoved(at + 1, group.getChildCount());
        }
    }

    private int rowsOf(G group) {
        // A null group still counts as one row.
        return 1 + (group != null && expandedGroups.contains(group) ? group.getChildCount() : 0);
    }

    private int adapterPositionOf(int groupPosition) {
        // The group's row comes after every row of the groups before it.
        int at = 0;
        for (int g = 0; g < groupPosition; g++) {
            at += rowsOf(getGroup(g));
        }
        return at;
    }

    /** {group position, child position or -1} of an adapter position. */
    private int[] locate(int position) {
        // With group 0 open with 2 children and group 1 closed, positions 0, 1, 2 and 3 give
        // {0,-1}, {0,0}, {0,1} and {1,-1}.
        int at = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            int rows = rowsOf(getGroup(g));
            if (position < at + rows) {
                return new int[]{g, position - at - 1};
            }
            at += rows;
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += rowsOf(getGroup(g));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A child index of -1 marks the group row itself.
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_GROUP goes to the child factory.
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] where = locate(position);
        G group = getGroup(where[0]);
        if (where[1] >= 0) {
            onBindChildViewHolder((CVH) holder, group, group.getChildAt(where[1]));
            return;
        }
        GVH groupHolder = (GVH) holder;
        onBindGroupViewHolder(groupHolder, group, isGroupExpanded(group));
        // The listener is replaced on every bind. It reads the position at tap time, because rows
        // above may have opened or closed since this bind.
        groupHolder.itemView.setOnClickListener(v -> {
            int adapterPosition = groupHolder.getAdapterPosition();
            // A holder that is no longer placed in the adapter ignores the tap.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int groupPosition = locate(adapterPosition)[0];
            G clicked = getGroup(groupPosition);
            if (isGroupExpanded(clicked)) {
                collapseGroup(groupPosition);
            } else if (clicked.isExpandable()) {
                expandGroup(groupPosition);
            } else {
                // A closed group that cannot open changes nothing, so its holder is not told.
                return;
            }
            // Only the child range was notified, so the group row is not bound again; the holder
            // shows the new state through this call.
            groupHolder.onExpandStateChanged(this, isGroupExpanded(clicked));
        });
    }
}
