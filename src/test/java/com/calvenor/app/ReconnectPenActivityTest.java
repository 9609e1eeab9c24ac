/*
 * Robolectric tests for the pen reconnection screen and the QR capture screen. setUp saves a
 * recent pen code and switches the shadow adapter on. It binds the real BluetoothLeService to the
 * application so that ReconnectPenActivity binds this same instance, then opens one GATT link to a
 * remote device. Tests drive the pen by calling ConnectPenFragmentTest.penAnswers on that gatt,
 * and they check the screen through assertButton. Picture picking is fed back with receiveResult
 * and a PNG file written to the cache.
 */
package com.calvenor.app;

import static com.calvenor.app.ConnectPenFragmentTest.penAnswers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.utils.SPConstantsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

@RunWith(RobolectricTestRunner.class)
public class ReconnectPenActivityTest {
    /** The code the pen holds, as its ae13 read gives it: the saved code. */
    private static final byte[] PEN_CODE = Arrays.copyOf("PEN0001".getBytes(StandardCharsets.UTF_8), 32);

    private Application app;
    /**
     * The one service instance that both setUp's connect and the activity's binding use, so GATT
     * events on gatt change the state the screen reads.
     */
    private BluetoothLeService service;
    private BluetoothDevice device;
    /**
     * The first link connect creates; penAnswers sends the pen's replies through it.
     */
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pen's code is the saved one, so connecting sends no bind request.
        SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, "PEN0001");
        // Without an enabled adapter, connect and the BLE button's scan would take the
        // Bluetooth-off path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Registers the service's own binder for its component, so bindService from the activity
        // gets this instance rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // connect creates a BluetoothGatt on the shadow device; get(0) then relies on this being
        // the first connect for that device in the test.
        service.connect(device);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
    }

    @Test
    public void buttonsFollowTheServiceStates() {
        // The pen's code read connects BLE before the screen opens.
        penAnswers(gatt, "13", PEN_CODE, false);
        ReconnectPenActivity activity = Robolectric.buildActivity(ReconnectPenActivity.class).setup().get();
        // Runs the queued main-looper work, such as the service connection callback, before the
        // buttons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertButton(activity, R.id.btn_ble, true);
        assertButton(activity, R.id.btn_bt, false);

        // A value of 1 on the "05" characteristic turns BT to connected while BLE stays connected.
        penAnswers(gatt, "05", new byte[]{1}, true);
        assertButton(activity, R.id.btn_ble, true);
        assertButton(activity, R.id.btn_bt, true);

        // After the "04" notification both buttons go back to the unconnected, clickable state.
        // The clicks below rely on that state.
        penAnswers(gatt, "04", new byte[]{1}, true);
        assertButton(activity, R.id.btn_ble, false);
        assertButton(activity, R.id.btn_bt, false);

        // The BLE button scans while Bluetooth is on, and asks to switch it on otherwise.
        activity.findViewById(R.id.btn_ble).performClick();
        // A registered scan callback shows that the click started an LE scan.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.btn_ble).performClick();
        // With the adapter now off, the same button starts the enable request instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_bt).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_capture).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each pair is a hint image view to click and the drawable resource the dialog it opens
        // must show.
        int[][] hints = {{R.id.img_set, R.drawable.ic_android_set_bg}, {R.id.img_pen, R.drawable.ic_two_hint_bg}, {R.id.img_bt, R.drawable.ic_bt_hint_bg}};
        for (int[] hint : hints) {
            activity.findViewById(hint[0]).performClick();
            // getLatestDialog is read after every click, so each hint must open its own dialog for
            // its check to apply.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's content root holds the image as its first child.
            ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(hint[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            image.performClick();
        }
    }

    /** The BLE button connects the pen: with Bluetooth off once the user allows it, and at once with Bluetooth on. */
    @Test
    public void bleButtonFollowsThePenItConnects() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Adapter off first, so the BLE click must go through the enable request and its result.
        shadowOf(adapter).setEnabled(false);
        ReconnectPenActivity activity = Robolectric.buildActivity(ReconnectPenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_ble).performClick();
        // The request is started for result, so its answer can only arrive through receiveResult
        // with this same intent.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The adapter is switched on before the result arrives, so the activity sees Bluetooth on
        // when it handles RESULT_OK.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertPenConnects(activity, gatt);

        // The pen is switched off, and Bluetooth is on.
        penAnswers(gatt, "04", new byte[]{1}, true);
        assertButton(activity, R.id.btn_ble, false);
        activity.findViewById(R.id.btn_ble).performClick();
        // The scan finds the pen.
        service.connect(device);
        // Each connect adds a link to the device's list, and the newest is last, so the earlier
        // links are skipped.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertPenConnects(activity, gatts.get(gatts.size() - 1));
    }

    /** Before the service is bound, BLE shows the connecting dialog; Back on it shows both buttons unconnected. */
    @Test
    public void bleButtonBeforeTheServiceIsBound() {
        // Makes bindService fail for the service, so the activity never gets it and the BLE click
        // can only show the dialog.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothLeService.class));
        ReconnectPenActivity activity = Robolectric.buildActivity(ReconnectPenActivity.class).setup().get();
        activity.findViewById(R.id.btn_ble).performClick();
        assertTrue(activity.getLoadingDialog().isShowing());
        // Only ACTION_DOWN is sent; the dialog closes on it alone.
        activity.getLoadingDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.getLoadingDialog().isShowing());
        assertButton(activity, R.id.btn_ble, false);
        assertButton(activity, R.id.btn_bt, false);
    }

    /** Under the connecting dialog, the pen's code read connects BLE: the dialog closes, BT stays unconnected. */
    private static void assertPenConnects(ReconnectPenActivity activity, BluetoothGatt gatt) {
        // Precondition: the caller's click must already have opened the connecting dialog.
        assertTrue(activity.getLoadingDialog().isShowing());
        penAnswers(gatt, "13", PEN_CODE, false);
        assertButton(activity, R.id.btn_ble, true);
        assertButton(activity, R.id.btn_bt, false);
        assertFalse(activity.getLoadingDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureSendsAPictureCodeToTheService() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.findViewById(R.id.camera_roll).performClick();
        // A blank 200 by 200 bitmap holds no QR code, so a toast shows and the screen stays open
        // for the second pick.
        pick(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals(app.getString(R.string.pen_no_qr_code), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.camera_roll).performClick();
        // A 300 pixel QR image of the code; decoding it makes the activity start the service with
        // ACTION_BLE_SET_CODE and the text under the "CODE" extra.
        pick(activity, QRCodeEncoder.syncEncodeQRCode("PEN0009", 300));
        Intent setCode = shadowOf(activity).getNextStartedService();
        assertEquals(BluetoothLeService.ACTION_BLE_SET_CODE, setCode.getAction());
        assertEquals("PEN0009", setCode.getStringExtra("CODE"));
        assertTrue(activity.isFinishing());
    }

    /** The picture comes back from the gallery picker as a file. */
    private void pick(CaptureActivity activity, Bitmap picture) throws Exception {
        // The gallery click must have started an ACTION_PICK request for result; that intent is
        // needed to deliver the answer.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The same file name is reused, so the second pick overwrites the first picture.
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void assertButton(Activity activity, int id, boolean connected) {
        Button button = activity.findViewById(id);
        // A button's label and enabled flag always move together: connected shows its connected
        // label and is disabled, while unconnected shows the other label and can be tapped.
        assertEquals(connected ? "已连接" : "点击连接", button.getText().toString());
        assertEquals(!connected, button.isEnabled());
    }
}
