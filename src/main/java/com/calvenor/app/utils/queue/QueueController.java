/*
 * Downloads one file through an okdownload queue into the vendor cache folder. When a finished
 * file's name contains "zip", it unpacks the file there and deletes the archive. initTasks builds
 * the download context and must run before start, because start has no context until then; stop
 * does nothing until the queue has started. The listener removes each finished file name from the
 * caller's currentDownloadList, so that list shrinks as downloads end. Zip extraction runs only
 * after every entry is checked to resolve inside the target folder.
 */
package com.calvenor.app.utils.queue;

import android.content.Context;
import android.util.Log;

import com.calvenor.basemvvm.utils.FileTool;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class QueueController {

    private static final String TAG = "QueueController";
    /**
     * initTasks replaces this with a fixed-size list of the context's tasks; because it comes from
     * Arrays.asList, add and remove on it throw.
     */
    private List<DownloadTask> taskList = new ArrayList<>();
    private DownloadContext context;
    public List<String> currentDownloadList;

    /**
     * Keeps a reference to the caller's list, not a copy, since taskEnd removes names from it.
     * Progress callbacks are throttled to at most one per 600 ms. The single task bound to url
     * gets fileName as its tag, and build fixes the queue's contents.
     */
    public void initTasks(Context context, String url, String fileName, List<String> currentDownloadList) {
        this.currentDownloadList = currentDownloadList;

        DownloadContext.QueueSet set = new DownloadContext.QueueSet();
        set.setParentPathFile(FileTool.getCacheFileForVendor(context))
                .setMinIntervalMillisCallbackProcess(600);
        DownloadContext.Builder builder = set.commit();
        TagUtil.saveTaskName(builder.bind(url), fileName);
        Log.e("文件名称：", fileName);
        this.context = builder.build();
        taskList = Arrays.asList(this.context.getTasks());
    }

    public void start() {
        Log.e("开始下载start：", "开始了");
        // Passing true runs the queued tasks serially, one after another, all reporting to
        // downloadListener1.
        context.start(downloadListener1, true);
    }

    public void stop() {
        if (context != null && context.isStarted()) {
            Log.e("stop：", "停止下载了");
            context.stop();
        }
    }

    private DownloadListener1 downloadListener1 = new DownloadListener1() {

        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            Log.e("开始任务：", "开始任务下载了");
        }

        @Override
        public void retry(DownloadTask task, ResumeFailedCause cause) {
        }

        @Override
        public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            Log.e("progress：", "当前进度：" + currentOffset + "-----总大小：" + totalLength);
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception error, Listener1Assist.Listener1Model model) {
            // Runs for every end cause, errors and cancels included, so the name leaves
            // currentDownloadList whether or not the download succeeded.
            if (task.getFilename() != null) {
                Log.e("下载完成:", task.getFilename());
                currentDownloadList.remove(task.getFilename());

                // zip archives are unpacked into the vendor cache and then removed
                if (task.getFilename().contains("zip")) {
                    try {
                        String destPath = FileTool.getCachePathForVendor(Utils.getApp());
                        // When any entry would land outside destPath, extraction is skipped and
                        // only logged.
                        if (entriesStayInside(task.getFile(), new File(destPath))) {
                            ZipUtils.unzipFile(task.getFile().getAbsolutePath(), destPath);
                        } else {
                            Log.e(TAG, "zip entry outside target folder: " + task.getFilename());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The delete sits outside the try, so the archive is removed even when
                    // checking or unzipping threw.
                    FileUtils.delete(task.getFile().getAbsolutePath());
                }
            }
        }
    };

    /**
     * Resolves each entry name against destDir and compares canonical paths, so ".." segments and
     * symlinks are resolved first. With base /cache/v, entry a/b.txt gives /cache/v/a/b.txt and
     * passes, while ../x gives /cache/x and fails. The trailing separator in basePrefix stops a
     * sibling such as /cache/vx from passing as a prefix match. An entry that resolves to base
     * itself is allowed.
     */
    private static boolean entriesStayInside(File zip, File destDir) throws IOException {
        String base = destDir.getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            zipFile.close();
        }
        return true;
    }
}
