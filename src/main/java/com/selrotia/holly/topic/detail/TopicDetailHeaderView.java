/*
 * Builds the header row shown above a topic's video list. The constructor inflates the
 * topic_detail_header layout into this LinearLayout and caches the poster and three text views.
 * setTopic fills them from a Topic, or shows placeholder values when given null.
 */
package com.selrotia.holly.topic.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.Topic;

/** TopicDetailHeaderView is the header view of {@link Topic}.
 *  <br>It displays both <em>Topic Poster</em> and <em>Topic information</em>.
 *  @see TopicDetailFragment
 */
@SuppressLint("ViewConstructor")
public final class TopicDetailHeaderView extends LinearLayout {

    private NetworkImageView poster;
    private TextView intro;
    private TextView videoCount;
    private TextView playCount;

    public TopicDetailHeaderView(Context context) {
        super(context, null, 0);

        // Passing true attaches the inflated layout as this view's children, so the findViewById
        // calls below can find the widgets.
        LayoutInflater.from(getContext()).inflate(R.layout.topic_detail_header, this, true);
        poster = (NetworkImageView) findViewById(R.id.iv_poster);
        intro = (TextView) findViewById(R.id.tv_intro);
        videoCount = (TextView) findViewById(R.id.tv_video_count);
        playCount = (TextView) findViewById(R.id.tv_play_count);
    }

    public final void setTopic(Topic topic) {
        // this method may be called with null
        if (topic != null) {
            // NetworkImageView fetches the poster URL through the shared Volley image loader.
            poster.setImageUrl(topic.poster, VolleyManager.getInstance(getContext()).imageLoader);
            intro.setText(topic.intro);
            videoCount.setText(String.format("%d个视频", topic.itemCount));
            // The play count is shown only when it is positive. INVISIBLE keeps its space in the
            // layout, so the other views do not shift.
            if( topic.playCount > 0) {
                playCount.setText(String.format("%d观看", topic.playCount));
                playCount.setVisibility(VISIBLE);
            } else {
                playCount.setVisibility(INVISIBLE);
            }
        } else {
            // Placeholder branch for a null topic: the poster is cleared and fixed texts are
            // shown.
            poster.setImageDrawable(null);
            intro.setText("简介");
            videoCount.setText("0视频");
            playCount.setText("0观看");
        }
    }
}
