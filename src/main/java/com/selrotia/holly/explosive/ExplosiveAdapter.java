/*
 * Backs a list of the user's short videos. The fragment fills the package-visible videos list
 * directly and then calls notifyDataSetChanged; getView binds each row's poster, title, status
 * label and publish time. Rows are recycled through a ViewHolder stored as the view's tag, so the
 * findViewById lookups run only when a row is first inflated.
 */
package com.selrotia.holly.explosive;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据加载器
 * 
 */
public final class ExplosiveAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Package-visible so ExplosiveFragment can clear, fill and trim it; the adapter itself only
	 * creates it.
	 */
	List<ShortVideo> videos;
	
	private Resources resources;
	
	public ExplosiveAdapter(Context ctx) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(this.context);
		this.videos = new ArrayList<ShortVideo>();
		this.resources = ctx.getResources();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	/**
	 * Returns null rather than throwing for positions at or past the end, e.g. position 3 with 3
	 * videos; a negative position still reaches List.get.
	 */
	public ShortVideo getVideo(int position) {
		if (position < getCount()) {
			return videos.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		ShortVideo video = getVideo(position);
		// The video's own id serves as the row id, with 0 when getVideo finds nothing at that
		// position.
		return video != null ? video.id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.exposive_item, null);
			holder.poster = (NetworkImageView) convertView.findViewById(R.id.iv_play_record);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.updateEpisode = (TextView) convertView.findViewById(R.id.tv_update_episode);
			holder.publishedTime = (TextView) convertView.findViewById(R.id.tv_record);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the list directly rather than through getVideo, so position must be below getCount
		// here.
		ShortVideo video = videos.get(position);
		if (video != null) {
			
			holder.poster.setImageUrl(video.poster, VolleyManager.getInstance(parent.getContext()).imageLoader);
			holder.title.setText(video.title);
			
			// A status outside 0 to 3 leaves the label empty and the color 0, which setTextColor
			// renders as fully transparent.
			String status = "";
			int color = 0;
			switch (video.status) {
				case 0:
					status = "发布正常";
					color = resources.getColor(R.color.explosive_status_ok);
					break;
				case 1:
					status = "屏蔽";
					color = resources.getColor(R.color.explosive_status_fail);
					break;
				case 2:
					status = "审核中";
					color = resources.getColor(R.color.explosive_status_ing);
					break;
				case 3:
					status = "审核不通过";
					color = resources.getColor(R.color.explosive_status_fail);
					break;
			}
			
			holder.updateEpisode.setText(status);
			holder.updateEpisode.setTextColor(color);
			
			String publishedTime = CommonUtils.formatDate("yyyy年MM月dd日 HH:mm", video.publishedAt);
			holder.publishedTime.setText(publishedTime);
		}

		return convertView;
	}
	
	/**
	 * 数据加载容器
	 * 
	 * 
	 */
	static final class ViewHolder {
		
		/**
		 * 封面图
		 */
		NetworkImageView poster;
		
		/**
		 * 视频标题
		 */
		TextView title;
		
		/**
		 * 发布状态
		 */
		TextView updateEpisode;
		
		/**
		 * 发布时间
		 */
		TextView publishedTime;
	}

}
