/*
 * Turns Bluetooth GATT events from the pen into state changes and follow-up calls on the owning
 * BluetoothLeService, whose fields this callback reads and writes directly. A connection goes step
 * by step: the connect event schedules service discovery; discovery requests an MTU and schedules
 * ServicesSetupRunnable with the characteristics it found; a successful MTU exchange reads the
 * code characteristic; and reading the code marks the link connected, starts connectBLE or
 * connectAll, and may bind the pen over the network. After that, notifications carry pen codes,
 * vendor changes, the second-link state and shutdown, and descriptor-write results set the
 * service's subscription flags.
 */
package com.calvenor.app.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.text.TextUtils;
import android.util.Log;

import com.calvenor.app.ScanGuideActivity;
import com.calvenor.app.api.ApiService;
import com.calvenor.app.bean.BindPenResult;
import com.calvenor.app.bean.ConfigInfoBean;
import com.calvenor.app.utils.AudioMngHelper;
import com.calvenor.app.utils.ConfigInfoDataManager;
import com.calvenor.app.utils.PenBusinessCodeManager;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.ApiUrlManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.blankj.utilcode.util.SPUtils;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no state of its own beyond the service reference, so every decision here depends on the
 * service's connection fields as they stand when the callback fires.
 */
class PenGattCallback extends BluetoothGattCallback {
    /**
     * Shared with the helper classes, which receive this callback and can reach the service
     * through it.
     */
    final BluetoothLeService bleService;

    PenGattCallback(BluetoothLeService bluetoothLeService) {
        this.bleService = bluetoothLeService;
    }

