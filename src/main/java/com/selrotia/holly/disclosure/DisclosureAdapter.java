/*
 * List adapter that keeps ShortVideoAdapter's behaviour except that each row is a
 * DisclosureItemView.
 */
package com.selrotia.holly.disclosure;

import android.content.Context;
import android.view.View;

import com.selrotia.holly.channel.list.ShortVideoAdapter;

public final class DisclosureAdapter extends ShortVideoAdapter {
	
	public DisclosureAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View createItemView(Context context) {
		return new DisclosureItemView(context);
	}
}
