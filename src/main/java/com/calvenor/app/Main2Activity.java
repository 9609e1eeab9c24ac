/*
 * Main screen that hosts three tab fragments in a non-swipeable pager and drives a Bluetooth LE
 * service for the pen connection. initData builds the pager and tabs, registers a receiver for
 * four connection broadcasts, starts the service if it is not running and binds to it. The
 * binder's service is kept in mService, which stays null until binding completes, so every use
 * checks it first. Broadcasts and the permission flow in getPermissions lead to connectBLE,
 * connectAll or connectFailure, which close the progress dialog and post a sticky DeviceEvent.
 * onDestroy undoes each registration, stops the service and posts a disconnected event.
 */
package com.calvenor.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.calvenor.app.databinding.ActivityMain2Binding;
import com.calvenor.app.factory.MainModelFactory;
import com.calvenor.app.model.MainModel;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.base.BaseActivity;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.calvenor.basemvvm.bus.event.LogoutEvent;
import com.calvenor.basemvvm.widget.CommonBleHintDialog;
import com.calvenor.basemvvm.widget.CommonWarningDialog;
import com.calvenor.basemvvm.widget.NoScrollViewPager;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity listens to its own pager so that it can change the status-bar font whenever the
 * selected page changes.
 */
public class Main2Activity extends BaseActivity<ActivityMain2Binding, MainModel> implements ViewPager.OnPageChangeListener {
    private RxPermissions rxPermissions;
    /**
     * mTitles, mIconUnselectedIds and mIconSelectIds are parallel arrays indexed by tab position;
     * they must stay the same length as each other and as the adapter's fixed count of 3.
     */
    private String[] mTitles = {"悦读", "商城", "我的"};
    private int[] mIconUnselectedIds = {R.drawable.home_icon, R.drawable.shop_icon, R.drawable.mime_icon};
    private int[] mIconSelectIds = {R.drawable.home_selected_icon, R.drawable.shop_selected_icon, R.drawable.mime_selected_icon};
    private NoScrollViewPager mViewPager;
    private ArrayList<CustomTabEntity> mTabEntities;
    private FragmentPagerAdapter mAdapter;
    private CommonTabLayout mCommonTabLayout;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null before binding
     * finishes and after the service goes away.
     */
    private BluetoothLeService mService;
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Assigned only when the adapter creates page 0, so it stays null until that happens.
     */
    private HomeFragment homeFragment;
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it.
     */
    private static final int REQUEST_ENABLE_BT = 1000;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_main2;
    }

    @Override
    public int initVariableId() {
        return 2;
    }

    @Override
    public void initData() {

        // Dark status-bar font for the first tab, the same setting onPageSelected applies for
        // positions 0 and 1.
        ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(true,0.2f).init();
        rxPermissions = new RxPermissions(this);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mCommonTabLayout = (CommonTabLayout) findViewById(R.id.commonTabLayout);
        // The adapter calls getItem only for positions that have no fragment yet, and each call
        // for page 0 replaces homeFragment with a new instance.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment;
                if (position == 0) {
                    homeFragment = HomeFragment.newInstance();
                    fragment = homeFragment;
                }
                else if (position == 1){
                    fragment = ShopFragment.newInstance();
                }
                else {
                    fragment = PersonalCenterFragment.newInstance();
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        mViewPager.setAdapter(mAdapter);
        // With 3 pages and a limit of 2, every page stays alive next to any selected page, so
        // getItem normally runs once per position.
        mViewPager.setOffscreenPageLimit(2);
        // Swiping is turned off, so the page changes only through onTabSelect when a tab is
        // tapped.
        mViewPager.setNoScroll(true);
        mTabEntities = new ArrayList<>();
        for (int i = 0,length = mTitles.length; i < length; i++) {
            // A final copy of i is needed so that each anonymous tab entry reads its own array
            // slot.
            final int index = i;
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return mTitles[index];
                }

                @Override
                public int getTabSelectedIcon() {
                    return mIconSelectIds[index];
                }

                @Override
                public int getTabUnselectedIcon() {
                    return mIconUnselectedIds[index];
                }
            });
        }
        mCommonTabLayout.setTabData(mTabEntities);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
        mCommonTabLayout.setCurrentTab(0);

        //BLE
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvenor.app.core.ACTION_BLE_CONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_ALL_CONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_DISCONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_BLE_DISMISS_CONNECTING_DIALOG");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_BLE_CONNECTED")) {
                    // An absent "toast" extra counts as false, while an absent "showDialog" extra
                    // counts as true, so a bare disconnect broadcast can show the failure dialog.
                    connectBLE(intent.getBooleanExtra("toast", false));
                } else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_ALL_CONNECTED")) {
                    connectAll();
                } else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_DISCONNECTED")) {
                    connectFailure(intent.getBooleanExtra("showDialog", true));
                }else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_BLE_DISMISS_CONNECTING_DIALOG")){
                    dismissProgressDialog();
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
        //启动以及绑定服务
        if (!ServiceUtils.isServiceRunning(BluetoothLeService.class.getName())) {
            Intent service = new Intent(this, BluetoothLeService.class);
            service.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START");
            startService(service);
        }
        bindService(new Intent(this, BluetoothLeService.class), mConnection, 0);
        // Needed so that LogoutEvent reaches onEventMainThread; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public Class<MainModel> onBindViewModel() {
        return MainModel.class;
    }

    @Override
    public ViewModelProvider.Factory onBindViewModelFactory() {
        return MainModelFactory.getInstance(getApplication());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 and 1 use a dark font with 0.2 darkening, position 2 uses a light font, and
        // any other position leaves the bar unchanged.
        if(position == 0 || position == 1){
            ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(true,0.2f).init();
        }else if(position == 2){
            ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(false).init();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stops the LE scan and classic discovery on the bound service, if there is one, then closes
     * the progress dialog even when the service is unbound.
     */
    @Override
    public void backOkey() {
        if(mService != null){
            mService.stopLeScan();
            mService.cancelDiscovery();
        }
        dismissProgressDialog();
    }

    /**
     * Returns 0 while unbound, and callers compare the result with the BluetoothLeService state
     * constants.
     */
    public int getBLEConnectionState(){
        if(mService != null){
            return mService.getBLEConnectionState();

        }
        return 0;
    }

    /**
     * Also 0 while unbound; accept treats the value 1 as the case where both connections are up.
     */
    public int getBTConnectionState(){
        if(mService != null){
            return mService.getBTConnectionState();

        }
        return 0;
    }



    /**
     * Back asks for confirmation first, and only the right button calls the superclass method that
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        new CommonWarningDialog.Builder(this).title("退出将导致点读笔蓝牙断开，无法进行点读。").rightBtnText("退出").
                setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        Main2Activity.super.onBackPressed();
                    }
                }).build().show();
    }

    /**
     * Cannot be closed by touching outside it, and its single button repeats the system enable
     * request. Together with onActivityResult, each cancel brings this dialog back.
     */
    private void showOpenBleDialog() {
        new CommonBleHintDialog.Builder(this).oneButton(true)
                .title("请“允许”开启手机蓝牙功能")
                .setCanTouchDismiss(false)
                .content("打开“蓝牙”是为了与“点读笔”进行连接使用")
                .rightBtnText("好的")
                .rightBtnTextColor(getResources().getColor(R.color.white))
                .setOnButtonClickListener(new CommonBleHintDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Shown by connectFailure only when the service reports STATE_DISCONNECTED and the broadcast
     * asked for a dialog.
     */
    private void showOpenPenDiaog() {
        new CommonWarningDialog.Builder(this).oneButton(true).title("连接失败，请长按点读笔开机键3秒，确认点读笔已开机。").setCanTouchDismiss(false).rightBtnText("确定").
                rightBtnTextColor(getResources().getColor(R.color.ffa000)).setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
            @Override
            public void leftButtonClick(Dialog dialog, View view) {

            }

            @Override
            public void rightButtonClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as Bluetooth enabled, so the scan starts
        // behind a progress dialog; a cancel falls to the branch that asks again.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_CANCELED) {
            showProgressDialog("正在连接", true);
            if(mService != null){
                mService.startLeScan();
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            showOpenBleDialog();
        }
    }

    @Override
    protected void onDestroy() {

        // Teardown runs in the reverse order of initData, with the event bus, the receiver and
        // then the binding.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        unbindService(mConnection);
        Intent stopIntent = new Intent(this, BluetoothLeService.class);
        stopIntent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START");
        // The service was started and not only bound, so unbinding alone would leave it running;
        // stopService ends it.
        stopService(stopIntent);
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        //解绑时设置状态为false
        EventBus.getDefault().postSticky(new DeviceEvent("pen",false,""));
    }

    /**
     * Both links are up; the DeviceEvent carries "pen" as its last argument, while connectBLE
     * sends "phone".
     */
    private void connectAll() {
        dismissProgressDialog();
        EventBus.getDefault().postSticky(new DeviceEvent("pen",true,"pen"));
    }

    private void connectBLE(boolean toast) {
        dismissProgressDialog();
        if (toast) {
            ToastUtils.showShort("连接成功，开启您的阅读之旅吧！");
        }
        //戳读笔连接成功后
        EventBus.getDefault().postSticky(new DeviceEvent("pen",true,"phone"));
    }

    /**
     * Returns early while the activity is finishing, so it shows no dialog and posts no event.
     * Otherwise the disconnected event is posted even when no dialog is shown.
     */
    private void connectFailure(boolean showDialog) {
        dismissProgressDialog();
        if(isFinishing()){
            return;
        }
        if(mService != null&& mService.getBLEConnectionState() == BluetoothLeService.STATE_DISCONNECTED){
            if(showDialog){
                showOpenPenDiaog();
            }
        }
        EventBus.getDefault().postSticky(new DeviceEvent("pen",false,""));
    }

    /**
     * The cast assumes the service's onBind returns a BluetoothBinder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothLeService.BluetoothBinder binder = (BluetoothLeService.BluetoothBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // connectFailure runs before mService is cleared, so its state check still reads from
            // the departing service reference.
            connectFailure(true);
            mService = null;
        }
    };

    /**
     * Runs on the main thread and hands the logout to the App instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        ((App)Utils.getApp()).logout();
    }

    /**
     * requestEachCombined emits one combined Permission that is granted only when all four
     * permissions are granted, so accept runs once per request.
     */
    public void getPermissions(){
        rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(this::accept);
    }

    /**
     * Decision chain for a full grant. If the adapter is off, the enable prompt is shown and
     * onActivityResult continues the flow. If BLE is connected and the BT state is 1, connectAll
     * runs. Otherwise, with GPS on, a scan starts, or connectBLE(true) runs when BLE is already
     * connected. With GPS off, showOpenGps runs. Any missing permission opens the settings hint.
     */
    private void accept(Permission permission) {
        if (permission.granted) { // 用户已经同意该权限
            if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }else if(getBLEConnectionState() == BluetoothLeService.STATE_CONNECTED && getBTConnectionState() == 1){
                connectAll();
            }else {
                if(checkGPSIsOpen()){
                    if(getBLEConnectionState() != BluetoothLeService.STATE_CONNECTED){
                        showProgressDialog("正在连接", true);
                        if(mService != null){
                            mService.startLeScan();
                        }
                    }else{
                        connectBLE(true);
                    }
                }else{
                    showOpenGps();
                }

            }

        } else {

            showPermissionLocation();
        }
    }

    /**
     * Opens this app's system details page, found through a "package:" URI built from
     * getPackageName.
     */
    private void toSettingDetail(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void toGpsSettingDetail(){
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Cannot be closed by touching outside it; its only button opens the app settings page so that
     * the missing permissions can be granted there.
     */
    private void showPermissionLocation() {
        new CommonWarningDialog.Builder(this).oneButton(true)
                .title("请“允许”开启存储空间以及定位权限")
                .setCanTouchDismiss(false)
                .content("未开启“存储空间”或“定位”应用权限，请前往应用权限设置中打开权限。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        toSettingDetail();
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Shown by accept when permissions are granted and Bluetooth is on but checkGPSIsOpen is
     * false; it sends the user to the location settings.
     */
    private void showOpenGps() {
        new CommonWarningDialog.Builder(this).oneButton(true)
                .title("请在系统设置的定位服务中允许访问我的位置信息")
                .setCanTouchDismiss(false)
                .content("扫描低功耗蓝牙需要使用定位服务，我们不会记录您的位置信息。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        toGpsSettingDetail();
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Checks only the GPS provider, so a device with only network location turned on is treated as
     * closed.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager  = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }
}
