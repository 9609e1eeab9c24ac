/*
 * Shows the pen's Bluetooth connection status and offers one action button whose meaning changes
 * with that status. In onResume the fragment reads two connection states from the hosting
 * MainActivity and applies one of three view states: connectAll, connectBLE or connectFailure.
 * Each of those methods writes a different label onto the button. The click handler getPermissions
 * then branches on that label, so the label text acts as the fragment's state. The cast to
 * MainActivity means this fragment only works inside that activity.
 */
package com.calvenor.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.widget.CommonWarningDialog;
import com.blankj.utilcode.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * @description 连接点读笔界面
 */
public class ConnectPenFragment extends BaseFragment {
    private LinearLayout layout_connect_succeed;
    private LinearLayout layout_connect_failure;
    private ImageView im_hint;
    private LinearLayout layout_hint;
    private TextView tv_con_hint;
    private ImageView im_tick_ble;
    private TextView tv_ble_hint;
    private ImageView im_tick_bt;
    private TextView tv_bt_hint;
    private Button btn;

    private RxPermissions rxPermissions; //权限申请处理

    public static ConnectPenFragment newInstance() {
        return new ConnectPenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connnect_pen, container, false);
        layout_connect_succeed = (LinearLayout) view.findViewById(R.id.layout_connect_succeed);
        layout_connect_failure = (LinearLayout) view.findViewById(R.id.layout_connect_failure);
        im_hint = (ImageView) view.findViewById(R.id.im_hint);
        layout_hint = (LinearLayout) view.findViewById(R.id.layout_hint);
        tv_con_hint = (TextView) view.findViewById(R.id.tv_con_hint);
        im_tick_ble = (ImageView) view.findViewById(R.id.im_tick_ble);
        tv_ble_hint = (TextView) view.findViewById(R.id.tv_ble_hint);
        im_tick_bt = (ImageView) view.findViewById(R.id.im_tick_bt);
        tv_bt_hint = (TextView) view.findViewById(R.id.tv_bt_hint);
        btn = (Button) view.findViewById(R.id.btn);

        // The click does not act directly; getPermissions reads the button's current label, set by
        // the last of the three state methods, to choose the action.
        btn.setOnClickListener(v->{
            getPermissions();
        });

        rxPermissions = new RxPermissions(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity; any other host throws ClassCastException here
        // on every resume.
        MainActivity mainActivity = (MainActivity) getActivity();
        // The checks run in order: a connected BLE state together with a BT state equal to 1 gives
        // connectAll, a connected BLE state alone gives connectBLE, and anything else gives
        // connectFailure. The state is recomputed each time the fragment resumes, for example when
        // the user returns from the Bluetooth settings screen.
        if (mainActivity.getBLEConnectionState() == BluetoothLeService.STATE_CONNECTED
                && mainActivity.getBTConnectionState() == 1) {
            connectAll();
        } else if (mainActivity.getBLEConnectionState() == BluetoothLeService.STATE_CONNECTED) {
            connectBLE();
        } else {
            connectFailure();
        }
    }

    /**
     * @desc 恢复，蓝牙连接成功
     */
    public void connectAll() {
        // These state methods are public, so they may be called before onCreateView or after the
        // view is destroyed. The guard makes that a no-op rather than touching unbound fields.
        if (getView() == null) return;
        layout_connect_succeed.setVisibility(View.VISIBLE);

        tv_con_hint.setText("蓝牙连接成功, 开启您的阅读之旅吧!");
        tv_con_hint.setTextColor(Color.parseColor("#FFA000"));
        im_hint.setImageResource(R.drawable.ic_hi_bg);
        // This label is the key getPermissions matches on. Change the literal here and there
        // together, or the click stops doing anything.
        btn.setText("关闭点读笔声音");

        // This is the only state that hides the failure layout; both other states show it.
        layout_connect_failure.setVisibility(View.GONE);
    }

    /**
     * @desc 恢复，蓝牙连接成功
     */
    public void connectBLE() {
        if (getView() == null) return;

        layout_connect_succeed.setVisibility(View.VISIBLE);
        im_hint.setImageResource(R.drawable.ic_hi_bg);
        tv_con_hint.setText("蓝牙连接成功, 开启您的阅读之旅吧!");
        tv_con_hint.setTextColor(Color.parseColor("#FFA000"));
        // This label leads getPermissions to ask the service to open BT and then show the system
        // Bluetooth settings.
        btn.setText("打开点读笔声音");

        layout_connect_failure.setVisibility(View.VISIBLE);
    }

    /**
     * @desc 恢复，蓝牙连接失败
     */
    public void connectFailure() {
        if (getView() == null) return;

        layout_connect_succeed.setVisibility(View.VISIBLE);
        im_hint.setImageResource(R.drawable.ic_connect_failure);
        tv_con_hint.setText("蓝牙未连接, 无法使用点读笔进行阅读!");
        tv_con_hint.setTextColor(Color.parseColor("#FF5D15"));
        // This label leads getPermissions to delegate to MainActivity.getPermissions.
        btn.setText("连接蓝牙");

        layout_connect_failure.setVisibility(View.VISIBLE);
    }

    private void getPermissions() {
        // Each branch compares against the exact literals set in the three state methods. A label
        // matching none of them makes the click do nothing.
        if(btn.getText().equals("连接蓝牙")){
            ((MainActivity)getActivity()).getPermissions();
        }else if(btn.getText().equals("打开点读笔声音")){
            if(getActivity()!=null) {
                Intent ble_intent = new Intent(Utils.getApp(), BluetoothLeService.class);
                ble_intent.setAction(BluetoothLeService.ACTION_BLE_OPEN_BT);
                // The service is started first and receives ACTION_BLE_OPEN_BT; the settings
                // screen opens afterwards.
                getActivity().startService(ble_intent);

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);//进入系统蓝牙设置界面
                // FLAG_ACTIVITY_NEW_TASK launches the settings screen as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no activity can handle the settings action, the exception is printed and the
                // click ends quietly.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(btn.getText().equals("关闭点读笔声音")){
            if(getActivity()!=null) {
                Intent ble_intent = new Intent(Utils.getApp(), BluetoothLeService.class);
                ble_intent.setAction(BluetoothLeService.ACTION_BLE_CLOSE_BT);
                // The close path only signals the service and opens no settings screen.
                getActivity().startService(ble_intent);
            }
        }
    }

    private void toSettingDetail() {
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI built from this app's package name targets this app's own details page
        // in system settings.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        localIntent.setData(uri);
        startActivity(localIntent);
    }

    private void showPermissionCamere() {
        // The dialog has one button and cannot be dismissed by touching outside it. Its right
        // button opens the app settings and then dismisses the dialog.
        new CommonWarningDialog.Builder(getContext())
                .oneButton(true)
                .title("请“允许”开启存储空间应用权限")
                .setCanTouchDismiss(false)
                .content("未开启“存储空间”应用权限，请前往应用权限设置中打开权限。")
                .rightBtnText("前往设置")
                .rightBtnTextColor(getResources().getColor(R.color.ffa000))
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        toSettingDetail();
                        dialog.dismiss();
                    }

                    // With oneButton(true) only the right button is used, so this callback is left
                    // empty.
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {

                    }
                })
                .build().show();
    }
}
