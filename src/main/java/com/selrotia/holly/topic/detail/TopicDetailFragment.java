package com.selrotia.holly.topic.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.selrotia.holly.R;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.base.BaseListFragment;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.camera.CameraActivity;
import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.model.PaginatedData;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.ShortVideoPaginListResponse;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.widget.ListDividerDecoration;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Displays a topic detail page.
 *  <br> The header view is displayed firstly. Then the following is a list of videos with
 *  the corresponding topic.
 *  <br> Clicking a video item plays this video.
 */
public class TopicDetailFragment extends BaseListFragment<ShortVideoPaginListResponse> {
    private static final Logger LOG = LoggerFactory.getLogger(TopicDetailFragment.class);

    private TopicDetailHeaderAdapter videoAdapter;
    private Handler handler = new Handler();
    private ShortVideo currentVideo;
    private Topic topic;
    private int currentIndex;      // the index of VideoItemView (or ShortVideo) which is auto played. Note this index value is the position in the list which includes header view, not the ShortVideo position at adapter.
    /**
     * The playing row's top offset, saved when entering landscape. Returning to portrait reuses it
     * to move the rows back by the same amount.
     */
    private int headerOffset;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The arguments must hold a Serializable "topic". onCreate and createRequest dereference
        // topic without a null check.
        topic = (Topic) getArguments().getSerializable("topic");

        videoAdapter = new TopicDetailHeaderAdapter(activity);
        videoAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                LOG.debug("onItemClick view={},positon={}", view, position);

                // getVideo takes a video index that excludes the header. Adding the header count
                // converts it to a list position. For example, one header and video 2 give list
                // position 3.
                ShortVideo video = videoAdapter.getVideo(position);

                // position will be the correct index into VideoView list
                if (videoAdapter.getHeaderCount() > 0) {
                    position += videoAdapter.getHeaderCount();
                }
                currentIndex = position;

                ShortVideoPlayer.getInstance().playItem(recyclerView, video, position);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the title and add a custom view to the action bar
        setActionBarTitle(topic.title);

