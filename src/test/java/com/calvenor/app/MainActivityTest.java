/*
 * Robolectric tests of the main screens against a local BackendServer. They cover tab switching
 * and the H5 pages each tab loads, pen broadcasts becoming sticky DeviceEvents and button labels,
 * the pen-sound and connect flows, the customer-service dialog, photo search and login expiry.
 * setUp starts the backend, points the first H5 URL at it and saves a user with token tk1.
 * tearDown destroys any open screen and restores the static host and H5 arrays. The helpers play
 * the camera and back the MediaStore with a cache file, so the app's photo flow runs end to end.
 */
package com.calvenor.app;

import static com.calvenor.app.login.view.LoginActivityTest.startBackend;
import static com.calvenor.app.login.view.LoginActivityTest.toastText;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvenor.app.api.ApiService;
import com.calvenor.app.login.view.LoginActivity;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.app.widget.mywebview.MyWebView;
import com.calvenor.app.widget.mywebview.WebActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.stub.BackendServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Native graphics: the photo search sends a real JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * These copies are taken before each test, so tearDown can restore the static arrays after
     * setUp or a test changes them.
     */
    private final String[] hosts = EnvironmentUtils.HOSTS2.clone();
    private final String[] h5Urls = EnvironmentUtils.H5_URLS.clone();
    private BackendServer server;
    private Application app;
    /**
     * Holds the last screen started, so tearDown can destroy it.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        EnvironmentUtils.H5_URLS[0] = server.url("h5/");
        // Sticky events outlive a test in the shared EventBus, so they are cleared here and
        // sticky() sees only this test's posts.
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        saveUser(new Gson().fromJson("{\"access_token\":\"tk1\",\"user\":{}}", UserInfoBean.DataBean.class));
    }

    @After
    public void tearDown() throws Exception {
        // A test may leave no controller, or one that is already destroyed, and this check avoids
        // destroying twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
        // The values are copied back into the same arrays rather than replacing the arrays, so
        // anything holding HOSTS2 or H5_URLS sees the original entries again.
        System.arraycopy(hosts, 0, EnvironmentUtils.HOSTS2, 0, hosts.length);
        System.arraycopy(h5Urls, 0, EnvironmentUtils.H5_URLS, 0, h5Urls.length);
        EnvironmentUtils.switchEnvironment(0);
    }

    /** The service is started and bound; the tabs switch pages, each with its H5 page. */
    @Test
    public void tabsSwitchPagesAndServiceIsStartedAndBound() {
        activity = start(MainActivity.class);
        // Starting the screen starts BluetoothLeService with the start action and binds it exactly
        // once.
        assertEquals(BluetoothLeService.ACTION_BLE_SERVICE_START, shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        String[] pages = {"home", "shop", "mine"};
        // The tabs are clicked from last to first, so each click moves the pager away from its
        // current page.
        for (int i = 2; i >= 0; i--) {
            assertEquals(i, clickTab(activity, i));
            // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>".
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            MyWebView web = page.getView().findViewById(R.id.my_web_view);
            // For example, tab 1 must have loaded the server's h5/ URL followed by
            // #/shop?token=tk1.
            assertEquals(server.url("h5/") + "#/" + pages[i] + "?token=tk1", shadowOf(web.getWebView()).getLastLoadedUrl());
        }
    }

    /** On Main2Activity the tabs switch pages; a pen broadcast becomes a sticky DeviceEvent. */
    @Test
    public void main2TabsSwitchAndPenBroadcastsBecomeDeviceEvents() {
        Main2Activity main2 = start(Main2Activity.class);
        // clickTab returns the pager's current item, so a result of 1 means tab 1 switched the
        // pager to page 1.
        assertEquals(1, clickTab(main2, 1));
        broadcast(new Intent("com.calvenor.app.core.ACTION_ALL_CONNECTED"));
        assertEquals("pen", sticky().channel);
        assertEquals("关闭点读笔声音", ((TextView) main2.findViewById(R.id.connect)).getText().toString());
    }

    /** Pen broadcasts become sticky DeviceEvents; the home connect label follows them. */
    @Test
    public void penBroadcastsBecomeStickyDeviceEventsAndSetTheConnectLabel() {
        activity = start(MainActivity.class);
        TextView connect = activity.findViewById(R.id.connect);
        assertEquals("连接点读笔", connect.getText().toString());

        // The toast extra makes this broadcast also show the connection-success toast.
        broadcast(new Intent("com.calvenor.app.core.ACTION_BLE_CONNECTED").putExtra("toast", true));
        assertEquals("phone", sticky().channel);
        assertEquals("打开点读笔声音", connect.getText().toString());
        assertEquals("连接成功，开启您的阅读之旅吧！", toastText());

        broadcast(new Intent("com.calvenor.app.core.ACTION_ALL_CONNECTED"));
        assertEquals("pen", sticky().channel);
        assertEquals("关闭点读笔声音", connect.getText().toString());

        // the bound service has no BLE link, so the power-on hint shows
        broadcast(new Intent("com.calvenor.app.core.ACTION_DISCONNECTED"));
        assertFalse(sticky().connected);
        assertEquals("连接点读笔", connect.getText().toString());
        assertEquals("连接失败，请长按点读笔开机键3秒，确认点读笔已开机。", dialogTitle());
    }

    /** Home page with the token; pen sound close / open (timing out to a hint); customer-service dialog. */
    @Test
    public void homePageSwitchesPenSoundAndCopiesTheServiceNumber() {
        activity = start(MainActivity.class);
        MyWebView home = activity.findViewById(R.id.my_web_view);
        // The home WebView must send the saved token as a Bearer Authorization header.
        assertEquals("Bearer tk1", shadowOf(home.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));
        TextView connect = activity.findViewById(R.id.connect);
        // This clears the service start, so the next getNextStartedService returns the click's
        // intent.
        shadowOf(app).clearStartedServices();

        // The event is posted sticky and the looper idled, so the screen's subscriber sees it
        // before the click.
        EventBus.getDefault().postSticky(new DeviceEvent("pen", true, "pen"));
        idle();
        // With the pen channel, the click closes the pen sound.
        connect.performClick();
        assertEquals(BluetoothLeService.ACTION_BLE_CLOSE_BT, shadowOf(app).getNextStartedService().getAction());

        EventBus.getDefault().postSticky(new DeviceEvent("pen", true, "phone"));
        idle();
        connect.performClick();
        // With the phone channel, the click asks to open the sound and shows the loading dialog.
        assertEquals(BluetoothLeService.ACTION_BLE_OPEN_BT, shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.getLoadingDialog().isShowing());
        // Six seconds pass on the main looper. By then the wait has timed out, the dialog is gone
        // and the settings hint is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(activity.getLoadingDialog().isShowing());
        assertEquals("请在蓝牙设置中连接小斑马视频点读笔。", dialogTitle());

        activity.findViewById(R.id.support).performClick();
        idle();
        Dialog kefu = ShadowDialog.getLatestDialog();
        kefu.findViewById(R.id.copy_kefu).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // The copy button puts the service number on the clipboard and closes the dialog.
        assertEquals("10000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(kefu.isShowing());
    }

    /** The user refuses to turn Bluetooth on: the Bluetooth hint asks again. */
    @Test
    public void refusedBluetoothShowsTheBluetoothHint() {
        // Bluetooth is off and permissions are granted, so the click asks the user to enable
        // Bluetooth through a result request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = start(MainActivity.class);
        activity.findViewById(R.id.connect).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // RESULT_CANCELED is the refusal that the hint then answers.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("请“允许”开启手机蓝牙功能", dialogTitle());
    }

    /** Before the service is bound, with Bluetooth on, connect shows the connecting dialog. */
    @Test
    public void connectBeforeTheServiceIsBoundShowsTheConnectingDialog() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // bindService to this component fails, so the screen never gets the service and connect
        // takes its not-bound path.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothLeService.class));
        // The screen is started directly rather than through start(), which would make the service
        // bindable again.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = (MainActivity) controller.get();
        activity.findViewById(R.id.connect).performClick();
        idle();
        assertTrue(activity.getLoadingDialog().isShowing());
    }

    /** A photo of a known cover opens its page; an unknown one is answered with a toast. */
    @Test
    public void photoSearchOpensTheMatchedBookOrToasts() throws Exception {
        String phone = "13800000001";
        ApiService api = NetWorkClientManager.getInstance().create(ApiService.class);
        // Logs in through the backend: it requests a code, logs in with the code the server issued
        // for this phone, and saves the user it returns.
        api.verifyCode(phone).blockingFirst();
        saveUser(api.phoneLogin(phone, server.smsCodeFor(phone)).blockingFirst().getData());
        activity = start(MainActivity.class);

        // The server matches this colour to book 1001, whose page then opens in WebActivity.
        takePhoto(Color.rgb(224, 112, 32), false);
        Intent web = waitForStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("book/1001.html"), web.getStringExtra("url"));

        // The system recreates the screen while the camera is in front: the photo is still read.
        takePhoto(Color.rgb(0, 200, 0), true);
        // waitUntil polls, because the search answer arrives after the result is delivered rather
        // than within it.
        waitUntil(() -> "没有搜索到相应的绘本".equals(toastText()));
    }

    /** The server's f00002 (login expired) clears the user and opens the login screen. */
    @Test
    public void expiredLoginLogsOutToTheLoginScreen() throws Exception {
        activity = start(MainActivity.class);
        // Unlike photoSearch, the user here keeps setUp's tk1 token instead of logging in through
        // the backend, and the search gets the expired-login answer.
        takePhoto(Color.rgb(224, 112, 32), false);
        Intent login = waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserInfoDataManager.getInstance().getDataBean());
    }

    // ---- helpers ----

    /** Starts a main screen with BluetoothLeService bindable, as the system would. */
    private <T extends Activity> T start(Class<T> screen) {
        // A new service is created each time. Its binder is registered for the BluetoothLeService
        // component, so the screen's bindService connects to it.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        ActivityController<T> started = Robolectric.buildActivity(screen).setup();
        controller = started;
        // Drains startup work, such as the service connection, before the test looks at the
        // screen.
        idle();
        return started.get();
    }

    /** Clicks tab i of the CommonTabLayout and answers the page the ViewPager shows. */
    private static int clickTab(Activity screen, int i) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(i).performClick();
        // The click above went to child i of the tab layout's first child, which holds one view
        // per tab. Idling lets the page switch settle.
        idle();
        return ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Scan button -> camera, which writes a photo of this colour to the MediaStore uri it got -> result. */
    private void takePhoto(int colour, boolean recreated) throws Exception {
        // Camera and storage permissions are granted, so the scan flow is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // This camera activity exists only in the package manager. Its IMAGE_CAPTURE filter lets
        // the capture intent resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // MediaProvider answers the MediaStore authority, so the output uri the app creates maps
        // to a cache file.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        activity.findViewById(R.id.scan).performClick();
        idle();
        // Robolectric does not launch the camera, so the test plays its part by writing the file
        // and returning the result.
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The photo is a 1600 x 1200 image of one colour, written as a JPEG at quality 95 to the
        // file behind EXTRA_OUTPUT.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(MediaProvider.file(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (recreated) {
            // recreate() returns a new activity instance, and the result must reach that one.
            activity = (MainActivity) controller.recreate().get();
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /** The MediaStore as the camera sees it: an inserted image is a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * For example, a uri ending in /1 maps to media-1.jpg in the app cache directory.
         */
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
        }

        /**
         * Every insert returns the given uri with /1 appended, so all photos share one file and
         * each overwrites the last.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only access is enough, because the test writes the file directly rather than
            // through the provider.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void saveUser(UserInfoBean.DataBean user) {
        UserInfoDataManager.getInstance().pushObjectToShare(user, SPConstantsManager.USER_INFO_DATA);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Returns the latest DeviceEvent posted sticky, or null if none has been posted since setUp
     * cleared them.
     */
    private static DeviceEvent sticky() {
        return EventBus.getDefault().getStickyEvent(DeviceEvent.class);
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // A one-element array lets the lambda pass the intent out.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String dialogTitle() {
        // Reads the title of the most recently shown dialog, and fails if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
