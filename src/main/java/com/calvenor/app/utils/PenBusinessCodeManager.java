/*
 * Turns integer codes read by a point-reading pen into audio playback, mode changes and downloads
 * of per-book resources, all through one shared instance. setPosition posts each code to the
 * main-thread handler, and performPenCode looks the code up in the vendor config's function-code
 * ranges and dispatches on the entry type: selecting a book, story, stop, volume, previous and
 * next, repeat, the matching game, or a point code within the book. A book is usable once its JSON
 * sits in the vendor cache and its zip is unpacked into a folder named by the JSON's updated_at,
 * which playPath then points to; until then the JSON and then the zip are downloaded. The game
 * handlers share a set of counters that doGameMode and resetGameToRead reset, and sounds go
 * through the single SimpleExoPlayer, normally after audio focus is granted. ReadStatusEvent posts
 * on EventBus report reading, download progress and the end of reading.
 */
package com.calvenor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calvenor.app.R;
import com.calvenor.app.bean.BooksInfoBean;
import com.calvenor.app.bean.ConfigInfoBean;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bus.event.ReadStatusEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.ActivitiesHelper;
import com.calvenor.basemvvm.utils.FileTool;
import com.calvenor.basemvvm.utils.aes.AitripDataSourceFactory;
import com.calvenor.common.util.AndroidUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton: the holder class below creates the one instance on the first getInstance
 * call, and every field here is shared by all callers. The constructor reads Utils.getApp(), so
 * the application must be reachable through Utils before that first call. Codes that arrive
 * through setPosition are handled on the main thread via the handler, and the download listeners
 * write the same fields from their callbacks.
 */
public class PenBusinessCodeManager {
    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only when
     * getInstance first touches it, and class initialization runs once.
     */
    private static class Instance {
        private static PenBusinessCodeManager instance = new PenBusinessCodeManager();
    }

    /**
     * Data of the book whose resources are in use; null until a book's unpacked folder is found or
     * a download finishes, and cleared by resetAll. The story and point-code handlers skip or fall
     * back while it is null, and bookAudiosCode and bookGamesCode replace it with a fresh lookup
     * for currentBookCode.
     */
    private BooksInfoBean booksInfoBean;
    private Random random;
    /**
     * Mode read by most handlers: -1 before any book is scanned and after resetAll, 1
     * point-reading, 2 the matching game, 3 story playback. resetGameToRead always puts it back to
     * 1.
     */
    private int currentPatternCode = -1;//设置当前功能模式
    /**
     * The scanned book code itself, used as the book id in download URLs, cache paths and events;
     * 0 means no book, and the story, previous, next, repeat, game and point handlers then only
     * play the enter_book_tip prompt.
     */
    private int currentBookCode = 0;//设置当前扫点读笔二维码
    /**
     * Last point code tapped in point-reading, used with the audio index below to rotate through
     * that code's audio groups; -1 makes the next tap start at group 0 whatever code it is.
     */
    private int previousTextOrPageCode = -1;//设置当前上一次扫点读笔二维码
    private int previousTextOrPageCodeAudioIndex = 0;//设置当前上一次扫点读笔二维码
    /**
     * Code of the running game; -1 means no game has started, so bookGamesCode treats the next
     * code as a game code rather than as an answer.
     */
    private int currentGameCode = -1;//设置游戏模式
    /**
     * Code of the question now being asked, matched against game_questions to find it when an
     * answer arrives.
     */
    private int currentQuestionCode = -1;//设置当前游戏模式问题
    private int currentAnswerCode = -1;//设置当前游戏模式问题答案点读编码
    /**
     * Correct answers given to the current question, compared with its right_answer_count to
     * decide when the question is done.
     */
    private int currentAnswerCount = 0;//设置当前游戏模式正确答案个数
    /**
     * Wrong or repeated taps on the current question, compared with wrong_answer_chance; a new
     * correct answer and each move to another question set it back to 0.
     */
    private int currentWrongCount = 0;//设置当前游戏模式答错次数
    /**
     * Questions asked so far in an order-mode game (mode 1); it also serves as the list index of
     * the next question, since the first question is index 0 and leaves this at 1.
     */
    private int currentQuestionIndex = 0;//设置当前游戏模式问题组合索引
    /**
     * Questions asked so far in a random-mode game (mode 0); it stays 0 in order mode, which is
     * how rightAnswer tells the two modes apart.
     */
    private int currentRandomCount = 0;//设置当前游戏模式随机问题数
    /**
     * For ordered answers, the rank of the last correct answer among the question's right options,
     * 1 for the first; 0 means no correct answer yet.
     */
    private int currentAnswerIndex = 0;//设置当前按顺序模式 答案组合索引
    private int currentOrderAnswer = 0;//设置当前按顺序模式 答案个数
    /**
     * Position in storySourceList for the previous and next keys; a story start sets it to 1, and
     * the previous key does not step below 1.
     */
    private int currentStoryIndex = 0;//故事当前选择
    /**
     * Counts idle-timer ticks in game mode; 0 means the timer is not counting, which is the only
     * state in which a finished sound starts it.
     */
    private int currentGameWarningCount = 0;//进入游戏模式警告计数
    /**
     * Answer codes, as strings, already accepted for the current question in answer types 1 and 2,
     * so a second tap on the same option counts as a repeat; cleared for each new question and on
     * reset.
     */
    private List<String> countAnswerList;//答对正确答案编码列表
    /**
     * Question codes, as strings, already drawn in this random-mode game so getQuestionsBean does
     * not draw one twice; cleared by resetGameToRead and resetAll.
     */
    private List<String> randomCountList;//随机问题编码列表
    /**
     * Last playback state reported by the player listener, 0 before the first report and after
     * resetAll; volume and device-switch prompts play only when it is not STATE_READY, so they do
     * not cut audio that is playing.
     */
    private int statePlay = 0;

    /**
     * Game idle timer, built on first use and reused by later starts; stopGameWarningCountDown
     * cancels it.
     */
    private CountDownTimer timer;
    /**
     * Told the new volume as a grade, the 0 to 100 volume divided by 10, after each volume key;
     * may be null.
     */
    private VolumeGradeListener volumeGradeListener;
    private ExtractorsFactory extractorsFactory;
    /**
     * Data source factory behind every file-based media source, so book audio, hints and game
     * sounds are read through it; raw resources use RawResourceDataSource instead.
     */
    private AitripDataSourceFactory aitripFactory;
    /**
     * The single player for all sounds; each play method prepares a new source on it, so a new
     * sound replaces whatever was playing.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Main-looper handler that runs pen codes posted by setPosition, the 30-second BLE countdown
     * and the delayed device-switch prompts.
     */
    private Handler handler;
    private AudioFocusManager audioFocusManager;
    private AudioMngHelper audioMngHelper;//音量调节
    /**
     * Tracks the one per-book JSON download, either a first download or an update check; starting
     * another one or changing book cancels it.
     */
    private DownloadTask jsonTask;
    /**
     * Tracks the one zip download; downloadFile refuses a second task for the same URL path and
     * cancels one for a different path, and the task's end callback clears this field.
     */
    private DownloadTask taskZipFile;
    /**
     * Sources for the current story: an optional opening hint followed by the files of the story
     * code's first audio group; rebuilt on each story code.
     */
    private List<MediaSource> storySourceList;
    /**
     * Prefix inside the vendor cache for every book file, "/<book>/<updated_at>/"; for book 1005
     * with updated_at 42 it is "/1005/42/", so a file a.mp3 is read from the cache path plus
     * "/1005/42/a.mp3". Empty until a book is ready.
     */
    private String playPath = "";


    public static PenBusinessCodeManager getInstance() {
        return Instance.instance;
    }

    /**
     * Replaces the single listener; passing null stops the grade callbacks.
     */
    public void setVolumeGradeListener(VolumeGradeListener volumeGradeListener) {
        this.volumeGradeListener = volumeGradeListener;
    }

    private String penBusinessCode;

    public void setPenBusinessCode(String penBusinessCode) {
        this.penBusinessCode = penBusinessCode;
    }

    // A key code from the service's GATT callback, handled as PenGattCallback does it.
    public void setPosition(int position) {
        // Handling is posted rather than run in place, so all mode and counter changes happen on
        // the main thread in arrival order. The vendor config is fetched anew for each code using
        // the file name saved under manufacturer_config_name, or the built-in default name when
        // none is saved; when that yields null, performPenCode does nothing.
        handler.post(() -> performPenCode(Utils.getApp(), position, ConfigInfoDataManager.getInstance().getConfigInfoBean(Utils.getApp(), SPUtils.getInstance().getString("manufacturer_config_name", "SHUOCHENG-V2.json"))));
    }

