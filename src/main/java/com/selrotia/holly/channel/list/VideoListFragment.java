/*
 * Lists one channel's videos in a paged RecyclerView on top of BaseListFragment and drives short
 * video autoplay. On first attach it builds the adapter for the channel type from "channel_type",
 * wires taps to the player, and for channel 0 also fetches a featured topic that becomes a header
 * row. Each page request carries the last loaded video id and a timestamp, stored per channel in
 * preferences, so an empty list resumes from the stored point. Scrolling stops playback when the
 * playing row moves away, and when scrolling stops the first fully visible video is queued to play
 * if Wi-Fi autoplay is on. Rotation resizes the playing row between fullscreen and list height and
 * hides or shows the action bar and the main radio group.
 */
package com.selrotia.holly.channel.list;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.selrotia.holly.base.BaseListFragment;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.PaginatedData;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.ShortVideoPaginListResponse;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.model.TopicFeauredResponse;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.topic.list.TopicItemView;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoListFragment extends BaseListFragment<ShortVideoPaginListResponse> {

    static final Logger log = LoggerFactory.getLogger(VideoListFragment.class);
    private int channelType;
    ShortVideoAdapter adapter;
    /**
     * Adapter row index of the playing video, header rows included.
     */
    private int playingPosition;
    /**
     * Video handed to the player when playRunnable runs.
     */
    private ShortVideo currentVideo;
    /**
     * Bound to the looper of the thread that creates the fragment; used to delay autoplay.
     */
    private Handler handler = new Handler();
    private Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            ShortVideoPlayer.getInstance()
                    .playItem(recyclerView, currentVideo, playingPosition);
        }
    };
    /**
     * Top of the playing row when switching to landscape, reused to move the list back in
     * portrait.
     */
    private int savedOffset;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach can run again for the same instance; the null check keeps the adapter, its
        // videos and header from being rebuilt.
        if (adapter == null) {
            channelType = getArguments().getInt("channel_type");
            adapter = new ShortVideoAdapter(activity, channelType);
            if (channelType == 0 && adapter.getHeaderCount() == 0) {
                log.debug("loadTopicFeatured.");
                GsonRequest<TopicFeauredResponse> request = new GsonRequest<TopicFeauredResponse>
                        (ServerConfig.getScheme() + ServerConfig.serverAddress + "/api/topics/featured", TopicFeauredResponse.class, new Response
                                .Listener<TopicFeauredResponse>() {
                    @Override
                    public void onResponse(TopicFeauredResponse response) {

                        if (getActivity() == null) {
                            log.debug("fragment is detached to activity.");
                            return;
                        }

                        log.debug("loadTopicFeatured success.");
                        Topic topic = response.data;
                        // Only a topic with a positive id becomes a header row.
                        if (topic != null && topic.id > 0) {
                            TopicItemView topicItem = new TopicItemView(getActivity());
                            topicItem.setTopic(topic);
                            adapter.addHeader(topicItem);
                        }

                    }

                }, null);

                VolleyManager vm = VolleyManager.getInstance(getActivity().getApplicationContext
                        ());
                vm.addToRequestQueue(request);
            }
            adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    log.debug("onItemClick view={},positon={}", view, position);
                    ShortVideo sv = adapter.getVideo(position);
                    // The adapter reports content positions; adding the header count gives the row
                    // the player needs, e.g. with 1 header video 2 plays at row 3.
                    int pos = adapter.getHeaderCount() > 0 ? position + adapter.getHeaderCount
                            () : position;
                    playingPosition = pos;
                    ShortVideoPlayer.getInstance()
                            .playItem(recyclerView, sv, playingPosition);
                }

            };
            log.debug("mChannelType = {}", channelType);
        }
    }

    @Override
    protected final BaseRecyclerAdapter createAdapter() {
        return adapter;
    }


    @Override
    protected final GsonRequest<ShortVideoPaginListResponse> createRequest() {
        // Number of loaded videos, found by dropping header rows from the item count.
        int itemCount = adapter.getItemCount();
        if (adapter.getHeaderCount() > 0) {
            itemCount -= adapter.getHeaderCount();
        }
        long last = 0;
        long timestamp = 0;
        if (itemCount > 0) {
            // Pages after the last loaded video; the id and the current time in seconds are stored
            // as "id#timestamp" for this channel.
            last = adapter.getVideo(itemCount - 1).id;
            timestamp = System.currentTimeMillis() / 1000;
            PreferenceHelper.getInstance(getActivity()).putString(channelPreferenceKey(channelType), last + "#" + timestamp);
        } else {
            // With no videos yet the stored point is reused, e.g. "42#1000" gives last 42 and
            // timestamp 1000; with nothing stored both stay 0.
            String stored = PreferenceHelper.getInstance(getActivity()).getString
                    (channelPreferenceKey(channelType));
            if (!TextUtils.isEmpty(stored)) {
                last = Long.parseLong(stored.split("#")[0]);
                timestamp = Long.parseLong(stored.split("#")[1]);
            }
        }

        String url = String.format("%s/api/videos/list?category=%d&last" +
                "=%d&timestamp=%d", ServerConfig.getScheme() + ServerConfig.serverAddress,
                channelType,
                last,
                timestamp);
        return new GsonRequest<>
                (url, ShortVideoPaginListResponse.class, new Response.Listener<ShortVideoPaginListResponse>() {
                    @Override
                    public void onResponse(ShortVideoPaginListResponse response) {
                        PaginatedData<ShortVideo> paginatedResponse = response.data;
                        // The base fragment is told the page count before the videos are appended.
                        onLoadSuccess(paginatedResponse.count);
                        List<ShortVideo> videos = Arrays.asList(paginatedResponse.items);
                        adapter.addVideos(videos);
                    }
                }, null);
    }

    private static String channelPreferenceKey(int category) {
        // One key per channel, e.g. channel 3 gives "mChannelType#3".
        return "mChannelType#" + category;
    }

    @Override
    protected final void onScrollState(int newState) {

        // The last completely visible position; -1 when no item is fully visible.
        int lastCompleteVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        // While the list settles, playback stops if a fully visible row exists, differs from the
        // playing row and the player is attached.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            log.debug("scroll state SCROLL_STATE_SETTLING firstVis={}, firstCompl={}", layoutManager
                    .findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());
            if (playingPosition != lastCompleteVisible && lastCompleteVisible != RecyclerView.NO_POSITION
                    && ShortVideoPlayer.getInstance().isPlayerAttached()) {
                ShortVideoPlayer.getInstance().onPlaybackFinished();
            }
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstCompleteVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            log.debug("scroll state SCROLL_STATE_IDLE firstVis={}, firstCompl={}", layoutManager
                    .findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());
            // When the list stops, the first fully visible row plays unless it is already the
            // playing row, there is none, or Wi-Fi autoplay is off.
            if (playingPosition != firstCompleteVisible && firstCompleteVisible != RecyclerView.NO_POSITION
                    && PreferenceHelper.getInstance(getActivity())
                    .isWifiAutoplay()) {
                ShortVideoPlayer.getInstance().onPlaybackFinished();
                playingPosition = firstCompleteVisible;
                int pos = firstCompleteVisible;
                // Converts to a content position, clamped at 0 so a header row maps to the first
                // video, which plays in its own row. With 1 header, row 0 becomes 0 (played at
                // row 1) and row 3 becomes 2.
                if (adapter.getHeaderCount() > 0) {
                    pos = firstCompleteVisible - adapter.getHeaderCount();
                    pos = pos < 0 ? 0 : pos;
                    playingPosition = pos + adapter.getHeaderCount();
                }
                currentVideo = adapter.getVideo(pos);
                // Drops any queued start so only the latest stop plays, then waits 100 ms before
                // starting.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(playRunnable, 100);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log.debug("onConfigurationChanged. newConfig.orientation = {}", newConfig.orientation);

        // Only the fragment of the tab the user sees adjusts to the rotation.
        if (getUserVisibleHint()) {
            log.debug("onConfigurationChanged. newConfig.orientation = {},channaltype={}",
                    newConfig.orientation, this.channelType);

            // Only the playing row, laid out and a VideoItemView, is fitted.
            View visibleChild = recyclerView.getLayoutManager().findViewByPosition(playingPosition);
            if (!(visibleChild instanceof VideoItemView)) {
                return;
            }
            int publisherHeight = ((VideoItemView)
                    visibleChild).getPublisherLayoutHeight();

            // Landscape lifts the list by status bar, row top and publisher header heights, e.g.
            // 60 + 200 + 120 gives -380, putting the video at the top of the screen.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                savedOffset = visibleChild.getTop();
                int offset = (DisplayUtils.getStatusBarHeight(getActivity()) + savedOffset
                        + publisherHeight) * -1;
                ((VideoItemView) visibleChild).setFullscreenHeight();
                getActivity().getActionBar().hide();
                ((MainActivity) getActivity()).setRadioGroupVisibility(View.GONE);
                recyclerView.offsetChildrenVertical(offset);
            } else {
                // Portrait moves the list down by the same sum, using the row top saved on the way
                // into landscape.
                int offset = DisplayUtils.getStatusBarHeight(getActivity()) + publisherHeight
                        + savedOffset;
                ((VideoItemView) visibleChild).setVideoHeightToRatio();
                getActivity().getActionBar().show();
                ((MainActivity) getActivity()).setRadioGroupVisibility(View.VISIBLE);
                recyclerView.offsetChildrenVertical(offset);
            }

        }
    }


}
