/*
 * Shows all topics from the server and returns the tapped one to the caller. The adapter is
 * created in onCreate and attached to the ListView in onViewCreated. Then onActivityCreated queues
 * a Volley request whose TopicListResponseListener fills the adapter. Choosing a row puts the
 * Topic in a result Intent under the key topic and closes the screen. A failed load is only
 * logged, which leaves the list empty.
 */
package com.selrotia.holly.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.TopicResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicListFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory
            .getLogger(TopicListFragment.class);

    private ListView listView;

    /**
     * Package-visible so TopicListResponseListener can reach its topic list.
     */
    TopicListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("选择话题");

        adapter = new TopicListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView)findView(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The scheme and server address are joined first, and then /api/topics/list_all is
        // appended.
        String url = String.format("%s/api/topics/list_all",
                ServerConfig.getScheme() + ServerConfig.serverAddress);

        GsonRequest<TopicResponse> request =
                new GsonRequest<TopicResponse>(url,
                        TopicResponse.class,
                        new TopicListResponseListener(this),
                        null);

        // The request joins the application-wide queue, and Volley delivers its response on the
        // main thread.
        VolleyManager.getInstance(getActivity()
                .getApplicationContext())
                .addToRequestQueue(request);
    }

    @Override
    public final void onLoadFailed(VolleyError volleyError) {
        // A failed load only writes a warning, so the list stays empty with no message to the
        // user.
        logger.warn("onVolleyError. error = {}", volleyError.getMessage());
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent data = new Intent();
            // The Topic travels as a Serializable extra, matching getSerializableExtra in
            // PublishFragment.
            data.putExtra("topic", adapter.getTopic(position));

            // The result must be set before the activity finishes, or the caller will not receive
            // it.
            getActivity().setResult(Activity.RESULT_OK, data);
            close();
        }
    };
}
