/*
 * Adapts a list of Topic objects to a RecyclerView of TopicItemView rows. The owning fragment
 * appends to the package-visible topics list and sets itemClickListener. Each bind pushes one
 * Topic into its row and wires a click that reports the bound position.
 */
package com.selrotia.holly.topic.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.model.Topic;

import java.util.ArrayList;
import java.util.List;

/** The {@link RecyclerView.Adapter} for {@link TopicItemView}
 *  @see TopicItemView
 */
public final class TopicAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Package-visible so TopicListFragment can append pages directly and then call
     * notifyDataSetChanged itself.
     */
    List<Topic> topics;
    OnItemClickListener itemClickListener;

    public TopicAdapter(Context context) {
        this.context = context;
        topics = new ArrayList<>();
    }

    public static final class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicItemView view;

        public TopicViewHolder(TopicItemView v) {
            super(v);
            view = v;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // An empty list yields null, which TopicItemView.setTopic renders as placeholder text.
        Topic topic = topics.size() == 0 ? null : topics.get(position);
        ((TopicViewHolder)holder).view.setTopic(topic);

        ((TopicViewHolder)holder).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null-checked at click time, so rows work before a listener is
                // assigned. The position is the one captured when this row was bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        TopicItemView v = new TopicItemView(parent.getContext());
        return new TopicViewHolder(v);
    }

    @Override
    protected final int getContentCount() {
        return topics.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so an id names a slot in the list rather than a particular
        // topic.
        return position;
    }

    @Override
    public final int getItemCount() {
        return topics.size();
    }

    @Override
    public final void clearItems() {
        topics.clear();
    }

    public final Topic getTopic(int pos) {
        return topics.get(pos);
    }
}
