/*
 * Runs a foreground service that holds one BLE GATT link to a pen and reports its progress to the
 * rest of the app through broadcasts. Intents sent to onStartCommand each select one command, and
 * bound clients can call the public methods directly. Most commands look up SERVICE_UUID on the
 * current mBluetoothGatt and write one characteristic, doing nothing when there is no link. Two
 * shared fields track progress: mBLEConnectionState for the GATT link and mBTConnectionState for a
 * second, classic device. GATT callbacks, the scan callback and BluetoothPairReceiver all read and
 * change these fields, and close() resets both. Delayed and repeating work goes through one
 * Handler, so close() and onDestroy must remove the repeating runnables.
 */
package com.calvenor.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calvenor.app.MainActivity;
import com.calvenor.app.R;
import com.calvenor.app.utils.AudioMngHelper;
import com.calvenor.app.utils.PenBusinessCodeManager;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 笔、耳机连接服务
 */
public class BluetoothLeService extends Service {
    static final String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * System broadcast action heard by VolumeReceiver. It is spelled out as a string rather than
     * taken from an SDK constant.
     */
    private final static String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    /**
     * Every characteristic lookup in this class starts from this GATT service. If the peer does
     * not expose it, every write command returns without doing anything.
     */
    public final static String SERVICE_UUID = "0000ae00-0000-1000-8000-00805f9b34fb";
    /**
     * Written by setVendor. Change notifications on it are decoded into mVendor.
     */
    public final static String VENDOR_UUID = "0000ae03-0000-1000-8000-00805f9b34fb";
    /**
     * setVolumeRunnable writes one signed byte to this characteristic.
     */
    public final static String VOLUME_UUID = "0000ae09-0000-1000-8000-00805f9b34fb";
    /**
     * checkOffNotifyEnable enables notifications on it, and onCharacteristicChanged reads the
     * first byte of each value.
     */
    public final static String SHUTDOWN_STATUS_UUID = "0000ae04-0000-1000-8000-00805f9b34fb";

    /**
     * setCode writes a 32-byte value here and reads it back. Notifications on it carry the
     * business code that is forwarded to the app.
     */
    public final static String CODE_UUID = "0000ae13-0000-1000-8000-00805f9b34fb";
    /**
     * Broadcast with a trimmed "BUSINESS_CODE_ID" extra whenever a usable code notification
     * arrives.
     */
    public final static String ACTION_REQUEST_BT = "com.calvenor.app.core.ACTION_REQUEST_BT";


    /**
     * Carries a boolean "toast" extra. It is sent when the GATT link is ready while the classic
     * link is disconnected.
     */
    public final static String ACTION_BLE_CONNECTED = "com.calvenor.app.core.ACTION_BLE_CONNECTED";
    /**
     * Sent when GATT is ready and the classic link is not DISCONNECTED.
     */
    public final static String ACTION_ALL_CONNECTED = "com.calvenor.app.core.ACTION_ALL_CONNECTED";
    /**
     * Carries a boolean "showDialog" extra. connectFailure sends it after resetting
     * PenBusinessCodeManager.
     */
    public final static String ACTION_DISCONNECTED = "com.calvenor.app.core.ACTION_DISCONNECTED";
    public final static String ACTION_BLE_DISMISS_CONNECTING_DIALOG = "com.calvenor.app.core.ACTION_BLE_DISMISS_CONNECTING_DIALOG";

    /**
     * Command actions understood by onStartCommand. An intent with any other action is ignored.
     */
    static final public String ACTION_BLE_SERVICE_START = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START";
    static final public String ACTION_BLE_OPEN_BT = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_OPEN_BT";
    static final public String ACTION_BLE_CLOSE = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_CLOSE";
    static final public String ACTION_BLE_CLOSE_BT = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_CLOSE_BT";
    static final public String ACTION_BLE_SET_VOLUME = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SET_VOLUME";
    static final public String ACTION_BLE_COUNT_DOWN = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_COUNT_DOWN";
    static final public String ACTION_BLE_SET_CODE = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SET_CODE";
    static final public String ACTION_BLE_CHANGE_VENDOR = "com.calvenor.app.service.BluetoothLeService.ACTION_BLE_CHANGE_VENDOR";

    /**
     * Values shared by both connection-state fields. connect() uses CONNECTING as a guard so that
     * only one attempt runs at a time.
     */
    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

