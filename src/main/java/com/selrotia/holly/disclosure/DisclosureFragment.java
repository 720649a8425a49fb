/*
 * Paged list of disclosure videos that plays one video inline at a time through the shared
 * ShortVideoPlayer. Pages are requested after the id of the last loaded video and appended to the
 * adapter. selectedPosition holds the adapter row being played. It is set by a tap or by autoplay
 * when scrolling stops, and read by the delayed playRunnable and by onConfigurationChanged, which
 * resizes the playing row for landscape and restores it in portrait.
 */
package com.selrotia.holly.disclosure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseListFragment;
import com.selrotia.holly.base.BaseRecyclerAdapter;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.PaginatedData;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.ShortVideoPaginListResponse;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.widget.ListDividerDecoration;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisclosureFragment extends BaseListFragment<ShortVideoPaginListResponse>  {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DisclosureFragment.class);
	
	private DisclosureAdapter adapter;
	
	private Handler handler = new Handler();
	
	/**
	 * Adapter row of the video being played or last chosen, header rows included.
	 */
	private int selectedPosition;
	
	private ShortVideo currentVideo;
	
	/**
	 * Top of the selected row when landscape began, kept so portrait can move the rows back.
	 */
	private int offsetTop;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.adapter = new DisclosureAdapter(activity);
		this.adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public final void onItemClick(View view, int position) {
				LOGGER.debug("onItemClick view={},positon={}",view,position);
				// The click position indexes videos, so the header count is added afterwards to
				// get the adapter row. With 1 header, video 2 sits at row 3.
				ShortVideo video = adapter.getVideo(position);
				if(adapter.getHeaderCount()>0){
					position += adapter.getHeaderCount();
				}
				selectedPosition = position;
				ShortVideoPlayer.getInstance().playItem(recyclerView, video, selectedPosition);
			}
		};
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.title_view, null);
		tv.setText(R.string.disclosure);
		getActivity().getActionBar().setCustomView(tv, new ActionBar.LayoutParams(Gravity.CENTER));
	}

	@Override
	protected final BaseRecyclerAdapter createAdapter() {
		return adapter;
	}

	@Override
	protected final GsonRequest<ShortVideoPaginListResponse> createRequest() {
		// Counts loaded videos by leaving headers out. The last one's id is the paging cursor, and
		// 0 is sent for an empty list or during a refresh. For example, 1 header and 20 videos
		// give 21 items, 20 after the subtraction, so the cursor is video 19's id.
		int last = adapter.getItemCount();
		if(adapter.getHeaderCount()>0)
			last -= adapter.getHeaderCount();
		long lastId = last > 0 && !swipeRefresh.isRefreshing() ? adapter.getVideo(last - 1).id : 0L;
		String url = String.format("%s/api/videos/disclosures?last=%d", ServerConfig.getScheme() + ServerConfig.serverAddress, lastId);
		return new GsonRequest<ShortVideoPaginListResponse>(url, ShortVideoPaginListResponse.class, new Response.Listener<ShortVideoPaginListResponse>() {

			@Override
			public void onResponse(ShortVideoPaginListResponse response) {
				PaginatedData<ShortVideo> data = response.data;
				// The total is reported to the base class before the page's items are appended.
				onLoadSuccess(data.count);
				List<ShortVideo> list = Arrays.asList(data.items);
				adapter.addVideos(list);
			}
		}, null);
	}
	
	@Override
	protected final void initListeners() {
		super.initListeners();
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
	}

	@Override
	protected final void onScrollState(int newState) {
		// While a fling settles, playback stops unless the selected row is the last fully visible
		// one. NO_POSITION means no row is fully visible, and nothing is stopped then.
		int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
		
		if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
			LOGGER.debug("scroll state SCROLL_STATE_SETTLING firstVis={}, firstCompl={}",
					layoutManager.findFirstVisibleItemPosition(),
					layoutManager.findFirstCompletelyVisibleItemPosition());
			if(selectedPosition != lastVisible && lastVisible != RecyclerView.NO_POSITION){
				ShortVideoPlayer videoPlayer = ShortVideoPlayer.getInstance();
				if(videoPlayer.isPlayerAttached()){
					videoPlayer.onPlaybackFinished();
				}
			}
		} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			LOGGER.debug("scroll state SCROLL_STATE_IDLE firstVis={}, firstCompl={}",
					layoutManager.findFirstVisibleItemPosition(),
					layoutManager.findFirstCompletelyVisibleItemPosition());
			// When scrolling stops, the first fully visible row starts playing if it differs from
			// the selected row and the autoplay preference is on.
			if(selectedPosition != firstVisible &&  firstVisible != RecyclerView.NO_POSITION){
				if(PreferenceHelper.getInstance(getActivity()).isWifiAutoplay()){
					ShortVideoPlayer.getInstance().onPlaybackFinished();
					selectedPosition = firstVisible;
					// Converts an adapter position to a data index, clamped at 0, so a header at
					// the top plays the first video in its own row. For example, 1 header and
					// position 0 gives -1, then 0, played at position 1.
					if(adapter.getHeaderCount()>0){
						firstVisible -= adapter.getHeaderCount();
						if(firstVisible < 0)
							firstVisible = 0;
						selectedPosition = firstVisible + adapter.getHeaderCount();
					}
					currentVideo = adapter.getVideo(firstVisible);
					// Only the latest idle state plays: any pending start is cancelled and the new
					// one runs 100 ms later.
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(playRunnable, 100);
				}
			}
		}
	}
	
	/**
	 * Reads currentVideo and selectedPosition when it runs, so the values from the latest scroll
	 * are the ones used.
	 */
	private Runnable playRunnable = new Runnable() {
		
		@Override
		public void run() {
			ShortVideoPlayer.getInstance().playItem(recyclerView, currentVideo, selectedPosition);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		ShortVideoPlayer.getInstance().onPlaybackFinished();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LOGGER.debug("onConfigurationChanged. newConfig.orientation = {}",newConfig.orientation);
		View child = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
		// Nothing to fit while no video row is laid out at the selected position.
		if(!(child instanceof VideoItemView))
			return;
		// Landscape moves the rows up by the publisher height plus the row's top, for example
		// -(120 + 300) = -420. Portrait moves them back by the same sum, using the saved top.
		int offset = ((VideoItemView)child).getPublisherLayoutHeight();
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			offsetTop = child.getTop();
			offset = (offset + offsetTop)*-1;
			((VideoItemView)child).setFullscreenHeight();
			// The host must be MainActivity, whose radio group is hidden together with the action
			// bar while in landscape.
			getActivity().getActionBar().hide();
			((MainActivity)getActivity()).setRadioGroupVisibility(View.GONE);
		} else {
			offset = offset + offsetTop;
			((VideoItemView)child).setVideoHeightToRatio();
			getActivity().getActionBar().show();
			((MainActivity)getActivity()).setRadioGroupVisibility(View.VISIBLE);
		}
		recyclerView.offsetChildrenVertical(offset);
	}

}
