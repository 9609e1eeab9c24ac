/*
 * Hosts the app's three-tab main screen and drives the reading pen's Bluetooth link and the photo
 * search for picture book covers. initData builds the pager and tab bar, then registers a
 * broadcast receiver for connection actions, starts BluetoothLeService if it is not running and
 * binds to it. Connection broadcasts and the bound service feed connectBLE, connectAll and
 * connectFailure, which close the progress dialog and post a sticky DeviceEvent for other screens.
 * getPermissions and getCameraPermission are public entry points that run permission checks first.
 * From there they go on to Bluetooth, location and scanning, or to a camera capture whose photo is
 * shrunk, Base64-encoded and sent to the image search API. onDestroy undoes the registrations, the
 * binding and the service start made in initData.
 */
package com.calvenor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvenor.app.api.ApiService;
import com.calvenor.app.bean.ImageSearchResult;
import com.calvenor.app.databinding.ActivityMain2Binding;
import com.calvenor.app.model.MainModel;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.app.widget.mywebview.WebActivity;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.calvenor.basemvvm.bus.event.LogoutEvent;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.network.RxCallBack;
import com.calvenor.basemvvm.network.RxUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own page-change listener, so onPageSelected below can restyle the status bar
 * for each tab.
 */
public class MainActivity extends BRBaseActivity<ActivityMain2Binding, MainModel> implements ViewPager.OnPageChangeListener {

    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
     * bind completes; every use in this class checks for null first.
     */
    private BluetoothLeService mService;
    private RxPermissions rxPermissions;
    /**
     * One flag chooses both how the photo target is created and how the photo is read back, so
     * capture and decode always use the same storage route.
     */
    private final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private NoScrollViewPager mViewPager;
    private CommonTabLayout mCommonTabLayout;
    private FragmentPagerAdapter mAdapter;
    private ArrayList<CustomTabEntity> mTabEntities;