    /**
     * Set to false, together with offBle set to true, when a shutdown-status notification carries
     * either of its two handled first-byte values.
     */
    boolean enable;
    /**
     * Set to true by one value of the 0000ae05 notification. Nothing in this class clears it.
     */
    boolean btCon;
    boolean offBle;
    /**
     * Set once a vendor notification contains a fixed marker substring. Nothing in this class
     * resets it, not even close().
     */
    boolean vendorEnable;

    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * Set to CONNECTING by connect() or by the GATT connect callback, and to CONNECTED only after
     * service discovery succeeds. close() and the disconnect paths set it back to DISCONNECTED.
     */
    int mBLEConnectionState = STATE_DISCONNECTED;
    /**
     * Set to CONNECTING by an ACL connect of the classic device name or by a 0000ae05
     * notification. An ACL drop, the adapter turning off, or close() sets it to DISCONNECTED.
     */
    int mBTConnectionState = STATE_DISCONNECTED;
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Address passed to the last connectGatt call. connect() reuses mBluetoothGatt only when asked
     * for this same address and the gatt still exists.
     */
    private String mBluetoothDeviceAddress;

    boolean hasPenCode;
    /**
     * Last vendor string, decoded with the platform default charset.
     */
    String mVendor;

    /**
     * The single active GATT client, or null. close() nulls it, so runnables and callbacks
     * re-check it before use.
     */
    BluetoothGatt mBluetoothGatt;

