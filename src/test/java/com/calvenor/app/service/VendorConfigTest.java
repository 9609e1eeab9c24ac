/*
 * Drives the pen's GATT callback the way the pen would: a vendor-name notification makes the app
 * download that vendor's config from the supplier URL in the stored user info, and key-code
 * notifications are then resolved against that config. A local backend server serves the config
 * and book files for the whole class, and events and played sounds are collected for the
 * assertions. The audio hooks and singleton reset come from startPenAudio, which must run before
 * the user info is stored and the service is built so that the fresh managers see them.
 */
package com.calvenor.app.service;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.calvenor.app.bean.ConfigInfoBean;
import com.calvenor.app.utils.ConfigInfoDataManager;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.ReadStatusEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.FileTool;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.stub.BackendServer;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.calvenor.app.utils.PenBusinessCodeManagerTest.field;
import static com.calvenor.app.utils.PenBusinessCodeManagerTest.onWifi;
import static com.calvenor.app.utils.PenBusinessCodeManagerTest.startPenAudio;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the pen's GATT notifications, the vendor name (ae03) downloads that vendor's
 * config from the user's supplier URL, and a key code (ae02) is then handled with it, so a book
 * code downloads the book from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorConfigTest {
    /**
     * Shared by every test in the class; it is started once before them and shut down once after
     * them.
     */
    private static BackendServer server;
    /**
     * Filled by onReadStatus while this test is registered on the default EventBus.
     */
    private final List<ReadStatusEvent> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @After
    public void tearDown() {
        // Registration happens inside the test, so without this the next test's instance would
        // share the bus with a stale subscriber still holding this list.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReadStatus(ReadStatusEvent event) {
        events.add(event);
    }

    @Test
    public void vendorConfigIsDownloadedAndItsBookPathsUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> played = startPenAudio();
        // The supplier URL in the user info is the base that the config download's URL is built
        // from, as the later task for the same file shows.
        UserInfoDataManager.getInstance().pushObjectToShare(new Gson().fromJson("{\"conf_supplier\":\""
                + server.url(BackendServer.SUPPLIERS_PATH) + "\"}", UserInfoBean.DataBean.class), SPConstantsManager.USER_INFO_DATA);
        onWifi();
        // Registered only after setup, so the list holds only events raised by the notifications
        // below.
        EventBus.getDefault().register(this);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        PenGattCallback callback = new PenGattCallback(service);
        service.hasPenCode = true; // the pen's code has been read (ae13)
        String cache = FileTool.getCachePathForVendor(app);

        callback.onCharacteristicChanged(null, characteristic("0000ae03", "SHUOCHENG-V2".getBytes()));
        // the download's end loads the file into ConfigInfoDataManager, where key codes read it;
        // the first key code downloads the file again, so the test waits for that load, and later
        // for that second download to end
        Map<?, ?> loaded = (Map<?, ?>) field(ConfigInfoDataManager.class, "configInfoBeanMap").get(ConfigInfoDataManager.getInstance());
        waitUntil(() -> loaded.containsKey("SHUOCHENG-V2.json"));
        assertEquals(server.url(BackendServer.BOOK_CONF_PATH), ((ConfigInfoBean) loaded.get("SHUOCHENG-V2.json")).getBook_conf_path());

        // a book the server does not have: download_start, then download_fail, nothing kept
        callback.onCharacteristicChanged(null, characteristic("0000ae02", keyCode("SHUOCHENG-V2", 1999)));
        // Built only to ask StatusUtil whether a task for the same URL, directory and file name is
        // still pending or running; it is never enqueued.
        DownloadTask configAgain = new DownloadTask.Builder(server.url(BackendServer.SUPPLIERS_PATH) + "SHUOCHENG-V2.json", cache, "SHUOCHENG-V2.json").build();
        // Both conditions are needed: the sounds can finish before the repeated config download
        // ends, and a download still in flight could leak into the next step.
        waitUntil(() -> played.size() == 2 && !StatusUtil.isSameTaskPendingOrRunning(configAgain));
        assertEquals(Arrays.asList("raw", "raw"), played);
        assertFalse(new File(cache, "1999.json").exists());

        played.clear();
        callback.onCharacteristicChanged(null, characteristic("0000ae02", keyCode("SHUOCHENG-V2", 1001)));
        waitUntil(() -> events.stream().anyMatch(event -> event.status == 1));
        // The last event is taken because earlier events with another status may have arrived
        // first.
        ReadStatusEvent ready = events.get(events.size() - 1);
        assertEquals(1001, ready.code);
        assertEquals("SHUOCHENG-V2", ready.supplier);
        assertEquals("小熊的一天", ready.title);
        assertTrue(new File(cache, "1001.json").exists());
        assertTrue(new File(cache, "1001/1700000000/audio/10001_1.mp3").exists());
        // After a finished download only the book's JSON and its unpacked folder remain; the
        // temporary JSON and the zip must be gone.
        assertFalse(new File(cache, "1001_temp.json").exists());
        assertFalse(new File(cache, "1001.zip").exists());
        assertEquals(Arrays.asList("raw", "/1001/1700000000/common/book_ready.mp3"), played);
    }

    /** ae02 payload: [vendor length][vendor][code length][code, big-endian]. */
    private static byte[] keyCode(String vendor, int code) {
        byte[] name = vendor.getBytes();
        byte[] value = new byte[name.length + 4];
        value[0] = (byte) name.length;
        System.arraycopy(name, 0, value, 1, name.length);
        value[name.length + 1] = 2;
        value[name.length + 2] = (byte) (code >> 8);
        value[name.length + 3] = (byte) code;
        return value;
    }

    /**
     * The short id is padded with the standard Bluetooth base UUID suffix. Properties and
     * permissions are left at 0 because the callback reads only the UUID and value.
     */
    private static BluetoothGattCharacteristic characteristic(String id, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(id + "-0000-1000-8000-00805f9b34fb"), 0, 0);
        characteristic.setValue(value);
        return characteristic;
    }
}
