/*
 * Shows the paged list of topics. onAttach creates the TopicAdapter and its click listener, and
 * onViewCreated places a centered title view in the action bar. createAdapter and createRequest
 * supply the adapter and each page request. createRequest pages by the id of the last loaded
 * topic, and its listener reports the total count to onLoadSuccess and then appends the returned
 * items.
 */
package com.selrotia.holly.topic.list;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseListFragment;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.model.PaginatedData;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.model.TopicResponse;
import com.selrotia.holly.topic.detail.TopicDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicListFragment extends BaseListFragment<TopicResponse> {
    private static final Logger LOG = LoggerFactory.getLogger(TopicListFragment.class);

    private TopicAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created only once, so if the fragment attaches again it keeps its loaded
        // topics and click listener.
        if (adapter == null) {
            adapter = new TopicAdapter(activity);
            adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(View view, int position) {
                    // TopicAdapter has no header rows, so the clicked position indexes topics
                    // directly.
                    Topic topic = adapter.getTopic(position);
                    TopicDetailActivity.start(getActivity(), topic);
                }
            };
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // replace the action bar title with a custom title view
        TextView title = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.title_view, null);
        title.setText(R.string.topic);
        getActivity().getActionBar().setCustomView(title, new ActionBar.LayoutParams(Gravity.CENTER));
    }

    @Override
    protected final BaseRecyclerAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected final GsonRequest<TopicResponse> createRequest() {
        // last=0 requests the first page, and it is also used during a swipe refresh so loading
        // starts over. For example, with 20 topics loaded and no refresh running, last is the id
        // of topics.get(19).
        int count = adapter.getItemCount();
        long topicId = 0;
        if (count > 0 && !swipeRefresh.isRefreshing()) {
            topicId = adapter.getTopic(count - 1).id;
        }

        String url = String.format("%s/api/topics/list?last=%d", ServerConfig.getScheme() + ServerConfig.serverAddress, topicId);
        return new GsonRequest<>(url, TopicResponse.class, new Response.Listener<TopicResponse>() {
            @Override
            public void onResponse(TopicResponse response) {
                PaginatedData<Topic> data = response.data;
                // onLoadSuccess receives the server's count before the new items are added to the
                // adapter.
                onLoadSuccess(data.count);

                List<Topic> list = Arrays.asList(data.items);
                if (list != null) {
                    // New topics are appended after the existing ones, and notifyDataSetChanged
                    // redraws the whole list.
                    adapter.topics.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }, null);
    }
}
