/*
 * Shows a loading, no-network, load-failure or empty state, using a tip text, an image and an
 * action button inflated from error_view_layout, and it starts in the loading state. showState
 * records the state so that a tap on the container can react. With no network a tap opens the
 * system settings, after a load failure it calls the refresh listener, and in other states it does
 * nothing. The action button forwards its clicks to the listener given to setOnClickListener. That
 * method is overridden, so it never registers a click on the view itself.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotia.holly.R;

/**
 * 显示加载数据时的状态信息,需要加载数据前自己判断网络的联通状态
 */
public class ErrorView extends RelativeLayout {

    /**
     * These are the codes for showState. Other values are stored but change nothing on screen, and
     * container taps then do nothing.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_NO_NETWORK = 1;
    public static final int STATE_DATA_LOAD_FAIL = 2;
    public static final int STATE_NO_DATA = 3;

    private TextView tipView;
    private ImageView errorImage;
    private Button actionButton;
    /**
     * Holds the last value passed to showState, which containerClickListener reads to pick its
     * action.
     */
    private int state = 0;

    private OnRefreshListener refreshListener;
    private OnClickListener clickListener;

    public ErrorView(Context context) {
        super(context);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * STATE_NO_DATA reads buttonTextRes and tipTextRes at call time, where 0 means unset. Both
     * unset shows the default empty text with the refresh image. Only a tip shows that tip with
     * the image. A button text shows the tip (the default empty text if unset) and the button
     * and hides the image.
     */
    public final void showState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                tipView.setText(R.string.loading_data);
                // Clearing the drawable leaves the image visible but blank while loading.
                errorImage.setImageDrawable(null);
                errorImage.setVisibility(VISIBLE);
                // INVISIBLE keeps the button's space in the layout, while the STATE_NO_DATA
                // branches use GONE and free it.
                actionButton.setVisibility(INVISIBLE);
                break;
            case STATE_NO_NETWORK:
                tipView.setText(R.string.no_avaliable_network);
                errorImage.setImageResource(R.drawable.refresh);
                errorImage.setVisibility(VISIBLE);
                actionButton.setVisibility(INVISIBLE);
                break;
            case STATE_DATA_LOAD_FAIL:
                tipView.setText(R.string.load_data_fail);
                errorImage.setImageResource(R.drawable.refresh);
                errorImage.setVisibility(VISIBLE);
                actionButton.setVisibility(INVISIBLE);
                break;
            case STATE_NO_DATA:
                if(buttonTextRes == 0 && tipTextRes == 0) {
                    tipView.setText(R.string.load_data_empty);
                    errorImage.setImageResource(R.drawable.refresh);
                    errorImage.setVisibility(VISIBLE);
                    actionButton.setVisibility(GONE);
                } else if(buttonTextRes == 0 && tipTextRes != 0) {
                    tipView.setText(tipTextRes);
                    errorImage.setImageResource(R.drawable.refresh);
                    errorImage.setVisibility(VISIBLE);
                    actionButton.setVisibility(GONE);
                } else {
                    tipView.setText(tipTextRes != 0 ? tipTextRes : R.string.load_data_empty);
                    actionButton.setText(buttonTextRes);
                    errorImage.setVisibility(GONE);
                    actionButton.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * These are public and never reset by this class, so values set once stay in force for every
     * later STATE_NO_DATA call.
     */
    public int buttonTextRes;
    public int tipTextRes;

    /**
     * Called from the context-only and three-argument constructors; the two-argument one reaches
     * it through the three-argument one. The layout must provide all four ids, and showState at
     * the end relies on the views already having been found.
     */
    private void initViews() {
        inflate(getContext(), R.layout.error_view_layout, this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        errorImage = (ImageView) findViewById(R.id.iv_error);
        actionButton = (Button) findViewById(R.id.iv_error_action);
        actionButton.setOnClickListener(actionClickListener);
        View container = findViewById(R.id.errorview_container);
        container.setOnClickListener(containerClickListener);

        showState(STATE_LOADING);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    private OnClickListener containerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(state) {
                // open the system settings
                case STATE_NO_NETWORK:
                    // The intent is started from the tapped container's context.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    v.getContext().startActivity(intent);
                    break;
                case STATE_DATA_LOAD_FAIL:
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    break;
                default: break;
            }
        }
    };

    /**
     * Registered on the action button in initViews, so the stored listener receives the button as
     * the clicked view.
     */
    OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    public interface OnRefreshListener{
        public void onRefresh();
    }
}
