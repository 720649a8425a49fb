/*
 * Receives the parsed topic list, replaces the fragment adapter's contents with it and refreshes
 * the list view. It holds the fragment in a final field for as long as the request keeps the
 * listener.
 */
package com.selrotia.holly.publish;

import com.selrotia.holly.model.Topic;
import com.selrotia.holly.model.TopicResponse;

import java.util.Arrays;
import java.util.List;

final class TopicListResponseListener
        implements com.android.volley.Response.Listener<TopicResponse> {

    final TopicListFragment fragment;

    TopicListResponseListener(TopicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(TopicResponse topicResponse) {
        List<Topic> topics = Arrays.asList(topicResponse.data.items);

        TopicListAdapter adapter = fragment.adapter;

        if (topics != null) {
            // Clearing first makes each response replace the list rather than add to it.
            adapter.topics.clear();
            adapter.topics.addAll(topics);
            adapter.notifyDataSetChanged();
        }
    }
}
