/*
 * Shows the web page for the "mine" screen in a MyWebView under a status-bar spacer. The view is
 * found in onCreateView and loaded in onViewCreated, so myWebView is set before it is used.
 */
package com.calvenor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvenor.app.widget.mywebview.MyWebView;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 我的
 */
public class PersonalCenterFragment extends BaseFragment {

    private MyWebView myWebView;

    public static PersonalCenterFragment newInstance() {
        return new PersonalCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
        // ImmersionBar sizes the placeholder to the status bar height so that content starts below
        // it.
        ImmersionBar.setStatusBarView(this, view.findViewById(R.id.status_bar_placeholder));
        myWebView = view.findViewById(R.id.my_web_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myWebView.setLifeCycleOwner(this);
        // The route goes after "#/", so the web app picks the screen from the hash part of the
        // current H5 base URL.
        myWebView.loadUrl(EnvironmentUtils.getCurrentH5Url() + "#/" + "mine");
    }
}
