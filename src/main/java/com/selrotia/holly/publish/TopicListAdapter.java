/*
 * Backs the topic ListView with a list of Topic objects, which TopicListResponseListener replaces
 * as a whole before calling notifyDataSetChanged. Each row is a single TextView showing the title
 * wrapped in # marks.
 */
package com.selrotia.holly.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.model.Topic;

import java.util.ArrayList;
import java.util.List;

public final class TopicListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Package-visible so the response listener can fill it; never null after construction.
     */
    List<Topic> topics;


    public TopicListAdapter(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        topics = new ArrayList<Topic>();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return getTopic(i);
    }

    public Topic getTopic(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the topics' own ids rather than their positions.
        return getTopic(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled, and the text_item layout's root must be a TextView because the
            // whole view is cast.
            view = inflater.inflate(R.layout.text_item, null);
        }

        Topic topic = getTopic(i);

        if (topic != null) {
           TextView textView = (TextView) view;
           textView.setText(String.format("#%s#", topic.title));
        }

        return view;
    }
}
