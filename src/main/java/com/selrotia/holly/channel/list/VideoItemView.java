/*
 * Displays one short video as a list row: publisher header, poster, duration, title, praise and
 * comment counts, source, and share and favorite buttons, all inflated from a layout in the
 * constructor. setShortVideo fills the views, placing the relative publish time either in the
 * publisher header or on the bottom line depending on whether the header is visible. It adds a
 * colored "#topic# " prefix to the title only in channel type 0, so setChannelType must be called
 * before it, and sizes the video container by video type. Favorites are ShortVideo records: the
 * icon reflects whether a record with the video's id exists, and a click deletes it or saves a
 * copy. The height methods also let the list switch the row between list and fullscreen size.
 */
package com.selrotia.holly.channel.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.util.CommonUtils;
import com.selrotia.holly.util.DisplayUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoItemView extends LinearLayout {

    private static final Logger log = LoggerFactory.getLogger(VideoItemView.class);
    private Resources resources;
    private RelativeLayout videoContainer;
    private RelativeLayout publisherLayout;
    private NetworkImageView avatarView;
    private TextView publisherNameView;
    private TextView publishTimeView;
    private NetworkImageView posterView;
    private TextView durationView;
    private TextView titleView;
    private TextView praiseCountView;
    private TextView commentCountView;
    private ImageButton shareButton;
    private ImageButton favoriteButton;
    private TextView sourceView;
    private TextView bottomTimeView;
    private ShortVideo video;
    private int channelType;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share currently only logs.
            log.debug("mClickShareButtonListener");
        }
    };

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the stored favorite: an existing record is deleted and the icon unchecked.
            // The button is disabled when no video is bound, so video is set when this runs.
            ShortVideo saveVideo = findSavedVideo(video);
            if (saveVideo != null) {
                saveVideo.delete();
                setFavoriteIcon((ImageButton) v, false);
                log.debug("mClickFavoritesButtonListener false");
            } else {
                // Fields are copied and saved only when the record for this id is new; either way
                // the icon is then shown as checked.
                saveVideo = ShortVideo.get(video.id);
                if (saveVideo.isNewRecord()) {
                    saveVideo.type = video.type;
                    saveVideo.userName = video.userName;
                    saveVideo.avatar = video.avatar;
                    saveVideo.title = video.title;
                    saveVideo.category = video.category;
                    saveVideo.topicTitle = video.topicTitle;
                    saveVideo.url = video.url;
                    saveVideo.poster = video.poster;
                    saveVideo.source = video.source;
                    saveVideo.intro = video.intro;
                    saveVideo.anonymous = video.anonymous;
                    saveVideo.duration = video.duration;
                    saveVideo.praiseCount = video.praiseCount;
                    saveVideo.commentCount = video.commentCount;
                    saveVideo.playCount = video.playCount;
                    saveVideo.publishedAt = video.publishedAt;
                    saveVideo.status = video.status;
                    saveVideo.saveRecord();
                }
                setFavoriteIcon((ImageButton) v, true);
                log.debug("mClickFavoritesButtonListener true");
            }
        }
    };

    public VideoItemView(Context context) {
        // The byte argument only selects the constructor and is not used.
        this(context, (byte) 0);
    }

    public VideoItemView(Context context, byte ignored) {
        super(context, null, 0);
        resources = context.getResources();
        // Inflated straight into this LinearLayout, so the child views below are found on this
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.channel_item, this, true);
        publisherLayout = (RelativeLayout) findViewById(R.id.rlayout_publisher);
        avatarView = (NetworkImageView) findViewById(R.id.iv_publisher_avatar);
        publisherNameView = (TextView) findViewById(R.id.tv_publisher_name);
        publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
        videoContainer = (RelativeLayout) findViewById(R.id.rlayout_video);
        posterView = (NetworkImageView) findViewById(R.id.iv_poster);
        durationView = (TextView) findViewById(R.id.tv_duration);
        titleView = (TextView) findViewById(R.id.tv_title);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        shareButton = (ImageButton) findViewById(R.id.ib_share_icon);
        favoriteButton = (ImageButton) findViewById(R.id.ib_favorites_icon);
        sourceView = (TextView) findViewById(R.id.tv_source);
        bottomTimeView = (TextView) findViewById(R.id.tv_time_bottom);
        shareButton.setOnClickListener(shareClickListener);
        // Starts the video area at the 16:9 list height before any video is bound.
        this.setVideoHeightToRatio();
    }

    public RelativeLayout getVideoContainer() {
        return videoContainer;
    }

    public final void showPublisherLayout() {
        publisherLayout.setVisibility(VISIBLE);
    }

    public final void setVideoHeightToRatio() {
        int width = DisplayUtils.getScreenWidth(getContext());
        // Integer 16:9 height from the screen width, e.g. 1080 gives 9720 / 16 = 607.
        int height = width * 9 / 16;
        setVideoContainerHeight(height);
    }

    public final void setFullscreenHeight() {
        int height = DisplayUtils.getScreenHeight(getContext());
        setVideoContainerHeight(height);
    }

    public final void setVideoContainerHeight(int h) {
        // LayoutParams resolves to LinearLayout.LayoutParams here, so the container's parent must
        // supply that type or the cast fails.
        LayoutParams lp = (LayoutParams) videoContainer.getLayoutParams();
        lp.height = h;
        videoContainer.setLayoutParams(lp);
    }

    public int getPublisherLayoutHeight() {
        // 0 when the header is hidden, and also before the header has been laid out; the list
        // fragment adds this to its rotation offset.
        return (publisherLayout.getVisibility() == VISIBLE) ? publisherLayout.getHeight() : 0;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setShortVideo(final ShortVideo curtVideo) {
        this.video = curtVideo;
        // Runs even for null, which leaves the favorite icon unchecked because findSavedVideo
        // returns null.
        setFavoriteButton(favoriteButton, this.video, favoriteClickListener);
        if (curtVideo != null) {
            if (publisherLayout.getVisibility() == VISIBLE) {
                avatarView.setDefaultImageResId(R.drawable.default_avatar);
                avatarView.setImageUrl(curtVideo.avatar, VolleyManager.getInstance(getContext()).imageLoader);
                publisherNameView.setText(curtVideo.userName);
                // publishedAt holds seconds; the long literal makes the millisecond product long.
                publishTimeView.setText(CommonUtils.formatRelativeTime(new Date(curtVideo.publishedAt * 1000L)));
                bottomTimeView.setVisibility(GONE);
            } else {
                bottomTimeView.setVisibility(VISIBLE);
                bottomTimeView.setText(CommonUtils.formatRelativeTime(new Date(curtVideo.publishedAt * 1000L)));
            }
            posterView.setImageUrl(curtVideo.poster, VolleyManager.getInstance(getContext()).imageLoader);

            durationView.setText(CommonUtils.formatDuration(curtVideo.duration));

            boolean isHotChannel = channelType == 0;
            String topicTitle = null;
            // The prefix uses topicTitle, else category, else nothing. E.g. empty topicTitle and
            // category "Fun" in channel 0 give "#Fun# " plus the title, with the first 6
            // characters colored.
            if (!TextUtils.isEmpty(curtVideo.topicTitle)) {
                topicTitle = curtVideo.topicTitle;
            } else if (!TextUtils.isEmpty(curtVideo.category)) {
                topicTitle = curtVideo.category;
            }
            boolean showTopic = isHotChannel && topicTitle != null;
            if (showTopic) {
                String topic = String.format("#%s# ", topicTitle);
                SpannableStringBuilder ssb = new SpannableStringBuilder(topic + curtVideo.title);
                ForegroundColorSpan fcs = new ForegroundColorSpan(
                        resources.getColor(R.color.category_text_color));
                ssb.setSpan(fcs, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(ssb);
            } else {
                titleView.setText(curtVideo.title);
            }

            // Type 0 keeps the 16:9 height; any other type gets a square area whose height equals
            // the screen width.
            if (curtVideo.type == 0) {
                this.setVideoHeightToRatio();
            } else {
                this.setVideoContainerHeight(DisplayUtils.getScreenWidth(getContext()));
            }

            praiseCountView.setText(String.valueOf(curtVideo.praiseCount));

            commentCountView.setText(String.valueOf(curtVideo.commentCount));

            sourceView.setText(curtVideo.source);
            shareButton.setEnabled(true);
            favoriteButton.setEnabled(true);
        } else {
            // With no video the row shows empty values and both buttons are disabled.
            posterView.setImageDrawable(null);
            durationView.setText("00:00");
            titleView.setText("");
            praiseCountView.setText("0");
            commentCountView.setText("0");
            shareButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            sourceView.setText("");
        }
    }

    /**
     * Reattaches the listener and queries the stored favorites on every bind, so a recycled row
     * shows its current video's state.
     */
    private static void setFavoriteButton(ImageButton btn, ShortVideo video, OnClickListener listener) {

        btn.setOnClickListener(listener);

        boolean fav = false;
        ShortVideo saveVideo = findSavedVideo(video);
        if (saveVideo != null) {
            fav = true;
        }
        setFavoriteIcon(btn, fav);
    }

    private static void setFavoriteIcon(ImageButton btn, boolean fav) {
        if (fav) {
            btn.setImageResource(R.drawable.favorites_checked);
        } else {
            btn.setImageResource(R.drawable.favorites_icon);
        }
    }

    /**
     * Null-safe: with no video no lookup is made and null is returned.
     */
    private static ShortVideo findSavedVideo(ShortVideo shortVideo) {
        ShortVideo video = null;
        if (shortVideo != null) {
            video = ShortVideo.find(shortVideo.id);
        }
        return video;
    }
}
