/*
 * Shows the "my" tab: a header with avatar, login text and logout button above a menu list whose
 * rows each run an action when tapped. onResume reads the login state from PreferenceHelper every
 * time, so coming back from LoginActivity refreshes the header. Tapping the avatar opens login
 * only while logged out. Logout revokes the platform's OAuth authorization through the social SDK
 * and blanks the "user" preference. The menu is built once in onActivityCreated, and onItemClick
 * shifts positions by one to skip the header.
 */
package com.selrotia.holly.my;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.explosive.ExplosiveActivity;
import com.selrotia.holly.favorite.FavoriteActivity;
import com.selrotia.holly.util.CommonUtils;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(MyFragment.class);

    /**
     * These views are assigned in onActivityCreated. onResume and showLoggedOut use them, so both
     * depend on onActivityCreated having run first.
     */
    private ListView listView;
    private View header;

    private RelativeLayout avatarContainer;
    private NetworkImageView avatar;
    private TextView loginText;
    private Button logoutButton;
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");

    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            listView = (ListView) findView(R.id.list_my);

            // The header is added before setAdapter, which ListView required before API level 19.
            // It is inflated without a parent because the ListView attaches it itself.
            header = LayoutInflater.from(getActivity()).inflate(R.layout.my_header, null);
            listView.addHeaderView(header);

            FragmentActivity activity = getActivity();

            // The order of addition is the display order. The first menu row is index 0 here and
            // position 1 in the ListView.
            List<MenuItem> items = new ArrayList<MenuItem>();
            {
                MenuItem item = new MenuItem();
                item.iconRes = R.drawable.icon_explosive;
                item.title = getResources().getString(R.string.my_explosive);
                
                // Login is checked when the row is tapped, not when the menu is built, so a login
                // made since then is honoured. Without a saved user, the tap opens LoginActivity
                // instead.
                item.action = new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = PreferenceHelper.getInstance(getActivity()).getUserInfo();
                        if (userInfo != null) {
                            CommonUtils.openActivity(getActivity(),ExplosiveActivity.class);
                        } else {
                        	CommonUtils.openActivity(getActivity(),LoginActivity.class);
                        }
                    }
                };

                items.add(item);
            }

            {
                MenuItem item = new MenuItem();
                item.iconRes = R.drawable.icon_setting;
                item.title = getResources().getString(R.string.my_setting);
                
                item.action = new Runnable() {
                    @Override
                    public void run() {
                    	CommonUtils.openActivity(getActivity(),SettingsActivity.class);
                    }
                };

                items.add(item);
            }

            {
                MenuItem item = new MenuItem();

                item.iconRes = R.drawable.icon_favorite;
                item.title = getResources().getString(R.string.favorite);
                item.action = new Runnable() {
                    @Override
                    public void run() {
                    	CommonUtils.openActivity(getActivity(),FavoriteActivity.class);
                    }
                };

                items.add(item);
            }

            // The adapter keeps this list itself, and getMenuItem indexes straight into it.
            adapter = new MenuAdapter(activity, items);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            avatar = (NetworkImageView) header.findViewById(R.id.avatar);
            loginText = (TextView) header.findViewById(R.id.login);
            logoutButton = (Button) header.findViewById(R.id.logout);
            avatarContainer = (RelativeLayout) header.findViewById(R.id.avatar_container);
            // The container takes taps only while it is clickable; onResume and showLoggedOut
            // switch that on and off.
            avatarContainer.setOnClickListener(avatarClickListener);
            logoutButton.setOnClickListener(logoutClickListener);
       
            // The header starts in the logged-out state. onResume runs afterwards and replaces it
            // with the saved user, if there is one.
            showLoggedOut();
    }

    @Override
    public void onResume() {
        super.onResume();

    	// The user is read again on every resume, so a login or logout made on another screen
    	// shows up here.
    	UserInfo userInfo = PreferenceHelper.getInstance(getActivity()).getUserInfo();

        if (userInfo != null) {
        	String avatarUrl = userInfo.avatar;
            // NetworkImageView shows the default image set in showLoggedOut while the URL loads.
            avatar.setImageUrl(avatarUrl, VolleyManager.getInstance(getActivity()).imageLoader);
            loginText.setText(userInfo.screenName);

            // While logged in, the avatar stops reopening login and the logout button becomes
            // visible.
            avatarContainer.setClickable(false);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            showLoggedOut();
        }
    }

    private void showLoggedOut() {
        loginText.setText(getActivity().getString(R.string.login_str));
        avatarContainer.setClickable(true);
        // INVISIBLE keeps the button's space in the layout, so the header does not shift between
        // the two states.
        logoutButton.setVisibility(View.INVISIBLE);
        // Setting the default resource as well as the image means a later setImageUrl shows this
        // picture while it loads.
        avatar.setDefaultImageResId(R.drawable.default_avatar_red);
        avatar.setImageResource(R.drawable.default_avatar_red);
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	CommonUtils.openActivity(getActivity(),LoginActivity.class);
        }
    };

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("确定要退出吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The saved platform name is converted back to SHARE_MEDIA, so
                                    // the authorization revoked is the one used at login.
                                    String name = PreferenceHelper.getInstance(getActivity()).getUserInfo().mLoginPlatform;
                                    SHARE_MEDIA sharemedia = SHARE_MEDIA.convertToEmun(name);
                                    // The revoke finishes asynchronously and its result is only
                                    // logged. The local logout below goes ahead without waiting.
                                    socialService.deleteOauth(getActivity(), sharemedia, 
                                    		new SocializeListeners.SocializeClientListener() {
												
												@Override
												public void onStart() {
												}
												
												@Override
												public void onComplete(int status,
														SocializeEntity socializeEntity) {
													logger.debug("deleteOauth status={},socializeEntity={}",
															status,socializeEntity);
												}
											});
                                    // The saved user is replaced with an empty string, and the
                                    // header is reset right away instead of waiting for the next
                                    // onResume.
                                    PreferenceHelper.getInstance(getActivity()).putString(
                                			"user", "");
                                    showLoggedOut();
                                }
                            })
                    .show();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* 自定义ActionBar标题 */
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The custom title view is inflated without a parent and centred in the ActionBar through
        // the LayoutParams gravity.
        TextView titleView = (TextView) inflater.inflate(R.layout.title_view, null);
        titleView.setText(R.string.my);
        getActivity().getActionBar().setCustomView(titleView,
                new ActionBar.LayoutParams(Gravity.CENTER));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list header occupies position 0
        position = position - 1;
        if (position >= 0) {
            MenuItem item = adapter.getMenuItem(position);
            // A null item comes only from an adapter whose list is null.
            if (item != null) {
                item.action.run();
            }
        }
    }

    /**
     * Holds one menu row: the drawable id for its icon, its text, and the action onItemClick runs.
     */
    private static final class MenuItem {
        int iconRes;
        String title;
        Runnable action;
    }

    /**
     * Caches the title view in the row's tag, so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        TextView titleView;
    }

    private final class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<MenuItem> items;

        public MenuAdapter(Context context, List<MenuItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        public MenuItem getMenuItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is none to recycle. Otherwise the ViewHolder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_item, null);
                viewHolder = new ViewHolder();

                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_playrecord);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The text and left icon are set on every call because a recycled row still shows its
            // previous item. The icon is drawn at its intrinsic size.
            viewHolder.titleView.setText(getMenuItem(position).title);
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(
            		getResources().getDrawable(getMenuItem(position).iconRes), null, null, null);

            return convertView;
        }
    }
}