    /**
     * Only the connected and disconnected states are handled; other newState values change
     * nothing.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e(BluetoothLeService.TAG, Thread.currentThread().getName() + ":" + (gatt == bleService.mBluetoothGatt));
        Log.e(BluetoothLeService.TAG, "status:" + status);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Scanning is stopped once a link is up; if the adapter hands back no scanner, this
            // step is skipped and connecting continues.
            BluetoothLeScanner scanner = bleService.mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(bleService.scanCallback);
            }
            Log.e(BluetoothLeService.TAG, "Connected to GATT server.");
            // Attempts to discover services after successful connection.

            bleService.handler.postDelayed(bleService.discoverServicesRunnable, 1000);

            Log.e(BluetoothLeService.TAG, (bleService.mBluetoothGatt == gatt) + " gatt");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The check on the old state means repeated disconnect events report a failure only
            // once; a disconnect that follows the shutdown notification, which has already set the
            // state to disconnected, reports nothing here.
            if (bleService.mBLEConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                bleService.connectFailure(true);
            }
            bleService.mBLEConnectionState = BluetoothLeService.STATE_DISCONNECTED;
        }
    }

    @Override
    @SuppressLint({"UseRequiresApi", "MissingPermission"})
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.e(BluetoothLeService.TAG, "onServicesDiscovered status = " + status);
        // On failure the discovery runnable is left scheduled.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.e(BluetoothLeService.TAG, "onServicesDiscovered");
            // The pending discovery runnable is cancelled so discovery is not started again after
            // it has succeeded.
            bleService.handler.removeCallbacks(bleService.discoverServicesRunnable);
            // Without the vendor service nothing further happens, so the pen is never set up on
            // this connection.
            BluetoothGattService service = gatt.getService(UUID.fromString(BluetoothLeService.SERVICE_UUID));
            if (service != null) {
                final BluetoothGattCharacteristic characteristicControl = service.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"));
                final BluetoothGattCharacteristic characteristicBTConnect = service.getCharacteristic(UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb"));
                final BluetoothGattCharacteristic characteristicConfigVer = service.getCharacteristic(UUID.fromString(BluetoothLeService.VENDOR_UUID));
                final BluetoothGattCharacteristic characteristicMASC = service.getCharacteristic(UUID.fromString("0000ae06-0000-1000-8000-00805f9b34fb"));
                final BluetoothGattCharacteristic characteristicPowerOffControl = service.getCharacteristic(UUID.fromString(BluetoothLeService.SHUTDOWN_STATUS_UUID));
                final BluetoothGattCharacteristic characteristicvoice = service.getCharacteristic(UUID.fromString(BluetoothLeService.VOLUME_UUID));

                // The MTU result arrives later in onMtuChanged, which continues the connection by
                // reading the code characteristic.
                gatt.requestMtu(40);

                // Characteristics the pen lacks are passed in as null, so ServicesSetupRunnable
                // gets every one, found or not, one second later on the handler.
                bleService.handler.postDelayed(new ServicesSetupRunnable(this, characteristicControl, gatt, characteristicPowerOffControl, characteristicBTConnect, characteristicConfigVer, characteristicMASC, characteristicvoice), 1000);
            }
        } else {
            Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // The follow-up steps run once the MTU exchange succeeds, whatever size the pen agreed to.
        // A failed exchange means the code read and the connect calls below never happen.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The service is looked up again because onServicesDiscovered keeps no reference to
            // it.
            BluetoothGattService service = gatt.getService(UUID.fromString(BluetoothLeService.SERVICE_UUID));
            if (service != null) {
                final BluetoothGattCharacteristic codeCharacter = service.getCharacteristic(UUID.fromString(BluetoothLeService.CODE_UUID));
                if (codeCharacter != null) {
                    gatt.readCharacteristic(codeCharacter);
                } else {
                    // A pen with no code characteristic is treated as already holding a code, so
                    // the connection goes on without the read.
                    bleService.hasPenCode = true;
                    // A second-link state of 1 means both links can be brought up together;
                    // otherwise only BLE is connected, and only if it is not already marked
                    // connected.
                    if (bleService.mBTConnectionState == 1) {
                        bleService.connectAll();
                    } else if (bleService.mBLEConnectionState != BluetoothLeService.STATE_CONNECTED) {
                        bleService.connectBLE();
                    }
                    bleService.mBLEConnectionState = BluetoothLeService.STATE_CONNECTED;
                }
            }
        }
    }

    /**
     * Only successful writes to two characteristics are acted on; the others, and all failures,
     * are ignored.
     */
    @SuppressLint({"UseRequiresApi", "MissingPermission"})
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(UUID.fromString("0000ae08-0000-1000-8000-00805f9b34fb")) && status == BluetoothGatt.GATT_SUCCESS) {
            Log.e("ae08", characteristic.getStringValue(0));
            // Each successful write to this characteristic is followed by a read, whose result is
            // logged in onCharacteristicRead.
            gatt.readCharacteristic(characteristic);
        } else if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.VOLUME_UUID)) && status == BluetoothGatt.GATT_SUCCESS) {
            Log.e("ae09", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0) + "");
        }
    }

    @SuppressLint({"UseRequiresApi", "MissingPermission"})
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read leaves every piece of connection state as it was, including the code read
        // that drives setup.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        final byte[] value = characteristic.getValue();
        if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.VENDOR_UUID))) {
            String vendor = new String(value);
            Log.e("厂商版本信息：", vendor);
            if (!TextUtils.isEmpty(vendor)) {
                // The vendor name chooses the config file: a vendor string V is stored as
                // "V.json", and that file is downloaded.
                SPUtils.getInstance().put("manufacturer_config_name", vendor + ".json");
                PenBusinessCodeManager.getInstance().downloadVendorConfigJson(vendor + ".json");
            }
        } else if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.SHUTDOWN_STATUS_UUID))) {
            Log.e("开机状态", BluetoothLeService.byte2HexStr(value));
        } else if (characteristic.getUuid().equals(UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb"))) {
            String state = BluetoothLeService.byte2HexStr(value);
            // The hex text of the value is parsed as a decimal number, so a single byte whose hex
            // text is 01 gives state 1.
            bleService.mBTConnectionState = Integer.valueOf(state);
            // connectAll runs only when BLE is already marked connected; otherwise the
            // onMtuChanged or code-read path picks up the stored state later.
            if (bleService.mBLEConnectionState == BluetoothLeService.STATE_CONNECTED && bleService.mBTConnectionState == 1) {
                bleService.connectAll();
            }
            Log.e("连接状态", state);
        } else if (characteristic.getUuid().equals(UUID.fromString("0000ae06-0000-1000-8000-00805f9b34fb"))) {
            Log.e("蓝牙MAC", BluetoothLeService.byte2HexStr(value));
        } else if (characteristic.getUuid().equals(UUID.fromString("0000ae08-0000-1000-8000-00805f9b34fb"))) {
            Log.e("bt通道", BluetoothLeService.byte2HexStr(value));
        } else if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.CODE_UUID))) {
            // An all-zero code means the pen has no code stored
            if (Arrays.equals(value, new byte[32])) {
                // When the pen reports no code, the most recently stored code is written back to
                // it; with none stored, connecting stops and the scan guide screen opens.
                String code = SPUtils.getInstance().getString(SPConstantsManager.RECENT_PEN_CODE);
                if (TextUtils.isEmpty(code)) {
                    bleService.hasPenCode = false;
                    bleService.dismissConnectingDialog();
                    ScanGuideActivity.launch();
                } else {
                    bleService.setCode(code);
                }
            } else {
                // NUL padding is stripped so the stored code and the one sent to the server match
                // a plain string comparison.
                String code = new String(value);
                code = code.replace("\0", "");
                Log.e("code：", code);
                // The link counts as connected only here, after a real code has been read.
                bleService.hasPenCode = true;
                bleService.mBLEConnectionState = BluetoothLeService.STATE_CONNECTED;
                if (bleService.mBTConnectionState == 1) {
                    bleService.connectAll();
                } else {
                    bleService.connectBLE();
                }
                // Binding is skipped when the code equals the one stored as most recent, so
                // reconnecting the same pen makes no network call.
                if (!TextUtils.equals(code, SPUtils.getInstance().getString(SPConstantsManager.RECENT_PEN_CODE))) {
                    // A separate client is built for each bind with five-second timeouts and no
                    // retry, so a slow or failed bind gives up quickly and never retries.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(5, TimeUnit.SECONDS)
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .addInterceptor(new BindPenInterceptor(this))
                            .build();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(ApiUrlManager.BIND_PEN_BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client) // 使用自定义的 OkHttpClient
                            .build();

                    ApiService apiService = retrofit.create(ApiService.class);
                    // The user's id and access token come from the logged-in user data and are
                    // sent along with the code.
                    Call<BindPenResult> call = apiService.bindPen(code, UserInfoDataManager.getInstance().getDataBean().getId(), UserInfoDataManager.getInstance().getDataBean().getAccess_token());

                    try {
                        // The request runs asynchronously; BindPenCallback gets the code so it can
                        // deal with the result for this pen.
                        call.enqueue(new BindPenCallback(this, code));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        // Notifications are told apart by characteristic UUID; any other characteristic is
        // ignored.
        if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.SHUTDOWN_STATUS_UUID))) {
            final String valueHex = BluetoothLeService.byte2HexStr(value);
            Log.e("开机状态变化", valueHex);
            // A value of 1 is handled as the pen shutting down: failure is reported once, both
            // link states are reset, and the GATT connection is closed.
            if (Integer.valueOf(valueHex) == 1) {
                if (bleService.mBLEConnectionState != BluetoothLeService.STATE_DISCONNECTED) {
                    bleService.connectFailure(false);
                }
                bleService.mBLEConnectionState = BluetoothLeService.STATE_DISCONNECTED;
                bleService.mBTConnectionState = BluetoothLeService.STATE_DISCONNECTED;
                // Both states are cleared before close, so the later disconnect event in
                // onConnectionStateChange does not report the failure a second time.
                bleService.close();
            }

        } else if (characteristic.getUuid().equals(UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb"))) {
            // Same parsing as in onCharacteristicRead: hex text read as a decimal number.
            final String valueHex = BluetoothLeService.byte2HexStr(value);
            bleService.mBTConnectionState = Integer.valueOf(valueHex);
            if (bleService.mBLEConnectionState == BluetoothLeService.STATE_CONNECTED && bleService.mBTConnectionState == 1) {
                // When the second link comes up while BLE is connected, the system volume and the
                // pen volume are set before both links are connected.
                new AudioMngHelper(bleService).setVoice100(80);
                bleService.setVolume();
                bleService.connectAll();
            }
            Log.e("连接状态变化", valueHex);
        } else if (characteristic.getUuid().equals(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"))) {
            // Code notifications are dropped until a code has been read from the pen or restored.
            if (!bleService.hasPenCode) {
                return;
            }
            // Layout: [vendor length][vendor bytes][code length][code bytes]
            if (value == null || value.length < 1) {
                return;
            }
            // Lengths are read as unsigned bytes, so each is in the range 0 to 255.
            final int vendorLength = value[0] & 0xFF;
            // The length check allows for the vendor length byte and the code length byte; for
            // example, a vendor length of 3 needs at least 5 bytes.
            if (vendorLength == 0 || value.length < vendorLength + 2) {
                return;
            }
            Log.e(BluetoothLeService.TAG, "vendor length = " + vendorLength);

            // Worked example: for value [3,'A','B','C',2,x,y] the vendor is "ABC", the code length
            // at index 4 is 2, the start index is 5, and 5+2 is at most 7, so the code bytes are
            // [x,y].
            byte[] vendorByte = Arrays.copyOfRange(value, 1, vendorLength + 1);
            final String vendorStr = new String(vendorByte);
            Log.e(BluetoothLeService.TAG, "vendor = " + vendorStr);
            // A vendor change downloads the new config and resets PenBusinessCodeManager on the
            // handler thread; an unchanged vendor skips this step.
            if (!TextUtils.equals(bleService.mVendor, vendorStr)) {
                bleService.mVendor = vendorStr;
                SPUtils.getInstance().put("manufacturer_config_name", vendorStr + ".json");
                PenBusinessCodeManager.getInstance().downloadVendorConfigJson(vendorStr + ".json");
                bleService.handler.post(() -> PenBusinessCodeManager.getInstance().resetAll());
            }
            final int codeLength = value[vendorLength + 1] & 0xFF;
            final int startIndex = vendorLength + 2;
            Log.e(BluetoothLeService.TAG, "code Length = " + codeLength);
            // A message too short for its stated code length is dropped rather than read past its
            // end.
            if (startIndex + codeLength > value.length) {
                return;
            }
            byte[] codeByte = Arrays.copyOfRange(value, startIndex, startIndex + codeLength);
            final int penCode = BluetoothLeService.bytes2Int(codeByte);
            Log.e("拦截code", penCode + "");
            // Work on the code runs on the handler's thread, reading the config name when it runs,
            // so it uses whatever vendor config was stored last.
            bleService.handler.post(() -> {
                // When no vendor name has been stored, the default config name shown here is used.
                final String configName = SPUtils.getInstance().getString("manufacturer_config_name", "SHUOCHENG-V2.json");
                ConfigInfoBean configInfoBean = ConfigInfoDataManager.getInstance().getConfigInfoBean(bleService.mContext, configName);
                PenBusinessCodeManager.getInstance().performPenCode(bleService.mContext, penCode, configInfoBean);
            });
        } else if (characteristic.getUuid().equals(UUID.fromString(BluetoothLeService.VENDOR_UUID))) {
            // Unlike the ae02 path, this path never compares against mVendor, so every non-empty
            // vendor notification downloads and resets again.
            String vendor = new String(value);
            Log.e("厂商版本信息变化：", vendor);
            if (!TextUtils.isEmpty(vendor)) {
                SPUtils.getInstance().put("manufacturer_config_name", vendor + ".json");
                PenBusinessCodeManager.getInstance().downloadVendorConfigJson(vendor + ".json");
                bleService.handler.post(() -> PenBusinessCodeManager.getInstance().resetAll());
            }
        }
    }

    /**
     * Sets the service flags that record which notification subscriptions have been confirmed.
     */
    @SuppressLint({"UseRequiresApi", "MissingPermission"})
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        final byte[] value = descriptor.getValue();
        // 0x2902 is the standard Client Characteristic Configuration descriptor, so a successful
        // write here confirms that notifications are on for the parent characteristic.
        if (descriptor.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) && status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"))) {
                Log.e("enable：", BluetoothLeService.byte2HexStr(value));
                // Each flag is only ever set to true here; clearing the flags, if it happens, is
                // up to the service.
                bleService.enable = true;
            } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString(BluetoothLeService.SHUTDOWN_STATUS_UUID))) {
                Log.e("返回关机状态：", BluetoothLeService.byte2HexStr(value));
                bleService.offBle = true;
            } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb"))) {
                Log.e("返回连接状态：", BluetoothLeService.byte2HexStr(value));
                bleService.btCon = true;
            } else if (descriptor.getCharacteristic().getUuid().equals(UUID.fromString(BluetoothLeService.VENDOR_UUID))) {
                Log.e("厂商变更通知开启：", BluetoothLeService.byte2HexStr(value));
                bleService.vendorEnable = true;
            }
        }
    }

    /**
     * RSSI results are passed to the base class with no handling here.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }
}
