package com.selrotia.holly.publish;

import com.selrotia.holly.model.Topic;
import com.selrotia.holly.model.TopicResponse;

import java.util.Arrays;
import java.util.List;

final class TopicListResponseListener
        implements com.android.volley.Response.Listener {

    final TopicListFragment fragment;

    TopicListResponseListener(TopicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object o) {
        TopicResponse topicResponse = (TopicResponse) o;

        List<Topic> topics = Arrays.asList(topicResponse.data.items);

        TopicListAdapter adapter = fragment.adapter;

        if (topics != null) {
            adapter.topics.clear();
            adapter.topics.addAll(topics);
            adapter.notifyDataSetChanged();
        }
    }
}
