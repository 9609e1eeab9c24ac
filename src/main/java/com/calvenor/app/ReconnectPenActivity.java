/*
 * Shows whether a pen's BLE link and classic Bluetooth link are up, and lets the user reconnect
 * them. initData wires the buttons and registers a receiver for the service's connection
 * broadcasts. It then starts BluetoothLeService if it is not running and binds to it. Once bound,
 * onServiceConnected stores mService and repaints both buttons. Later broadcasts repaint them
 * through connectSucceed or connectFailure, and both of these also close the progress dialog
 * opened while connecting. onDestroy releases the receiver and the binding.
 */
package com.calvenor.app;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.calvenor.app.databinding.ActivityReconnectPenBinding;
import com.calvenor.app.model.ReconnectPenModel;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.base.BaseActivity;
import com.calvenor.basemvvm.widget.CommonBleHintDialog;
import com.calvenor.basemvvm.widget.ImageDialog;
import com.calvenor.common.util.StatusBarUtil;
import com.blankj.utilcode.util.ServiceUtils;

/**
 * 类说明   重连点读笔控制界面
 */
public class ReconnectPenActivity extends BaseActivity<ActivityReconnectPenBinding, ReconnectPenModel> {


    private Button btn_ble;
    private Button btn_bt;
    private Button btn_capture;
    private ImageView img_set;
    private ImageView img_pen;
    private ImageView img_bt;
    private Toolbar toolbar;

    /**
     * Request code used by both the BLE button and the enable-Bluetooth hint dialog;
     * onActivityResult matches on it to pick out the enable-Bluetooth result.
     */
    private static final int REQUEST_ENABLE_BT = 1000;


    /**
     * 蓝牙服务
     */
    private BluetoothLeService mService;

    /**
     * 连接服务回调
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast expects the binder of BluetoothLeService running in this process; any other
            // binder type would throw ClassCastException here.
            BluetoothLeService.BluetoothBinder binder = (BluetoothLeService.BluetoothBinder) service;
            mService = binder.getService();
            // Full success needs both links: the GATT state must be STATE_CONNECTED and the
            // classic state must equal 1. Any other pair goes to connectFailure, which paints each
            // button on its own.
            if (mService.getBLEConnectionState() == BluetoothGatt.STATE_CONNECTED &&
                    mService.getBTConnectionState() == 1) {
                connectSucceed();
            } else {
                connectFailure();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // connectFailure runs while mService is still set, so it repaints from the service's
            // last reported states before the reference is dropped.
            connectFailure();
            mService = null;
        }
    };


    private BroadcastReceiver mReceiver;

    @Override
    public void initData() {

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FEB930"));
        StatusBarUtil.setLightMode(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        /* 其他控件 */
        img_set = findViewById(R.id.img_set);
        img_pen = findViewById(R.id.img_pen);
        img_bt = findViewById(R.id.img_bt);
        btn_ble = findViewById(R.id.btn_ble);
        btn_bt = findViewById(R.id.btn_bt);
        btn_capture = findViewById(R.id.btn_capture);

        // One ImageDialog is shared by the three help icons; each click only changes the drawable
        // it shows.
        ImageDialog imageDialog = new ImageDialog(this, R.style.CustomCenterProgress);
        img_set.setOnClickListener(view -> {
            imageDialog.showDialog(R.drawable.ic_android_set_bg);
        });

        img_pen.setOnClickListener(view -> {
            imageDialog.showDialog(R.drawable.ic_two_hint_bg);
        });

        img_bt.setOnClickListener(view -> {
            imageDialog.showDialog(R.drawable.ic_bt_hint_bg);
        });

