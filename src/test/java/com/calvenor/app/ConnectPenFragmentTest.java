/*
 * Robolectric test of ConnectPenFragment inside MainActivity, run against a real
 * BluetoothLeService whose GATT callback the test feeds by hand. setUp saves a signed-in user and
 * a pen code, turns Bluetooth and GPS on and grants the permissions. It also registers the
 * service's binder, so the screen's bindService reaches that same instance. The test walks the
 * button through its labels. After each pen answer it checks the label, the hint image and the
 * hint block, and after each click it checks the intent the click sends.
 */
package com.calvenor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectPenFragmentTest {
    private Application app;
    private BluetoothLeService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Environment 0 is selected before any screen reads it.
        EnvironmentUtils.switchEnvironment(0);
        // MainActivity is reached signed in.
        UserInfoDataManager.getInstance().pushObjectToShare(
                new Gson().fromJson("{\"access_token\":\"tk1\",\"user\":{}}", UserInfoBean.DataBean.class), SPConstantsManager.USER_INFO_DATA);
        // The pen's code is the saved one, so connecting sends no bind request.
        SPUtils.getInstance().put(SPConstantsManager.RECENT_PEN_CODE, "PEN0001");
        // With Bluetooth and GPS on and permissions granted, the connect click goes straight to
        // scanning instead of asking the user first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is created only, not bound. onBind(null) supplies the binder that
        // bindService will hand to the screen.
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    @Test
    public void labelsFollowTheServiceAndButtonActsByLabel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ConnectPenFragment fragment = ConnectPenFragment.newInstance();
        // commitNow adds the fragment synchronously, so its view exists right after this call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View view = fragment.getView();
        TextView btn = view.findViewById(R.id.btn);

        // Before any pen activity the screen shows the connect label, the failure image and the
        // hints.
        assertScreen(view, "连接蓝牙", R.drawable.ic_connect_failure, View.VISIBLE);
        // Connect: permissions granted, Bluetooth and GPS on, so the service scans for the pen.
        btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A registered scan callback shows that the service started an LE scan.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // The scan finds the pen; its code read connects BLE.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The service connects to the device directly. The shadow records the resulting
        // BluetoothGatt, and the test takes the first one.
        service.connect(device);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The ae13 read answers with "PEN0001" followed by 25 zero bytes, 32 bytes in all, which
        // matches the code saved in setUp.
        penAnswers(gatt, "13", Arrays.copyOf("PEN0001".getBytes(StandardCharsets.UTF_8), 32), false);
        // A pause and resume run before each check, so the labels are read as the screen shows
        // them after resuming.
        controller.pause().resume();
        assertScreen(view, "打开点读笔声音", R.drawable.ic_hi_bg, View.VISIBLE);
        // Earlier started services, including the service start, are cleared so that
        // getNextStartedService returns this click's intent.
        shadowOf(app).clearStartedServices();
        btn.performClick();
        assertEquals(BluetoothLeService.ACTION_BLE_OPEN_BT, shadowOf(app).getNextStartedService().getAction());
        // The same click also opens the system Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A notify on ae05 with value 1 turns the button to its close-sound label and hides the
        // hints.
        penAnswers(gatt, "05", new byte[]{1}, true);
        controller.pause().resume();
        assertScreen(view, "关闭点读笔声音", R.drawable.ic_hi_bg, View.GONE);
        btn.performClick();
        assertEquals(BluetoothLeService.ACTION_BLE_CLOSE_BT, shadowOf(app).getNextStartedService().getAction());

        // A notify on ae04 with value 1 brings the screen back to its not-connected state.
        penAnswers(gatt, "04", new byte[]{1}, true);
        controller.pause().resume();
        assertScreen(view, "连接蓝牙", R.drawable.ic_connect_failure, View.VISIBLE);
    }

    /**
     * hints is the expected visibility of layout_connect_failure. The image is compared by the
     * resource id its drawable was created from.
     */
    private static void assertScreen(View view, String label, int image, int hints) {
        assertEquals(label, ((TextView) view.findViewById(R.id.btn)).getText().toString());
        assertEquals(image, shadowOf(((ImageView) view.findViewById(R.id.im_hint)).getDrawable()).getCreatedFromResId());
        assertEquals(hints, view.findViewById(R.id.layout_connect_failure).getVisibility());
    }

    /** The pen answers a read of, or notifies, one of its characteristics (ae..). */
    static void penAnswers(BluetoothGatt gatt, String id, byte[] value, boolean notify) {
        // For example, id "05" gives 0000ae05-0000-1000-8000-00805f9b34fb, a 16-bit id on the
        // Bluetooth base UUID.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000ae" + id + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        characteristic.setValue(value);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        if (notify) {
            callback.onCharacteristicChanged(gatt, characteristic);
        } else {
            callback.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        }
        // The main looper is drained so that anything the callback posted runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
