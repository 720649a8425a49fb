/*
 * Feeds short videos into a RecyclerView on top of BaseRecyclerAdapter, which handles header rows
 * and calls back for content count, holder creation and binding. Videos are appended with
 * addVideos and each row is a VideoItemView bound with the channel type and the video at its
 * content position. A tap on a row's play icon is reported to itemClickListener with that content
 * position, which the list fragment maps back to a row.
 */
package com.selrotia.holly.channel.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.model.ShortVideo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShortVideoAdapter extends BaseRecyclerAdapter {
    // Member variables
    public OnItemClickListener itemClickListener;
    /**
     * Content only; header rows kept by the base adapter are not in this list.
     */
    private List<ShortVideo> videos;
    private Context context;
    /**
     * Handed to every row; the one-argument constructor uses 0.
     */
    private int channelType;

    public ShortVideoAdapter(Context context) {
        this(context, 0);
    }

    public ShortVideoAdapter(Context context, int channelType) {
        this.context = context;
        this.channelType = channelType;
        videos = new ArrayList<ShortVideo>();
    }

    /**
     * Appends and refreshes the whole list; null is ignored. Items are cast to ShortVideo without
     * a check, so a list of another type fails only when an item is read.
     */
    public final void addVideos(List<?> data) {
        if (data != null) {
            videos.addAll((Collection<? extends ShortVideo>) data);
            notifyDataSetChanged();
        }
    }

    @Override
    public final void clearItems() {
        // Does not call notifyDataSetChanged itself.
        videos.clear();
    }

    public final ShortVideo getVideo(int position) {
        // Returns null only when no videos are loaded; otherwise the position must be a valid
        // content index.
        return videos.size() == 0 ? null : videos.get(position);
    }

    @Override
    protected final int getContentCount() {
        return videos.size();
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View itemView = createItemView(parent.getContext());
        return new VideoViewHolder((VideoItemView) itemView);
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, not video ids.
        return position;
    }

    /**
     * Overridable factory; createItemViewHolder casts its result to VideoItemView, so an override
     * must return one.
     */
    protected View createItemView(Context context) {
        return new VideoItemView(context);
    }

    @Override
    protected final void bindItem(RecyclerView.ViewHolder holder, final int position) {
        // position here is a content index into videos and is what the click listener receives.
        super.bindItem(holder, position);
        VideoViewHolder vh = (VideoViewHolder) holder;
        vh.itemView.setChannelType(channelType);
        vh.itemView.setShortVideo(videos.size() == 0 ? null : videos.get(position));
        // The listener is replaced on every bind, so a recycled row reports the position it
        // currently shows.
        vh.itemView.findViewById(R.id.iv_play_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public static final class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoItemView itemView;

        public VideoViewHolder(VideoItemView vItemView) {
            super(vItemView);
            itemView = vItemView;
        }
    }

}
