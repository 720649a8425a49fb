/*
 * Runs the app's main screen: a FragmentTabHost with four fragment tabs, driven by a separate
 * RadioGroup while the host's own tab strip stays hidden. Checking a radio button selects the tab
 * whose tag is the title string at the matching index. The camera button instead launches
 * CameraActivity and clears the check. onResume restores the checked button from the remembered
 * tab tag, and after an activity result with request code 1001 it switches to the "my" tab.
 * Results also go to the social login service's SSO handler, and leaving by back takes two presses
 * within two seconds.
 */
package com.selrotia.holly.main;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseActivity;
import com.selrotia.holly.disclosure.DisclosureFragment;
import com.selrotia.holly.camera.CameraActivity;
import com.selrotia.holly.channel.ChannelFragment;
import com.selrotia.holly.update.UpdateChecker;
import com.selrotia.holly.util.DisplayUtils;
import com.selrotia.holly.my.MyFragment;
import com.selrotia.holly.topic.list.TopicListFragment;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);

	/**
	 * Order must match tabTitleIds, because the setup loop pairs entries by index and
	 * onCheckedChanged selects tabs by title indexes 0 to 3.
	 */
	private Class[] tabFragmentClasses = new Class[] { ChannelFragment.class, TopicListFragment.class,
			DisclosureFragment.class, MyFragment.class };
	private int tabIconIds[] = new int[] { R.drawable.tab_hot_btn, R.drawable.tab_topic_btn, R.drawable.tab_camera_btn,
			R.drawable.tab_disclosure_btn, R.drawable.tab_my_btn };
	private int tabTitleIds[] = new int[] { R.string.tab_hot,
			R.string.tab_topic,
			R.string.tab_disclosure,
			R.string.tab_my };

	private RadioGroup radioGroup;
	private FragmentTabHost tabHost;

	private LayoutInflater inflater;

	private String currentTabTag;
	private int requestCode;
	private PushAgent pushAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.activity_main);// 显示窗口

		// init
		inflater = LayoutInflater.from(this);
		// setup must run before any addTab call, and R.id.realtabcontent is the container the tab
		// fragments are placed in.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		tabHost.getTabWidget().setDividerDrawable(null);

		// The count comes from the fragment classes, and the title and icon arrays are read with
		// the same index i.
		int count = tabFragmentClasses.length;
		for (int i = 0; i < count; i++) {
			// The tab tag is the localized title string, which onCheckedChanged and onResume later
			// use to find the tab.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitleIds[i]));
			View contentView = inflater.inflate(R.layout.tab_item_view, null);
			ImageView imgView = (ImageView) contentView.findViewById(R.id.imageview);
			imgView.setImageResource(tabIconIds[i]);
			TextView textView = (TextView) contentView.findViewById(R.id.textview);
			textView.setText(tabTitleIds[i]);
			// The label is hidden when the title resource resolves to empty text, so only the icon
			// shows.
			if (TextUtils.isEmpty(textView.getText())) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
			tabSpec.setIndicator(contentView);
			tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
		}
		// The host's own tab widget is hidden, so navigation happens only through radioGroup.
		tabHost.setVisibility(View.GONE);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		// The check runs after the listener is attached, so onCheckedChanged fires and selects the
		// hot tab and sets currentTabTag at startup.
		radioGroup.check(R.id.rb_hot);

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// The update check runs only on a fresh start, not when the activity is recreated from
		// saved state.
		if (null == savedInstanceState) {
			UpdateChecker checker = new UpdateChecker(this);
			UpdateChecker.LOG.debug("auto check.");
			checker.interactive = false;
			UmengUpdateAgent.update(checker.activity);
		}

		// register push
		pushAgent = PushAgent.getInstance(this);
		pushAgent.onAppStart();
		pushAgent.enable();
	}

	public final void setRadioGroupVisibility(int visibility) {
		radioGroup.setVisibility(visibility);
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// If the inherited fullscreen handling takes the press, it goes no further.
		if (exitFullscreenIfLandscape()) {
			return;
		}

		// Example: a press at 10000 ms shows the toast, and a press at 11500 ms (1500 ms later)
		// exits; a press at 12500 ms (2500 ms later) would show the toast again instead.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			DisplayUtils.showExitToast(getApplicationContext());
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
			getApplication().onTerminate();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_hot:
			tabHost.setCurrentTabByTag(getString(tabTitleIds[0]));
			break;
		case R.id.rb_topic:
			tabHost.setCurrentTabByTag(getString(tabTitleIds[1]));
			break;
		case R.id.rb_camera:
			// Camera is not a tab. Clearing the check leaves the tab host on its previous tab and
			// lets the camera button be pressed again, and the resulting -1 callback matches no
			// case.
			CameraActivity.start(this);
			radioGroup.clearCheck();
			break;
		case R.id.rb_disclosure:
			tabHost.setCurrentTabByTag(getString(tabTitleIds[2]));
			break;
		case R.id.rb_my:
			tabHost.setCurrentTabByTag(getString(tabTitleIds[3]));
			break;
		}
		// Records the shown tab so onResume can re-check the matching button.
		if (currentTabTag != tabHost.getCurrentTabTag()) {
			currentTabTag = tabHost.getCurrentTabTag();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The tag stays empty until a tab has been selected.
		if (!TextUtils.isEmpty(currentTabTag)) {
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
				// Matches the tab tag, which is a title string, against each button's label;
				// buttons whose text differs are unchecked.
				if (currentTabTag.equals(radioButton.getText())) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}
			}
		}

		// requestCode is stored by onActivityResult, which runs before onResume on return, and it
		// is reset to 0 so the switch happens once.
		if (requestCode == 1001) {
			radioGroup.check(R.id.rb_my);
			requestCode = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.debug("onActivityResult. requestCode = {}, resultCode = {}", requestCode, resultCode);
		// Kept for onResume, which checks it for 1001.
		this.requestCode = requestCode;
		// Only request codes with a registered SSO handler are forwarded to the social login
		// callback.
		UMSsoHandler handler = socialService.getConfig().getSsoHandler(requestCode);
		if (handler != null) {
			handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Created when the field is initialized, so it exists before any onActivityResult call.
	 */
	private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");

}
