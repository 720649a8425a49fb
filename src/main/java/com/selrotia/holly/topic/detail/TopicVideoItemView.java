/*
 * A VideoItemView whose only difference is that its constructor turns the publisher bar on, so
 * every row built here shows who posted the video.
 */
package com.selrotia.holly.topic.detail;

import android.content.Context;

import com.selrotia.holly.channel.list.VideoItemView;

/**
 * A video row of {@link TopicDetailFragment}. The videos of a topic come from different users, so
 * the row shows the publisher bar (avatar, name and time) above the video; the adapter's channel
 * type -1 keeps the topic prefix off the titles.
 */
public final class TopicVideoItemView extends VideoItemView {

    public TopicVideoItemView(Context context) {
        super(context);
        showPublisherLayout();
    }
}
