/*
 * Lists the locally saved favorite short videos and plays them inline. The list is filled from
 * ShortVideo.findAll() in onBeforeLoad instead of from a network request, and the adapter built in
 * onAttach is the one handed to the base list. Taps, scroll settling and scroll idle all drive the
 * shared ShortVideoPlayer singleton, with currentPosition holding the layout position of the
 * playing row. A configuration change resizes that row to fullscreen or back and shifts the list
 * so the row stays in view.
 */
package com.selrotia.holly.favorite;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseListFragment;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.channel.list.ShortVideoAdapter;
import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.player.ShortVideoPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短视频收藏列表
 */

public class FavoriteFragment extends BaseListFragment {
    private static final Logger LOG = LoggerFactory.getLogger(FavoriteFragment.class);
    private int channelType;//频道类型
    /**
     * Delays playDelayed, which plays currentVideo at currentPosition, so both fields must be set
     * before it is posted.
     */
    private Handler handler = new Handler();

    //自动播放当前video
    private Runnable playDelayed = new Runnable() {
        @Override
        public void run() {
            ShortVideoPlayer.getInstance().playItem(recyclerView, currentVideo, currentPosition);
        }
    };
    private ShortVideo currentVideo;//当前播放的item对应的video

    /**
     * Layout position of the playing row, header rows included; it is compared with layout-manager
     * positions in onScrollState and used to find the row view on rotation.
     */
    private int currentPosition;

    /**
     * Top of the playing row, recorded when turning to landscape and reused to shift the list back
     * in portrait.
     */
    private int savedOffset;  //往上滑动的高度

    private ShortVideoAdapter adapter;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(adapter == null){
            adapter = new ShortVideoAdapter(activity,-1);
            adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(View v, int position) {
                    LOG.debug("onItemClick view={},positon={}", v, position);
                    ShortVideo video = adapter.getVideo(position);

                    // getVideo reads the position as given, and then header rows are added so that
                    // currentPosition matches layout positions; with one header, a click reported
                    // at 2 plays video 2 and stores 3.
                    if (adapter.getHeaderCount() > 0) {
                        position = position + adapter.getHeaderCount();//更新点击的item的position
                    }
                    currentPosition = position;//更新position

                    //播放选中的短视频
                    ShortVideoPlayer.getInstance().playItem(recyclerView, video, currentPosition);

                }
            };

            LOG.debug("mChannelType = {}", channelType);
        }

    }


    @Override
    protected final BaseRecyclerAdapter createAdapter() {
        return adapter;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.favorite);
    }

    @Override
    protected final void onBeforeLoad() {
        super.onBeforeLoad();
        // All favorites arrive in one pass, so paging is off; the items are cleared before being
        // re-added so a reload does not duplicate rows.
        loadMoreEnabled = false;//关闭自动加载更多
        adapter.clearItems();
        //返回count大于0，记录有数据
        onLoadSuccess(ShortVideo.findAll().size());
        adapter.addVideos(ShortVideo.findAll());
    }

    @Override
    protected final GsonRequest createRequest() {
        // No network request is built, because the rows come from local storage in onBeforeLoad.
        return null;
    }

    @Override
    protected final void onScrollState(int newState) {
        // 最后一个完全可见的item的position（即底部，不能看到局部的item）
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();


        // 用户将（缓慢）手指松开后的滑动状态、惯性滑动状态；滑动停止前 通知资源删除播放
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            LOG.debug("scroll state SCROLL_STATE_SETTLING firstVis={}, firstCompl={}",
                layoutManager.findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());
            // 如果滑动停止前，最后一个可见的item正在播放的item，则不销毁资源；否则，直接销毁资源

            if ((currentPosition != lastVisibleItem)
                    && (lastVisibleItem != RecyclerView.NO_POSITION)
                    && ShortVideoPlayer.getInstance().isPlayerAttached()) {
                // Reached only when a player is attached and the last fully visible row exists and
                // differs from currentPosition; when no row is fully visible (NO_POSITION),
                // playback keeps going.
                ShortVideoPlayer.getInstance().onPlaybackFinished();//删除资源
            }

        }
        // 用户松手后（Action_up）达到正常静止状态后，自动播放
        else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int current = layoutManager.findFirstCompletelyVisibleItemPosition();
            LOG.debug("scroll state SCROLL_STATE_IDLE firstVis={}, firstCompl={}",
                layoutManager.findFirstVisibleItemPosition(), layoutManager.findFirstCompletelyVisibleItemPosition());

            // Autoplay needs the WiFi autoplay preference, a fully visible first row, and a row
            // other than the one already playing; settling back on the playing row does nothing.
            if ((currentPosition != current) && (current != RecyclerView.NO_POSITION) &&
                PreferenceHelper.getInstance(getActivity()).isWifiAutoplay()) {
                ShortVideoPlayer.getInstance().onPlaybackFinished();//删除资源
                currentPosition = current;
                // This converts the layout position to a video index, and the clamp maps a header
                // row to the first video: with one header, current 0 gives -1 and then 0.
                if (adapter.getHeaderCount() > 0) {
                    current = current - adapter.getHeaderCount();
                    current = (current < 0) ? 0 : current;
                }
                currentVideo = adapter.getVideo(current);
                // Playback starts 100 ms after the release above, and rapid scrolls replace a
                // pending start instead of stacking them.
                handler.removeCallbacksAndMessages(null);//删除资源后，延迟自动播放
                handler.postDelayed(playDelayed, 100);
            }



        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LOG.debug("onConfigurationChanged. newConfig.orientation = {}", newConfig.orientation);

        // Only the visible fragment adjusts, and only while a video row is laid out at
        // currentPosition.
        if (getUserVisibleHint()) {
            LOG.debug("onConfigurationChanged. newConfig.orientation = {},channaltype={}", newConfig.orientation,channelType);
            // findViewByPosition returns null for a row that is off screen, which fails the
            // instanceof check, so the list is then left untouched.
            View currentItemView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
            if (!(currentItemView instanceof VideoItemView)) {
                return;
            }

            int publisherLayoutHeight = ((VideoItemView) currentItemView).getPublisherLayoutHeight();
            int offset = 0;
            // Landscape moves the row's top, its publisher area and the status bar above the
            // screen edge; portrait applies the opposite shift from the saved top. With top 200,
            // publisher 60 and status bar 50, landscape shifts by -310 and portrait by +310.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                savedOffset = currentItemView.getTop();
                offset = -(savedOffset + publisherLayoutHeight + DisplayUtils.getStatusBarHeight(getActivity()));
                ((VideoItemView) currentItemView).setFullscreenHeight();
                getActivity().getActionBar().hide();
            } else {
                offset = (savedOffset + publisherLayoutHeight + DisplayUtils.getStatusBarHeight(getActivity()));
                ((VideoItemView) currentItemView).setVideoHeightToRatio();
                getActivity().getActionBar().show();
            }
            recyclerView.offsetChildrenVertical(offset);
        }
    }
}
