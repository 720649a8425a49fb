/*
 * Shows the settings list: a Wi-Fi autoplay toggle and a clear-cache entry, each an
 * ItemAdapter.Item that builds its own row and handles its own tap. The list's click listener
 * passes every tap to the item at that position, along with the tapped row view, so the item can
 * reach that row's widgets. The toggle writes the "wifi_autoplay" preference. The cache entry asks
 * for confirmation before emptying Volley's request cache.
 */
package com.selrotia.holly.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.VolleyManager;

public class SettingsFragment extends BaseFragment {
	
	private ListView listView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	setTitle(R.string.settings);
    	listView = (ListView) findView(R.id.list);
		ItemAdapter adapter = new ItemAdapter();
		// Order fixes the positions: Wi-Fi autoplay is 0 and clear cache is 1.
		adapter.addItem(wifiItem);
		adapter.addItem(clearCacheItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
    }
    
    /**
     * The list has no header, so the click position is the item's index in the ItemAdapter set
     * above.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		((ItemAdapter) parent.getAdapter()).getItemAt(position).onClick(view);
    	}
    }; 
    
    private final ItemAdapter.Item wifiItem = new ItemAdapter.Item() {
    	@Override
    	public final View createView() {
    		View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.setting_item_1, null);
    		final TextView desc = (TextView) viewItem.findViewById(R.id.desc);
    		final CheckBox checkBox = (CheckBox) viewItem.findViewById(R.id.check_box); 
    		// The box is set from the stored flag each time the row is built. Since ItemAdapter
    		// rebuilds a row on every getView, a rebuilt row shows the saved value.
    		checkBox.setChecked(PreferenceHelper.getInstance(getActivity()).isWifiAutoplay());
    		desc.setText(R.string.wifi_autoplay);
    		return viewItem;
    	}
    	
    	@Override
    	public final void onClick(View target) {
    		final CheckBox checkBox = (CheckBox) target.findViewById(R.id.check_box);
    		// The box on the tapped row is flipped first, and its new state is what gets stored,
    		// so the preference follows what the user sees.
    		checkBox.toggle();
    		
    		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(HollyApplication.instance);
    		SharedPreferences preferences = preferenceHelper.preferences;
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putBoolean("wifi_autoplay", checkBox.isChecked());
    		// commit writes to storage synchronously before returning.
    		editor.commit();
    	}
    };
    
    private final ItemAdapter.Item clearCacheItem = new ItemAdapter.Item() {
    	@Override
    	public final View createView() {
    		View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.setting_item_2, null);
    		final TextView desc = (TextView) viewItem.findViewById(R.id.desc);
    		desc.setText(R.string.setting_clear_cache);
    		return viewItem;
    	}
    	
    	@Override
    	public final void onClick(View view) {
    		Dialog dialog = new AlertDialog.Builder(getActivity())
    		.setTitle(R.string.tips)
    		.setMessage(R.string.setting_clear_cache_tip)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int whichButton) {
					// The cache is cleared only from the positive button. There is no negative
					// button, so leaving the dialog any other way leaves the cache as it is.
					VolleyManager.getInstance(getActivity()).requestQueue.getCache().clear();
				}
			}).create();
    		// Tapping outside the dialog dismisses it without clearing anything.
    		dialog.setCanceledOnTouchOutside(true);
    		dialog.show();
    	}
    };
}