        btn_ble.setOnClickListener(view -> {

            // With Bluetooth off, no scan starts here: the system enable request is launched, and
            // onActivityResult shows the progress dialog and starts the scan once the user agrees.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                //当前蓝牙状态为关闭状态的时候，打开手机的蓝牙功能
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // If both links are already up, the buttons are only repainted. Otherwise the
                // progress dialog stays up until connectSucceed, connectFailure or backOkey closes
                // it.
                if (mService != null && mService.getBLEConnectionState() == BluetoothGatt.STATE_CONNECTED &&
                        mService.getBTConnectionState() == 1) {
                    connectSucceed();
                } else {
                    showProgressDialog("小斑马BLE正在连接中");
                    // mService is null until the bind completes, so a tap before then shows the
                    // dialog without starting a scan.
                    if (mService != null)
                        mService.startLeScan();
                }
            }

        });

        // Classic Bluetooth pairing is done in the system Bluetooth settings screen; the catch
        // keeps the tap from crashing the activity when that screen cannot be started.
        btn_bt.setOnClickListener(view -> {
            /* 点读笔BT连接 */
            Intent intentSetting = new Intent();
            intentSetting.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intentSetting);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        btn_capture.setOnClickListener(view -> {
            startActivity(new Intent(ReconnectPenActivity.this, CaptureActivity.class));
        });

        /* 注册广播接收器 */
        IntentFilter intentFilter = new IntentFilter();
        // Only these three actions are handled; the receiver stays registered until onDestroy.
        intentFilter.addAction(BluetoothLeService.ACTION_ALL_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_BLE_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_DISCONNECTED);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only ACTION_ALL_CONNECTED marks both buttons connected outright; the other two
                // actions re-read both states from the service.
                if (TextUtils.equals(intent.getAction(), BluetoothLeService.ACTION_ALL_CONNECTED)) {
                    /* 连接成功 */
                    connectSucceed();
                } else if (TextUtils.equals(intent.getAction(), BluetoothLeService.ACTION_DISCONNECTED)
                        || TextUtils.equals(intent.getAction(), BluetoothLeService.ACTION_BLE_CONNECTED)) {
                    /* 连接断开，或只连上了BLE：按服务的状态重画 */
                    connectFailure();
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);


        // The service is started explicitly because bindService below passes flags 0 instead of
        // BIND_AUTO_CREATE, so binding alone would not create it; a started service also keeps
        // running after unbind.
        if (!ServiceUtils.isServiceRunning(BluetoothLeService.class.getName())) {

            Intent intentStart = new Intent(this, BluetoothLeService.class);
            intentStart.setAction(BluetoothLeService.ACTION_BLE_SERVICE_START);
            startService(intentStart);

        }

        Intent intentBind = new Intent(this, BluetoothLeService.class);
        // onServiceConnected is called later and asynchronously, so right after initData mService
        // is still null and the buttons keep their layout defaults.
        bindService(intentBind, mConnection, 0);


    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_reconnect_pen;
    }

    @Override
    public int initVariableId() {
        // BaseActivity passes this id to binding.setVariable, so 0 is the variable id this layout
        // receives the ViewModel under.
        return 0;
    }

    @Override
    public Class<ReconnectPenModel> onBindViewModel() {
        return ReconnectPenModel.class;
    }

    @Override
    public ViewModelProvider.Factory onBindViewModelFactory() {
        // AndroidViewModelFactory builds the ViewModel with the Application as its constructor
        // argument.
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    @Override
    public void backOkey() {
        // Called by BaseActivity when back is pressed on the loading dialog. The buttons are
        // repainted from the current service state, which also closes the dialog, and the service
        // is asked to cancel discovery.
        connectFailure();
        if (mService != null)
            mService.cancelDiscovery();
    }


    /**
     * 打开蓝牙功能
     */
    private void showOpenBleDialog() {

        // Reached only after the user cancels the enable request. It cannot be closed by touching
        // outside, and its single button relaunches the same request, so cancelling again brings
        // this dialog back.
        CommonBleHintDialog.Builder builder = new CommonBleHintDialog.Builder(this);

        builder.oneButton(true)
                .title("请“允许”开启手机蓝牙功能")
                .setCanTouchDismiss(false)
                .content("打开“蓝牙”是为了与“点读笔”进行连接使用")
                .rightBtnText("好的").rightBtnTextColor(getResources().getColor(R.color.white))
                .setOnButtonClickListener(new CommonBleHintDialog.OnButtonClickListener() {

                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {

                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {

                        //弹框框弹出打开蓝牙界面
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The request reuses REQUEST_ENABLE_BT, so its result goes through the
                        // same onActivityResult branch.
                        startActivityForResult(intent, REQUEST_ENABLE_BT);
                        dialog.dismiss();

                    }
                }).build().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are undone after super.onDestroy; a receiver left registered or a connection left
        // bound would leak this activity.
        unregisterReceiver(mReceiver);
        unbindService(mConnection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {

            // Any result other than RESULT_CANCELED, RESULT_OK included, is taken to mean
            // Bluetooth is now on.
            if (resultCode == Activity.RESULT_CANCELED) {
                //点击了取消
                showOpenBleDialog();
            } else {
                //搜索蓝牙设备
                showProgressDialog("点读笔蓝牙BLE正在连接中");
                // If the service is not yet bound, no scan starts, even though the progress
                // dialog is already shown.
                if (mService != null)
                    mService.startLeScan();
            }
        }

    }

    /**
     * 连接成功
     */
    private void connectSucceed() {

        // Both buttons are disabled, so neither can start another connection attempt until
        // connectFailure re-enables one.
        btn_ble.setEnabled(false);
        btn_ble.setTextColor(Color.parseColor("#FFA000"));
        btn_ble.setBackground(getResources().getDrawable(R.drawable.button_circle_h_shape));
        btn_ble.setText("已连接");

        btn_bt.setEnabled(false);
        btn_bt.setTextColor(Color.parseColor("#FFA000"));
        btn_bt.setBackground(getResources().getDrawable(R.drawable.button_circle_h_shape));
        btn_bt.setText("已连接");

        dismissProgressDialog();
    }

    /**
     * 连接失败
     */
    private void connectFailure() {

        /* 判断BLE是否连接 */
        if (mService != null && mService.getBLEConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            // Example: with GATT STATE_CONNECTED and a classic state of 0, the BLE button is
            // disabled as 已连接 and the BT button stays enabled as 点击连接.
            btn_ble.setEnabled(false);
            btn_ble.setTextColor(Color.parseColor("#FFA000"));
            btn_ble.setBackground(getResources().getDrawable(R.drawable.button_circle_h_shape));
            btn_ble.setText("已连接");
        } else {
            btn_ble.setEnabled(true);
            btn_ble.setTextColor(Color.parseColor("#FFFFFF"));
            btn_ble.setBackground(getResources().getDrawable(R.drawable.button_circle_shape));
            btn_ble.setText("点击连接");
        }

        /* 判断蓝牙是否连接 */
        if (mService != null && mService.getBTConnectionState() == 1) {
            btn_bt.setEnabled(false);
            btn_bt.setTextColor(Color.parseColor("#FFA000"));
            btn_bt.setBackground(getResources().getDrawable(R.drawable.button_circle_h_shape));
            btn_bt.setText("已连接");
        } else {
            btn_bt.setEnabled(true);
            btn_bt.setTextColor(Color.parseColor("#FFFFFF"));
            btn_bt.setBackground(getResources().getDrawable(R.drawable.button_circle_shape));
            btn_bt.setText("点击连接");
        }

        // The dialog is closed here too, so a scan that ends with a partial link or none does not
        // leave it on screen.
        dismissProgressDialog();

    }
}
