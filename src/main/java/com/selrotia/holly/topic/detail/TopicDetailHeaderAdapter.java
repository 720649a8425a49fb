package com.selrotia.holly.topic.detail;

import android.content.Context;
import android.view.View;

import com.selrotia.holly.channel.list.ShortVideoAdapter;

/** Video adapter of {@link TopicDetailFragment}, whose items are {@link TopicVideoItemView} views. */
public final class TopicDetailHeaderAdapter extends ShortVideoAdapter {

    public TopicDetailHeaderAdapter(Context context) {
        super(context, -1);
    }

    @Override
    protected final View createItemView(Context context) {
        return new TopicVideoItemView(context);
    }
}