        View customView = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
        TextView textView = (TextView) customView.findViewById(R.id.tv_category);
        textView.setText(R.string.attend);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(Gravity.END));
        actionBar.setDisplayShowCustomEnabled(true);
        customView.findViewById(R.id.source_container).setOnClickListener(cameraClickListener);
    }

    @Override
    protected final void initViews() {
        // add header view
        TopicDetailHeaderView headerView = new TopicDetailHeaderView(getActivity());
        headerView.setTopic(topic);
        // The header is the first list row. This is why list positions equal video indexes plus
        // the header count.
        videoAdapter.addHeader(headerView);
    }

    @Override
    protected final void initListeners() {
        super.initListeners();
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
    }

    @Override
    protected final BaseRecyclerAdapter createAdapter() {
        return videoAdapter;
    }

    @Override
    protected final GsonRequest<ShortVideoPaginListResponse> createRequest() {
        int count = videoAdapter.getItemCount();
        long videoId = 0;
        if (videoAdapter.getHeaderCount() > 0) {
            // The header rows are removed from the count so that it counts only videos. For
            // example, 1 header plus 10 videos gives count 10, and last is the id of video 9.
            count -= videoAdapter.getHeaderCount();
        }
        // During a swipe refresh, last stays 0 so the first page of this topic is fetched again.
        if (count > 0 && !swipeRefresh.isRefreshing()) {
            videoId = videoAdapter.getVideo(count - 1).id;
        }

        String url = String.format("%s/api/topics/items?topic=%d&last=%d", ServerConfig.getScheme() + ServerConfig.serverAddress, topic.id, videoId);
        Response.Listener<ShortVideoPaginListResponse> listener = new Response.Listener<ShortVideoPaginListResponse>() {
            @Override
            public final void onResponse(ShortVideoPaginListResponse response) {
                PaginatedData<ShortVideo> data = response.data;
                onLoadSuccess(data.count);

                List<ShortVideo> list = Arrays.asList(data.items);
                videoAdapter.addVideos(list);
            }
        };
        return new GsonRequest<>(url, ShortVideoPaginListResponse.class, listener, null);
    }

    @Override
    protected final void onScrollState(int scrollState) {
        int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {

            LOG.debug("scroll state SCROLL_STATE_SETTLING firstVis={}, firstCompl={}", layoutManager.findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());

            // NO_POSITION means no row is fully visible. Playback stops only if a player is
            // attached and the playing row is no longer the last fully visible one.
            if (currentIndex != lastCompletelyVisibleItem
                    && lastCompletelyVisibleItem != RecyclerView.NO_POSITION
                    && ShortVideoPlayer.getInstance().isPlayerAttached()) {
                // terminate current playback when scroll starts settling
                ShortVideoPlayer.getInstance().onPlaybackFinished();
            }
        } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

            LOG.debug("scroll state SCROLL_STATE_IDLE firstVis={}, firstCompl={}", layoutManager.findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());

            // video changes, auto play the new one if enabled
            if (currentIndex != firstCompletelyVisibleItem
                    && firstCompletelyVisibleItem != RecyclerView.NO_POSITION
                    && PreferenceHelper.getInstance(getActivity()).isWifiAutoplay()) {
                // terminate current playback
                ShortVideoPlayer.getInstance().onPlaybackFinished();

                currentIndex = firstCompletelyVisibleItem;
                int index = firstCompletelyVisibleItem;
                if (videoAdapter.getHeaderCount() > 0) {
                    index -= videoAdapter.getHeaderCount();
                    // When the header is the first fully visible row, index 0 - 1 = -1 is clamped
                    // to video 0, and currentIndex moves on to that video's row.
                    index = (index < 0) ? 0 : index;
                    currentIndex = index + videoAdapter.getHeaderCount();
                }
                currentVideo = videoAdapter.getVideo(index);
                // Dropping pending messages means only the most recent idle state starts playback.
                handler.removeCallbacksAndMessages(null);   // let's clean out the messages
                // playRunnable reads currentVideo and currentIndex when it runs, not when it is
                // posted.
                handler.postDelayed(playRunnable, 100);     // start playing after a 100ms delay
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // terminates the current playback when this fragment is switched to another one
        ShortVideoPlayer.getInstance().onPlaybackFinished();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LOG.debug("onConfigurationChanged. newConfig.orientation = {}", newConfig.orientation);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only a laid-out VideoItemView at currentIndex is fitted. findViewByPosition returns null
        // for rows that are not laid out, and the header is no video row.
        View topView = lm.findViewByPosition(currentIndex);
        if (!(topView instanceof VideoItemView)) {
            return;
        }
        VideoItemView videoItemView = (VideoItemView)topView;
        int diff = videoItemView.getPublisherLayoutHeight();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shifts the rows up. For example, publisher height 120, top 300 and status
            // bar 75 give an offset of -495.
            headerOffset = topView.getTop();
            diff = diff + headerOffset + DisplayUtils.getStatusBarHeight(getActivity()); // top view moves up by its top offset, one status bar height and a publisher view height
            diff *= -1;
            videoItemView.setFullscreenHeight();
            getActivity().getActionBar().hide();
        } else {
            // top view moves down by its top offset, one status bar height and a publisher view height
            diff = diff + headerOffset + DisplayUtils.getStatusBarHeight(getActivity());
            videoItemView.setVideoHeightToRatio();
            getActivity().getActionBar().show();
        }
        recyclerView.offsetChildrenVertical(diff);
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public final void run() {
            ShortVideoPlayer.getInstance().playItem(recyclerView, currentVideo, currentIndex);
        }
    };

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // set current topic to be published
            HollyApplication.instance.topic = topic;

            CameraActivity.start(getActivity());
        }
    };
}
