package com.selrotia.holly.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.net.ErrorCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * While attached, the fragment is one of the application's error listeners, so a request made
 * without its own error listener reaches onLoadFailed.
 */
public class BaseFragment extends Fragment implements ErrorCallback {
    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);

    public ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        HollyApplication.instance.errorListeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HollyApplication.instance.removeErrorListener(this);
    }

    @Override
    public final void onError(VolleyError error) {
        onLoadFailed(error);
    }

    /**
     * The one error hook; subclasses override it to show their error state.
     */
    public void onLoadFailed(VolleyError error) {
        LOG.warn("load failed. [{}] error = {}", getClass().getSimpleName(), error.toString());
    }

    public final View findView(int id) {
        return getView().findViewById(id);
    }

    public final void setTitle(int resId) {
        getActivity().setTitle(resId);
    }

    public final void setTitle(String title) {
        getActivity().setTitle(title);
    }

    public final void setActionBarTitle(String title) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public final void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pops this screen's fragment back stack if it has entries, else finishes the activity.
     */
    public final void close() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Safe from late callbacks: does nothing once the fragment has left its activity.
     */
    public final void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
