/*
 * Runs the pen's setup after service discovery as a chain of delayed handler posts that share this
 * instance's step counter. Steps 0 to 3 index notifyCharacteristics and steps 4 to 6 index
 * readCharacteristics. Step 7 ends the chain without reposting, so one instance serves exactly one
 * setup.
 */
package com.calvenor.app.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.UUID;

/**
 * 服务发现后的特征设置：依次打开 ae02、ae04、ae05、ae03 的通知，再读取 ae03、ae05、ae06。
 * The GATT client handles one operation at a time, so each run does one step and posts the next
 * one on the service's handler. It stops once the service no longer holds this gatt.
 */
class ServicesSetupRunnable implements Runnable {
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long STEP_DELAY = 300L;

    private final PenGattCallback penGattCallback;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic[] notifyCharacteristics;
    private final BluetoothGattCharacteristic[] readCharacteristics;
    /**
     * Index into the combined sequence of notify steps then read steps; only run touches it.
     */
    private int step;

    /**
     * The voice characteristic (ae09) is not touched here; the volume is written by setVolume.
     */
    ServicesSetupRunnable(PenGattCallback penGattCallback, BluetoothGattCharacteristic control, BluetoothGatt gatt,
                          BluetoothGattCharacteristic powerOff, BluetoothGattCharacteristic btConnect,
                          BluetoothGattCharacteristic configVer, BluetoothGattCharacteristic masc,
                          BluetoothGattCharacteristic voice) {
        this.penGattCallback = penGattCallback;
        this.gatt = gatt;
        // configVer and btConnect appear in both arrays, so their notifications are enabled before
        // they are read.
        this.notifyCharacteristics = new BluetoothGattCharacteristic[]{control, powerOff, btConnect, configVer};
        this.readCharacteristics = new BluetoothGattCharacteristic[]{configVer, btConnect, masc};
    }

    @Override
    @SuppressLint("MissingPermission")
    public void run() {
        BluetoothLeService bleService = penGattCallback.bleService;
        // This is a reference comparison: once the service holds another gatt object, or none, the
        // chain ends without touching the old one.
        if (bleService.mBluetoothGatt != gatt) {
            return;
        }
        if (step < notifyCharacteristics.length) {
            BluetoothGattCharacteristic characteristic = notifyCharacteristics[step];
            // A missing characteristic or descriptor is skipped, but step still advances and the
            // next step still waits STEP_DELAY.
            if (characteristic != null) {
                // setCharacteristicNotification only turns on local delivery; the descriptor write
                // is what asks the pen to send notifications. A false result from writeDescriptor
                // is only logged.
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    Log.e(BluetoothLeService.TAG, "enable notify " + characteristic.getUuid() + " : " + gatt.writeDescriptor(descriptor));
                }
            }
        } else if (step < notifyCharacteristics.length + readCharacteristics.length) {
            // Example: step 5 minus the 4 notify entries gives index 1, which is btConnect.
            BluetoothGattCharacteristic characteristic = readCharacteristics[step - notifyCharacteristics.length];
            if (characteristic != null) {
                Log.e(BluetoothLeService.TAG, "read " + characteristic.getUuid() + " : " + gatt.readCharacteristic(characteristic));
            }
        } else {
            return;
        }
        step++;
        bleService.handler.postDelayed(this, STEP_DELAY);
    }
}