    /**
     * Keeps the BLE service informed while audio plays: every 30 seconds it sends
     * ACTION_BLE_COUNT_DOWN, and it stops rescheduling itself once the player is ENDED or IDLE.
     * The first run is scheduled when the player reaches STATE_READY.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer.getPlaybackState() != Player.STATE_ENDED && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
                //播放中每30秒通知蓝牙服务倒计时
                Intent intent = new Intent(Utils.getApp(), BluetoothLeService.class);
                intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_COUNT_DOWN");
                Utils.getApp().startService(intent);
                // Removing pending copies first collapses extra posts, for example from several
                // STATE_READY reports, into one pending run every 30 seconds.
                handler.removeCallbacks(countDownRunnable);
                handler.postDelayed(countDownRunnable, 30000L);
            }
        }
    };


    private String Aikey = "YOUR_AI_KEY";

    /**
     * Builds the player from a default track selector, load control and renderers, plus the data
     * source factory for cached files, the main handler and the audio focus helper. The player
     * listener is attached here once, so the state tracking in statePlay and the end-of-audio
     * hooks cover every sound played later.
     */
    private PenBusinessCodeManager() {
        random = new Random();
        countAnswerList = new ArrayList<>();
        randomCountList = new ArrayList<>();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(Utils.getApp());
        extractorsFactory = new DefaultExtractorsFactory();

        // User agent string built from the app and the name "mp3"; the third constructor argument
        // is passed as null.
        aitripFactory = new AitripDataSourceFactory(Utils.getApp(), Util.getUserAgent(Utils.getApp(), "mp3"), null);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
        handler = new Handler(Looper.getMainLooper());
        audioFocusManager = new AudioFocusManager(Utils.getApp());
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.e("onTimelineChanged", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.e("onTracksChanged", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.e("onLoadingChanged", "onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only state changes are acted on; the other callbacks in this listener just log.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Log.e("播放状态：", "ExoPlayer.STATE_IDLE");
                        // IDLE follows a stop, so focus is handed back here as well as at the end
                        // of playback.
                        statePlay = Player.STATE_IDLE;
                        audioFocusManager.releaseAudioFocus();
                        break;
                    case Player.STATE_BUFFERING:
                        Log.e("播放状态：", "ExoPlayer.STATE_BUFFERING");
                        statePlay = Player.STATE_BUFFERING;
                        break;
                    case Player.STATE_READY:
                        statePlay = Player.STATE_READY;
                        // Starts the 30-second BLE countdown; countDownRunnable keeps re-posting
                        // itself while playback continues.
                        handler.postDelayed(countDownRunnable, 30000L);
                        Log.e("播放状态：", "ExoPlayer.STATE_READY");
                        break;
                    case Player.STATE_ENDED:
                        Log.e("播放状态：", "ExoPlayer.STATE_ENDED");
                        statePlay = Player.STATE_ENDED;
                        // In game mode each finished sound starts the idle warning timer, but only
                        // when it is not already counting; any game tap stops it again through
                        // bookGamesCode.
                        if (currentPatternCode == 2) {
                            if (currentGameWarningCount == 0) {
                                startGameWarningCountDown();
                            }
                        }
                        audioFocusManager.releaseAudioFocus();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.e("onRepeatModeChanged", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.e("ShuffleModeEnabled", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.e("onPositionDiscontinuity", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.e("PlaybackParameters", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.e("onSeekProcessed", "onSeekProcessed");
            }
        });
        // Volume helper used by the volume keys on a 0 to 100 scale.
        audioMngHelper = new AudioMngHelper(Utils.getApp());
    }

    /**
     * Handles one pen code against the vendor config. Each function_codes entry whose value is a
     * two-element [low, high] range containing the code, bounds included, is dispatched by its
     * type; entries with a null value or another size are skipped. For example, an entry [100,
     * 199] takes code 150 but not 200. A break below only leaves the switch, so the loop goes on
     * and a later entry whose range also holds the code is handled too; a return ends all
     * handling.
     */
    public void performPenCode(Context context, int code, ConfigInfoBean configInfoBean) {
        if (configInfoBean == null) {
            return;
        }
        for (ConfigInfoBean.FunctionCodesBean functionCodesBean : configInfoBean.getFunction_codes()) {
            if (functionCodesBean.getValue() == null) continue;
            if (functionCodesBean.getValue().size() != 2) continue;
            if (code < functionCodesBean.getValue().get(0) || code > functionCodesBean.getValue().get(1)) {
                continue;
            }
            switch (functionCodesBean.getType()) {
                case ConstantCodes.SELECT_BOOKS_CODE: //点读
                    // Any mode switch forgets the last point code, so the next point tap starts at
                    // its first audio group.
                    previousTextOrPageCode = -1;
                    previousTextOrPageCodeAudioIndex = 0;
                    // Scanning a book while a game runs only leaves the game and plays its exit
                    // sound; the book is not switched, so a second scan is needed to select it.
                    if (currentPatternCode == 2) {
                        //游戏回到点读时播放 游戏结束音频
                        resetGameToRead(configInfoBean, true);
                        return;
                    }
                    currentPatternCode = 1;
                    //点读模式
                    if (currentBookCode != code) {
                        // For a different book, any warning dialog still showing is closed and the
                        // previous book's JSON and zip downloads are cancelled, so they stop
                        // before finishing for the old book.
                        Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity instanceof BRBaseActivity) {
                            ((BRBaseActivity) topActivity).closeCommonWarningDialog();
                        }

                        if (jsonTask != null){
                            jsonTask.cancel();
                            jsonTask = null;
                        }
                        //当前二维码与上次的二维码进行比对，如果不符合，取消上次点读的zip文件下载
                        if (taskZipFile != null){
                            taskZipFile.cancel();
                        }
                    }
                    // Rescanning the same book also passes through here: it replays the name hint
                    // when the resources are present, or asks for the download again, which
                    // downloadFile turns away while the same zip is still downloading.
                    currentBookCode = code;
                    // For code 1005 the temp JSON is named "1005_temp.json" and fetched from
                    // book_conf_path followed by "1005.json".
                    String jsonName = currentBookCode + "_temp.json";
                    String dowUrl = configInfoBean.getBook_conf_path() + currentBookCode + ".json";

                    Log.e("dowUrl",dowUrl);
                    // downloadFile renames the temp JSON to this name only after unzipping, so a
                    // cached <code>.json means a zip for that JSON was unpacked before.
                    if (FileUtils.isFileExists(FileTool.getCachePathForVendor(context) + "/" + currentBookCode + ".json")) {
                        //已有JSON文件，去执行zip文件更新检测
                        BooksInfoBean booksInfoBean = ConfigInfoDataManager.getInstance().getBooksInfoBean(context, currentBookCode);
                        // The folder named by the JSON's updated_at holds that version's unpacked
                        // files; when it exists the book is ready to play at once.
                        if (FileUtils.isFileExists(FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "/" + booksInfoBean.getUpdated_at())) {
                            this.booksInfoBean = booksInfoBean;
                            // playPath must be set before any sound of this book plays, since
                            // every book file path is built from it; the next call then plays the
                            // book-name hint, which booCommAudioCodes maps from this function type
                            // to BOOKS_NAME_HINT_CODE.
                            playPath = "/" + currentBookCode + "/" + this.booksInfoBean.getUpdated_at() + "/";
                            //已有zip资源文件，执行播放
                            booCommAudioCodes(context, functionCodesBean.getType(), code, configInfoBean);
                            FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                            // On Wi-Fi the book's JSON is fetched again as the temp file so
                            // verifyBookInfoConfig can start a silent zip download when a newer
                            // updated_at exists; the current version keeps playing meanwhile.
                            if (AndroidUtils.isWifiEnv(Utils.getApp())) {
                                updateBookInfoConfig(context, dowUrl, jsonName, configInfoBean);
                            }
                            // Status 1 tells listeners the book is open for reading, with progress
                            // 0 and the book's title.
                            EventBus.getDefault().post(new ReadStatusEvent(1, currentBookCode, configInfoBean.getName() + "-" + configInfoBean.getVersion(), 0, booksInfoBean.getTitle()));
                        } else {
                            //下载zip文件
                            Runnable downloadRunnable = () -> {
                                // The book code is read again when the lambda runs, since it may
                                // run later from the dialog; if resetAll has cleared the book by
                                // then, nothing starts. The looping download_start sound plays
                                // until a later sound or stop ends it, and the zip's end callback
                                // plays the finish or failure sound.
                                if (currentBookCode != 0) {
                                    exoCyclePlayerRaw(R.raw.download_start);
                                    // The zip URL is book_zip_path plus "<code>.zip", passed
                                    // through AuthenticationUtils.authA before download; true asks
                                    // for sounds and status events.
                                    downloadFile(context, AuthenticationUtils.authA(configInfoBean.getBook_zip_path() + currentBookCode + ".zip"), currentBookCode + ".zip", configInfoBean, booksInfoBean, true);
                                    EventBus.getDefault().post(new ReadStatusEvent(0, currentBookCode, configInfoBean.getName() + "-" + configInfoBean.getVersion(), 0, booksInfoBean.getTitle()));
                                }
                            };

                            // Large downloads start at once on Wi-Fi; otherwise the top activity,
                            // if it is a BRBaseActivity, gets a warning dialog asking whether to
                            // use mobile data, with the runnable as its action. With any other top
                            // activity nothing happens for this scan.
                            if (AndroidUtils.isWifiEnv(Utils.getApp())) {
                                downloadRunnable.run();

                            } else {
                                Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                                if (topActivity instanceof BRBaseActivity) {
                                    ((BRBaseActivity) topActivity).showCommonWarningDialog("点读绘本资源文件较大，是否使用流量进行下载？", "使用", true, downloadRunnable);
                                }
                            }
                        }

                    } else {
                        //下载json，再下载zip文件
                        Runnable runnable = () -> {
                            // Without a cached JSON, the JSON is downloaded first and
                            // downloadFileJson then starts the zip download. Names and URL are
                            // rebuilt from currentBookCode when the lambda runs, so a run delayed
                            // by the dialog uses the book current at that time, and none starts
                            // once the book is cleared. The status event carries no title because
                            // the JSON is not read yet.
                            if (currentBookCode != 0) {
                                String jsonName2 = currentBookCode + "_temp.json";
                                String dowUrl2 = configInfoBean.getBook_conf_path() + currentBookCode + ".json";
                                exoCyclePlayerRaw(R.raw.download_start);
                                downloadFileJson(context, dowUrl2, jsonName2, configInfoBean);
                                EventBus.getDefault().post(new ReadStatusEvent(0, currentBookCode, configInfoBean.getName() + "-" + configInfoBean.getVersion(), 0, null));
                            }
                        };

                        if (AndroidUtils.isWifiEnv(Utils.getApp())) {
                            runnable.run();

                        } else {
                            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                            if (topActivity instanceof BRBaseActivity) {
                                ((BRBaseActivity) topActivity).showCommonWarningDialog("点读绘本资源文件较大，是否使用流量进行下载？", "使用", true, runnable);
                            }
                        }
                    }
                    break;
                case ConstantCodes.BOOKS_GS_GN_CODE://故事
                    previousTextOrPageCode = -1;
                    previousTextOrPageCodeAudioIndex = 0;
                    // Story, previous, next, repeat, game and point codes need a selected book;
                    // without one they only prompt for it.
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    // As with a book scan, a story code during a game only leaves the game with
                    // the exit sound.
                    if (currentPatternCode == 2) {
                        resetGameToRead(configInfoBean, true);
                        return;
                    }
                    // Story mode is set before the lookup. When the loaded book has no entry for
                    // this code, the mode falls back to point-reading and the type 21 common sound
                    // plays. Before the book's data is loaded, it falls back without a sound.
                    currentPatternCode = 3;
                    if (booksInfoBean != null) {
                        storySourceList = new ArrayList<>();
                        boolean notFound = true;
                        // Only the first book_audios entry with this code is used. An entry with
                        // no audio groups, or a null first group, still counts as found, so
                        // nothing plays and the mode stays at story.
                        for (BooksInfoBean.BookAudiosBean audio : booksInfoBean.getBook_audios()) {
                            if (audio.getCode() != code) {
                                continue;
                            }
                            if (audio.getAudios() != null && audio.getAudios().size() > 0) {
                                if (audio.getAudios().get(0) != null) {
                                    //故事模式 先加载故事开场音频
                                    for (ConfigInfoBean.BookCommAudioCodesBean codesBean : configInfoBean.getBook_comm_audio_codes()) {
                                        // The opening hint is the first file of the first
                                        // ENTER_STORY_HINT_CODE entry; if that entry has no files
                                        // the story starts without it.
                                        if (codesBean.getType() == ConstantCodes.ENTER_STORY_HINT_CODE) {
                                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                storySourceList.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(0)));
                                            }
                                            break;
                                        }
                                    }
                                    // Only the first audio group of the story code is queued, one
                                    // source per file, after the opening hint.
                                    for (int i = 0, j = audio.getAudios().get(0).size(); i < j; i++) {
                                        storySourceList.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + audio.getAudios().get(0).get(i)));
                                    }
                                    Log.e("故事模式：", storySourceList.size() + "");
                                    // Index 1 is the first story file when the opening hint sits
                                    // at index 0; the whole list plays through here, and previous
                                    // and next later replay single entries from it.
                                    currentStoryIndex = 1;
                                    exoPlayer(storySourceList);
                                }
                            }
                            notFound = false;
                            break;
                        }
                        if (notFound) {
                            currentPatternCode = 1;
                            for (ConfigInfoBean.BookCommAudioCodesBean codesBean : configInfoBean.getBook_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.NO_MP3_HINT_CODE) {
                                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(0));
                                    break;
                                }
                            }
                        }
                    } else {
                        currentPatternCode = 1;
                    }
                    //更新本书的播放时间
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    break;
                // Stop leaves any game silently, which also sets the mode to point-reading and so
                // ends a story, then plays the stop sound; the play time is recorded only when a
                // book is selected.
                case ConstantCodes.STOP_CODE://停止
                    previousTextOrPageCode = -1;
                    previousTextOrPageCodeAudioIndex = 0;
                    resetGameToRead(configInfoBean, false);
                    exoPlayerRaw(R.raw.stop);
                    if (currentBookCode == 0) {
                        break;
                    }
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    break;
                // Each code in a volume-grade range sets a fixed volume. The prompt plays only
                // when the player is not READY, so a volume change does not interrupt book audio.
                case ConstantCodes.VOLUME_GRADE_CODE:
                    //按档位设置音量
                    if (statePlay != Player.STATE_READY) {
                        //点读笔准备播放音量提示
                        exoPlayerRaw(R.raw.volume_down);
                    }
                    // The position of the code in this entry's range picks the volume: in a [200,
                    // 209] range, code 203 gives level 4, that is 40 on the 0 to 100 scale and
                    // grade 4.
                    setVolume(functionCodesBean.getValue().get(0), functionCodesBean.getValue().get(1), code);
                    break;
                // Raises the volume by 10 on the 0 to 100 scale of AudioMngHelper; from 37 it sets
                // 47 and reports grade 4, since the grade is the integer division by 10.
                case ConstantCodes.VOLUME_ADD_CODE:
                    if (statePlay != Player.STATE_READY) {
                        //点读笔准备播放音量提示
                        exoPlayerRaw(R.raw.volume_up);
                    }
                    //音量加10
                    if (audioMngHelper.get100CurrentVolume() <= 100) {
                        audioMngHelper.setVoice100(audioMngHelper.get100CurrentVolume() + 10);

                        //硬件音量转换为10个档位的音量档，用于展示
                        int volumeGrade = audioMngHelper.get100CurrentVolume() / 10;
                        //音量变化回调
                        if (volumeGradeListener != null) {
                            volumeGradeListener.volumeGrade(volumeGrade);
                        }

                        // After each step the BLE service is started with
                        // ACTION_BLE_SERVICE_START.
                        sendVolumeAction();
                    }
                    break;
                // Lowers the volume by 10 the same way; from 47 it sets 37 and reports grade 3.
                case ConstantCodes.VOLUME_REDUCE_CODE:
                    if (statePlay != Player.STATE_READY) {
                        //点读笔准备播放音量提示
                        exoPlayerRaw(R.raw.volume_down);
                    }
                    //音量减10
                    if (audioMngHelper.get100CurrentVolume() >= 0) {
                        audioMngHelper.setVoice100(audioMngHelper.get100CurrentVolume() - 10);

                        //硬件音量转换为10个档位的音量档，用于展示
                        int volumeGrade = audioMngHelper.get100CurrentVolume() / 10;

                        //音量变化回调
                        if (volumeGradeListener != null) {
                            volumeGradeListener.volumeGrade(volumeGrade);
                        }

                        sendVolumeAction();
                    }

                    break;
                // Previous acts in story and game modes only: in a story it replays the preceding
                // list entry, stopping at index 1, and in a game it leaves the game with the exit
                // sound. In point-reading it only records the play time.
                case ConstantCodes.UP_A_SONG://上一句 故事模式和匹配游戏有效
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    if (currentPatternCode == 3) {
                        if (currentStoryIndex == 1) {
                            return;
                        }
                        currentStoryIndex -= 1;
                        // Mode 3 survives only when the story list was just built, so
                        // storySourceList is set whenever this runs. Only the single chosen entry
                        // plays, not the rest of the list.
                        exoPlayerMedia(storySourceList.get(currentStoryIndex));
                    } else if (currentPatternCode == 2) {
                        resetGameToRead(configInfoBean, true);
                    }
                    break;
                case ConstantCodes.UNDER_A_SONG://下一句 故事模式和匹配游戏有效
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    // Next stops at the last entry: with an opening hint and three story files the
                    // list has 4 entries, so the index moves from 1 up to 3 and then stays.
                    if (currentPatternCode == 3 && currentStoryIndex < storySourceList.size() - 1) {
                        currentStoryIndex += 1;
                        exoPlayerMedia(storySourceList.get(currentStoryIndex));
                    } else if (currentPatternCode == 2) {
                        resetGameToRead(configInfoBean, true);
                    }
                    break;
                // Case value 9 is the repeat key. In point-reading and story modes it goes to
                // bookAudiosCode, story mode first switching back to point-reading; in a game it
                // goes to bookGamesCode. In each case the scanned code itself is passed on for the
                // lookup.
                case 9:
                    //重复播放
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    if (currentPatternCode == 1) {
                        bookAudiosCode(context, code, configInfoBean);
                    } else if (currentPatternCode == 2) {
                        bookGamesCode(context, functionCodesBean.getType(), code, configInfoBean);
                    } else if (currentPatternCode == 3) {
                        currentPatternCode = 1;
                        bookAudiosCode(context, code, configInfoBean);
                    }
                    //更新本书的播放时间
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    break;
                // Starting a game first clears any running game without a sound, then sets game
                // mode; because currentGameCode is now -1, bookGamesCode starts the game whose
                // code equals the scanned code.
                case ConstantCodes.GAMES_CODE://匹配游戏
                    previousTextOrPageCode = -1;
                    previousTextOrPageCodeAudioIndex = 0;
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    resetGameToRead(configInfoBean, false);
                    currentPatternCode = 2;
                    //匹配游戏
                    bookGamesCode(context, functionCodesBean.getType(), code, configInfoBean);
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    break;
                case ConstantCodes.PAGES_CODE://点读码
                    if (currentBookCode == 0) {
                        exoPlayerRaw(R.raw.enter_book_tip);
                        return;
                    }
                    FileTool.updateAudioPlayTime(context, configInfoBean.getName() + "/" + configInfoBean.getVersion() + "/" + currentBookCode, "" + System.currentTimeMillis());
                    // Taps on the same code step through its audio groups and wrap around: with 3
                    // groups, four taps play groups 0, 1, 2, 0. A different code, or a mode switch
                    // that sets previousTextOrPageCode to -1, starts again at group 0. Until the
                    // book's data is loaded, point codes play nothing.
                    if (currentPatternCode == 1 && booksInfoBean != null) {
                        for (BooksInfoBean.BookAudiosBean book_audio : booksInfoBean.getBook_audios()) {
                            if (book_audio.getCode() == code) {
                                if (book_audio.getAudios() != null && book_audio.getAudios().size() > 0) {
                                    int textOrIndex = 0;
                                    if (previousTextOrPageCode != code) {
                                        previousTextOrPageCode = code;
                                        previousTextOrPageCodeAudioIndex = 0;
                                    } else {
                                        //同一个点如果有多个音频，执行自动轮播
                                        previousTextOrPageCodeAudioIndex++;
                                        //如果轮到最后一个音频
                                        if (previousTextOrPageCodeAudioIndex > book_audio.getAudios().size() - 1) {
                                            previousTextOrPageCodeAudioIndex = 0;
                                        }
                                        textOrIndex = previousTextOrPageCodeAudioIndex;
                                    }
                                    // A null group plays nothing, though the rotation index has
                                    // already advanced.
                                    if (book_audio.getAudios().get(textOrIndex) != null) {
                                        List<MediaSource> mediaSourcesList = new ArrayList<>();
                                        for (int i = 0, j = book_audio.getAudios().get(textOrIndex).size(); i < j; i++) {
                                            mediaSourcesList.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + book_audio.getAudios().get(textOrIndex).get(i)));
                                        }
                                        exoPlayer(mediaSourcesList);
                                    }
                                }
                                break;
                            }
                        }
                    } else if (currentPatternCode == 2) {
                        //匹配游戏
                        bookGamesCode(context, functionCodesBean.getType(), code, configInfoBean);

                    } else if (currentPatternCode == 3) {
                        // Leaving a story, the tapped code plays its first group and the rotation
                        // is seeded with it, so a second tap on the same code plays group 1.
                        currentPatternCode = 1;
                        for (BooksInfoBean.BookAudiosBean book_audio : booksInfoBean.getBook_audios()) {
                            if (book_audio.getCode() == code) {
                                if (book_audio.getAudios() != null && book_audio.getAudios().size() > 0) {
                                    if (book_audio.getAudios().get(0) != null) {
                                        List<MediaSource> mediaSourcesList = new ArrayList<>();
                                        for (int i = 0, j = book_audio.getAudios().get(0).size(); i < j; i++) {
                                            mediaSourcesList.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + book_audio.getAudios().get(0).get(i)));
                                        }
                                        exoPlayer(mediaSourcesList);
                                    }
                                }
                                break;
                            }
                        }
                        previousTextOrPageCode = code;
                        previousTextOrPageCodeAudioIndex = 0;
                    }
                    break;
            }
        }
    }

    /**
     * 点读类型处理
     *
     * @param context
     */
    private void bookAudiosCode(Context context, int code, ConfigInfoBean configInfoBean) {
        // Reloads the book data for currentBookCode through ConfigInfoDataManager, replacing the
        // field, then plays the tapped code with the same rotation over audio groups as point
        // codes: with two groups, taps on one code play 0, 1, 0. A code absent from book_audios
        // plays the NO_MP3_HINT_CODE sound; an entry present but empty plays nothing. playPath is
        // not changed here, so it must already point at the book's folder.
        booksInfoBean = ConfigInfoDataManager.getInstance().getBooksInfoBean(context, currentBookCode);
        if (booksInfoBean == null) {
            return;
        }
        boolean notFound = true;
        for (BooksInfoBean.BookAudiosBean book_audio : booksInfoBean.getBook_audios()) {
            if (book_audio.getCode() != code) {
                continue;
            }
            if (book_audio.getAudios() != null && book_audio.getAudios().size() > 0) {
                int textOrIndex = 0;
                if (previousTextOrPageCode != code) {
                    previousTextOrPageCode = code;
                    previousTextOrPageCodeAudioIndex = 0;
                } else {
                    //同一个点如果有多个音频，执行自动轮播
                    previousTextOrPageCodeAudioIndex++;
                    //如果轮到最后一个音频
                    if (previousTextOrPageCodeAudioIndex > book_audio.getAudios().size() - 1) {
                        previousTextOrPageCodeAudioIndex = 0;
                    }
                    textOrIndex = previousTextOrPageCodeAudioIndex;
                }
                if (book_audio.getAudios().get(textOrIndex) != null) {
                    List<MediaSource> mediaSourcesList = new ArrayList<>();
                    for (int i = 0, j = book_audio.getAudios().get(textOrIndex).size(); i < j; i++) {
                        mediaSourcesList.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + book_audio.getAudios().get(textOrIndex).get(i)));
                    }
                    exoPlayer(mediaSourcesList);
                }
            }
            notFound = false;
            break;
        }
        if (notFound) {
            //该书内无此点读码的音频 播放暂无内容的音效
            for (ConfigInfoBean.BookCommAudioCodesBean codesBean : configInfoBean.getBook_comm_audio_codes()) {
                if (codesBean.getType() == ConstantCodes.NO_MP3_HINT_CODE) {
                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(0));
                    break;
                }
            }
        }
    }

    /**
     * 匹配游戏处理
     *
     * @param context
     */
    private void bookGamesCode(Context context, int type, int code, ConfigInfoBean configInfoBean) {
        // Any pen code during a game stops the idle timer first, so the warnings run only while no
        // code arrives. The book data is reloaded, and the code goes to possessGamesCode as an
        // answer when a game is running, or to notGamesCode as a game choice when not.
        stopGameWarningCountDown();
        booksInfoBean = ConfigInfoDataManager.getInstance().getBooksInfoBean(context, currentBookCode);
        if (booksInfoBean == null) {
            return;
        }
        if (currentGameCode > -1) {
            //如果已经有进入匹配游戏 根据选题作答
            possessGamesCode(context, booksInfoBean, type, code, configInfoBean);

        } else {
            //未进入游戏 播放题用语音
            notGamesCode(context, booksInfoBean, type, code, configInfoBean);
        }
    }

    /**
     * 已进入游戏时的点读码处理
     */
    private void possessGamesCode(Context context, BooksInfoBean booksInfoBean, int type, int answerCode, ConfigInfoBean configInfoBean) {
        // Finds the running game by currentGameCode and, in it, the current question by
        // currentQuestionCode, then hands the answer to getAnswerCodeRange. When the game has an
        // answer_code_range and the code is outside it, the game ends with the exit sound instead;
        // with no range every code counts as an answer.
        for (BooksInfoBean.BookGamesBean book_games : booksInfoBean.getBook_games()) {
            if (book_games.getCode() != currentGameCode) {
                continue;
            }
            boolean matched = false;
            //对应的大模式匹配成功
            for (BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions : book_games.getGame_questions()) {
                if (currentQuestionCode != game_questions.getCode()) {
                    continue;
                }
                matched = true;
                //对应游戏问题匹配成功
                if (book_games.getAnswer_code_range() != null &&
                        !book_games.getAnswer_code_range().contains(answerCode)) {
                    //不在答案范围内，跳回点读模式
                    resetGameToRead(configInfoBean, true);
                    break;
                }
                getAnswerCodeRange(context, answerCode, book_games, game_questions, configInfoBean);
                break;
            }
            // A game entry with the right code but no matching question lets the search go on to
            // later entries with the same code; a code that finds nothing is ignored.
            if (matched) {
                break;
            }
        }
    }

    /**
     * 未进入游戏时的点读码处理
     */
    private void notGamesCode(Context context, BooksInfoBean booksInfoBean, int type, int gameCode, ConfigInfoBean configInfoBean) {
        // Starts the game whose code equals the tapped code: it records currentGameCode, queues
        // the game's opening audio and then the first question's audio, and plays both as one
        // sequence. If no game has this code nothing plays and currentGameCode stays -1, so the
        // next code is again tried as a game code.
        List<MediaSource> mediaSources = new ArrayList<>();
        for (BooksInfoBean.BookGamesBean book_games : booksInfoBean.getBook_games()) {
            if (book_games.getCode() != gameCode) {
                continue;
            }
            //对应的大模式匹配成功
            currentGameCode = gameCode;

            //这里播放游戏开始语音
            if (book_games.getAudio() == null) {
                //加载公共游戏语音
                for (ConfigInfoBean.GameCommAudioCodesBean gamesAudio : configInfoBean.getGame_comm_audio_codes()) {
                    // A game without its own opening audio uses one file picked at random from the
                    // type 32 entry of game_comm_audio_codes; an empty entry adds nothing.
                    if (gamesAudio.getType() != 32) {
                        continue;
                    }
                    if (gamesAudio.getValue() == null || gamesAudio.getValue().size() <= 0) {
                        break;
                    }
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + gamesAudio.getValue().get(random.nextInt(gamesAudio.getValue().size()))));
                    break;
                }
            } else {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + book_games.getAudio()));
            }
            //游戏模式：0 --> 随机 1 --> 顺序
            if (book_games.getMode() == 0) {
                if (book_games.getGame_questions() != null && book_games.getGame_questions().size() > 0) {
                    //随机获取一道题目
                    BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions = getQuestionsBean(book_games.getGame_questions());
                    currentQuestionCode = game_questions.getCode();
                    currentRandomCount++;
                    //这里播放题目语音
                    if (game_questions.getAudio() != null) {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getAudio()));
                    }
                }

            } else if (book_games.getMode() == 1) {
                // Order mode starts at index 0 and leaves currentQuestionIndex at 1, which
                // doGameMode then uses as the index of the next question.
                BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions = book_games.getGame_questions().get(0);
                currentQuestionCode = game_questions.getCode();
                currentQuestionIndex++;
                //这里播放题目语音
                if (game_questions.getAudio() != null) {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getAudio()));
                }

            }
            exoPlayer(mediaSources);
            break;
        }
    }

    /**
     * Routes an answer by the question's answer_type: 0 one correct tap ends the question, 1
     * several right options in any order, 2 the right options in their listed order. For types 1
     * and 2 the checks after the helper read the counters as the helper left them; when the helper
     * has already moved to the next question or ended the game, they are back at 0.
     */
    private void getAnswerCodeRange(Context context, int answerCode, BooksInfoBean.BookGamesBean book_game, BooksInfoBean.BookGamesBean.GameQuestionsBean question, ConfigInfoBean configInfoBean) {
        List<MediaSource> mediaSources = new ArrayList<>();
        switch (question.getAnswer_type()) {
            case 0://多点同时
                gameOneAnswerCode(context, mediaSources, answerCode, book_game, question, configInfoBean);
                break;
            case 1://多点答对
                gameAnswerCode(context, mediaSources, 1, answerCode, book_game, question, configInfoBean);
                if (currentAnswerCount == question.getRight_answer_count()) {
                    //答对完成时
                    if (book_game.getGame_questions().size() > 1) {
                        //未轮询完毕，选择一个完成音效 + 下一题语音
                        if (TextUtils.isEmpty(question.getFinish_to_next_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.REPEAT_ANSWER__HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + question.getFinish_to_next_audio()));
                        }
                        doGameMode(context, mediaSources, book_game, question, configInfoBean);
                        exoPlayer(mediaSources);

                    } else {
                        //游戏结束 先播放结束语音
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() != ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                                continue;
                            }
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                            }
                            break;
                        }
                        resetGameToRead(configInfoBean, false);
                    }
                }
                //答错
                if (currentWrongCount == question.getWrong_answer_chance()) {
                    // Questions asked so far, read from the counter the game's mode uses. With
                    // question_count 3 a value of 2 still moves on to a third question, while 3
                    // ends the game.
                    int currentIndex = book_game.getMode() == 0 ? currentRandomCount : currentQuestionIndex;
                    if (book_game.getGame_questions().size() > 1 && currentIndex < book_game.getQuestion_count()) {
                        //未轮询完毕，选择一个音效 + 下一题语音
                        if (!TextUtils.isEmpty(question.getOver_to_next_audio())) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + question.getOver_to_next_audio()));
                        }
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_NEXT_QUESTION__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                        doGameMode(context, mediaSources, book_game, question, configInfoBean);
                        exoPlayer(mediaSources);
                    } else {
                        if (TextUtils.isEmpty(question.getOver_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() != ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                    continue;
                                }
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + question.getOver_audio()));
                        }
                        exoPlayer(mediaSources);
                        resetGameToRead(configInfoBean, false);
                    }
                }
                break;
            case 2://多点按顺序
                gameAnswerCode(context, mediaSources, 2, answerCode, book_game, question, configInfoBean);
                if (currentAnswerCount == question.getRight_answer_count()) {
                    if (book_game.getGame_questions().size() > 1) {
                        //未轮询完毕，选择一个完成音效 + 下一题语音
                        if (TextUtils.isEmpty(question.getFinish_to_next_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.FINISH_TO_NEXT) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + question.getFinish_to_next_audio()));
                        }
                        doGameMode(context, mediaSources, book_game, question, configInfoBean);
                        exoPlayer(mediaSources);

                    } else {
                        //游戏结束 先播放结束语音
                        resetGameToRead(configInfoBean, false);
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                                }
                                break;
                            }
                        }
                    }
                }

                //答错(超出)时
                if (currentWrongCount == question.getWrong_answer_chance()) {
                    // Moving on is left to doGameMode, which ends the game instead when the asked
                    // count has reached question_count or the list size.
                    if (book_game.getGame_questions().size() > 1) {
                        //未轮询完毕，选择一个音效 + 下一题语音
                        if (TextUtils.isEmpty(question.getOver_to_next_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.WRONG_AND_NEXT_QUESTION__HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + question.getOver_to_next_audio()));
                        }
                        doGameMode(context, mediaSources, book_game, question, configInfoBean);
                        exoPlayer(mediaSources);
                    } else {
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                                }
                                break;
                            }
                        }
                        //游戏结束
                        resetGameToRead(configInfoBean, false);
                    }
                }
                break;
        }
    }

    //多点同时
    private void gameOneAnswerCode(Context context, List<MediaSource> mediaSources, int answerCode, BooksInfoBean.BookGamesBean book_games, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean) {
        boolean notFound = true;
        for (BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios : game_questions.getGame_audios()) {
            if (answerCode != audios.getCode()) {
                continue;
            }
            if (audios.getIs_right() == 1) {
                rightAnswer(context, mediaSources, 0, answerCode, audios, book_games, game_questions, configInfoBean);
            } else {
                // Pre-increment: with wrong_answer_chance 2 the first wrong option makes the count
                // 1 and plays its sound, the second makes it 2 and takes this branch.
                if ((++currentWrongCount) == game_questions.getWrong_answer_chance()) {
                    currentAnswerCode = -1;
                    currentAnswerCount = 0;
                    currentWrongCount = 0;
                    int currentIndex = book_games.getMode() == 0 ? currentRandomCount : currentQuestionIndex;
                    // The game moves on only when it has more than one question and fewer than
                    // question_count have been asked.
                    if (book_games.getGame_questions().size() > 1 && currentIndex < book_games.getQuestion_count()) {
                        if (!TextUtils.isEmpty(game_questions.getOver_to_next_audio())) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_to_next_audio()));
                        }
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_CONTINUE__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                        doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                        exoPlayer(mediaSources);
                    } else {
                        if (TextUtils.isEmpty(game_questions.getOver_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                        }
                        exoPlayer(mediaSources);
                        resetGameToRead(configInfoBean, false);
                    }
                } else {
                    wrongAnswer(mediaSources, audios, game_questions, configInfoBean);
                }
            }
            notFound = false;
            break;
        }
        //未匹配到答案编码
        if (notFound) {
            // This limit branch leaves the counters to doGameMode or resetGameToRead, which clear
            // them.
            if ((++currentWrongCount) == game_questions.getWrong_answer_chance()) {
                int currentIndex = book_games.getMode() == 0 ? currentRandomCount : currentQuestionIndex;
                if (book_games.getGame_questions().size() > 1 && currentIndex < book_games.getQuestion_count()) {
                    if (TextUtils.isEmpty(game_questions.getOver_to_next_audio())) {
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_NEXT_QUESTION__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                    } else {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_to_next_audio()));
                    }

                    doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                    exoPlayer(mediaSources);
                } else {
                    if (TextUtils.isEmpty(game_questions.getOver_audio())) {
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                    } else {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                    }
                    exoPlayer(mediaSources);
                    resetGameToRead(configInfoBean, false);
                }
            } else {
                // Below the limit, the question's wrong_audio plays, or a random
                // WRONG_AND_CONTINUE hint when it has none.
                if (TextUtils.isEmpty(game_questions.getWrong_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.WRONG_AND_CONTINUE__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                            }
                            break;
                        }
                    }
                } else {
                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + game_questions.getWrong_audio());
                }
            }
        }
    }

    //多点答对 type 1--多个音效模式 2--按顺序模式
    private void gameAnswerCode(Context context, List<MediaSource> mediaSources, int type, int answerCode, BooksInfoBean.BookGamesBean book_games, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean) {
        // Answer types 1 and 2: a right option goes to rightAnswer with the type, and a wrong
        // option is handled as in gameOneAnswerCode. For a code that is no option, the count is
        // raised and a hint plays only while it stays below wrong_answer_chance; reaching the
        // limit is left to getAnswerCodeRange.
        boolean notFound = true;
        for (BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios : game_questions.getGame_audios()) {
            if (answerCode != audios.getCode()) {
                continue;
            }
            if (audios.getIs_right() == 1) {
                //正确答案编码
                rightAnswer(context, mediaSources, type, answerCode, audios, book_games, game_questions, configInfoBean);
            } else {
                if ((++currentWrongCount) == game_questions.getWrong_answer_chance()) {
                    currentAnswerCode = -1;
                    currentAnswerCount = 0;
                    currentWrongCount = 0;
                    int currentIndex = book_games.getMode() == 0 ? currentRandomCount : currentQuestionIndex;
                    if (book_games.getGame_questions().size() > 1 && currentIndex < book_games.getQuestion_count()) {
                        if (!TextUtils.isEmpty(game_questions.getOver_to_next_audio())) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_to_next_audio()));
                        }
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.WRONG_AND_CONTINUE__HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                        doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                        exoPlayer(mediaSources);
                    } else {
                        if (TextUtils.isEmpty(game_questions.getOver_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() != ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                    continue;
                                }
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                        }
                        exoPlayer(mediaSources);
                        resetGameToRead(configInfoBean, false);
                    }
                } else {
                    wrongAnswer(mediaSources, audios, game_questions, configInfoBean);
                }
            }
            notFound = false;
            break;
        }
        //未匹配到答案编码，且未用完答错次数
        if (notFound && (++currentWrongCount) < game_questions.getWrong_answer_chance()) {
            if (type == 1) {
                if (TextUtils.isEmpty(game_questions.getWrong_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.WRONG_AND_CONTINUE__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                            }
                            break;
                        }
                    }
                } else {
                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getWrong_audio());
                }
            } else if (type == 2) {
                if (TextUtils.isEmpty(game_questions.getWrong_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.ANSWER_IN_ORDER_HINT_CODE) {
                            if (codesBean.getValue() == null || codesBean.getValue().size() <= 0) {
                                break;
                            }
                            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                            break;
                        }
                    }
                } else {
                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getWrong_audio());
                }
            }
        }
    }

    /**
     * Handles a tap on a right option. A code already in countAnswerList counts as a wrong tap and
     * plays a repeat hint, or ends the game with the over audio once the wrong count reaches 3.
     * Otherwise the wrong count is cleared and the answer type decides: 0 finishes the question, 1
     * records the code and finishes or continues, 2 also checks the option's rank in the order.
     */
    private void rightAnswer(Context context, List<MediaSource> mediaSources, int type, int answerCode, BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios, BooksInfoBean.BookGamesBean book_games, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean){
        if (countAnswerList.contains("" + answerCode)) {
            // Only types 1 and 2 add codes to countAnswerList, so this repeat path applies to
            // them; its threshold of 3 is fixed here and does not use wrong_answer_chance.
            if ((++currentWrongCount) >= 3) {
                //该选项重复3次 退出游戏
                resetGameToRead(configInfoBean, false);
                // resetGameToRead(false) plays nothing, so the over audio queued after it is what
                // plays.
                if (TextUtils.isEmpty(game_questions.getOver_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                            }
                            break;
                        }
                    }
                } else {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                }
                exoPlayer(mediaSources);

            } else {
                //重复答案提示音效
                if (TextUtils.isEmpty(game_questions.getRepeat_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.REPEAT_ANSWER__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                            }
                            break;
                        }
                    }
                } else {
                    prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRepeat_audio());
                }
            }
        } else {
            // A new right option clears the wrong count, so wrong taps are counted per stretch
            // between correct answers.
            currentWrongCount = 0;
            //答对一个选项时
            switch (type) {
                case 0:
                    // currentQuestionIndex is non-zero only in order mode and currentRandomCount
                    // only in random mode, so this branch is an order-mode game with questions
                    // left and the next is a random-mode game with questions left. The reward
                    // sound is chosen in this order: the first right_order_audios file when that
                    // list has one entry per right answer, the option's own audio, the question's
                    // right_audio, then a random CORRENT_HINT_CODE hint.
                    if (book_games.getGame_questions().size() > 1 && this.currentQuestionIndex != 0 && this.currentQuestionIndex < book_games.getQuestion_count()) {
                        //顺序出题未轮询完毕，选择一个完成音效 + 下一题语音
                        if (game_questions.getRight_order_audios() != null && game_questions.getRight_order_audios().size() == game_questions.getRight_answer_count()) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_order_audios().get(0)));
                        } else if (!TextUtils.isEmpty(audios.getAudio())) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
                        } else if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                        }

                        if (TextUtils.isEmpty(game_questions.getFinish_to_next_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() != ConstantCodes.FINISH_TO_NEXT) {
                                    continue;
                                }
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFinish_to_next_audio()));
                        }
                        doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                        exoPlayer(mediaSources);
                    } else if (book_games.getGame_questions().size() > 1 && this.currentRandomCount != 0 && this.currentRandomCount < book_games.getQuestion_count()) {
                        //随机出题未轮询完毕，选择一个完成音效 + 下一题语音
                        if (game_questions.getRight_order_audios() != null && game_questions.getRight_order_audios().size() == game_questions.getRight_answer_count()) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_order_audios().get(0)));
                        } else if (!TextUtils.isEmpty(audios.getAudio())) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
                        } else if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                        }

                        if (TextUtils.isEmpty(game_questions.getFinish_to_next_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() != ConstantCodes.FINISH_TO_NEXT) {
                                    continue;
                                }
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFinish_to_next_audio()));
                        }
                        doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                        exoPlayer(mediaSources);
                    } else {
                        //答对音效
                        if (!TextUtils.isEmpty(audios.getAudio())) {
                            // Last question, or a game with one question: the reward sound, then
                            // the finish audio or a random CORRECT_AND_FINISH hint, then the game
                            // is cleared.
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
                        } else if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                        }
                        //游戏完成音效
                        if (TextUtils.isEmpty(game_questions.getFinish_audio())) {
                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                if (codesBean.getType() == ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                    }
                                    break;
                                }
                            }
                        } else {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFinish_audio()));
                        }
                        exoPlayer(mediaSources);

                        resetGameToRead(configInfoBean, false);
                    }
                    break;
                case 1:
                    if (countAnswerList.contains("" + answerCode)) {
                        //重复答案提示音效
                        if (!TextUtils.isEmpty(game_questions.getRepeat_audio())) {
                            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRepeat_audio());
                        }
                    } else {
                        countAnswerList.add("" + answerCode);
                        currentAnswerCount += 1;
                        // With right_answer_count 3, the first two distinct right options get
                        // answerContinue and the third gets answerFinish.
                        if (currentAnswerCount == game_questions.getRight_answer_count()) {
                            answerFinish(context, mediaSources, audios, book_games, game_questions, configInfoBean);
                        } else {
                            answerContinue(mediaSources, audios, game_questions, configInfoBean);
                        }
                    }
                    break;
                case 2:
                    if (countAnswerList.contains("" + answerCode)) {
                        //重复答案提示音效
                        if (!TextUtils.isEmpty(game_questions.getRepeat_audio())) {
                            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRepeat_audio());
                        }
                    } else {
                        // Maps each right option's code to its rank among the right options. With
                        // options X wrong, A right, Y wrong, B right, A has rank 1 and B rank 2,
                        // so A must be tapped first and then B.
                        Map<String, Integer> correctAnswerList = correctAnswerList(game_questions);
                        if (currentAnswerIndex == 0) {
                            if (correctAnswerList != null) {
                                // The first correct answer of the question must have rank 1.
                                if (correctAnswerList.get("" + answerCode) == 1) {
                                    //第一个答案正确。进行后续答案选择
                                    currentAnswerCount += 1;
                                    if (currentAnswerCount == game_questions.getRight_answer_count()) {
                                        answerFinish(context, mediaSources, audios, book_games, game_questions, configInfoBean);
                                    } else {
                                        answerContinue(mediaSources, audios, game_questions, configInfoBean);
                                        //添加正确答案
                                        currentAnswerIndex = correctAnswerList.get("" + answerCode);
                                        countAnswerList.add("" + answerCode);
                                    }
                                } else {
                                    //多点按顺序 答错 循环次数+1
                                    if ((++currentWrongCount) == game_questions.getWrong_answer_chance()) {
                                        if (book_games.getGame_questions().size() > 1 && this.currentQuestionIndex < book_games.getGame_questions().size()) {
                                            //未轮询完毕，选择一个音效 + 下一题语音
                                            if (TextUtils.isEmpty(game_questions.getFinish_to_next_audio())) {
                                                for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                                    if (codesBean.getType() == ConstantCodes.WRONG_AND_NEXT_QUESTION__HINT_CODE) {
                                                        if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getFinish_to_next_audio()));
                                            }
                                            doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                                            exoPlayer(mediaSources);

                                        } else {
                                            if (!TextUtils.isEmpty(game_questions.getOver_audio())) {
                                                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                                            }
                                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                                if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                                    }
                                                    break;
                                                }
                                            }
                                            exoPlayer(mediaSources);
                                            resetGameToRead(configInfoBean, false);
                                        }
                                    } else {
                                        // Below the limit only the ANSWER_IN_ORDER_HINT_CODE
                                        // reminder plays and the question stays open.
                                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                            if (codesBean.getType() != ConstantCodes.ANSWER_IN_ORDER_HINT_CODE) {
                                                continue;
                                            }
                                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            //判断是否是下一个顺序的正确答案
                            if (currentAnswerIndex + 1 == correctAnswerList.get("" + answerCode)) {
                                currentAnswerCount += 1;
                                if (currentAnswerCount == game_questions.getRight_answer_count()) {
                                    answerFinish(context, mediaSources, audios, book_games, game_questions, configInfoBean);
                                } else {
                                    answerContinue(mediaSources, audios, game_questions, configInfoBean);
                                    currentAnswerIndex = correctAnswerList.get("" + answerCode);
                                }

                            } else {
                                //多点按顺序 答错 循环次数+1
                                if ((++currentWrongCount) == game_questions.getWrong_answer_chance()) {
                                    if (book_games.getGame_questions().size() > 1 && this.currentQuestionIndex < book_games.getQuestion_count()) {
                                        //未轮询完毕，选择一个音效 + 下一题语音
                                        if (TextUtils.isEmpty(game_questions.getFinish_to_next_audio())) {
                                            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                                if (codesBean.getType() == ConstantCodes.WRONG_AND_NEXT_QUESTION__HINT_CODE) {
                                                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getFinish_to_next_audio()));
                                        }
                                        doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
                                        exoPlayer(mediaSources);

                                    } else {
                                        if (!TextUtils.isEmpty(game_questions.getOver_audio())) {
                                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getOver_audio()));
                                        }
                                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                            if (codesBean.getType() == ConstantCodes.WRONG_AND_FINISH__HINT_CODE) {
                                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                                }
                                                break;
                                            }
                                        }
                                        exoPlayer(mediaSources);
                                        resetGameToRead(configInfoBean, false);
                                    }
                                } else {
                                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                                        if (codesBean.getType() != ConstantCodes.ANSWER_IN_ORDER_HINT_CODE) {
                                            continue;
                                        }
                                        if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size())));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Plays the wrong sound for a wrong option: the option's own audio, else the question's
     * wrong_audio, else a random WRONG_AND_CONTINUE hint, after anything already in mediaSources.
     */
    private void wrongAnswer(List<MediaSource> mediaSources, BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean){
        if (!TextUtils.isEmpty(audios.getAudio())) {
            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
        } else {
            if (TextUtils.isEmpty(game_questions.getWrong_audio())) {
                for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                    if (codesBean.getType() == ConstantCodes.WRONG_AND_CONTINUE__HINT_CODE) {
                        if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                        }
                        break;
                    }
                }
            } else {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getWrong_audio()));
            }
        }
        exoPlayer(mediaSources);
    }

    /**
     * Ends the current question after its last right answer. hasQuestionsLeft compares the
     * questions asked, from the mode's counter, with question_count: in a random game with
     * question_count 2 it is true after the first question and false after the second. With
     * questions left, the reward, a finish-to-next sound and the next question queue up through
     * doGameMode; otherwise the reward and finish sound play and the game is cleared.
     */
    private void answerFinish(Context context, List<MediaSource> mediaSources, BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios, BooksInfoBean.BookGamesBean book_games, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean){
        boolean hasQuestionsLeft = (book_games.getMode() == 0 ? currentRandomCount : currentQuestionIndex) < book_games.getQuestion_count();
        if (hasQuestionsLeft) {
            if (game_questions.getRight_order_audios() != null && game_questions.getRight_order_audios().size() == game_questions.getRight_answer_count()) {
                // right_order_audios holds one clip per right answer, picked by how many are
                // answered: the third right answer, count 3, plays index 2.
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_order_audios().get(currentAnswerCount - 1)));
            } else {
                if (!TextUtils.isEmpty(audios.getAudio())) {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
                } else {
                    if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                    } else {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                    }
                }
            }

            //执行未结束游戏流程
            if (TextUtils.isEmpty(game_questions.getFinish_to_next_audio())) {
                for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                    if (codesBean.getType() == ConstantCodes.FINISH_TO_NEXT) {
                        if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                        }
                        break;
                    }
                }
            } else {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFinish_to_next_audio()));
            }
            doGameMode(context, mediaSources, book_games, game_questions, configInfoBean);
            exoPlayer(mediaSources);
        } else {
            if (game_questions.getRight_order_audios() != null && game_questions.getRight_order_audios().size() == game_questions.getRight_answer_count()) {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_order_audios().get(currentAnswerCount - 1)));
            } else {
                if (!TextUtils.isEmpty(audios.getAudio())) {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
                } else {
                    if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                        for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                            if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                                }
                                break;
                            }
                        }
                    } else {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                    }
                }
            }
            //游戏完成音效
            if (TextUtils.isEmpty(game_questions.getFinish_audio())) {
                for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                    if (codesBean.getType() != ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                        continue;
                    }
                    if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                    }
                    break;
                }
            } else {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFinish_audio()));
            }
            exoPlayer(mediaSources);
            resetGameToRead(configInfoBean, false);
        }
    }

    /**
     * Rewards a right answer that is not the last one, with the same choice of reward clip as
     * answerFinish, then asks for the next answer with find_next_answer_audio or a random
     * FIND_NEXT_ANSWER hint.
     */
    private void answerContinue(List<MediaSource> mediaSources, BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean audios, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean){
        //未达到答案上限，播放匹配提示语音
        if (game_questions.getRight_order_audios() != null && game_questions.getRight_order_audios().size() == game_questions.getRight_answer_count()) {
            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_order_audios().get(currentAnswerCount - 1)));
        } else {
            if (!TextUtils.isEmpty(audios.getAudio())) {
                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + audios.getAudio()));
            } else {
                if (TextUtils.isEmpty(game_questions.getRight_audio())) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.CORRENT_HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                            }
                            break;
                        }
                    }
                } else {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getRight_audio()));
                }
            }
        }
        if (TextUtils.isEmpty(game_questions.getFind_next_answer_audio())) {
            for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                if (codesBean.getType() != ConstantCodes.FIND_NEXT_ANSWER) {
                    continue;
                }
                if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                    mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(random.nextInt(codesBean.getValue().size()))));
                }
                break;
            }
        } else {
            mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + game_questions.getFind_next_answer_audio()));
        }
        exoPlayer(mediaSources);
    }

    /**
     * 建立 答对的选项 与 循环序号 的关系
     */
    private Map<String, Integer> correctAnswerList(BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions){
        // Ranks count only right options, so they run 1, 2, 3 over the right ones in list order;
        // codes are stored as strings to match lookups built from the tapped code.
        Map<String, Integer> correctAnswerList = new HashMap<>();
        int isRightIndex = 0;
        for (BooksInfoBean.BookGamesBean.GameQuestionsBean.GameAudiosBean gameAudios : game_questions.getGame_audios()) {
            if (gameAudios.getIs_right() == 1) {
                isRightIndex++;
                correctAnswerList.put("" + gameAudios.getCode(), isRightIndex);
            }
        }
        return correctAnswerList;
    }

    /**
     * Appends to mediaSources and leaves playback to the caller, except where order mode ends.
     * Mode 0 draws an unused question at random, mode 1 takes the next one by index, and mode 2
     * ends the game. Both counters hold the number of questions already asked, so reaching
     * question_count, or the number of questions in the list, ends the game.
     */
    private void doGameMode(Context context, List<MediaSource> mediaSources, BooksInfoBean.BookGamesBean book_games, BooksInfoBean.BookGamesBean.GameQuestionsBean game_questions, ConfigInfoBean configInfoBean){
        // Mode 2 clears the game with no sound and queues nothing.
        switch (book_games.getMode()) {
            case 0:// random
                Log.e("随机模式", "--------");
                // With question_count 3, a currentRandomCount of 3 ends the game. At 2, a third
                // question is drawn, if the list holds a third.
                if (currentRandomCount >= book_games.getQuestion_count() || currentRandomCount >= book_games.getGame_questions().size()) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                // Concatenating the File returned by getCacheFileForVendor adds
                                // its path string. Nothing is played in this branch; the caller
                                // plays mediaSources after the call.
                                mediaSources.add(mediaSourceList(FileTool.getCacheFileForVendor(context) + playPath + codesBean.getValue().get(0)));
                            }
                            break;
                        }
                    }
                    resetGameToRead(configInfoBean, false);
                } else {
                    //重置匹配状态
                    currentAnswerCode = -1;
                    currentAnswerCount = 0;
                    currentWrongCount = 0;
                    //根据问题池计数，获取下一道问题
                    currentRandomCount += 1;
                    // getQuestionsBean returns only a code not drawn yet; the check above keeps
                    // the number of draws below the list size, so one is left when every question
                    // has its own code.
                    BooksInfoBean.BookGamesBean.GameQuestionsBean nextQuestion = getQuestionsBean(book_games.getGame_questions());
                    currentQuestionCode = nextQuestion.getCode();

                    //单题结束语音
                    if (game_questions.getFinish_to_next_audio() != null) {

                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + game_questions.getFinish_to_next_audio()));
                    }
                    //这里播放题目语音
                    if (nextQuestion.getAudio() != null) {
                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + nextQuestion.getAudio()));
                    }
                    //重置当前游戏 正确答题计数
                    currentAnswerCount = 0;
                    currentAnswerIndex = 0;
                    currentWrongCount = 0;
                    countAnswerList.clear();
                }
                break;
            case 1://order
                Log.e("顺序模式", "--------");
                // The order-mode end queues the finish hint and plays the list here, then clears
                // the game.
                if (currentQuestionIndex >= book_games.getQuestion_count() || currentQuestionIndex >= book_games.getGame_questions().size()) {
                    for (ConfigInfoBean.GameCommAudioCodesBean codesBean : configInfoBean.getGame_comm_audio_codes()) {
                        if (codesBean.getType() == ConstantCodes.CORRECT_AND_FINISH__HINT_CODE) {
                            if (codesBean.getValue() != null && codesBean.getValue().size() > 0) {
                                mediaSources.add(mediaSourceList(FileTool.getCacheFileForVendor(context) + playPath + codesBean.getValue().get(0)));
                            }
                            break;
                        }
                    }
                    exoPlayer(mediaSources);
                    resetGameToRead(configInfoBean, false);
                } else {

                    //拿取下一道问题
                    BooksInfoBean.BookGamesBean.GameQuestionsBean nextQuestion = book_games.getGame_questions().get(currentQuestionIndex);
                    currentQuestionCode = nextQuestion.getCode();
                    currentQuestionIndex += 1;


                    //这里播放题目语音
                    if (nextQuestion.getAudio() != null && !TextUtils.isEmpty(nextQuestion.getAudio())) {

                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + nextQuestion.getAudio()));
                    }

                    //重置当前游戏 正确答题计数
                    currentAnswerCount = 0;
                    currentAnswerIndex = 0;
                    currentWrongCount = 0;
                    countAnswerList.clear();

                }
                break;
            case 2:
                resetGameToRead(configInfoBean, false);
                break;
        }
    }

    /**
     * 根据当前题库 随机抽取一道未出过的题
     */
    private BooksInfoBean.BookGamesBean.GameQuestionsBean getQuestionsBean(List<BooksInfoBean.BookGamesBean.GameQuestionsBean> game_questions) {
        // Draws at random until a question code is not in randomCountList, then records it. The
        // loop ends only when such a question exists, which is why callers compare the counts with
        // the list size first.
        BooksInfoBean.BookGamesBean.GameQuestionsBean question;
        do {
            question = game_questions.get(random.nextInt(game_questions.size()));

        } while (randomCountList.contains("" + question.getCode()));
        randomCountList.add("" + question.getCode());
        return question;
    }

    /**
     * 重置并退回到点读模式
     * isExit 是否播放退出音效
     */
    private void resetGameToRead(ConfigInfoBean configInfoBean, boolean isExit) {
        // Clears game state and returns to point-reading. The book, playPath, story position and
        // audio rotation are left as they are. With isExit true, the type
        // 13 exit sound is requested before the fields are cleared. With false nothing plays, so
        // callers can queue their own sound before or after.
        stopGameWarningCountDown();
        if (isExit) {
            playExitGame(configInfoBean);
        }
        currentGameCode = -1;
        currentQuestionCode = -1;
        currentAnswerCode = -1;
        currentAnswerCount = 0;
        currentWrongCount = 0;
        currentQuestionIndex = 0;
        currentRandomCount = 0;
        currentOrderAnswer = 0;
        currentAnswerIndex = 0;
        randomCountList.clear();
        countAnswerList.clear();
        currentPatternCode = 1;
    }

    /**
     * 退出游戏播放的音效
     */
    private void playExitGame(ConfigInfoBean configInfoBean) {
        // Plays the first file of the first EXIT_GAMES_CODE entry in book_comm_audio_codes from
        // the current book's folder; an entry with no files plays nothing.
        for (ConfigInfoBean.BookCommAudioCodesBean codesBean : configInfoBean.getBook_comm_audio_codes()) {
            if (codesBean.getType() != ConstantCodes.EXIT_GAMES_CODE) {
                continue;
            }
            if (codesBean.getValue() == null || codesBean.getValue().size() <= 0) {
                break;
            }
            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(Utils.getApp()) + playPath + codesBean.getValue().get(0));
            break;
        }
    }

    /**
     * 本地提示语获取
     */
    private void booCommAudioCodes(Context context, int type, int code, ConfigInfoBean bookInfoBean) {
        // Maps a function type to the hint type whose sound plays. For the volume types the hint
        // plays only while the player is not READY. The code argument travels on to getTypeHint,
        // which does not read it, so the literal 14 for the grade type has no effect on the
        // result.
        switch (type) {
            case ConstantCodes.SELECT_BOOKS_CODE:
                getTypeHint(context, ConstantCodes.BOOKS_NAME_HINT_CODE, code, bookInfoBean);
                break;
            case ConstantCodes.STOP_CODE:
                getTypeHint(context, ConstantCodes.STOP_HINT_CODE, code, bookInfoBean);
                break;
            case ConstantCodes.VOLUME_GRADE_CODE:
                if (statePlay != Player.STATE_READY) {
                    getTypeHint(context, ConstantCodes.VOLUME_ADD_HINT_CODE, 14, bookInfoBean);
                }
                break;
            case ConstantCodes.VOLUME_ADD_CODE:
                if (statePlay != Player.STATE_READY) {
                    getTypeHint(context, ConstantCodes.VOLUME_ADD_HINT_CODE, code, bookInfoBean);
                }
                break;
            case ConstantCodes.VOLUME_REDUCE_CODE:
                if (statePlay != Player.STATE_READY) {
                    getTypeHint(context, ConstantCodes.VOLUME_DOWN_HINT_CODE, code, bookInfoBean);
                }
                break;
        }
    }

    /**
     * 点读笔语音播放
     *
     * @param typeHint 语音编码
     * @param code     运营平台点读码
     * @param bookInfo 配置文件
     */
    private void getTypeHint(Context context, int typeHint, int code, ConfigInfoBean bookInfo) {
        // Plays the first file of the first book_comm_audio_codes entry of the given type from the
        // current book folder; with no entries, or none of that type, nothing plays.
        if (bookInfo.getBook_comm_audio_codes() == null || bookInfo.getBook_comm_audio_codes().size() <= 0) {
            return;
        }
        for (ConfigInfoBean.BookCommAudioCodesBean codesBean : bookInfo.getBook_comm_audio_codes()) {
            if (codesBean.getType() != typeHint) continue;
            prepareExoPlayerFromURL(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(0));
            break;
        }
    }

    /**
     * Starts BluetoothLeService with ACTION_BLE_SERVICE_START after a volume step.
     */
    private void sendVolumeAction() {
        Intent intent = new Intent(Utils.getApp(), BluetoothLeService.class);
        intent.setAction("com.calvenor.app.service.BluetoothLeService.ACTION_BLE_SERVICE_START");
        Utils.getApp().startService(intent);
    }

    /**
     * Level is the code's 1-based position in the range: with start 200, code 200 gives level 1
     * and volume 10, code 209 gives level 10 and volume 100. The grade reported equals the level.
     */
    private void setVolume(int start, int end, int code) {
        int level = code - start + 1;
        audioMngHelper.setVoice100(level * 10);

        //硬件音量转换为10个档位的音量档，用于展示
        int volumeGrade = level * 10 / 10;
        //音量变化回调
        if (volumeGradeListener != null) {
            volumeGradeListener.volumeGrade(volumeGrade);
        }
    }


    /**
     * 系统语音播放
     *
     * @param rawId
     */
    private void exoPlayerRaw(int rawId) {
        // Plays a bundled raw sound once. Playback starts in the focus result callback, so nothing
        // plays when focus is refused; losing focus later, even briefly or for ducking, stops the
        // player and clears its source.
        audioFocusManager.setOnAudioFocusChangeListener(state -> {
            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    exoPlayer.stop(true);
                    break;
            }
        });
        audioFocusManager.setOnHandleResultListener(state -> {
            if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                try {
                    // The raw source is opened here to obtain its Uri and closed again, and the
                    // factory hands back this same instance for the player to open. If opening
                    // throws, the exception is printed and nothing plays.
                    DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawId));
                    RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(Utils.getApp());
                    rawResourceDataSource.open(dataSpec);
                    DataSource.Factory factory = () -> rawResourceDataSource;
                    ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(rawResourceDataSource.getUri(), factory, extractorsFactory, null, null);
                    rawResourceDataSource.close();
                    exoPlayer.prepare(extractorMediaSource);
                    exoPlayer.setPlayWhenReady(true);

                } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                    e.printStackTrace();
                }
            }
        });
        audioFocusManager.requestFocus();
    }

    /**
     * 延迟1秒播放切换到手机的提示音
     */
    public void playSwitchToPhone() {
        // Each switch prompt cancels the opposite pending prompt and waits one second, so quick
        // switching back and forth plays only the last direction; the prompt is skipped if audio
        // is playing by then.
        handler.removeCallbacks(playSwitchToPenRunnable);
        handler.postDelayed(playSwitchToPhoneRunnable, 1000);
    }

    /**
     * 延迟1秒播放切换到点读笔的提示音
     */
    public void playSwitchToPen() {
        handler.removeCallbacks(playSwitchToPhoneRunnable);
        handler.postDelayed(playSwitchToPenRunnable, 1000);
    }

    private Runnable playSwitchToPhoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (statePlay != Player.STATE_READY) {
                exoPlayerRaw(R.raw.switch_to_phone);
            }
        }
    };

    private Runnable playSwitchToPenRunnable = new Runnable() {
        @Override
        public void run() {
            if (statePlay != Player.STATE_READY) {
                exoPlayerRaw(R.raw.switch_to_pen);
            }
        }
    };

    /**
     * 系统语音资源
     *
     * @param rawId
     */
    private MediaSource rawMediaSource(int rawId) {
        // Builds a source for a raw resource the same way exoPlayerRaw does, for use in a list; it
        // returns null when the resource cannot be opened.
        try {
            DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawId));
            RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(Utils.getApp());
            rawResourceDataSource.open(dataSpec);
            DataSource.Factory factory = () -> rawResourceDataSource;
            ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(rawResourceDataSource.getUri(), factory, extractorsFactory, null, null);
            rawResourceDataSource.close();
            return extractorMediaSource;
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 系统语音循环播放
     *
     * @param rawId
     */
    private void exoCyclePlayerRaw(int rawId) {
        // Like exoPlayerRaw but loops the sound; the loop ends only when a later play call
        // prepares another source or the player is stopped, as the download handlers do when a
        // download finishes or fails.
        audioFocusManager.setOnAudioFocusChangeListener(state -> {
            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    exoPlayer.stop(true);
                    break;
            }
        });
        audioFocusManager.setOnHandleResultListener(state -> {
            if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                try {
                    DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawId));
                    RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(Utils.getApp());
                    rawResourceDataSource.open(dataSpec);
                    DataSource.Factory factory = () -> rawResourceDataSource;
                    ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(rawResourceDataSource.getUri(), factory, extractorsFactory, null, null);
                    rawResourceDataSource.close();
                    LoopingMediaSource loopingMediaSource = new LoopingMediaSource(extractorMediaSource);
                    exoPlayer.prepare(loopingMediaSource);
                    exoPlayer.setPlayWhenReady(true);

                } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                    e.printStackTrace();
                }
            }
        });
        audioFocusManager.requestFocus();
    }

    /**
     * Receives the volume grade after each volume key.
     */
    public interface VolumeGradeListener {
        void volumeGrade(int grade);
    }


    /**
     * Plays one file path. The player is stopped at once, before focus is requested, so the
     * previous sound ends even when focus is refused.
     */
    private void prepareExoPlayerFromURL(String url) {
        exoPlayer.stop(true);
        audioFocusManager.setOnAudioFocusChangeListener(state -> {
            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    exoPlayer.stop(true);
                    break;
            }
        });
        audioFocusManager.setOnHandleResultListener(state -> {
            if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(Uri.parse(url), aitripFactory, extractorsFactory, null, null);
                exoPlayer.prepare(extractorMediaSource);
                exoPlayer.setPlayWhenReady(true);
            }
        });
        audioFocusManager.requestFocus();
    }


    /**
     * Builds one source for a file path; callers collect these into lists for exoPlayer.
     */
    private MediaSource mediaSourceList(String url) {
        return new ExtractorMediaSource(Uri.parse(url), aitripFactory, extractorsFactory, null, null);
    }

    /**
     * Plays the sources one after another in list order as a single concatenated source, after
     * focus is granted. The list is turned into an array only in the grant callback.
     */
    private void exoPlayer(List<MediaSource> mediaSources) {
        exoPlayer.stop(true);
        audioFocusManager.setOnAudioFocusChangeListener(state -> {
            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    exoPlayer.stop(true);
                    break;
            }
        });
        audioFocusManager.setOnHandleResultListener(state -> {
            if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MediaSource[] mediasourceArray = mediaSources.toArray(new MediaSource[0]);
                ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource(mediasourceArray);
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);
            }
        });
        audioFocusManager.requestFocus();
    }

    /**
     * Plays one prebuilt source, used for single story entries.
     */
    private void exoPlayerMedia(MediaSource mediaSource) {
        exoPlayer.stop(true);
        audioFocusManager.setOnAudioFocusChangeListener(state -> {
            switch (state) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    exoPlayer.stop(true);
                    break;
            }
        });
        audioFocusManager.setOnHandleResultListener(state -> {
            if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);
            }
        });
        audioFocusManager.requestFocus();
    }

    /**
     * Plays a path at once without requesting audio focus or setting focus listeners.
     */
    private void reLoadSourcePlay(String path) {
        exoPlayer.stop(true);
        ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(Uri.parse(path), aitripFactory, extractorsFactory, null, null);
        exoPlayer.prepare(extractorMediaSource);
        exoPlayer.setPlayWhenReady(true);
    }

    private MediaSource reLoadMediaSource(String url) {
        return new ExtractorMediaSource(Uri.parse(url), aitripFactory, extractorsFactory, null, null);
    }

    /**
     * 检查网络文件存在性
     *
     * @param resPath
     */
    private static boolean existHttpPath(String resPath) {
        // Requests the URL and reads its Content-Length header: more than 1024 bytes counts as
        // present. A missing header makes parseLong fail, and any exception, including a malformed
        // URL, yields false; a 512-byte file also yields false.
        long contentLength;
        try {
            URL urlObject = new URL(new URI(resPath).toASCIIString());
            contentLength = Long.parseLong(urlObject.openConnection().getHeaderField("Content-Length"));
        } catch (Exception e) {
            Log.e("文件不存在", "文件不存在");
            return false;
        }
        return contentLength > 1024L;
    }

    /**
     * 文件下载
     *
     * @param context
     * @param url             下载文件地址
     * @param filename        文件名
     * @param bookInfo        配置文件
     * @param booksInfoBean   书籍配置
     * @param playDownSuccess 是否播放下载语音并通知下载状态
     */
    private void downloadFile(Context context, String url, String filename, ConfigInfoBean bookInfo, BooksInfoBean booksInfoBean, boolean playDownSuccess) {
        // Downloads a book zip into the vendor cache folder and, on completion, unpacks it into
        // "<code>/<updated_at>", promotes the temp JSON and makes the new version current.
        // playDownSuccess true marks a download the user asked for, with sounds and status events;
        // false marks the silent update started by verifyBookInfoConfig.
        Log.e("创建下载个数：", filename);

        // Accept-Encoding identity asks the server to send the file without content coding.
        Map<String, List<String>> stringListMap = new HashMap<>();
        List<String> arrays = new ArrayList<>();
        arrays.add("identity");
        stringListMap.put("Accept-Encoding", arrays);
        File file = FileTool.getCacheFileForVendor(context);
        // Only the path part of the two URLs is compared, so URLs that differ only in their query
        // count as the same task and the request is turned away with a toast.
        if (taskZipFile != null) {
            if (!TextUtils.equals(Uri.parse(url).getPath(), Uri.parse(taskZipFile.getUrl()).getPath())) {
                taskZipFile.cancel();
            } else {
                //重复任务
                ToastUtils.showShort("已有相同的下载任务");
                return;
            }
        }
        // One connection, progress at most once a second, and setPassIfAlreadyCompleted(false) so
        // a file already present under this name is fetched again.
        taskZipFile = new DownloadTask.Builder(url, file)
                //Accept-Encoding 强行设置为identity
                .setHeaderMapFields(stringListMap)
                .setFilename(filename)
                //连接个数
                .setConnectionCount(1)
                //进度回调间隔毫秒数
                .setMinIntervalMillisCallbackProcess(1000)
                .setPassIfAlreadyCompleted(false)
                .build();
        taskZipFile.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                Log.e("总长度：", PenBusinessCodeManager.getPrintSize(totalLength));
                Log.e("下载进度：", PenBusinessCodeManager.getPrintSize(currentOffset));
                if (playDownSuccess) {
                    // Progress as a whole percentage: 3 MB of 12 MB gives 25. Only user-started
                    // downloads report it.
                    EventBus.getDefault().post(new ReadStatusEvent(0, currentBookCode, bookInfo.getName() + "-" + bookInfo.getVersion(), (int) (currentOffset * 100 / totalLength), booksInfoBean.getTitle()));
                }
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                // Cleared first so that a later scan can start a new zip task, whatever the
                // outcome. A cancelled task that has already been replaced leaves the new one.
                if (taskZipFile == task) {
                    taskZipFile = null;
                }
                // A non-null realCause means the task failed; only user-started downloads play the
                // failure sound and post status -1.
                if (realCause != null) {
                    //播放下载失败语音
                    if (playDownSuccess) {
                        exoPlayer.stop(true);
                        exoPlayerRaw(R.raw.download_fail);
                        //点读下载任务结束
                        EventBus.getDefault().post(new ReadStatusEvent(-1, 0, null, 0, null));
                    }
                } else {
                    if (EndCause.COMPLETED == cause) {
                        //判断是否需要清理文件夹
                        if (FileTool.flieNubmer(FileTool.getCachePathForVendor(Utils.getApp()))) {
                            List<Map.Entry<String, String>> entries = FileTool.sortHashMap(context);
                            String deleteFile = entries.get(entries.size() - 1).getKey();
                            FileUtils.delete(FileTool.getCachePathForVendor(context) + "/" + deleteFile);
                            Log.e("删除的文件夹：", deleteFile);
                            //同步删除播放记录中的数据
                            FileTool.deleteAudioPlayBooks(context, deleteFile);
                        }
                        Log.e("下载完成", task.getFilename());
                        // The temp JSON becomes the live <code>.json only after unpacking
                        // succeeds: if unzip throws, the move is skipped, and an older live JSON
                        // keeps pointing at its own folder, which is how a book scan still finds a
                        // ready version during an update.
                        try {
                            //下载完zip执行解压并保存到指定创建的文件地址
                            Log.e("开始解压", "开始解压");
                            // The target folder uses currentBookCode as it is when the download
                            // ends and the updated_at of the JSON this download was started for.
                            ZipUtils.unzipFile(task.getFile().getAbsolutePath(), FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "/" + booksInfoBean.getUpdated_at());
                            Log.e("解压完成", "解压完成");

                            //将json重命名为最新的json
                            FileUtils.move(FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "_temp.json", FileTool.getCachePathForVendor(context) + "/" + currentBookCode + ".json");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The zip is deleted whatever the unzip outcome.
                        FileUtils.delete(task.getFile().getAbsolutePath());


                        // The new version becomes current here for user-started and silent
                        // downloads alike: playPath switches to its folder and every other folder
                        // under the book, older versions included, is deleted.
                        if (booksInfoBean != null) {
                            //保存至全局，并删除旧版本的资源目录
                            PenBusinessCodeManager.this.booksInfoBean = booksInfoBean;
                            ConfigInfoDataManager.getInstance().setBooksInfoBean(booksInfoBean);
                            playPath = "/" + currentBookCode + "/" + PenBusinessCodeManager.this.booksInfoBean.getUpdated_at() + "/";
                            FileUtils.deleteFilesInDirWithFilter(FileTool.getCachePathForVendor(Utils.getApp()) + "/" + currentBookCode, file -> !TextUtils.equals("" + booksInfoBean.getUpdated_at(), file.getName()));
                        }
                        if (playDownSuccess) {
                            List<MediaSource> mediaSources = new ArrayList<>();
                            mediaSources.add(rawMediaSource(R.raw.download_finish));
                            // The vendor config is read again under the saved name, without the
                            // default name used by setPosition, to find the book-name hint.
                            ConfigInfoBean configInfoBean = ConfigInfoDataManager.getInstance().getConfigInfoBean(context, SPUtils.getInstance().getString("manufacturer_config_name"));
                            if (configInfoBean.getBook_comm_audio_codes() != null && configInfoBean.getBook_comm_audio_codes().size() > 0) {
                                for (ConfigInfoBean.BookCommAudioCodesBean codesBean : configInfoBean.getBook_comm_audio_codes()) {
                                    if (codesBean.getType() == ConstantCodes.BOOKS_NAME_HINT_CODE) {
                                        mediaSources.add(mediaSourceList(FileTool.getCachePathForVendor(context) + playPath + codesBean.getValue().get(0)));
                                        break;
                                    }
                                }
                            }
                            exoPlayer(mediaSources);
                            //通知点读状态
                            EventBus.getDefault().post(new ReadStatusEvent(1, currentBookCode, configInfoBean.getName() + "-" + configInfoBean.getVersion(), 0, booksInfoBean.getTitle()));
                        }
                    } else {
                        // A cancel, as when another book is scanned, plays no failure sound.
                        if (playDownSuccess && EndCause.CANCELED != cause) {
                            exoPlayer.stop(true);
                            exoPlayerRaw(R.raw.download_fail);
                            EventBus.getDefault().post(new ReadStatusEvent(-1, PenBusinessCodeManager.this.booksInfoBean.getCode(), bookInfo.getName() + "-" + bookInfo.getVersion(), 0, null));
                        }
                    }
                }
            }
        });
    }

    /**
     * 书籍配置文件下载，完成后下载zip文件
     *
     * @param context  上下文
     * @param url      下载文件地址
     * @param filename 文件名
     * @param bookInfo 书籍配置
     */
    private void downloadFileJson(Context context, String url, String filename, ConfigInfoBean bookInfo) {
        // Downloads the book's JSON as the temp file, then parses it and starts the user-started
        // zip download. Any earlier JSON task is cancelled first. A failure plays the failure
        // sound only; a cancel or other non-completed end does nothing.
        Map<String, List<String>> stringListMap = new HashMap<>();
        List<String> arrays = new ArrayList<>();
        arrays.add("identity");
        stringListMap.put("Accept-Encoding", arrays);

        File file = FileTool.getCacheFileForVendor(context);
        if (jsonTask != null) {
            jsonTask.cancel();
        }
        jsonTask = new DownloadTask.Builder(url, file)
                //Accept-Encoding 强行设置为identity
                .setHeaderMapFields(stringListMap)
                .setFilename(filename)
                //连接个数
                .setConnectionCount(1)
                //进度回调间隔毫秒数
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
        jsonTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                Log.e("总长度：", PenBusinessCodeManager.getPrintSize(totalLength));
                Log.e("下载进度：", PenBusinessCodeManager.getPrintSize(currentOffset));
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e, Listener1Assist.Listener1Model model) {
                if (e != null) {
                    //播放下载失败语音
                    exoPlayer.stop(true);
                    exoPlayerRaw(R.raw.download_fail);
                } else {
                    if (EndCause.COMPLETED == cause) {
                        Log.e("下载完成", task.getFilename());

                        // The temp file path is rebuilt from currentBookCode at completion, the
                        // same name the task wrote when the book has not changed in between.
                        String jsonText = FileTool.read(FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "_temp.json");

                        Gson gson = new Gson();
                        BooksInfoBean booksInfoBean = gson.fromJson(jsonText, BooksInfoBean.class);
                        //下载zip文件
                        downloadFile(context, AuthenticationUtils.authA(bookInfo.getBook_zip_path() + currentBookCode + ".zip"), currentBookCode + ".zip", bookInfo, booksInfoBean, true);
                    }
                }
            }
        });
    }


    /**
     * 书籍配置文件更新下载
     *
     * @param context  上下文
     * @param url      下载文件地址
     * @param filename 文件名
     * @param bookInfo 书籍配置
     */
    private void updateBookInfoConfig(Context context, String url, String filename, ConfigInfoBean bookInfo) {
        // The same JSON download without sounds, used on Wi-Fi for a book that is already usable;
        // on completion verifyBookInfoConfig compares it with the live JSON. The field is cleared
        // at the end only when it still refers to this task, so a newer task is kept.
        Map<String, List<String>> stringListMap = new HashMap<>();
        List<String> arrays = new ArrayList<>();
        arrays.add("identity");
        stringListMap.put("Accept-Encoding", arrays);

        File file = FileTool.getCacheFileForVendor(context);
        if (jsonTask != null) {
            jsonTask.cancel();
        }
        jsonTask = new DownloadTask.Builder(url, file)
                //Accept-Encoding 强行设置为identity
                .setHeaderMapFields(stringListMap)
                .setFilename(filename)
                //进度回调间隔毫秒数
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
        jsonTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                Log.e("总长度：", PenBusinessCodeManager.getPrintSize(totalLength));
                Log.e("下载进度：", PenBusinessCodeManager.getPrintSize(currentOffset));
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e, Listener1Assist.Listener1Model model) {
                // The end is logged for any cause; only a completed download is compared.
                Log.e("下载完成", task.getFilename());
                if (EndCause.COMPLETED == cause) {
                    verifyBookInfoConfig(context,
                            FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "_temp.json",
                            FileTool.getCachePathForVendor(context) + "/" + currentBookCode + ".json",
                            bookInfo);
                }
                if (jsonTask == task) {
                    jsonTask = null;
                }
            }
        });
    }

    /**
     * 比对新旧书籍配置，有更新时下载新的zip文件
     *
     * @param context        上下文
     * @param tempPath       新下载的临时配置文件地址
     * @param currentPath    当前使用的配置文件地址
     * @param configInfoBean 书籍配置
     */
    private void verifyBookInfoConfig(Context context, String tempPath, String currentPath, ConfigInfoBean configInfoBean) {
        // By the reads below, tempPath holds the freshly downloaded temp config and currentPath holds
        // the config in use. A zip is fetched silently only when the temp config's updated_at is
        // larger and the folder for that value does not exist yet. A missing file or a parse
        // failure does nothing.
        if (!FileUtils.isFileExists(tempPath) || !FileUtils.isFileExists(currentPath)) {
            return;
        }
        Gson gson = new Gson();
        try {
            String jsonOldData = FileTool.read(currentPath);
            String jsonNewData = FileTool.read(tempPath);
            BooksInfoBean oldBooksInfoBean = gson.fromJson(jsonOldData, BooksInfoBean.class);
            BooksInfoBean newBooksInfoBean = gson.fromJson(jsonNewData, BooksInfoBean.class);
            if (oldBooksInfoBean != null && newBooksInfoBean != null) {
                if (newBooksInfoBean.getUpdated_at() > oldBooksInfoBean.getUpdated_at()) {
                    //新版本资源文件不存在时，后台下载
                    if (!FileUtils.isFileExists(FileTool.getCachePathForVendor(context) + "/" + currentBookCode + "/" + newBooksInfoBean.getUpdated_at())) {
                        downloadFile(context, AuthenticationUtils.authA(configInfoBean.getBook_zip_path() + currentBookCode + ".zip"), currentBookCode + ".zip", configInfoBean, newBooksInfoBean, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android's CountDownTimer calls onTick once right at start, then about every minute, and
     * onFinish after three minutes. The start tick only moves the count from 0 to 1, so warnings
     * play at about one and two minutes and at the end. While the count is above 0 a finished
     * warning sound does not restart the timer.
     */
    private void startGameWarningCountDown() {
        //游戏模式音频播放完毕后开始计时，每分钟提示一次
        if (timer == null) {
            timer = new CountDownTimer(3 * 60 * 1000, 60 * 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.e("游戏模式倒计时：", (int) (millisUntilFinished / 1000) + "秒");

                    if (currentGameWarningCount != 0) {
                        //一分钟提示语音
                        exoPlayerRaw(R.raw.one_minute_warning);
                    }
                    currentGameWarningCount++;
                }

                public void onFinish() {
                    exoPlayerRaw(R.raw.one_minute_warning);
                    currentGameWarningCount++;
                }
            };
        }
        timer.start();
    }


    /**
     * Clearing the count lets the next finished sound in game mode start the timer again.
     */
    private void stopGameWarningCountDown() {
        currentGameWarningCount = 0;
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Returns to the state before the first scan: stops the player, clears the book, the mode, the
     * answer and question counters, the story list and playPath, cancels both downloads and the
     * idle timer, and posts status -1 so listeners leave reading. The listener, player and timer
     * objects are kept for reuse.
     */
    public void resetAll() {
        if (exoPlayer != null) {
            exoPlayer.stop(true);
        }
        currentPatternCode = -1;
        currentBookCode = 0;
        previousTextOrPageCode = -1;
        previousTextOrPageCodeAudioIndex = 0;
        currentGameCode = -1;
        currentQuestionCode = -1;
        currentAnswerCode = -1;
        currentAnswerCount = 0;
        currentWrongCount = 0;
        currentQuestionIndex = 0;
        currentRandomCount = 0;
        currentAnswerIndex = 0;
        currentOrderAnswer = 0;
        currentStoryIndex = 0;
        countAnswerList.clear();
        randomCountList.clear();
        statePlay = 0;
        if (storySourceList != null) {
            storySourceList.clear();
        }

        booksInfoBean = null;

        playPath = "";
        if (taskZipFile != null){
            taskZipFile.cancel();
            taskZipFile = null;
        }
        if (jsonTask != null){
            jsonTask.cancel();
            jsonTask = null;
        }

        if (timer != null){
            timer.cancel();
        }
        //退出点读模式
        EventBus.getDefault().post(new ReadStatusEvent(-1,0, null, 0, null));
    }

    /**
     * 获取配置文件信息
     * 只做更新下载操作
     */
    public void downloadVendorConfigJson(String fileName) {
        // Downloads a vendor config file from the user's conf_supplier base URL into the vendor
        // cache and, when the task ends for any reason, asks ConfigInfoDataManager to load it by
        // name. Nothing happens when no supplier is set.
        if (UserInfoDataManager.getInstance().getDataBean().getConf_supplier() == null) return;

        Map<String, List<String>> stringListMap = new HashMap<>();
        List<String> arrays = new ArrayList<>();
        arrays.add("identity");
        stringListMap.put("Accept-Encoding", arrays);

        String url = UserInfoDataManager.getInstance().getDataBean().getConf_supplier() + fileName;
        Log.e("url",url);
        File file = FileTool.getCacheFileForVendor(Utils.getApp());
        DownloadTask task = new DownloadTask.Builder(url, file)
                //Accept-Encoding 强行设置为identity
                .setHeaderMapFields(stringListMap)
                .setFilename(fileName)
                //进度回调间隔毫秒数
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                Log.e("文件已经下载","文件已经下载"+currentOffset);

            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception exception, Listener1Assist.Listener1Model model) {
                ConfigInfoDataManager.getInstance().getConfigInfoBean(Utils.getApp(), fileName);
            }
        });
    }


    /**
     * Formats a byte count with integer division at each step: 500 gives "500B", 2048 gives "2KB",
     * 5 MB gives "5.0MB" since whole megabytes leave no remainder, and 1536 MB gives "1.50GB".
     */
    private static String getPrintSize(long size) {
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            //乘以100之后再取商和余数，拼出小数部分
            size = size * 100;
            return String.valueOf((size / 100)) + "."
                    + String.valueOf((size % 100)) + "MB";
        } else {
            size = size * 100 / 1024;
            return String.valueOf((size / 100)) + "."
                    + String.valueOf((size % 100)) + "GB";
        }
    }

}
