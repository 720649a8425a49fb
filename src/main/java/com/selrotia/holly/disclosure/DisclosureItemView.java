/*
 * Disclosure list row: a VideoItemView with its publisher layout shown and a video container whose
 * height equals the screen width. Every constructor chains to the last one, which applies this
 * setup.
 */
package com.selrotia.holly.disclosure;

import android.content.Context;

import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.util.DisplayUtils;

public final class DisclosureItemView extends VideoItemView {	
	public DisclosureItemView(Context context) {
		this(context, (byte) 0);
	}

	private DisclosureItemView(Context context, byte unused) {
		this(context, '\0');
	}

	private DisclosureItemView(Context context, char unused) {
		super(context, (byte) 0);
		showPublisherLayout();
		setVideoContainerHeight(DisplayUtils.getScreenWidth(getContext()));
	}
}
