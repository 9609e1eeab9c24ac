/*
 * Tests BluetoothLeService against a pen built in connectPen from shadow GATT objects, and against
 * the BackendServer for pen binding. setUp clears saved preferences, starts the server, points the
 * bind URL at it, logs a user in through the real ApiService, saves that user and creates the
 * service. A test connects the pen, drives it by setting characteristic values or firing
 * notifications, then checks three things: the broadcasts in the app's own namespace from
 * actions(), the last GATT write, and the saved recent pen code.
 */
package com.calvenor.app.service;

import static com.calvenor.app.login.view.LoginActivityTest.startBackend;
import static com.calvenor.app.login.view.LoginActivityTest.toastText;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.calvenor.app.CaptureActivity;
import com.calvenor.app.R;
import com.calvenor.app.ScanGuideActivity;
import com.calvenor.app.api.ApiService;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.ApiUrlManager;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.stub.BackendServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The pen: a scan result with its name and a GATT service made here, on Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    private static final String PHONE = "13800138000";

    private Application app;
    private BackendServer server;
    private BluetoothLeService service;
    private BluetoothGatt gatt;
    /**
     * Built again by every connectPen; ch reads from it, so ch only works after connectPen.
     */
    private BluetoothGattService penService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears any recent pen code a previous test saved; tests that need one put it themselves.
        SPUtils.getInstance().clear();
        server = startBackend();
        // The bind requests go to the server's "api/" path.
        ApiUrlManager.BIND_PEN_BASE_URL = server.url("api/");
        UserInfoBean.DataBean user = login(PHONE);
        // The user is saved so the service's bind requests have a logged-in user.
        UserInfoDataManager.getInstance().pushObjectToShare(user, SPConstantsManager.USER_INFO_DATA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void connectBroadcastsAsThePenAnswers() throws Exception {
        // Connects a pen that reports 1 on its "05" characteristic.
        connectPen(code("PEN0001"), 1);
        // The code read gives BLE, the setup's ae05 read (1) gives both links.
        assertEquals(List.of(BluetoothLeService.ACTION_BLE_CONNECTED, BluetoothLeService.ACTION_ALL_CONNECTED), actions());
        // ServicesSetupRunnable switched on the notifications of ae02, ae04, ae05 and ae03.
        assertTrue(service.enable && service.offBle && service.btCon && service.vendorEnable);
        // The recent code is saved asynchronously, so it is polled.
        waitUntil(() -> "PEN0001".equals(SPUtils.getInstance().getString(SPConstantsManager.RECENT_PEN_CODE)));

        // Power off: one ACTION_DISCONNECTED, although closing the link calls back as well.
        notify("04", 1);
        assertEquals(List.of(BluetoothLeService.ACTION_BLE_CONNECTED, BluetoothLeService.ACTION_ALL_CONNECTED,
                BluetoothLeService.ACTION_DISCONNECTED), actions());
        // After the power-off notification the link is closed and the service reports state 0.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, service.getBLEConnectionState());
    }

    @Test
    public void penWithoutCodeIsBoundThroughScanGuideAndCapture() throws Exception {
        connectPen(new byte[32], 0);
        assertEquals(List.of(BluetoothLeService.ACTION_BLE_DISMISS_CONNECTING_DIALOG), actions());
        // The service starts the guide from the application context, so the intent is on the
        // application's shadow.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanGuideActivity.class.getName(), guide.getComponent().getClassName());

        ScanGuideActivity guideActivity = Robolectric.buildActivity(ScanGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_scan).performClick();
        Intent capture = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity captureActivity = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // Called directly, as a successful camera decode would call it.
        captureActivity.onScanQRCodeSuccess("PEN0002");
        assertTrue(captureActivity.isFinishing());

        // The service intent that capture started is handed to onStartCommand by hand, because
        // Robolectric does not deliver it.
        service.onStartCommand(shadowOf(captureActivity).getNextStartedService(), 0, 1);
        // assertSame proves the last written array is the "13" characteristic's own value, so the
        // write went to that characteristic.
        assertSame(ch("13").getValue(), shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(code("PEN0002"), ch("13").getValue());
        // The service reads the code back, which connects and binds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Index 1, because the dismiss broadcast from the first connect is at index 0.
        assertEquals(BluetoothLeService.ACTION_BLE_CONNECTED, actions().get(1));
        waitUntil(() -> "PEN0002".equals(SPUtils.getInstance().getString(SPConstantsManager.RECENT_PEN_CODE)));
    }

    @Test
    public void codeBoundByAnotherUserIsRefused() throws Exception {
        UserInfoBean.DataBean other = login("13900139000");
        // Another user binds the code first through the bind endpoint, so the service's bind for
        // the logged-in user is refused.
        new OkHttpClient().newCall(new Request.Builder().url(ApiUrlManager.BIND_PEN_BASE_URL + "member/qcode/qcode_scan?code=PEN0005&userGuid="
                + other.getId() + "&token=" + other.getAccess_token()).build()).execute().close();
        // A different saved code, which must survive the refused binding unchanged.
        SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, "PEN0003");

        connectPen(code("PEN0005"), 0);
        waitUntil(() -> "该点读笔已被其他用户绑定".equals(toastText()));
        assertEquals("PEN0003", SPUtils.getInstance().getString(SPConstantsManager.RECENT_PEN_CODE));
    }

    @Test
    public void savedCodeGoesToAPenWithoutCode() {
        SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, "PEN0003");
        connectPen(new byte[32], 0);
        // No scan guide: the saved code is written to the pen, read back and connects.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertArrayEquals(code("PEN0003"), ch("13").getValue());
        assertEquals(List.of(BluetoothLeService.ACTION_BLE_CONNECTED), actions());
    }

    @Test
    public void penWithSmallerMtuConnects() {
        SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, "PEN0001");
        // Connects before connectPen so the callback of the link in mBluetoothGatt can be replaced
        // before discovery and the MTU exchange run.
        service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The pen's own maximum transfer size is 23, so it agrees to 23 of the 40 asked for.
        shadowOf(service.mBluetoothGatt).setGattCallback(new PenGattCallback(service) {
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, 23, status);
            }
        });
        connectPen(code("PEN0001"), 0);
        assertEquals(List.of(BluetoothLeService.ACTION_BLE_CONNECTED), actions());
    }

    @Test
    public void bluetoothOffBeforeDiscoveryEndsTheRetry() {
        service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Bluetooth reported off right after connect, before discovery has run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Four seconds of clock, so any retry already posted gets its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(service.mBluetoothGatt);
        // The only broadcast is ACTION_DISCONNECTED, and the link is gone.
        assertEquals(List.of(BluetoothLeService.ACTION_DISCONNECTED), actions());
    }

    @Test
    public void serviceIntentsWriteTheirCharacteristics() {
        connectPen(code("PEN0004"), 0);
        command(BluetoothLeService.ACTION_BLE_SERVICE_START);
        // ACTION_BLE_SERVICE_START puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        command(BluetoothLeService.ACTION_BLE_OPEN_BT);
        // OPEN_BT writes the value saved under the "UUID" preference to "08".
        assertWrote("08", SPUtils.getInstance().getString("UUID"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // About 500 ms later the adapter has started discovery.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        command(BluetoothLeService.ACTION_BLE_CLOSE_BT);
        assertWrote("08", "off");
        command(BluetoothLeService.ACTION_BLE_COUNT_DOWN);
        // COUNT_DOWN writes the text "1" to "01".
        assertWrote("01", "1");
        command(BluetoothLeService.ACTION_BLE_CHANGE_VENDOR, "VENDOR", "BOYUAN");
        // CHANGE_VENDOR writes its "VENDOR" extra to "03".
        assertWrote("03", "BOYUAN");

        // Volume: a burst of intents gives one write, 500 ms after the last, of the level / 10.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // Two volume intents back to back make a burst.
        command(BluetoothLeService.ACTION_BLE_SET_VOLUME);
        command(BluetoothLeService.ACTION_BLE_SET_VOLUME);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        // At 499 ms after the last intent nothing new is written: the latest write is still the
        // vendor one.
        assertWrote("03", "BOYUAN");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertSame(ch("09").getValue(), shadowOf(gatt).getLatestWrittenBytes());
        // At 500 ms the one volume write lands on "09", as the single byte 10.
        assertArrayEquals(new byte[]{10}, ch("09").getValue());

        command(BluetoothLeService.ACTION_BLE_CLOSE);
        assertTrue(shadowOf(gatt).isClosed());
        // ACTION_BLE_CLOSE closes the link and clears mBluetoothGatt.
        assertEquals(null, service.mBluetoothGatt);
    }

    /** The phone's user, logged in at the backend stand-in with an SMS code. */
    private UserInfoBean.DataBean login(String phone) {
        // The real ApiService, reaching the server that startBackend configured.
        ApiService api = NetWorkClientManager.getInstance().create(ApiService.class);
        // Requesting a code makes the server hold one for the phone; blockingFirst waits for the
        // reply.
        api.verifyCode(phone).blockingFirst();
        return api.phoneLogin(phone, server.smsCodeFor(phone)).blockingFirst().getData();
    }

    // ---- the pen ----

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Scan, connect, discovery, the code read and the notification setup, as the service runs
     * them; the pen holds this code and this classic-link state (ae05).
     */
    private void connectPen(byte[] code, int btState) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        byte[] name = "小斑马BLE".getBytes(StandardCharsets.UTF_8);
        // One advertising data structure: a length byte, then the type byte 0x09 (complete local
        // name), then the name bytes. The length counts the type byte and the name, so a 12-byte
        // name gives a 14-byte record with record[0] = 13.
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        // The scan picks up this result and the service connects. The gatt is taken from
        // mBluetoothGatt, because a new link object is created there.
        service.startLeScan();
        gatt = service.mBluetoothGatt;

        penService = new BluetoothGattService(UUID.fromString(BluetoothLeService.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{"01", "02", "03", "04", "05", "06", "08", "09", "13"}) {
            // Every characteristic can be read, written and notify, and has a CCC descriptor, so
            // the service's reads, writes and notification setup all find a target.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
            penService.addCharacteristic(c);
        }
        // The pen's stored code, its classic-link state, an empty "03" value and a two-byte "06"
        // value, in place before discovery.
        ch("13").setValue(code);
        ch("05").setValue(new byte[]{(byte) btState});
        ch("03").setValue(new byte[0]);
        ch("06").setValue(new byte[]{0x11, 0x22});
        // Discovery must find this service; the one-second idle lets the connect and discovery
        // steps run.
        shadowOf(gatt).addDiscoverableService(penService);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The shadow answers discovery inside discoverServices(), before the retry re-posts
        // itself; a pen answers later, and onServicesDiscovered then drops that retry.
        service.handler.removeCallbacks(service.discoverServicesRunnable);
        // Lets the steps that follow discovery run, such as the code read and the notification
        // setup, so the caller sees the whole connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
    }

    private static UUID uuid(String id) {
        // For example, "13" gives 0000ae13-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000ae" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private BluetoothGattCharacteristic ch(String id) {
        return penService.getCharacteristic(uuid(id));
    }

    /** The pen notifies a one-byte value. */
    private void notify(String id, int value) {
        ch(id).setValue(new byte[]{(byte) value});
        // The change callback is called by hand on the link's own callback, then the main looper
        // runs what it posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent to the service, with an optional extra: name, value. */
    private void command(String action, String... extra) {
        Intent intent = new Intent(app, BluetoothLeService.class).setAction(action);
        // Only a single name and value pair is used; any other number of extras is ignored.
        if (extra.length == 2) {
            intent.putExtra(extra[0], extra[1]);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** The last GATT write went to this characteristic, with this text. */
    private void assertWrote(String id, String text) {
        assertSame(ch(id).getValue(), shadowOf(gatt).getLatestWrittenBytes());
        // The write must also carry this text from offset 0.
        assertEquals(text, ch(id).getStringValue(0));
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only the service's own actions count, so other broadcasts such as Bluetooth state
            // changes are left out.
            if (intent.getAction().startsWith("com.calvenor.app.core.")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private static byte[] code(String text) {
        // Pads with zero bytes, or cuts, to 32 bytes; "PEN0001" gives 7 text bytes and 25 zeros.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 32);
    }
}
