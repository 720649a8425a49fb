/*
 * Renders one topic tile. The constructor inflates topic_item, caches the poster, title and count
 * views, sizes the root to a 16:9 box of the screen width and attaches a click handler. setTopic
 * fills the views and keeps the Topic that a tap on the root passes to TopicDetailActivity.start.
 */
package com.selrotia.holly.topic.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.topic.detail.TopicDetailActivity;

/** Single topic item view in topic list. Shows topic poster, name as well as video count.
 */
@SuppressLint("ViewConstructor")
public final class TopicItemView extends RelativeLayout {
    private NetworkImageView poster;    // topic cover
    private TextView title;             // topic title
    private TextView videoCount;        // the video count in the topic

    private RelativeLayout root;
    /**
     * Held only for the click handler and assigned only when setTopic gets a non-null topic.
     */
    private Topic topic;

    public TopicItemView(Context context) {
        super(context, null, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.topic_item, this, true);
        poster = (NetworkImageView) findViewById(R.id.iv_poster);
        title = (TextView) findViewById(R.id.tv_title);
        videoCount = (TextView) findViewById(R.id.tv_video_count);
        root = (RelativeLayout) findViewById(R.id.topic_root);

        root.setOnClickListener(clickListener);

        // set topic root height
        RelativeLayout.LayoutParams lp = (LayoutParams) root.getLayoutParams();
        // Multiplying before the integer division keeps precision. For example, a 1080-pixel-wide
        // screen gives 1080 * 9 = 9720, and 9720 / 16 = 607 pixels high.
        lp.height = DisplayUtils.getScreenWidth(getContext()) * 9 / 16;     // height / width = 9 / 16
        root.setLayoutParams(lp);
    }

    public final void setTopic(Topic topic) {
        // this method may be called with null
        if (topic != null ) {
            this.topic = topic;
            poster.setImageUrl(topic.poster, VolleyManager.getInstance(getContext()).imageLoader);
            // The title is wrapped in hash marks, so a title "cats" shows as "#cats#".
            title.setText(String.format("#%s#", topic.title));
            videoCount.setText(String.format("%d个视频", topic.itemCount));
        } else {
            // The null branch only resets the views and leaves this.topic as it was, so a tap
            // still opens whatever topic was last set.
            poster.setImageDrawable(null);
            title.setText("#标题#");
            videoCount.setText("0个视频");
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // start topic detail activity
            TopicDetailActivity.start(v.getContext(), topic);
        }
    };
}
