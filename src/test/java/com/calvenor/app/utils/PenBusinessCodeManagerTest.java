/*
 * Exercises PenBusinessCodeManager.performPenCode one code at a time and compares the sounds the
 * player actually opened, and the ReadStatusEvents raised, against what the book and its games
 * call for. startPenAudio rebuilds the app's singletons and wraps the player's data source so each
 * opened file is recorded as a path under the vendor cache. A player-state listener also records
 * RAW for sounds that open no file. openSampleBook places the sample book in the cache, optionally
 * with custom games, and opens it with its book code, so later presses run against that book. The
 * helpers onWifi, startPenAudio and field are also used by the vendor-config test.
 */
package com.calvenor.app.utils;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.blankj.utilcode.util.FileIOUtils;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownload;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static com.calvenor.app.login.view.LoginActivityTest.toastText;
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
    /**
     * Every recorded book path starts with this prefix, because the recorder strips only the
     * vendor cache directory.
     */
    private static final String BOOK = "/1001/1700000000/";
    private static final String RAW = "raw";
    /**
     * Relative to the working directory the tests run in.
     */
    private static final File BOOKS = new File("stubs/com/calvenor/stub/data/books");

    private final List<ReadStatusEvent> events = new ArrayList<>();
    private Application app;
    private List<String> played;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before every test, so each one starts with no book open, no game running and no
        // config loaded.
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
        // Without a book in the cache, each of these story, step, game and point codes plays only
        // one bundled sound and raises no event.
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

        // Pressing the same point again moves to its next clip and wraps after the last one: _1,
        // _2, then _1 again. A code the book lacks plays nothing.
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10001_2.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
        assertEquals(asList(BOOK + "audio/10002_1.mp3"), press(10002));
        assertEquals(asList(), press(10009));
    }

    @Test
    public void storyStepsBackAndForthWithinItsClips() {
        openSampleBook();
        // The story code plays the common start sound and then all of its clips. Next (2014) and
        // previous (2013) move one clip at a time and play nothing past either end.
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
        // The game opens with its start sound and first question. A wrong answer plays only the
        // wrong sound, and the right one ends this one-question game, after which 10001 is read as
        // a point code again.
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
        // The first two wrong answers play the wrong sound, and the third plays only game over.
        assertEquals(asList(BOOK + "common/game_over.mp3"), press(10002));
        press(4001);
        // Code 2010 during a game plays only a bundled sound, and the following point press shows
        // the game has ended.
        assertEquals(asList(RAW), press(2010));
        assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
    }

    @Test
    public void pointAndStoryCodesPlayNothingBeforeTheBookIsDownloaded() {
        // off Wi-Fi the download waits for the user's answer, so the book's data is not there yet
        assertEquals(asList(), press(1001));
        assertEquals(asList(), press(10001));
        assertEquals(asList(), press(3001));
        assertEquals(asList(), press(2014));
        assertEquals(asList(), press(2013));
    }

    @Test
    public void zipDownloadThatReplacedACancelledOneIsStillKnownAsRunning() throws Exception {
        // Every request gets no response, so each zip download stays running until it is cancelled
        // at the end.
        MockWebServer cdn = new MockWebServer();
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // no answer, so the zip downloads stay running
                return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
            }
        });
        cdn.start();
        // Starts from the bundled default vendor config and points only the zip URL at this
        // server.
        JsonObject json = JsonParser.parseString(FileTool.getOriginalFundData(app, SPConstantsManager.DEFAULT_VENDOR_CONFIG_NAME)).getAsJsonObject();
        json.addProperty("book_zip_path", cdn.url("/").toString());
        ConfigInfoBean config = new Gson().fromJson(json, ConfigInfoBean.class);
        onWifi();
        String cache = FileTool.getCachePathForVendor(app);
        // Both books have a JSON file but no unpacked folder, so each code must start a zip
        // download.
        assertTrue(FileUtils.copy(new File(BOOKS, "1001.json"), new File(cache, "1001.json")));
        assertTrue(FileUtils.copy(new File(BOOKS, "1001.json"), new File(cache, "1002.json")));
        PenBusinessCodeManager manager = PenBusinessCodeManager.getInstance();

        manager.performPenCode(app, 1001, config);
        manager.performPenCode(app, 1002, config);
        // Running the main looper delivers the end callback of the 1001 task that the second call
        // replaced. That callback must not remove the record of the 1002 task, so the third call
        // still reports a duplicate task through the asserted toast.
        shadowOf(Looper.getMainLooper()).idle(); // the end of the cancelled 1001 download arrives
        manager.performPenCode(app, 1002, config);
        assertEquals("已有相同的下载任务", toastText());

        // Cancelling and shutting down keep the hanging downloads from reaching later tests, which
        // share OkDownload's static dispatcher.
        OkDownload.with().downloadDispatcher().cancelAll();
        cdn.shutdown();
    }

    @Test
    public void orderedAnswersStartAgainAtTheFirstWithTheNextQuestion() {
        // Two questions with answer type 2 and three chances each, where both 10001 and 10002 are
        // right answers.
        openSampleBook("{code:4001,mode:1,question_count:2,game_questions:[" + question(1, "question_1", 2, 3, 10001, 1, 10002, 1)
                + "," + question(2, "story_1", 2, 3, 10001, 1, 10002, 1) + "]}");
        press(4001);
        press(10001);
        // Answering 10001 and then 10002 finishes the first question, and the second question's
        // audio, story_1, plays next.
        assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/finish_to_next.mp3", BOOK + "audio/story_1.mp3"), press(10002));
        // The second question starts again from its first answer: 10001 alone plays find_next
        // instead of finishing.
        assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/find_next.mp3"), press(10001));
        // and with a new game
        assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/game_finish.mp3"), press(10002));
        press(4001);
        // A new game also expects 10001 first, so no answer progress survives the previous game.
        assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/find_next.mp3"), press(10001));
    }

    @Test
    public void lastWrongChanceOfAMultiAnswerQuestionGoesOnToTheLastQuestion() {
        // Each question has answer type 1, one wrong chance, and 10001 as its only right option.
        openSampleBook("{code:4001,mode:1,question_count:2,game_questions:[" + question(1, "question_1", 1, 1, 10001, 1, 10002, 0)
                + "," + question(2, "story_1", 1, 1, 10001, 1, 10002, 0) + "]}");
        press(4001);
        // Using up the only chance on the first question moves on to the second question without
        // ending the game. The same miss on the last question ends the game.
        assertEquals(asList(BOOK + "common/answer_wrong.mp3", BOOK + "audio/story_1.mp3"), press(10002));
        assertEquals(asList(BOOK + "common/game_over.mp3"), press(10002));
    }

    @Test
    public void gameEndsWhenItsQuestionsRunOutBeforeItsCount() throws Exception {
        // a draw for a question that never ends fails instead of hanging
        field(PenBusinessCodeManager.class, "random").set(PenBusinessCodeManager.getInstance(), new Random() {
            private int draws;

            @Override
            public int nextInt(int bound) {
                assertTrue("no question left to draw", ++draws < 1000);
                return super.nextInt(bound);
            }
        });
        // The count of three is more than the two questions given, so both the mode 0 and the mode
        // 1 game must end after the second question.
        String questions = "question_count:3,game_questions:[" + question(1, "question_1", 0, 3, 10001, 1)
                + "," + question(2, "question_1", 0, 3, 10001, 1) + "]}";
        openSampleBook("{code:4001,mode:0," + questions, "{code:4002,mode:1," + questions);
        for (int game : new int[]{4001, 4002}) {
            press(game);
            assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/finish_to_next.mp3", BOOK + "audio/question_1.mp3"), press(10001));
            assertEquals(asList(BOOK + "common/answer_right.mp3", BOOK + "common/finish_to_next.mp3", BOOK + "common/game_finish.mp3"), press(10001));
            // After game_finish the same code reads as a point again, which shows the game state
            // was cleared.
            assertEquals(asList(BOOK + "audio/10001_1.mp3"), press(10001));
        }
    }

    @Test
    public void volumeCodesSetTheMusicVolumeAndTellThePen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(asList(RAW), press(2004));
        // Integer division, as in the expected value: with a maximum of 15, 50 * 15 / 100 is 7.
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
        // Looks up the default vendor's config as PenGattCallback does. With nothing downloaded,
        // this comes from the bundled asset.
        ConfigInfoBean config = ConfigInfoDataManager.getInstance().getConfigInfoBean(app, SPConstantsManager.DEFAULT_VENDOR_CONFIG_NAME);
        PenBusinessCodeManager.getInstance().performPenCode(app, code, config);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(played);
    }

    /** The sample book as a finished download leaves it, with these games if any, then its book code. */
    private void openSampleBook(String... games) {
        String cache = FileTool.getCachePathForVendor(app);
        assertTrue(FileUtils.copy(new File(BOOKS, "1001.json"), new File(cache, "1001.json")));
        // Copies the unpacked folder under the same prefix the recorder strips, so the book's
        // files appear as BOOK paths.
        assertTrue(FileUtils.copy(new File(BOOKS, "1001"), new File(cache + BOOK)));
        if (games.length > 0) {
            JsonObject book = JsonParser.parseString(FileTool.read(cache + "/1001.json")).getAsJsonObject();
            book.add("book_games", JsonParser.parseString("[" + String.join(",", games) + "]"));
            assertTrue(FileIOUtils.writeFileFromString(cache + "/1001.json", book.toString()));
        }
        // Pressing the book code opens the book, plays its ready sound and raises the status event
        // the tests read first.
        assertEquals(asList(BOOK + "common/book_ready.mp3"), press(1001));
    }

    /** A game question playing audio/<audio>.mp3; options are pairs of a code and 1 (right) or 0. */
    private static String question(int code, String audio, int answerType, int wrongChances, int... options) {
        StringBuilder audios = new StringBuilder();
        int right = 0;
        for (int i = 0; i < options.length; i += 2) {
            audios.append(i == 0 ? "" : ",").append("{code:").append(options[i]).append(",is_right:").append(options[i + 1]).append('}');
            right += options[i + 1];
        }
        return "{code:" + code + ",audio:'audio/" + audio + ".mp3',answer_type:" + answerType + ",wrong_answer_chance:" + wrongChances
                + ",right_answer_count:" + right + ",game_audios:[" + audios + "]}";
    }

    /** The phone is on Wi-Fi, so book downloads start without asking. */
    public static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a connected Wi-Fi network, which is the state the download
        // code checks before starting without a prompt.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
            // Each singleton is read through a static instance field of its nested Instance class.
            // Writing a new object built with the private constructor there drops all state left
            // by earlier tests.
            field(Class.forName(type.getName() + "$Instance"), "instance").set(null, constructor.newInstance());
        }
        // okdownload takes its context from this provider, which Robolectric does not start by
        // itself.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Gives the emulated external files directory free space, so downloads into the vendor
        // cache are not refused.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);

        List<String> played = new ArrayList<>();
        PenBusinessCodeManager manager = PenBusinessCodeManager.getInstance();
        // Must be installed on the fresh manager before any code is pressed, because the player
        // builds its sources from this factory.
        field(PenBusinessCodeManager.class, "aitripFactory").set(manager, new AitripDataSourceFactory(app, "", null) {
            @Override
            public DataSource createDataSource() {
                DataSource file = super.createDataSource();
                return new DataSource() {
                    @Override
                    public void open(DataSpec dataSpec) throws IOException {
                        // Recorded before opening, so a file that fails to open still shows up.
                        // Paths outside the vendor cache would be cut at the wrong place.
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
                // A file opened between buffering and ready counts as a book file. A sound that
                // reaches ready without opening one counts as RAW. This only works if buffering is
                // reported before ready for each sound.
                if (playbackState == Player.STATE_BUFFERING) {
                    readBefore = played.size();
                } else if (playbackState == Player.STATE_READY && played.size() == readBefore) {
                    played.add(RAW);
                }
            }
        });
        return played;
    }

    /**
     * Opens a private field for reading or writing, so these tests can reach fields the app does
     * not expose. Throws NoSuchFieldException if the name is not declared on exactly that class.
     */
    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
