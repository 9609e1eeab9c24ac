/*
 * Shows the home screen, which has a web view loading the H5 home route and a header with an
 * avatar, a scan button, a support button and a pen-connection button. The pen button's label
 * decides what a click does. Only DeviceEvent handling sets that label, and the same events are
 * also passed to the web page as JSON. A click can start BluetoothLeService to open or close pen
 * sound. Opening waits up to five seconds for a pen-channel DeviceEvent before offering the
 * Bluetooth settings. Bus registration happens after the views are bound and ends in
 * onDestroyView.
 */
package com.calvenor.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.app.widget.mywebview.MyWebView;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.calvenor.basemvvm.bus.event.ReadStatusEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.widget.CommonWarningDialog;
import com.calvenor.basemvvm.widget.KefuDialog;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class HomeFragment extends BaseFragment{

    private MyWebView myWebView;

    private Gson gson = new Gson();

    /**
     * Handler name on the web page that receives read-status updates.
     */
    private static final String READ_STATUS = "read_status";

    private RxPermissions rxPermissions;
    private CircleImageView avatar;
    private ImageView scan;
    private ImageView support;
    private TextView connect;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Sizes the placeholder view to the status bar height so the layout starts below it.
        ImmersionBar.setStatusBarView(this, view.findViewById(R.id.status_bar_placeholder));
        myWebView = view.findViewById(R.id.my_web_view);
        avatar = view.findViewById(R.id.avatar);
        scan = view.findViewById(R.id.scan);
        support = view.findViewById(R.id.support);
        connect = view.findViewById(R.id.connect);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the avatar from the user data held by UserInfoDataManager, and shows the default
        // header icon if the load fails.
        Glide.with(this)
                .load(UserInfoDataManager.getInstance().getDataBean()
                        .getUser()
                        .getAvatar_uri())
                .error(R.drawable.default_header_icon)
                .into(avatar);
        rxPermissions = new RxPermissions(this);
        // Scanning goes through MainActivity's camera permission flow, so this fragment must be
        // hosted by MainActivity.
        scan.setOnClickListener(v -> {
            ((MainActivity) getActivity()).getCameraPermission();
        });
        support.setOnClickListener(v -> {
            KefuDialog.newInstance().show(getFragmentManager(),"kefu");
        });
        connect.setOnClickListener(v -> {
            // The label text picks the action. With no connection the label asks to connect the
            // pen. A connection on another channel gives the open-sound label, and a connection on
            // the pen channel gives the close-sound label. A label that matches none of these
            // makes a click do nothing.
            if(connect.getText().equals("连接点读笔")){
                ((MainActivity)getActivity()).getPermissions();
            } else if(connect.getText().equals("打开点读笔声音")){
                if(getActivity()==null)return;
                Intent intent=new Intent(Utils.getApp(), BluetoothLeService.class);
                intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_OPEN_BT");
                // The service is only asked to open the channel here; whether it worked is learned
                // later from the sticky DeviceEvent.
                getActivity().startService(intent);
                ((BRBaseActivity)getActivity()).showProgressDialog("点读笔声音正在打开中");
                // 等待点读笔通道就绪，超时仍未就绪则提示到蓝牙设置中连接
                new CountDownTimer(5000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The first tick runs at start and then about once a second. When the
                        // sticky event reports the pen channel, the progress dialog closes and
                        // cancel() stops the timer, so onFinish does not run.
                        if(getActivity()==null)return;
                        DeviceEvent deviceEvent = EventBus.getDefault().getStickyEvent(DeviceEvent.class);
                        if(deviceEvent != null && TextUtils.equals(deviceEvent.channel, "pen")){
                            ((BRBaseActivity) getActivity()).dismissProgressDialog();
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(getActivity()==null)return;
                        DeviceEvent deviceEvent = EventBus.getDefault().getStickyEvent(DeviceEvent.class);
                        // After five seconds without the pen channel, the dialog appears only if
                        // an event exists with another channel. With no event at all no dialog is
                        // shown, but the progress dialog is still dismissed below.
                        if(deviceEvent != null && !TextUtils.equals(deviceEvent.channel, "pen")){
                            new CommonWarningDialog.Builder(getContext())
                                    .title("请在蓝牙设置中连接小斑马视频点读笔。")
                                    .leftBtnText("取消")
                                    .rightBtnText("确定")
                                    .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                                    .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                                        @Override
                                        public void leftButtonClick(Dialog dialog, View v) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void rightButtonClick(Dialog dialog, View v) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                            // The settings screen is started with the new-task
                                            // flag. If no activity can handle the intent, the
                                            // exception is only printed.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                        ((BRBaseActivity) getActivity()).dismissProgressDialog();
                    }
                }.start();
            }else if(connect.getText().equals("关闭点读笔声音")){
                if(getActivity()==null)return;
                Intent intent=new Intent(Utils.getApp(),BluetoothLeService.class);
                intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_CLOSE_BT");
                getActivity().startService(intent);
            }
        });
        // Ties the web view to this fragment's lifecycle.
        myWebView.setLifeCycleOwner(this);
        myWebView.loadUrl(getUrl());
        // Registering delivers the sticky DeviceEvent at once, which sets the button label before
        // the first click. For that reason connect must already be bound at this point.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering matches the register call in onViewCreated, so no bus events reach the
        // views after they are destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private String getUrl() {
        // Appends the hash route "#/home" straight onto the base H5 URL from EnvironmentUtils,
        // with no separator check.
        return EnvironmentUtils.getCurrentH5Url() + "#/" + "home";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadStatusEvent event) {
        // Sends the whole event, serialized by Gson, to the page's read-status handler; the page's
        // reply is ignored.
        String json = gson.toJson(event);
        myWebView.getWebView().callHandler(READ_STATUS, json, data -> {

        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        Gson gson = new Gson();
        // Copies only the type, connected flag and channel into the object sent to the page's
        // device_event handler.
        MyWebView.Device device = new MyWebView.Device();
        device.deviceType = event.deviceType;
        device.connected = event.connected;
        device.channel = event.channel;

        // Sets the label that the click handler compares against, so these strings must match
        // those in the click branches exactly.
        if(device.connected){
            if("pen".equals(device.channel)){
                connect.setText("关闭点读笔声音");
            } else {
                connect.setText("打开点读笔声音");
            }
        } else {
            connect.setText("连接点读笔");
        }

        myWebView.getWebView().callHandler("device_event", gson.toJson(device), data -> {

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause.
        MobclickAgent.onPageStart("HomeFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }
}