    /**
     * Parallel arrays indexed by tab position; they must stay the same length as getCount (3) or
     * the tab entities and pages fall out of step.
     */
    private final String[] mTitles = {"悦读", "商城", "我的"};
    private final int[] mIconUnselectedIds = {R.drawable.home_icon, R.drawable.shop_icon, R.drawable.mime_icon};
    private final int[] mIconSelectIds = {R.drawable.home_selected_icon, R.drawable.shop_selected_icon, R.drawable.mime_selected_icon};
    /**
     * Keeps the Bluetooth-enable result apart from REQUEST_IMAGE_CAPTURE (1) in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1000;

    private BroadcastReceiver mReceiver;

    /**
     * Assigned only when the adapter builds page 0 through getItem.
     */
    private HomeFragment homeFragment;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        // A screen recreated while the camera was in front gets the photo's uri and path back.
        if (savedInstanceState != null) {
            // The keys must match the ones written in onSaveInstanceState, or the camera result
            // after recreation has no uri or path to decode.
            mCameraUri = savedInstanceState.getParcelable("mCameraUri");
            mCameraImagePath = savedInstanceState.getString("mCameraImagePath");
        }
        return R.layout.activity_main2;
    }

    @Override
    public int initVariableId() {
        return 2;
    }

    @Override
    public void initData() {

        // Dark status-bar text for the first tab; onPageSelected applies the same style again for
        // pages 0 and 1.
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();

        rxPermissions = new RxPermissions(this);

        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);

        mCommonTabLayout = (CommonTabLayout) findViewById(R.id.commonTabLayout);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Fragment getItem(final int position) {
                // FragmentPagerAdapter calls getItem only when it has no existing fragment for
                // that position, so each branch runs once per page, not on every tab switch.
                BaseFragment fragment;
                if (position == 0) {
                    homeFragment = HomeFragment.newInstance();
                    fragment = homeFragment;
                } else if (position == 1) {
                    fragment = ShopFragment.newInstance();
                } else {
                    fragment = PersonalCenterFragment.newInstance();
                }
                return fragment;
            }

        };
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never destroys
        // and rebuilds a fragment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setNoScroll(true);

        mTabEntities = new ArrayList<>();
        for (int i = 0, length = mTitles.length; i < length; i++) {
            // A final copy of the loop index is needed so each anonymous tab entity reads its own
            // array slot.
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
        // Tab taps are what move the pager; the page change then reaches onPageSelected, which
        // updates the status bar.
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
        //广播接收器
        final IntentFilter intentFilter = new IntentFilter();
        // Each of these four actions has its own branch in onReceive; an action added here without
        // a branch is received and ignored.
        intentFilter.addAction("com.calvenor.app.core.ACTION_BLE_CONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_ALL_CONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_DISCONNECTED");
        intentFilter.addAction("com.calvenor.app.core.ACTION_BLE_DISMISS_CONNECTING_DIALOG");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_BLE_CONNECTED")) {
                    // A missing extra means no toast.
                    final boolean toast = intent.getBooleanExtra("toast", false);
                    connectBLE(toast);
                } else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_ALL_CONNECTED")) {
                    connectAll();
                } else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_DISCONNECTED")) {
                    // A missing extra means the pen-failure dialog may be shown, still subject to
                    // the checks in connectFailure.
                    final boolean showDialog = intent.getBooleanExtra("showDialog", true);
                    connectFailure(showDialog);
                } else if (TextUtils.equals(intent.getAction(), "com.calvenor.app.core.ACTION_BLE_DISMISS_CONNECTING_DIALOG")) {
                    dismissProgressDialog();
                }
            }
        };
        // Paired with unregisterReceiver in onDestroy; the receiver lives exactly as long as this
        // activity.
        registerReceiver(mReceiver, intentFilter);


        // Starting the service here lets it outlive the binding; the bind below passes flags 0 (no
        // BIND_AUTO_CREATE), so it connects only to a service that is already running.
        if (!ServiceUtils.isServiceRunning(BluetoothLeService.class.getName())) {
            final Intent intent = new Intent(this, BluetoothLeService.class);
            intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START");
            startService(intent);
        }
        //绑定蓝牙服务
        final Intent intent = new Intent(this, BluetoothLeService.class);
        // Flags 0 means the bind does not create the service, which is why the start above must
        // come first.
        bindService(intent, mConnection, 0);

        // Registered for LogoutEvent; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
    }

    /**
     * Stops both scan kinds on the service, if bound, before closing the progress dialog, so no
     * scan keeps running after it is gone.
     */
    @Override
    public void backOkey() {
        if (mService != null) {
            mService.stopLeScan();
            mService.cancelDiscovery();
        }
        dismissProgressDialog();
    }

    /**
     * Returns 0 while unbound; callers compare against BluetoothLeService.STATE_CONNECTED, so an
     * unbound service never counts as connected.
     */
    public int getBLEConnectionState() {
        if (mService != null) {
            return mService.getBLEConnectionState();
        }
        return 0;
    }

    /**
     * Same fallback of 0 while unbound; accept compares this value with 1.
     */
    public int getBTConnectionState() {
        if (mService != null) {
            return mService.getBTConnectionState();
        }
        return 0;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast assumes the binder comes from BluetoothLeService in this process.
            BluetoothLeService.BluetoothBinder binder = (BluetoothLeService.BluetoothBinder) rawBinder;
            mService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName classname) {
            // connectFailure runs before mService is cleared because it reads the service's BLE
            // state to decide whether to show the pen dialog; clearing first would always skip
            // that dialog.
            connectFailure(true);
            mService = null;
        }
    };

    /**
     * Shown when the user cancels the system Bluetooth request; its only button opens that request
     * again, so declining loops back here until Bluetooth is turned on.
     */
    private void showOpenBleDialog() {
        new CommonBleHintDialog.Builder(this)
                .oneButton(true)
                .title("请“允许”开启手机蓝牙功能")
                .setCanTouchDismiss(false)
                .content("打开“蓝牙”是为了与“点读笔”进行连接使用")
                .rightBtnText("好的")
                .rightBtnTextColor(getResources().getColor(R.color.white))
                .setOnButtonClickListener(new CommonBleHintDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        // 显示系统的打开蓝牙对话框
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The answer comes back through onActivityResult under REQUEST_ENABLE_BT.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        dailog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shown from connectFailure when the service reports the BLE link as disconnected.
     */
    private void showOpenPenDiaog() {
        new CommonWarningDialog.Builder(this)
                .oneButton(true)
                .title("连接失败，请长按点读笔开机键3秒，确认点读笔已开机。")
                .setCanTouchDismiss(false)
                .rightBtnText("确定")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        dailog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Any result except cancel counts as Bluetooth being on; the progress dialog stays up
            // until a connection broadcast, or backOkey, closes it.
            if (resultCode != RESULT_CANCELED) {
                showProgressDialog("正在连接", true);
                if (mService != null) {
                    mService.startLeScan();
                }
            } else {
                // Cancelling brings back the explanation dialog, which leads to the system request
                // again.
                showOpenBleDialog();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Decodes at 1/16 of the width and height; a 4000x3000 photo becomes about
                    // 250x187 pixels, which keeps the later JPEG small.
                    option.inSampleSize = 16;
                    Bitmap bitmap = null;
                    // Android 10 and later read through the MediaStore uri saved at capture time;
                    // older versions read the file path saved then.
                    if (isAndroidQ) {
                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(mCameraUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                        bitmap = BitmapFactory.decodeStream(fileInputStream, null, option);
                        // The descriptor is closed once the bitmap is decoded, since the stream is
                        // no longer needed.
                        parcelFileDescriptor.close();
                    } else {
                        bitmap = BitmapFactory.decodeFile(mCameraImagePath, option);
                    }
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // First try at full quality; the loop below lowers it only if the result is
                    // over 20 KB.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int options = 90;
                    // The size check uses whole kilobytes: 25 KB at quality 100 triggers a retry
                    // at 90, then 80 and so on. The last try is quality 10, after which options
                    // reaches 0 and the loop ends even if still over 20 KB.
                    while (baos.toByteArray().length / 1024 > 20 && options > 0) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    }
                    byte[] bytes = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks in the output, and that text is sent as
                    // is.
                    final String data64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    baos.close();

                    // The subscription is added to the base class's compositeDisposable; RxUtil
                    // sets the threads the request and callbacks run on.
                    NetWorkClientManager.getInstance().create(ApiService.class).pictureBookSearchImage(data64)
                            .compose(RxUtil.rxSchedulerHelper())
                            .subscribe(new RxCallBack<ImageSearchResult>(compositeDisposable) {
                                @Override
                                public void success(ImageSearchResult object) {
                                    // An empty or null url means no matching book, so the user
                                    // gets a toast and no page opens.
                                    if (TextUtils.isEmpty(object.getUrl())) {
                                        ToastUtils.showShort("没有搜索到相应的绘本");
                                        return;
                                    }
                                    // Opens the returned url in the in-app web screen.
                                    WebActivity.launch(MainActivity.this, object.getUrl(), "", true);
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    ToastUtils.showShort(msg);
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors initData: event bus, receiver, binding, then the started service.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        unbindService(mConnection);
        final Intent intent = new Intent(this, BluetoothLeService.class);
        intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START");
        // The service was started with startService in initData, so unbinding alone would not stop
        // it.
        stopService(intent);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 0.
        notificationManager.cancel(0);
        // Sticky, so a subscriber that registers later still sees the pen as disconnected.
        EventBus.getDefault().postSticky(new DeviceEvent("pen", false, ""));
    }

    /**
     * The connection action for "all" reports the pen connected with "pen" as the third argument.
     */
    private void connectAll() {
        dismissProgressDialog();
        EventBus.getDefault().postSticky(new DeviceEvent("pen", true, "pen"));
    }

    /**
     * A BLE-only connection reports the pen connected with "phone" as the third argument; the
     * toast appears only when the caller asks for it.
     */
    private void connectBLE(boolean needToast) {
        dismissProgressDialog();
        if (needToast) {
            ToastUtils.showShort("连接成功，开启您的阅读之旅吧！");
        }
        EventBus.getDefault().postSticky(new DeviceEvent("pen", true, "phone"));
    }

    private void connectFailure(boolean needDilog) {
        dismissProgressDialog();
        // A finishing activity cannot show a dialog; this return also skips the disconnected event
        // below.
        if (isFinishing())
            return;
        // The dialog needs three things: a bound service, a BLE state of STATE_DISCONNECTED and a
        // caller that allows it.
        if (mService != null && mService.getBLEConnectionState() == BluetoothLeService.STATE_DISCONNECTED && needDilog) {
            showOpenPenDiaog();
        }
        EventBus.getDefault().postSticky(new DeviceEvent("pen", false, ""));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent logoutEvent) {
        ((App) Utils.getApp()).logout();
    }

    @SuppressLint("CheckResult")
    public void getPermissions() {
        // requestEachCombined emits one combined Permission, granted only if all four permissions
        // are granted, so accept runs once per request.
        rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(this::accept);
    }

    /**
     * Runs the connect steps in order: Bluetooth on, then already connected, then location on,
     * then scan or report.
     */
    private void accept(Permission permission) {
        if (permission.granted) {
            // 用户已经同意该权限
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Bluetooth off: the system request is shown, and its result in onActivityResult
            // starts the scan.
            if (!adapter.isEnabled()) {
                // 未打开蓝牙
                // 显示系统的打开蓝牙对话框
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

            } else {
                // 已打开蓝牙
                if (getBLEConnectionState() == BluetoothLeService.STATE_CONNECTED && getBTConnectionState() == 1) {
                    connectAll();
                } else {
                    // Location must be on before a BLE scan; otherwise the user is sent to the GPS
                    // dialog.
                    if (checkGPSIsOpen()) {
                        // BLE not connected means a scan with a progress dialog; BLE connected
                        // with the other link not at 1 is reported as a BLE-only connection, with
                        // a toast.
                        if (getBLEConnectionState() != BluetoothLeService.STATE_CONNECTED) {
                            showProgressDialog("正在连接", true);
                            if (mService != null) {
                                mService.startLeScan();
                            }
                        } else {
                            connectBLE(true);
                        }
                    } else {
                        // 未打开位置信息，需要引导用户打开
                        showOpenGps();
                    }
                }
            }
        } else {
            // 权限被拒
            showPermissionLocation();
        }

    }

    /**
     * Opens this app's system details page, where the user can grant permissions that were
     * refused.
     */
    private void toSettingDetail() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Opens the system location settings.
     */
    private void toGpsSettingDetail() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Shown when any of the storage or location permissions is refused; its button leads to the
     * app details page.
     */
    private void showPermissionLocation() {
        new CommonWarningDialog.Builder(this)
                .oneButton(true)
                .title("请“允许”开启存储空间以及定位权限")
                .setCanTouchDismiss(false)
                .content("未开启“存储空间”或“定位”应用权限，请前往应用权限设置中打开权限。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        toSettingDetail();
                        dailog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shown when any of the camera or storage permissions is refused; its button leads to the app
     * details page.
     */
    private void showPermissionCamera() {
        new CommonWarningDialog.Builder(this)
                .oneButton(true)
                .title("请“允许”开启相机权限")
                .setCanTouchDismiss(false)
                .content("未开启“相机”应用权限，请前往应用权限设置中打开权限。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        toSettingDetail();
                        dailog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Its button leads to the system location settings, since BLE scanning here requires location.
     */
    private void showOpenGps() {
        new CommonWarningDialog.Builder(this)
                .oneButton(true)
                .title("请在系统设置的定位服务中允许访问我的位置信息")
                .setCanTouchDismiss(false)
                .content("扫描低功耗蓝牙需要使用定位服务，我们不会记录您的位置信息。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        toGpsSettingDetail();
                        dailog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Only the GPS provider is checked, so a device with just network location switched on counts
     * as closed.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 and 1 use dark status-bar text, and page 2 light text.
        if (position == 0 || position == 1) {
            ImmersionBar.with(this)
                    .keyboardEnable(false)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        } else if (position == 2) {
            ImmersionBar.with(this)
                    .keyboardEnable(false)
                    .statusBarDarkFont(false)
                    .init();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Back is confirmed first, because leaving ends the activity and onDestroy then stops the
     * Bluetooth service.
     */
    @Override
    public void onBackPressed() {
        new CommonWarningDialog.Builder(this)
                .title("退出将导致点读笔蓝牙断开，无法进行点读。")
                .rightBtnText("退出")
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dailog, View view) {
                        dailog.dismiss();
                    }

                    @Override
                    public void rightButtonClick(Dialog dailog, View view) {
                        dailog.dismiss();
                        // Calls the activity's own back handling, not this override, so the dialog
                        // does not open again.
                        MainActivity.super.onBackPressed();
                    }
                })
                .build()
                .show();
    }

    /**
     * Request code for the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Set only on versions before Android 10; it is the file path decoded after capture.
     */
    private String mCameraImagePath;
    /**
     * Set on every capture attempt, and saved with the path so both survive recreation while the
     * camera is open.
     */
    private Uri mCameraUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCameraUri", mCameraUri);
        outState.putString("mCameraImagePath", mCameraImagePath);
    }

    @SuppressLint("CheckResult")
    public void getCameraPermission() {
        // requestEachCombined emits a single combined result, so acceptCameraPermission runs once
        // with all three permissions granted or not.
        rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(this::acceptCameraPermission);
    }

    private void acceptCameraPermission(Permission permission) {
        if (permission.granted) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can take pictures, nothing happens and the user sees no message.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // 创建用于保存照片的文件
                Uri photoURI = null;
                // Android 10 and later write into MediaStore; older versions write to a file in
                // app storage.
                if (isAndroidQ) {
                    photoURI = createImageUri();
                } else {
                    File photoFile = null;
                    try {
                        // An IOException leaves photoFile null, so the capture is skipped below.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // 出错
                        ex.printStackTrace();
                    }
                    if (photoFile != null) {
                        mCameraImagePath = photoFile.getAbsolutePath();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
                        } else {
                            photoURI = Uri.fromFile(photoFile);
                        }
                    }
                }
                // Saved even when null; the capture starts only with a non-null uri.
                mCameraUri = photoURI;
                if (photoURI != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera app needs write access to this uri to store the photo there.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    ToastUtils.showShort("请拍摄绘本封面识别绘本");
                }
            }

        } else {
            showPermissionCamera();
        }

    }


    /**
     * Inserting empty ContentValues creates a new image entry and returns its uri for the camera
     * to fill; a null result means no capture starts.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // Shared storage is mounted, so the external image collection is used; otherwise the
            // internal collection.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * A fixed file name means each capture overwrites the previous photo; null is returned when
     * the storage holding that file is not mounted.
     */
    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tmpFile = new File(storageDir, "book_cover_search.jpg");
        final String state = EnvironmentCompat.getStorageState(tmpFile);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return tmpFile;
        }
        return null;
    }
}
