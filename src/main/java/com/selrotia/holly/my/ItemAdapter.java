/*
 * Backs a list with Item objects that each build their own row view and handle their own taps;
 * items are shown in the order addItem received them and are found again by position.
 */
package com.selrotia.holly.my;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends BaseAdapter {
	public static interface Item {
		public abstract View createView();

		public abstract void onClick(View target);
	}

	private final List<Item> items;

	public ItemAdapter() {
		items = new ArrayList<Item>();
	}

	public final void addItem(Item item) {
		items.add(item);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Each call asks the item for a new view and ignores convertView, so no row view is
		// reused.
		return getItemAt(position).createView();
	}

	public final Item getItemAt(int position) {
		return items.get(position);
	}
}
