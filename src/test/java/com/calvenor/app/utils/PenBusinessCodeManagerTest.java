package com.calvenor.app.utils;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.blankj.utilcode.util.FileUtils;
import com.calvenor.app.bean.ConfigInfoBean;
import com.calvenor.basemvvm.bus.event.ReadStatusEvent;
import com.calvenor.basemvvm.utils.FileTool;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.basemvvm.utils.aes.AitripDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pen codes through performPenCode with the config PenGattCallback looks up for the default vendor:
 * none has been downloaded, so the bundled asset maps the codes. The sample book of the backend
 * stand-in is put in the vendor cache as a finished download leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PenBusinessCodeManagerTest {
    private static final String BOOK = "/1001/1700000000/";
    private static final String RAW = "raw";

    private final List<ReadStatusEvent> events = new ArrayList<>();
    private Application app;
    private List<String> played;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        played = startPenAudio();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReadStatus(ReadStatusEvent event) {
        events.add(event);
    }

    @Test
    public void codesThatNeedABookPlayTheEnterBookTipBeforeOne() {
        for (int code : new int[]{3001, 2013, 2014, 2015, 4001, 10001}) {
            assertEquals("code " + code, asList(RAW), press(code));
        }
        assertTrue(events.isEmpty());
    }

    @Test
    public void cachedBookPlaysAndPointCodesStepThroughTheirGroups() {
        openSampleBook();
        assertEquals(1, events.get(0).status);
        assertEquals(1001, events.get(0).code);
        assertEquals("SHUOCHENG-V2", events.get(0).supplier);
        assertEquals("小熊的一天", events.get(0).title);

        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10001_2.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10002_1.mp3"), press(10002));
        assertEquals(asList(), press(10009));
    }

    @Test
    public void storyStepsBackAndForthWithinItsClips() {
        openSampleBook();
        assertEquals(asList(BOOK + "common/story_start.mp3", BOOK + "audio/story_1.mp3",
                BOOK + "audio/story_2.mp3", BOOK + "audio/story_3.mp3"), press(3001));
        assertEquals(asList(BOOK + "audio/story_2.mp3"), press(2014));
        assertEquals(asList(BOOK + "audio/story_3.mp3"), press(2014));
        assertEquals(asList(), press(2014));
        assertEquals(asList(BOOK + "audio/story_2.mp3"), press(2013));
        assertEquals(asList(BOOK + "audio/story_1.mp3"), press(2013));
        assertEquals(asList(), press(2013));
        // a story the book does not have
        assertEquals(asList(BOOK + "common/no_content.mp3"), press(3002));
    }

    @Test
    public void gameAnsweredWrongThenRightEndsBackInPointReading() {
        openSampleBook();
        assertEquals(asList(BOOK + "common/game_start.mp3", BOOK + "audio/question_1.mp3"), press(4001));
        assertEquals(asList(BOOK + "common/answer_wrong.mp3"), press(10002));
        assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/game_finish.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));

        // a code outside the game's answers leaves it with the exit sound
        press(4001);
        assertEquals(asList(BOOK + "common/game_exit.mp3"), press(20000));
        // the third wrong answer ends the game; stop leaves one with the stop sound only
        press(4001);
        press(10002);
        press(10002);
        assertEquals(asList(BOOK + "common/game_over.mp3"), press(10002));
        press(4001);
        assertEquals(asList(RAW), press(2010));
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
    }

    @Test
    public void volumeCodesSetTheMusicVolumeAndTellThePen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(asList(RAW), press(2004));
        assertEquals(50 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        press(2011);
        int up = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(up > 50 * max / 100);
        assertEquals("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START",
                shadowOf(app).getNextStartedService().getAction());
        press(2012);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < up);
    }

    /** The pen sends a code: returns what the app's player read for it (book files; RAW for a bundled sound). */
    private List<String> press(int code) {
        played.clear();
        ConfigInfoBean config = ConfigInfoDataManager.getInstance().getConfigInfoBean(app, SPConstantsManager.DEFAULT_VENDOR_CONFIG_NAME);
        PenBusinessCodeManager.getInstance().performPenCode(app, code, config);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(played);
    }

    /** The sample book as a finished download leaves it, then its book code. */
    private void openSampleBook() {
        String cache = FileTool.getCachePathForVendor(app);
        File books = new File("stubs/com/calvenor/stub/data/books");
        assertTrue(FileUtils.copy(new File(books, "1001.json"), new File(cache, "1001.json")));
        assertTrue(FileUtils.copy(new File(books, "1001"), new File(cache + BOOK)));
        assertEquals(asList(BOOK + "common/book_ready.mp3"), press(1001));
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: the app's singletons
     * are made afresh as in a new process; okdownload gets its provider's context (Robolectric does
     * not start a library's provider) and the emulated storage some free space. Returns the list of
     * what the app's player reads: book files as paths under the vendor cache, and RAW for a
     * bundled sound.
     */
    public static List<String> startPenAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : asList(ConfigInfoDataManager.class, PenBusinessCodeManager.class)) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            field(Class.forName(type.getName() + "$Instance"), "instance").set(null, constructor.newInstance());
        }
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);

        List<String> played = new ArrayList<>();
        PenBusinessCodeManager manager = PenBusinessCodeManager.getInstance();
        field(PenBusinessCodeManager.class, "aitripFactory").set(manager, new AitripDataSourceFactory(app, "", null) {
            @Override
            public DataSource createDataSource() {
                DataSource file = super.createDataSource();
                return new DataSource() {
                    @Override
                    public void open(DataSpec dataSpec) throws IOException {
                        played.add(dataSpec.uri.getPath().substring(FileTool.getCachePathForVendor(app).length()));
                        file.open(dataSpec);
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int readLength) throws IOException {
                        return file.read(buffer, offset, readLength);
                    }

                    @Override
                    public void close() throws IOException {
                        file.close();
                    }
                };
            }
        });
        ((SimpleExoPlayer) field(PenBusinessCodeManager.class, "exoPlayer").get(manager)).addListener(new Player.EventListener() {
            private int readBefore;

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    readBefore = played.size();
                } else if (playbackState == Player.STATE_READY && played.size() == readBefore) {
                    played.add(RAW);
                }
            }
        });
        return played;
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
