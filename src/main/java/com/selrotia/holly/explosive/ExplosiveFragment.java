/*
 * Shows the signed-in user's uploaded short videos: a tap plays one, and a long-press starts
 * multi-select to delete several. loadVideos runs on every resume outside action mode and on the
 * empty view's refresh, sends uid and token to the user-videos endpoint and replaces the adapter's
 * list. deleteVideos posts the chosen ids as a comma-separated list and removes rows locally only
 * after the server reports no error. The ErrorView doubles as the list's empty view and shows
 * loading, no-data and load-failed states, and actionMode is the shared flag that switches taps
 * between playing and checking rows.
 */
package com.selrotia.holly.explosive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.camera.CameraActivity;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.BaseBean;
import com.selrotia.holly.model.BaseResponse;
import com.selrotia.holly.model.PaginatedData;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.ShortVideoPaginListResponse;
import com.selrotia.holly.model.UserInfo;
import com.selrotia.holly.player.PlayerActivity;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.util.StorageFiles;
import com.selrotia.holly.widget.ErrorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExplosiveFragment extends BaseFragment {
	private static final Logger logger = LoggerFactory.getLogger(ExplosiveFragment.class);
	
	private ListView listView;
	ExplosiveAdapter adapter;
	ErrorView errorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_explosive, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.title_explosive);
		
		listView = (ListView) findView(R.id.list_explosive);
		adapter  = new ExplosiveAdapter(getActivity());
		
		// Multiple-modal mode starts an action mode on long-press and routes selection events to
		// multiChoiceListener.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setOnItemClickListener(itemClickListener);
		listView.setMultiChoiceModeListener(multiChoiceListener);
		listView.setAdapter(adapter);
		
		// loadVideos and both response handlers call showState on errorView, so they rely on it
		// being assigned here.
		if (listView.getEmptyView() == null) {
			errorView = (ErrorView) findView(R.id.empty_view);
			errorView.setOnClickListener(goCameraListener);
			errorView.setOnRefreshListener(refreshListener);
			errorView.buttonTextRes = R.string.goto_explosive;
			errorView.tipTextRes = R.string.no_explosive;

			listView.setEmptyView(errorView);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading is skipped during action mode, because replacing the adapter's list would
		// leave the checked positions pointing at different videos.
		if (actionMode == null) {
			loadVideos();
			
			// When scrolled away from the first row, stack-from-bottom is switched on and then off
			// so the list lays itself out afresh after the reload.
			if (listView.getFirstVisiblePosition() != 0) {
				// 先清除
				if (!listView.isStackFromBottom()) {
					listView.setStackFromBottom(true);
				}
				
				//再恢复
				listView.setStackFromBottom(false);
			}
		}
	}
	
	View.OnClickListener goCameraListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CameraActivity.start(getActivity());
		}
	};
	
	ErrorView.OnRefreshListener refreshListener = new ErrorView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			loadVideos();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Outside action mode a tap plays the video; inside it, the tap checks the row
			// instead.
			if(actionMode == null)
			{
				ShortVideo v = adapter.getVideo(position);
				if (v != null) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PlayerActivity.class);
					intent.putExtra("video_title", v.title);
					// A local file found by the video's id, e.g. id 42 looked up as "42", is
					// preferred over the remote url.
					String videoPath = v.url;
					File f = StorageFiles.findVideo(String.valueOf(v.id));
					if (f != null) {
						videoPath = f.getAbsolutePath();
					}
					intent.putExtra("video_path", videoPath);
					startActivity(intent);
				}
			}
			else
				listView.setItemChecked(position, true);
		}
		
	};
	
	private ActionMode actionMode;

	private final AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

		@Override
		public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            // onResume and the item click listener test this field to know selection is active;
            // onDestroyActionMode clears it again.
            actionMode = mode;
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_favorite_delete, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_delete: //删除
					List<ShortVideo> list = new ArrayList<ShortVideo>();
					
					// The sparse array can keep positions that were unchecked again, stored with
					// value false, so only entries whose value is true are collected.
					SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
					for (int i = 0; i < checkedPositions.size(); i++) {
						if (checkedPositions.valueAt(i)) {
							list.add(adapter.getVideo(checkedPositions.keyAt(i)));
						}
					}
					
					deleteVideos(list);
					break;
			}

			// Finishing the mode ends selection for any menu item and triggers
			// onDestroyActionMode, which resets actionMode.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// The title shows the live count through the format string, e.g. three checked rows
			// fill its placeholder with 3.
			mode.setTitle(String.format(getActivity().getResources().getString(R.string.action_mode_checked_title),
					listView.getCheckedItemCount()));
		}
	};
	
	private void loadVideos() {
		// The loading state shows first; on success either no-data is shown or the filled list
		// makes the ListView hide its empty view.
		errorView.showState(ErrorView.STATE_LOADING);
		Map<String, String> map = new HashMap<String, String>();
		UserInfo userInfo = PreferenceHelper.getInstance(getActivity()).getUserInfo();
		map.put("uid", userInfo.userId + "");
		map.put("token", userInfo.accesstoken);
		
		GsonRequest<ShortVideoPaginListResponse> request = new GsonRequest<ShortVideoPaginListResponse>(
				Method.GET, "/api/videos/user_videos", map, 
				ShortVideoPaginListResponse.class, new Response.Listener<ShortVideoPaginListResponse>() {

					@Override
					public void onResponse(ShortVideoPaginListResponse response) {
						PaginatedData<ShortVideo> pd = response.data;						
						// A missing page or an empty items array clears the list so rows from an
						// earlier load disappear.
						if (pd == null || pd.items.length <= 0) {
							adapter.videos.clear();
							adapter.notifyDataSetChanged();
							errorView.showState(ErrorView.STATE_NO_DATA);
						} else {
							List<ShortVideo> list = Arrays.asList(pd.items);
							adapter.videos.clear();
							if (list != null) {
								adapter.videos.addAll(list);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}, null);
		
		VolleyManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
	}

	@Override
	public final void onLoadFailed(VolleyError error) {
		logger.warn("error = {}", error.toString());
		errorView.showState(ErrorView.STATE_DATA_LOAD_FAIL);
	}
	
	private void deleteVideos(final List<ShortVideo> list) {		
		Map<String, String> map = new HashMap<String, String>();
		UserInfo userInfo = PreferenceHelper.getInstance(getActivity()).getUserInfo();
		map.put("uid", userInfo.userId + "");
		map.put("token", userInfo.accesstoken);
		
		// Joins the ids with commas and no trailing comma, e.g. ids 5, 9 and 12 become "5,9,12";
		// the constructor argument is only an initial capacity.
		StringBuilder csv = new StringBuilder(list.size());
		for (int i=0, s = list.size(); i < s; i++) {
			csv.append(list.get(i).id);
			if (i < s - 1) {
				csv.append(",");
			}
		}
		map.put("vids", csv.toString());
		
		GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(
				Method.POST, "/api/videos/destroy", map, 
				BaseResponse.class, new Response.Listener<BaseResponse>() {
					@Override
					public void onResponse(BaseResponse response) {
						BaseBean result = response.data;
						// A null data body leaves both the list and the screen unchanged.
						if (result != null) {
							// An empty error string means the server accepted the deletion; any
							// other text shows a retry toast and keeps the rows.
							if (TextUtils.isEmpty(result.error)) {
								
								// contains and remove match by ShortVideo.equals, so only videos
								// still in the adapter are dropped.
								for (ShortVideo v : list) {
									if (adapter.videos.contains(v)) {
										adapter.videos.remove(v);
										adapter.notifyDataSetChanged();
									}
								}
								adapter.notifyDataSetChanged();
								// Once the last row is gone, the empty view switches to the
								// no-data state.
								if (adapter.isEmpty()) {
									errorView.showState(ErrorView.STATE_NO_DATA);
								}
							} else {
								DisplayUtils.showToast(getActivity(), "删除失败,请稍后重试", Toast.LENGTH_SHORT);
							}
						}
					}
		}, null);
		
		VolleyManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
	}
}
