/*
 * Adapter that places header views before, and footer views after, the subclass's content items.
 * Positions 0 to h-1 are headers, the next getContentCount() positions are content, and the rest
 * are footers. Header and footer views are hosted in FrameLayout holders created here. Content
 * holders and binding come from the subclass through createItemViewHolder and bindItem.
 */
package com.selrotia.holly.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    List<View> headerViews = new ArrayList<View>();
    List<View> footerViews = new ArrayList<View>();

    protected abstract int getContentCount();

    public abstract void clearItems();

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    /**
     * Receives the position within the content, with the headers already subtracted.
     */
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {}

    public final int getHeaderCount() {
        return headerViews.size();
    }

    public static final class FrameViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        public FrameViewHolder(View view) {
            super(view);
            container = (FrameLayout) view;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // View types come from getItemViewType: 0 for a header, 1 for a footer, 2 for content.
            // Headers and footers share one holder kind.
            case 2: /* content item */
                return createItemViewHolder(parent);
            default: /* header or footer */
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FrameViewHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headerViews.size()) {
            View view = headerViews.get(position);
            attachViewToHolder((FrameViewHolder) holder, view);
        } else if (position >= headerViews.size() + getContentCount()) {
            // The footer index is the position minus the headers and the content. Example: 2
            // headers and 5 items put position 7 at footer 0.
            View view = footerViews.get(position - getContentCount() - headerViews.size());
            attachViewToHolder((FrameViewHolder) holder, view);
        } else {
            bindItem(holder, position - headerViews.size());
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getContentCount() + footerViews.size();
    }

    private static void attachViewToHolder(FrameViewHolder frameViewHolder, View view) {
        // A view can have only one parent, so a view moving to a new holder is first removed from
        // the FrameLayout that held it. The target holder is emptied too, since it may still hold
        // another recycled header or footer.
        FrameLayout oldParent = (FrameLayout) view.getParent();
        if (oldParent != null) {
            oldParent.removeAllViews();
        }
        frameViewHolder.container.removeAllViews();
        frameViewHolder.container.addView(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return 0;
        } else if (position >= headerViews.size() + getContentCount()) {
            return 1;
        }
        return 2;
    }

    public final void addHeader(View headerView) {
        // Adding the same view twice is ignored.
        if (headerViews.contains(headerView)) {
            return;
        }

        headerViews.add(headerView);

        // Headers come first, so the new header's list index is also its adapter position.
        notifyItemInserted(headerViews.size() - 1);
    }
}