    private boolean mBTFound;
    private boolean mLEFound;
    /**
     * Created without a Looper argument, so it posts to the thread that runs onCreate, which for a
     * Service is the main thread.
     */
    Handler handler;
    Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        handler = new Handler();
        // 获取手机默认的蓝牙设备
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Both receivers are registered once here and unregistered in onDestroy, so they live
        // exactly as long as the service.
        registerBluetoothPairReceiver();
        registerVolumeReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each branch handles one command action. The chain compares intent.getAction() again for
        // each branch and matches at most one of them.
        if (ACTION_BLE_SERVICE_START.equals(intent.getAction())) {
            Notification.Builder builder = new Notification.Builder(this);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8.0 a notification needs a channel, so the "calvenor" channel is created
            // before the notification is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("calvenor");
                notificationManager.createNotificationChannel(new NotificationChannel("calvenor", "calvenor", NotificationManager.IMPORTANCE_HIGH));
                builder.setCategory(Notification.CATEGORY_SERVICE);
            }
            builder.setOngoing(true);
            builder.setContentTitle("斑马阅读");
            builder.setContentText("给孩子更好的阅读成长与亲子陪伴");
            builder.setSmallIcon(R.drawable.ic_logo);
            // Tapping the ongoing notification opens MainActivity. FLAG_UPDATE_CURRENT refreshes
            // any existing PendingIntent with the same request code 0.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(Utils.getApp(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = builder.build();
            // The notification is posted and then passed to startForeground under the same id 1,
            // so a single notification represents the foreground service.
            notificationManager.notify(1, notification);
            startForeground(1, notification);
        } else if (ACTION_BLE_SET_VOLUME.equals(intent.getAction())) {
            setVolume();
        } else if (ACTION_BLE_OPEN_BT.equals(intent.getAction())) {
            openBT();
        } else if (ACTION_BLE_CLOSE_BT.equals(intent.getAction())) {
            closeBT();
        } else if (ACTION_BLE_COUNT_DOWN.equals(intent.getAction())) {
            countDown();
        } else if (ACTION_BLE_SET_CODE.equals(intent.getAction())) {
            // setCode ignores a null or empty "CODE" extra.
            String codeText = intent.getStringExtra("CODE");
            setCode(codeText);
        } else if (ACTION_BLE_CHANGE_VENDOR.equals(intent.getAction())) {
            // The "VENDOR" extra is passed through unchanged.
            String vendor = intent.getStringExtra("VENDOR");
            setVendor(vendor);
        } else if (ACTION_BLE_CLOSE.equals(intent.getAction())) {
            close();
        }
        // START_NOT_STICKY: if the system kills the service, it does not restart it until a new
        // start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Writes the helper's current volume divided by 10 as one signed byte at offset 0. Integer
     * division truncates, so 57 becomes 5 and 100 becomes 10. It does nothing if the link, the
     * service or the characteristic is missing.
     */
    private Runnable setVolumeRunnable = () -> {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic volumeCharacteristic = service.getCharacteristic(UUID.fromString(VOLUME_UUID));
                if (volumeCharacteristic != null) {
                    AudioMngHelper audioMngHelper = new AudioMngHelper(BluetoothLeService.this);
                    int volume = audioMngHelper.get100CurrentVolume();
                    volumeCharacteristic.setValue(volume / 10, BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                    mBluetoothGatt.writeCharacteristic(volumeCharacteristic);
                    Log.e(TAG, "setVolume");
                }
            }
        }
    };

    /**
     * Debounces the volume write. Each call cancels the pending write and reschedules it, so a
     * burst of volume broadcasts produces one write 500 ms after the last one.
     */
    public void setVolume() {
        handler.removeCallbacks(setVolumeRunnable);
        handler.postDelayed(setVolumeRunnable, 500);
    }

    /**
     * Writes the string "1" to characteristic 0000ae01. It is a no-op when not connected or when
     * the characteristic is absent.
     */
    public void countDown() {
        if (mBluetoothGatt != null) {
            Log.e(TAG, "countDown");
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic countCharacteristic = service.getCharacteristic(UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb"));
                if (countCharacteristic != null) {
                    countCharacteristic.setValue("1");
                    mBluetoothGatt.writeCharacteristic(countCharacteristic);
                }
            }
        }
    }

    /**
     * Reposts itself every 3 seconds, calling connect() and discoverServices() each time. It stops
     * only when onServicesDiscovered succeeds or close() removes it; a failed discovery
     * schedules it again.
     */
    Runnable discoverServicesRunnable = new Runnable() {
        @Override
        public void run() {
            // connect() is requested on the same gatt object before each discovery attempt, so a
            // dropped link is asked to come back before discovery is tried again.
            mBluetoothGatt.connect();
            boolean started = mBluetoothGatt.discoverServices();
            Log.e(TAG, "discoverServicesRunnable : " + started);
            handler.postDelayed(this, 3 * 1000L);
        }
    };

    /**
     * Sends this install's identifier to characteristic 0000ae08. On first use it creates a random
     * UUID and stores it in SPUtils under "UUID", so every later call sends the same value.
     * Nothing happens unless the link, the service and the characteristic exist.
     */
    public void openBT() {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic uuidCharacteristic = service.getCharacteristic(UUID.fromString("0000ae08-0000-1000-8000-00805f9b34fb"));
                if (uuidCharacteristic != null) {
                    String uuid = SPUtils.getInstance().getString("UUID");
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();
                        SPUtils.getInstance().put("UUID", uuid);
                    }
                    uuidCharacteristic.setValue(uuid);
                    mBluetoothGatt.writeCharacteristic(uuidCharacteristic);

                    // Classic discovery starts 500 ms after the write is queued. Its results
                    // arrive as ACTION_FOUND in BluetoothPairReceiver, which bonds with the
                    // classic device.
                    handler.postDelayed(this::startDiscovery, 500L);
                }
            }
        }
    }

    /**
     * Writes the literal "off" to the same 0000ae08 characteristic that openBT writes the
     * identifier to.
     */
    public void closeBT() {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic uuidCharacteristic = service.getCharacteristic(UUID.fromString("0000ae08-0000-1000-8000-00805f9b34fb"));
                if (uuidCharacteristic != null) {
                    uuidCharacteristic.setValue("off");
                    mBluetoothGatt.writeCharacteristic(uuidCharacteristic);
                }
            }
        }
    }

    /**
     * Makes sure notifications are enabled on 0000ae02, whose changes become positions in
     * onCharacteristicChanged. A run that finds the descriptor not yet enabled writes it and
     * reposts itself one second later. It stops when the value matches or when the link or the
     * service is gone, and it does not repost when the descriptor is absent.
     */
    Runnable checkCodeNotifyEnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt != null) {
                UUID serviceUUID = UUID.fromString(SERVICE_UUID);
                BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
                if (service != null) {
                    UUID characteristicUUID = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
                    // 0x2902 is the standard Client Characteristic Configuration descriptor.
                    // Writing ENABLE_NOTIFICATION_VALUE to it asks the peer to send notifications.
                    UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
                    if (descriptor != null) {
                        // getValue returns the value held locally on the descriptor object, which
                        // setValue updates. So a run that writes is normally followed by a run
                        // that finds the value set and stops.
                        if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                            handler.postDelayed(this, 1000L);
                        } else {
                            // Removing this runnable from inside run() only cancels copies still
                            // queued; the current run finishes normally.
                            handler.removeCallbacks(this);
                        }
                    }
                    // Android also needs this local registration, on every run, before
                    // notifications for this characteristic reach the callback.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                } else {
                    handler.removeCallbacks(this);
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Same enable-and-recheck loop as checkCodeNotifyEnable, applied to the shutdown-status
     * characteristic.
     */
    Runnable checkOffNotifyEnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt != null) {
                UUID serviceUUID = UUID.fromString(SERVICE_UUID);
                BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
                if (service != null) {
                    UUID characteristicUUID = UUID.fromString(SHUTDOWN_STATUS_UUID);
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
                    UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
                    if (descriptor != null) {
                        if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                            handler.postDelayed(this, 1000L);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                } else {
                    handler.removeCallbacks(this);
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Same enable-and-recheck loop, applied to characteristic 0000ae05. It also logs whether
     * notifications were already enabled.
     */
    Runnable checkBTNotifyEnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt != null) {
                UUID serviceUUID = UUID.fromString(SERVICE_UUID);
                BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
                if (service != null) {
                    UUID characteristicUUID = UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb");
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
                    UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
                    if (descriptor != null) {
                        boolean notify = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                        Log.e(TAG, "checkBTNotifyEnable = " + notify);
                        if (!notify) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                            handler.postDelayed(this, 1000L);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                } else {
                    handler.removeCallbacks(this);
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    };


    /**
     * Writes the given text to the vendor characteristic. It is a no-op when not connected or when
     * the characteristic is missing.
     */
    private void setVendor(String vendor) {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic vendorCharacteristic = service.getCharacteristic(UUID.fromString(VENDOR_UUID));
                if (vendorCharacteristic != null) {
                    vendorCharacteristic.setValue(vendor);
                    mBluetoothGatt.writeCharacteristic(vendorCharacteristic);
                }
            }
        }
    }

    /**
     * Writes the code as exactly 32 bytes in the platform charset. Shorter codes are padded with
     * zero bytes and longer ones are truncated: a 10-byte code becomes those 10 bytes followed by
     * 22 zeros. After 300 ms it reads the characteristic back, and onCharacteristicRead logs the
     * result.
     */
    final void setCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
            if (service != null) {
                BluetoothGattCharacteristic codeCharacteristic = service.getCharacteristic(UUID.fromString(CODE_UUID));
                if (codeCharacteristic != null) {
                    codeCharacteristic.setValue(Arrays.copyOf(code.getBytes(), 32));
                    mBluetoothGatt.writeCharacteristic(codeCharacteristic);
                    handler.postDelayed(() -> {
                        // The field is copied to a local so the null check and the read use the
                        // same object, even if close() clears the field in between.
                        BluetoothGatt gatt = mBluetoothGatt;
                        if (gatt != null) {
                            gatt.readCharacteristic(codeCharacteristic);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Returned from onBind so that clients in the same process can call this service's public
     * methods directly.
     */
    private final IBinder binder = new BluetoothBinder();

    public BluetoothLeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again.
        return true;
    }

    /**
     * getService hands bound clients the running service instance.
     */
    public class BluetoothBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * GATT event handling. A connection is only treated as CONNECTED after service discovery
     * succeeds, and every disconnect path ends in close().
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, Thread.currentThread().getName());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBLEConnectionState = STATE_CONNECTING;
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                handler.postDelayed(discoverServicesRunnable, 3 * 1000L);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect that arrives while the state is already DISCONNECTED only releases
                // the gatt and sends no failure broadcast.
                if (mBLEConnectionState == STATE_DISCONNECTED) {
                    close();
                    return;
                }
                // Otherwise the link is marked down. It asks for a reconnect if the classic link
                // is CONNECTED and broadcasts failure if not. close() then releases the gatt and
                // resets both states in either case.
                mBLEConnectionState = STATE_DISCONNECTED;
                if (mBTConnectionState == STATE_CONNECTED) {
                    mBluetoothGatt.connect();
                } else {
                    connectFailure(true);
                }
                close();
                Log.i(TAG, "Disconnected from GATT server.");
            } else {
                // Other states, such as connecting or disconnecting, are handled like a drop.
                // Unlike the DISCONNECTED branch, it returns without calling close() when the
                // state is already DISCONNECTED.
                if (mBLEConnectionState == STATE_DISCONNECTED) {
                    return;
                }
                mBLEConnectionState = STATE_DISCONNECTED;
                if (mBTConnectionState == STATE_CONNECTED) {
                    mBluetoothGatt.connect();
                } else {
                    connectFailure(true);
                }
                close();
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.removeCallbacks(discoverServicesRunnable);
                mBLEConnectionState = STATE_CONNECTED;
                if (mBTConnectionState != STATE_DISCONNECTED) {
                    connectAll();
                } else {
                    connectBLE();
                }
                // Notifications on 0000ae02 are enabled once here. checkCodeNotifyEnable checks
                // them again two seconds later.
                if (mBluetoothGatt != null) {
                    BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SERVICE_UUID));
                    if (service != null) {
                        BluetoothGattCharacteristic controlCharacteristic = service.getCharacteristic(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"));
                        if (controlCharacteristic != null) {
                            UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                            BluetoothGattDescriptor descriptor = controlCharacteristic.getDescriptor(descriptorUUID);
                            if (descriptor != null) {
                                if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    mBluetoothGatt.writeDescriptor(descriptor);
                                }
                            }
                            mBluetoothGatt.setCharacteristicNotification(controlCharacteristic, true);
                        }
                    }
                }
                // 连接上后设置音量
                setVolume();

                // 监听是否是关机引起的断开
                handler.removeCallbacks(checkOffNotifyEnable);
                // The three checks start 1.0, 1.5 and 2.0 s later so their descriptor writes are
                // spaced apart. The Android GATT client handles one outstanding operation at a
                // time, and a write issued while another is pending returns false.
                handler.postDelayed(checkOffNotifyEnable, 1000L);

                // 检查蓝牙的状态
                handler.removeCallbacks(checkBTNotifyEnable);
                handler.postDelayed(checkBTNotifyEnable, 1500L);

                handler.removeCallbacks(checkCodeNotifyEnable);
                handler.postDelayed(checkCodeNotifyEnable, 2000L);
            } else {
                handler.postDelayed(discoverServicesRunnable, 3 * 1000L);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString(CODE_UUID))) {
                    byte[] originData = characteristic.getValue();
                    Log.e(TAG, "CODE : " + Arrays.toString(originData));
                    Log.e(TAG, byte2HexStr(originData));
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString(CODE_UUID))) {
                    byte[] originData = characteristic.getValue();
                    Log.d(TAG, "onCharacteristicWrite CODE : " + Arrays.toString(originData));
                    String penBusinessCode = new String(originData);
                    PenBusinessCodeManager.getInstance().setPenBusinessCode(penBusinessCode);
                    handler.postDelayed(() -> {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.readCharacteristic(characteristic);
                        }
                    }, 300);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb"))) {
                byte[] originData = characteristic.getValue();
                Log.e(TAG, "12CODE : " + Arrays.toString(originData));
                // A position is taken only while the classic link is CONNECTED and the value has
                // at least two bytes. For example, bytes 0x01 0x2C give 256 + 44 = 300.
                if (mBTConnectionState == STATE_CONNECTED) {
                    if (originData != null && originData.length > 1) {
                        int position = bytes2Int(originData);
                        PenBusinessCodeManager.getInstance().setPosition(position);
                        Log.e(TAG, "CODE : " + Arrays.toString(originData));
                    }
                }
            } else if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString("0000ae06-0000-1000-8000-00805f9b34fb"))) {
                byte[] originData = characteristic.getValue();
                Log.e(TAG, "byte 06  : " + Arrays.toString(originData));
            } else if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString(SHUTDOWN_STATUS_UUID))) {
                byte[] originData = characteristic.getValue();
                Log.e(TAG, "byte SHUTDOWN_STATUS_UUID  : " + Arrays.toString(originData) + "  ;  " + offBle);
                // Both handled first-byte values clear enable and set offBle. They differ only in
                // whether "ble_status" is stored as false or true. Any other value, or an empty
                // value, changes nothing.
                if (originData != null && originData.length >= 1) {
                    if (originData[0] == 65) {
                        enable = false;
                        offBle = true;
                        SPUtils.getInstance().put("ble_status", false);
                        Log.e(TAG, "12333");
                    } else if (originData[0] == 66) {
                        enable = false;
                        offBle = true;
                        Log.e(TAG, "44444");

                        SPUtils.getInstance().put("ble_status", true);
                    }
                }
            } else if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString("0000ae05-0000-1000-8000-00805f9b34fb"))) {
                byte[] originData = characteristic.getValue();
                Log.e(TAG, "byte 05  : " + Arrays.toString(originData) + "   ;    " + btCon);
                // Values shorter than two bytes are ignored. One first-byte value sets btCon. The
                // other moves a DISCONNECTED classic state to CONNECTING and starts the BLE scan.
                if (originData != null && originData.length > 1) {
                    if (originData[0] == 65) {
                        btCon = true;
                        Log.e(TAG, "DDDDDD");
                    } else if (originData[0] == 66) {
                        Log.e(TAG, "EEEEEEE");
                        Log.e(TAG, "Device Address: " + mBluetoothDeviceAddress);
                        if (mBTConnectionState == STATE_DISCONNECTED) {
                            mBTConnectionState = STATE_CONNECTING;
                        }
                        startLeScan();
                    }
                }
            } else if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString(VENDOR_UUID))) {
                byte[] originData = characteristic.getValue();
                Log.e(TAG, "VENDOR : " + Arrays.toString(originData) + " , " + new String(originData));
                mVendor = new String(originData);
                Log.e(TAG, mVendor);
                // Once the marker is seen, vendorEnable stays true for the life of the service.
                if (mVendor.contains("BOYUAN")) {
                    vendorEnable = true;
                }
            } else if (characteristic.getUuid() != null && characteristic.getUuid().equals(UUID.fromString(CODE_UUID))) {
                byte[] originData = characteristic.getValue();
                if (originData != null) {
                    final String penBusinessCode = new String(originData);
                    Log.d(TAG, "ae13 originData = " + Arrays.toString(originData));
                    Log.d(TAG, "ae13 penBusinessCode = " + penBusinessCode);
                    // String.trim strips leading and trailing characters up to U+0020, which
                    // includes the NUL padding that setCode adds. So a padded 32-byte value is
                    // broadcast as just the code, while the manager receives the untrimmed text.
                    // Empty values and the text "null" are skipped.
                    if (!TextUtils.isEmpty(penBusinessCode) && !"null".equalsIgnoreCase(penBusinessCode.trim())) {
                        PenBusinessCodeManager.getInstance().setPenBusinessCode(penBusinessCode);
                        Intent intent = new Intent(ACTION_REQUEST_BT);
                        intent.putExtra("BUSINESS_CODE_ID", penBusinessCode.trim());
                        sendBroadcast(intent);
                    }
                }
            } else {
                Log.d(TAG, "characteristic.getUuid() = " + characteristic.getUuid());
                Log.d(TAG, "characteristic.getValue() = " + Arrays.toString(characteristic.getValue()));
                Log.d(TAG, "characteristic.getValue().toString() = " + characteristic.getValue().toString());
            }
        }
    };

    /**
     * Ignores MATCH_LOST results. A bonded device is connected only while the BLE state is
     * DISCONNECTED. A device that is not bonded is connected regardless, and connect() itself
     * refuses while CONNECTING. The scan is stopped before connecting.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.e(TAG, Thread.currentThread().getName());
            if (callbackType != ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                BluetoothDevice device = result.getDevice();
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.e(TAG, "scanResult  bonded = " + device);
                    if (mBLEConnectionState == STATE_DISCONNECTED) {
                        stopLeScan();
                        connect(device);
                    }
                } else {
                    Log.e(TAG, "scanResult  createBond = " + device);
                    stopLeScan();
                    connect(device);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Any scan failure is reported as a connection failure with the dialog shown.
            connectFailure(true);
        }
    };

    /**
     * Starts classic inquiry. BluetoothPairReceiver handles the ACTION_FOUND results.
     */
    public void startDiscovery() {
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Scans with default settings for devices advertising one fixed name, and stops after 5 s. The
     * stop is posted unconditionally: if a result already stopped the scan and connect() moved the
     * state off DISCONNECTED, the timeout only calls stopScan again and broadcasts nothing.
     */
    public void startLeScan() {
        ScanFilter.Builder filterBuild = new ScanFilter.Builder();
        filterBuild.setDeviceName("小斑马BLE");
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(filterBuild.build());
        ScanSettings.Builder settingBuild = new ScanSettings.Builder();
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        scanner.startScan(filters, settingBuild.build(), scanCallback);
        handler.postDelayed(() -> {
            // The scanner is fetched again because getBluetoothLeScanner returns null while the
            // adapter is off.
            BluetoothLeScanner currentScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (currentScanner == null)
                return;
            currentScanner.stopScan(scanCallback);
            Log.e(TAG, "stopScan");
            if (mBLEConnectionState == STATE_DISCONNECTED) {
                connectFailure(true);
            }
        }, 5000L);
    }

    public void stopLeScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null)
            return;
        scanner.stopScan(scanCallback);
    }

    /**
     * Reports that both links are up.
     */
    final void connectAll() {
        sendBroadcast(new Intent(ACTION_ALL_CONNECTED));
    }

    public void cancelDiscovery() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Clears PenBusinessCodeManager state before telling the app the link is lost. Every caller in
     * this class passes true.
     */
    final void connectFailure(boolean showDialog) {
        PenBusinessCodeManager.getInstance().resetAll();
        Intent intent = new Intent(ACTION_DISCONNECTED);
        intent.putExtra("showDialog", showDialog);
        sendBroadcast(intent);
    }

    final void connectBLE() {
        connectBLE(true);
    }

    /**
     * The toast flag is true after discovery and false when only the classic link has dropped
     * while GATT stays up.
     */
    private void connectBLE(boolean toast) {
        Intent intent = new Intent(ACTION_BLE_CONNECTED);
        intent.putExtra("toast", toast);
        sendBroadcast(intent);
    }

    final void dismissConnectingDialog() {
        Intent intent = new Intent(ACTION_BLE_DISMISS_CONNECTING_DIALOG);
        sendBroadcast(intent);
    }

    /**
     * Allows one attempt at a time: while CONNECTING it returns at once, otherwise it sets
     * CONNECTING before trying. For the same address with a live gatt it reuses that gatt through
     * connect(). If that returns false it broadcasts failure and calls close(). Otherwise it opens
     * a new gatt with a PenGattCallback built around this service.
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || bluetoothDevice.getAddress() == null) {
            Log.w(TAG, "unspecified address.");
            return;
        }
        // The looked-up device is used only for the null check below. The GATT connection is
        // opened on the object that was passed in.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
        if (mBLEConnectionState == STATE_CONNECTING) {
            return;
        }
        mBLEConnectionState = STATE_CONNECTING;
        if (bluetoothDevice.getAddress().equals(mBluetoothDeviceAddress)) {
            if (mBluetoothGatt != null) {
                if (mBluetoothGatt.connect()) {
                    Log.e(TAG, "mBluetoothGatt.connect() true");
                } else {
                    Log.e(TAG, "mBluetoothGatt.connect() false");
                    if (mBLEConnectionState != STATE_DISCONNECTED) {
                        connectFailure(true);
                    }
                    mBLEConnectionState = STATE_DISCONNECTED;
                    close();
                }
                return;
            }
        }
        if (device == null) {
            Log.d(TAG, "没有设备");
            return;
        }
        Log.e(TAG, "mBluetoothGatt.connect() new");
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = bluetoothDevice.connectGatt(this, false, new PenGattCallback(this));
        // The address is recorded after the new gatt exists, so the next call for the same device
        // takes the reuse path.
        mBluetoothGatt.connect();
        mBluetoothDeviceAddress = bluetoothDevice.getAddress();
    }

    /**
     * Tears down the GATT link and resets both states to DISCONNECTED. The three
     * notification-check runnables are not removed here; each stops on its next run when it finds
     * mBluetoothGatt null.
     */
    public void close() {
        hasPenCode = false;
        handler.removeCallbacks(discoverServicesRunnable);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBLEConnectionState = STATE_DISCONNECTED;
        mBTConnectionState = STATE_DISCONNECTED;
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Appends each byte as unsigned hex without zero padding, then uppercases the result. For
     * example, bytes 10 and 255 give "a" + "ff", which becomes "AFF" rather than "0AFF". An empty
     * array gives "".
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int h = b[i] & 0xFF;
            sb.append(Integer.toHexString(h));
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Treats the bytes as an unsigned big-endian number: {0x01, 0x2C} gives 300, and an empty
     * array gives 0. Only arrays of up to four bytes produce a plain big-endian value, because
     * Java uses just the low five bits of an int shift distance.
     */
    public static int bytes2Int(byte[] bytes) {
        int result = 0;
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            int shift = (len - i - 1) * 8;
            result += (bytes[i] & 0x000000ff) << shift;
        }
        return result;
    }


    @Override
    public void onDestroy() {
        handler.removeCallbacks(discoverServicesRunnable);
        PenBusinessCodeManager.getInstance().resetAll();
        unregisterReceiver(mBluetoothPairReceiver);
        unregisterReceiver(mVolumeReceiver);
        cancelDiscovery();
        close();
    }

    private BluetoothPairReceiver mBluetoothPairReceiver;

    /**
     * Receives adapter on/off, discovery, ACL, device-found and bond broadcasts, all handled in
     * BluetoothPairReceiver.
     */
    private void registerBluetoothPairReceiver() {
        mBluetoothPairReceiver = new BluetoothPairReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBluetoothPairReceiver, filter);
    }

    /**
     * 监听蓝牙配对
     */
    private class BluetoothPairReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            // The device extra is absent for adapter-level actions, so every use below null-checks
            // it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        // Turning the adapter off drops both links. A failure is broadcast only if
                        // the BLE link was not already DISCONNECTED.
                        case BluetoothAdapter.STATE_OFF:
                            mBTConnectionState = STATE_DISCONNECTED;
                            if (mBLEConnectionState != STATE_DISCONNECTED) {
                                connectFailure(true);
                            }
                            mBLEConnectionState = STATE_DISCONNECTED;
                            close();
                            Log.e(TAG, "蓝牙关闭");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e(TAG, "蓝牙打开");
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.e("蓝牙开始搜索：", "蓝牙开始搜索");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.e("蓝牙结束搜索：", "蓝牙结束搜索");
                    break;
                // Adapter connection-state changes are only logged.
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                    switch (connectionState) {
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 未连接");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 未连接");
                            break;
                        case BluetoothAdapter.STATE_CONNECTING:
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 连接中");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 连接中");
                            break;
                        case BluetoothAdapter.STATE_CONNECTED:
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 连接成功");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "ACTION_CONNECTION_STATE_CHANGED 连接成功");
                            break;
                        default:
                            break;
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Log.e(TAG, "ACTION_ACL_CONNECTED");
                    if (device != null) {
                        Log.e(TAG, device.getName() + "");
                    }

                    Log.e(TAG, "ACTION_ACL_CONNECTED");
                    // When the classic device named here connects, the classic state becomes
                    // CONNECTING. If GATT is already CONNECTED, the app is told that both links
                    // are up and the switch-to-pen prompt plays.
                    if (device != null && TextUtils.equals("小斑马视频点读笔", device.getName())) {
                        mBTConnectionState = STATE_CONNECTING;
                        if (mBLEConnectionState == STATE_CONNECTED) {
                            connectAll();
                            PenBusinessCodeManager.getInstance().playSwitchToPen();
                        }
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Log.e(TAG, "ACTION_ACL_DISCONNECTED");
                    if (device != null) {
                        Log.e(TAG, device.getName() + "");
                    }
                    Log.e(TAG, "ACTION_ACL_DISCONNECTED");

                    if (device != null && device.getName() != null) {
                        // A drop of the device with the scanned BLE name becomes a failure
                        // broadcast, unless the state was already DISCONNECTED.
                        if (device.getName().equals("小斑马BLE")) {
                            if (mBLEConnectionState != STATE_DISCONNECTED) {
                                mBLEConnectionState = STATE_DISCONNECTED;
                                connectFailure(true);
                            }
                        } else if (device.getName().equals("小斑马视频点读笔")) {
                            // When the classic device drops while GATT stays CONNECTED, the app
                            // gets a BLE-only broadcast without a toast and the switch-to-phone
                            // prompt plays.
                            mBTConnectionState = STATE_DISCONNECTED;
                            if (mBLEConnectionState == STATE_CONNECTED) {
                                connectBLE(false);
                                PenBusinessCodeManager.getInstance().playSwitchToPhone();
                            }
                        }
                    }
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    if (device != null && device.getName() != null) {
                        Log.e("ACTION_FOUND：", device.getAddress());
                        // Discovery stops as soon as the classic device is found, and a bond is
                        // requested if the device is not yet bonded.
                        if (device.getName().equals("小斑马视频点读笔")) {
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                mBTFound = true;
                            } else {
                                mBTFound = false;
                                device.createBond();
                            }
                            cancelDiscovery();
                        }
                    }
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            Log.e(TAG, "BOND_NONE 没配对");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "BOND_BONDING 没配对");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Log.e(TAG, "BOND_BONDING 正在配对");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "BOND_BONDING 正在配对");
                            break;
                        // On a completed bond, the flag for whichever of the two names matched is
                        // set, and discovery is cancelled for the classic device.
                        case BluetoothDevice.BOND_BONDED:
                            Log.e(TAG, "BOND_BONDED 配对成功");
                            if (device != null) {
                                Log.e(TAG, device.getName() + "");
                            }
                            Log.e(TAG, "BOND_BONDED 配对成功");
                            if (device != null && device.getName() != null) {
                                Log.e("蓝牙名称配对：", device.getName());
                                if (device.getName().equals("小斑马BLE")) {
                                    mLEFound = true;
                                } else if (device.getName().equals("小斑马视频点读笔")) {
                                    mBTFound = true;
                                    cancelDiscovery();
                                }
                            }
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private VolumeReceiver mVolumeReceiver;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VOLUME_CHANGED);
        mVolumeReceiver = new VolumeReceiver();
        registerReceiver(mVolumeReceiver, filter);
    }

    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isReceiveVolumeChange(intent)) {
                setVolume();
            }
        }

        /**
         * Only changes to the music stream trigger a volume write; other streams are ignored.
         */
        private boolean isReceiveVolumeChange(Intent intent) {
            return intent.getAction() != null
                    && intent.getAction().equals(ACTION_VOLUME_CHANGED)
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC;
        }
    }

    /**
     * Lets bound clients read the current state. The value is one of the three STATE_ constants.
     */
    public int getBLEConnectionState() {
        return mBLEConnectionState;
    }

    public int getBTConnectionState() {
        return mBTConnectionState;
    }
}
