/*
 * Shows a strip of video channel tabs over a pager. On first creation it fetches the channel list
 * from the server, then adds a fixed first tab with channel type 0 followed by one tab per
 * returned channel, and binds them to a sliding tab strip placed in the action bar. Each tab is a
 * VideoListFragment that gets its type in the "channel_type" argument. The adapter is built in
 * onCreate and outlives the view, so a rebuilt view reuses the existing tabs and restores the
 * strip's scroll instead of reloading. An error view covers the pager while loading or after a
 * failure, and its refresh retries; page changes and pausing stop short video playback.
 */
package com.selrotia.holly.channel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrotia.holly.R;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.base.BaseFragment;
import com.selrotia.holly.channel.list.VideoListFragment;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.model.Channel;
import com.selrotia.holly.model.ChannelResponse;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.widget.ErrorView;
import com.selrotia.holly.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HoT Home
 */
public class ChannelFragment extends BaseFragment {
    private static final Logger log = LoggerFactory.getLogger(ChannelFragment.class);

    private ErrorView emptyView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Horizontal scroll of the tab strip, saved in onDestroyView and reapplied when the view is
     * rebuilt with tabs already present; 0 until the first save.
     */
    private int savedScrollX;

    /**
     * Only switches the error view to its loading state and requests again; the error view is
     * hidden later by showPager when the answer arrives.
     */
    ErrorView.OnRefreshListener retryListener = new ErrorView.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            emptyView.showState(ErrorView.STATE_LOADING);
            loadChannels();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view so its tab list survives view destruction; the
        // child fragment manager makes the tab fragments children of this fragment.
        pagerAdapter = new ChannelPagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_hot_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (ErrorView) findView(R.id.empty_view);
        emptyView.setOnRefreshListener(retryListener);
        viewPager = (ViewPager) findView(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // Inflated with no parent because the strip is placed into the action bar as its custom
        // view, not into this fragment's layout.
        View sliding = LayoutInflater.from(getActivity()).inflate(R.layout.sliding_layout, null);
        tabLayout = (SlidingTabLayout) sliding.findViewById(R.id.sliding_tabs);
        tabLayout.tabViewLayoutId = R.layout.slidingtab_view;
        tabLayout.tabViewTextViewId = R.id.textview;
        tabLayout.setSelectedIndicatorColors(Color.WHITE);
        tabLayout.setDividerColors(Color.TRANSPARENT);
        // add the custom view to the actionbar
        getActivity().getActionBar().setCustomView(sliding);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting another tab stops whatever short video is playing, so playback from
                // the previous tab does not continue.
                ShortVideoPlayer.getInstance().onPlaybackFinished();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty adapter means no channel list has been applied yet, either on first creation or
        // after a failed or still pending load.
        if (pagerAdapter.getCount() == 0) {
            showError(ErrorView.STATE_LOADING);
            loadChannels();
        } else {
            tabLayout.setViewPager(viewPager);
            // Deferred with post so the saved scroll is applied after the tabs built by
            // setViewPager have been laid out.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setScrollX(savedScrollX);
                }
            });
            showPager();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field still refers to the old strip here, so its scroll can be read before the view
        // is gone.
        savedScrollX = tabLayout.getScrollX();
    }

    private void loadChannels() {
        log.debug("load channel.");
        // The server base is the scheme followed by the address, e.g. scheme plus host followed by
        // "/api/categories/list".
        String url = String.format("%s/api/categories/list", ServerConfig.getScheme() + ServerConfig.serverAddress);
        GsonRequest<ChannelResponse> request = new GsonRequest<>(url, ChannelResponse.class, new Response.Listener<ChannelResponse>() {

            @Override
            public void onResponse(ChannelResponse response) {

                // An answer that arrives after the fragment left its activity is dropped, since
                // getString and the views below need it.
                if (getActivity() == null) {
                    log.debug("fragment is detached to activity.");
                    return;
                }

                // A view rebuilt before the first answer sent a second request; the tabs of the
                // first answer stay, so the second adds none.
                if (pagerAdapter.getCount() > 0) {
                    return;
                }

                log.debug("load channel success.");
                showPager();
                // add HoT tab.
                int channelType = 0;
                String channelName = getString(R.string.hot);
                log.debug("add channel tab. channelType = {}, channelName = {}", channelType, channelName);
                Bundle args = new Bundle();
                args.putInt("channel_type", channelType);
                ChannelPagerAdapter.TabInfo hotTab = new ChannelPagerAdapter.TabInfo(VideoListFragment.class, args, channelName);
                pagerAdapter.tabs.add(hotTab);
                pagerAdapter.notifyDataSetChanged();
                // add channel pager.
                List<Channel> channels = Arrays.asList(response.data.items);
                for (Channel ch : channels) {
                    log.debug("add channel tab. channelType = {}, channelName = {}", ch.id, ch.name);
                    Bundle channelArgs = new Bundle();
                    channelArgs.putInt("channel_type", ch.id);
                    ChannelPagerAdapter.TabInfo tab = new ChannelPagerAdapter.TabInfo(VideoListFragment.class, channelArgs, ch.name);
                    pagerAdapter.tabs.add(tab);
                    pagerAdapter.notifyDataSetChanged();
                }

                // Bound after all tabs are added so the strip builds one tab per page, e.g. 3
                // returned channels give 4 tabs.
                tabLayout.setViewPager(viewPager);

                // After a successful load the fragment is removed from the application's error
                // listeners.
                HollyApplication.instance.removeErrorListener(ChannelFragment.this);
            }
        }, null);

        // The request queue is obtained with the application context rather than the activity.
        VolleyManager vm = VolleyManager.getInstance(getActivity().getApplicationContext());
        vm.addToRequestQueue(request);
    }

    @Override
    public final void onLoadFailed(VolleyError error) {
        // Shows the load failure state; the error view's refresh then calls loadChannels again
        // through retryListener.
        showError(ErrorView.STATE_DATA_LOAD_FAIL);
    }

    private void showPager() {
        viewPager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Pager and error view are shown exclusively: one visible, the other gone.
     */
    private void showError(int state) {
        viewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showState(state);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops short video playback.
        ShortVideoPlayer.getInstance().onPlaybackFinished();
    }

    /**
     * Pages are described by TabInfo entries; each entry keeps the fragment it created, so getItem
     * returns the same instance for a position on later calls.
     */
    public static final class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Filled directly by the outer fragment, which calls notifyDataSetChanged after each
         * addition.
         */
        final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        private final Context context;

        public ChannelPagerAdapter(FragmentActivity activity, FragmentManager fm) {
            super(fm);
            context = activity;
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }

        @Override
        public final Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            if (info.fragment == null) {
                // Created lazily on first request, by class name with the tab's arguments, and
                // cached in the entry.
                info.fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
            }
            return info.fragment;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        static final class TabInfo {
            final Class<?> fragmentClass;
            final Bundle arguments;
            String title;
            Fragment fragment;

            TabInfo(Class<?> clazz, Bundle args, String tabTitle) {
                fragmentClass = clazz;
                arguments = args;
                title = tabTitle;
            }
        }
    }

}
