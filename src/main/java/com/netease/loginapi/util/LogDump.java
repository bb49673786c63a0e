/*
 * Buffers formatted log entries in memory and writes them, encrypted, to one log file on a single
 * background writer thread. The file is uploaded when it reaches a size limit, when a main-thread
 * timer fires, or on demand. Callers log through the level methods, which call dump; dump filters
 * by level, formats a pipe-separated line and queues it, and enqueueLog starts the writer lazily.
 * The writer handles queued items in order and treats three marker strings as commands: stop,
 * flush, and apply-config. Uploads go through LogUploader, and batches that fail are kept in a
 * size-capped failure file that is retried later.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.annotation.Logout;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.BaseResponse;
import com.netease.loginapi.library.vo.LocalConfig;
import com.netease.loginapi.library.vo.RecoverLogRequest;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Logout(0)
public class LogDump implements Runnable {

    /**
     * Gates setProperties, setTestCondition and the debug properties read in loadConfig.
     */
    private static boolean debugEnabled = NEConfig.SDK_DEBUG;

    /**
     * Message code for the flush timer, so removeMessages in cancelFlush clears only timer
     * messages.
     */
    private static final int flushMessageWhat = LogDump.class.getCanonicalName().hashCode();

    private static final boolean enabled = true;
    private static final String headerPrefix = "#";
    private static final String newline = "\n";
    private static final String logFileName = "_log.txt";
    private static final String failLogFileName = "_fu_log_file.txt";
    private static final String emptyString = "";
    /**
     * Each control marker starts and ends with \r\n and holds the class name plus its hash. A
     * formatted log line starts with a timestamp, so it cannot equal a marker, and run() compares
     * markers with equals.
     */
    private static final String stopMarker = "\r\n" + LogDump.class.getName()
            + LogDump.class.getName().hashCode() + "\r\n";

    private static final String flushMarker = "\r\n" + LogDump.class.getName()
            + LogDump.class.getName().hashCode() + "_flush_\r\n";

    private static final String applyConfigMarker = "\r\n" + LogDump.class.getName()
            + LogDump.class.getName().hashCode() + "_applyconfig_\r\n";

    private static final boolean alwaysTrue = true;

    /**
     * Unbounded queue, so offer never fails for capacity. run() is its only consumer.
     */
    private BlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    private File logFile;
    /**
     * Set true in start() and false in run()'s finally block, so enqueueLog can restart a writer
     * that has ended.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private static LogDump instance;

    private Context appContext;

    /**
     * stop() clears instance, so the next call builds a fresh logger that rereads its config.
     */
    public static LogDump of(Context context) {
        instance = instance == null ? (instance = new LogDump(context)) : instance;
        return instance;
    }

    private String cachedId;
    private String cachedKey;

    // Entries with a level above this are dropped; 0 disables logging.
    private int logLevel = 2;
    /**
     * 5 KB is 5120 bytes. run() uploads once the file length reaches this.
     */
    private int maxLogSize = (int) ByteUnit.KB.toBytes(5);
    /**
     * Cap for the failure file, 10240 bytes by default.
     */
    private int maxFailLogSize = maxLogSize * 2;
    /**
     * 10 minutes, which is 600000 ms between timer-driven flushes.
     */
    private int flushInterval = (int) TimeUnit.MINUTES.toMillis(10);
    /**
     * Combined with NEConfig.https() in useHttps; both must be true to use https.
     */
    private boolean httpsAllowed = true;

    /**
     * Takes the size in KB and the interval in seconds. For example, (8, 30) gives 8192 bytes, a
     * 16384-byte failure cap and 30000 ms. The new interval takes effect at the next
     * scheduleFlush.
     */
    public void setProperties(int maxLogSizeK, int flushIntervalSec) {
        if (!debugEnabled) return;
        maxLogSize = maxLogSizeK * 1024;
        maxFailLogSize = maxLogSize * 2;
        flushInterval = (int) TimeUnit.SECONDS.toMillis(flushIntervalSec);
    }

    public void setTestCondition(TestCondition testCondition) {
        if(!debugEnabled) return;
        this.testCondition = testCondition;
    }

    /**
     * Takes bytes, is not debug-gated, and leaves maxFailLogSize unchanged, unlike setProperties.
     */
    public void setMaxLogSize(int maxLogSize) {
        this.maxLogSize = maxLogSize;
    }

    void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Creates the file lazily; this gives null only when there is no context.
     */
    public File getFile() {
        return logFile == null ? (logFile = createLogFile()) : logFile;
    }

    public File getUFFile() {
        return getFailFile().getFile();
    }

    /**
     * The guard keeps this to a single writer thread. scheduleFlush arms the first timer flush.
     */
    public synchronized void start() {
        if (!running.get()) {
            new Thread(this, "SyncLogWriter").start();
            running.set(true);
            scheduleFlush();
            Trace.p(getClass(), "LogDump Start: LogLevel=>%s, MaxSize: %skb, TimerInterval=>%ss", logLevel, maxLogSize / 1024, TimeUnit.MILLISECONDS.toSeconds(flushInterval));
        }
    }

    /**
     * Deletes every file in the log directory, including the failure log; any exception is
     * swallowed.
     */
    public synchronized void remove() {
        try {
            File[] logFiles = Files.LocalStorage.getLogDir(appContext).listFiles();
            for (File logFile : logFiles) {
                logFile.delete();
            }
            Trace.p(getClass(), "Logs deleted");
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the application context rather than the caller's. A null context is allowed, but
     * enqueueLog then refuses every entry.
     */
    private LogDump(Context context) {
        if (context != null) context = context.getApplicationContext();
        appContext = context;
        loadConfig();
    }

    /**
     * Stored local config is applied first. In debug builds the properties file then overrides the
     * level (default 4), size and interval; if it cannot be read, the earlier values stay.
     */
    private void loadConfig() {
        LocalConfig localConfig = Files.LocalStorage.loadJson(appContext, "local_config", LocalConfig.class);
        if (localConfig != null) {
            Trace.p(getClass(), "Config Read:%s", localConfig);
            applyConfig(localConfig);
        }
        if (debugEnabled) {
            try {
                PropertiesReader reader = new PropertiesReader(Files.LocalStorage.getDebugConfigFile());
                this.logLevel = reader.getInt("log.level", 4);
                // The defaults passed are the current values, so absent keys leave them unchanged.
                setProperties(reader.getInt("log.maxsize", maxLogSize / 1024), reader.getInt("log.interval", (int) TimeUnit.MILLISECONDS.toSeconds(flushInterval)));
                Trace.p(getClass(), "Read from properties, set max size %skb, interval %ss", maxLogSize / 1024, TimeUnit.MILLISECONDS.toSeconds(flushInterval));
            } catch (IOException ignored) {
            }
        }
    }

    public interface LogContentHandler {
        void handle(String content);
    }

    /**
     * The marker lets the writer finish entries queued before it and then exit.
     */
    public synchronized void stop() {
        Trace.p(getClass(), "LogDump Stop");
        if (isRunning()) {
            logQueue.offer(stopMarker);
        }
        cancelFlush();
        instance = null;
    }

    /**
     * Runs on the main looper, but flush() only queues a marker, so the upload work itself happens
     * on the writer thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == flushMessageWhat) {
                Trace.p(LogDump.class, "timer drive flush");
                flush();
            }
            return true;
        }
    });

    /**
     * Cancels first so at most one timer message is pending. uploadLogFile calls this each time,
     * which makes the flush periodic.
     */
    private void scheduleFlush() {
        cancelFlush();
        timerHandler.sendEmptyMessageDelayed(flushMessageWhat, flushInterval);
    }

    private void cancelFlush() {
        timerHandler.removeMessages(flushMessageWhat);
    }

    /**
     * Does not block; the flush happens when the writer reaches the marker.
     */
    public void flush() {
        if (!isRunning()) {
            Trace.p(getClass(), "LogDump is not running");
            return;
        }
        logQueue.offer(flushMarker);
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Takes the log size in KB and does not recompute maxFailLogSize. A level of 0 or below
     * uploads the current file at once on the calling thread. Otherwise a marker makes the writer
     * recheck the new size limit against the existing file.
     */
    public void applyConfig(LocalConfig config) {
        if (config == null) return;
        maxLogSize = (int) ByteUnit.KB.toBytes(config.getLogSize());
        this.logLevel = config.logLevel;
        this.httpsAllowed = config.useHttps;
        scheduleFlush();
        Trace.p(getClass(), "Apply Log Config, size:%s, loglevel %s", config.logSize, config.logLevel);
        if (this.logLevel <= 0) {
            Trace.p(getClass(), "日志被关闭");
            try {
                uploadLogFile(logFile);
            } catch (IOException ignored) {
            }
        } else {
            enqueueLog(applyConfigMarker);
        }
    }

    /**
     * Encrypts a message and prefixes it with the SDK id.
     */
    private String encodeMessage(String message) {
        String encoded = null;
        // The id and key are cached after the first read. The method returns null when either is
        // empty or encryption throws, and callers then drop the entry.
        String id = cachedId == null ? cachedId = NEConfig.getId() : cachedId;
        String key = cachedKey == null ? cachedKey = NEConfig.getKey() : cachedKey;
        try {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
                Trace.p(LogDump.class, "Sdk not init");
                return null;
            }
            // The result has the form "#" + id + "|" + ciphertext. The uploader later strips the
            // newlines and the leading '#'.
            encoded = headerPrefix + id + "|" + CryptoUtil.encrypt(message, key);
        } catch (Exception ignored) {
        }
        return encoded;
    }

    /**
     * Formats a log line.
     */
    private String formatLine(String loglevel, String tag, String message) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // dump runs on caller threads. The line is time|level|tag|user|message with a trailing
        // newline; an empty user name gives an empty field.
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        String userName = NEConfig.getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = emptyString;
        }
        return String.format("%s|%s|%s|%s|%s\n", dateString, loglevel, tag, userName, message);
    }

    // Levels: 2 error, 3 warn, 4 info, 5 debug.
    public void e(String tag, Object message) {
        dump(2, tag, message);
    }

    public void d(String tag, Object message) {
        dump(5, tag, message);
    }

    public void i(String tag, Object message) {
        dump(4, tag, message);
    }

    public void w(String tag, Object message) {
        dump(3, tag, message);
    }

    public void e(Class<?> clazz, Object message) {
        dump(2, getTag(clazz), message);
    }

    public void d(Class<?> clazz, Object message) {
        dump(5, getTag(clazz), message);
    }

    public void i(Class<?> clazz, Object message) {
        dump(4, getTag(clazz), message);
    }

    public void w(Class<?> clazz, Object message) {
        dump(3, getTag(clazz), message);
    }

    private String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * Returns -1 when the entry is filtered out, 1 when it is queued, and 0 when it is refused or
     * anything throws. Only Integer levels are filtered; for example, with logLevel 2, d() (level
     * 5) returns -1 and e() (level 2) is queued. Any other level object passes and is written with
     * toString, and a null level is written as "10".
     */
    public int dump(Object level, String tag, Object original) {
        try {
            if ((level instanceof Integer) && ((Integer) level > logLevel)) {
                return -1;
            }
            if (original instanceof Throwable) {
                // A Throwable is logged as its short stack trace text.
                original = Trace.simpleStackTrace((Throwable) original);
            }
            String messageStr = original == null ? null : original.toString();
            String logEntry = formatLine(level != null ? level.toString() : "10", tag, messageStr);
            return enqueueLog(logEntry) ? 1 : 0;
        } catch (Throwable throwable) {
            return 0;
        }
    }

    /**
     * Flags read by the uploader to simulate a connection failure or a business error.
     */
    public static class TestCondition {
        public boolean forceException;
        public boolean forceBizError;
    }

    private TestCondition testCondition;

    /**
     * Store message in memory.
     */
    private boolean enqueueLog(String logEntry) {
        // The checks run in order: context, network (entries are dropped, not buffered, while
        // offline), lazy writer start, then level. Level 0 reports success without queueing
        // anything.
        Trace.p(getClass(), logEntry);
        if (appContext == null) {
            Trace.p(getClass(), "Context not set");
            return false;
        }
        if (!DeviceUtil.isNetworkAvailable(appContext)) {
            Trace.p(getClass(), "无网络，日志不记录");
            return false;
        }
        if (!isRunning()) {
            start();
        }
        if (logLevel == 0) {
            return true;
        }
        if (logFile == null) {
            logFile = createLogFile();
            if (logFile == null) {
                Trace.p(getClass(), "无法创建日志文件");
                return false;
            }
        }
        if (logEntry == null) return false;
        try {
            return logQueue.offer(logEntry);
        } catch (Exception e) {
            Trace.pStack(getClass(), e);
        }
        return false;
    }

    /**
     * A failure in ensureExist is only logged and the File is still returned, so this returns null
     * only when there is no context.
     */
    private File createLogFile() {
        if (appContext == null) return null;
        File logFile = new File(Files.LocalStorage.getLogDir(appContext), logFileName);
        try {
            Files.ensureExist(logFile);
        } catch (IOException e) {
            Trace.pStack(getClass(), e);
        }
        return logFile;
    }

    /**
     * Prepends a newline so each entry starts its own line in the file. Returns null when
     * encryption fails.
     */
    private String wrapLine(String logEntry, boolean encrypt) {
        if (encrypt) {
            logEntry = encodeMessage(logEntry);
            if (logEntry == null) return null;
        }
        return newline + logEntry;
    }

    /**
     * Single consumer loop. take() blocks and never returns null, so the loop ends only at the
     * stop marker or on interrupt.
     */
    @Override
    public void run() {
        String logEntry = null;
        try {
            while ((logEntry = logQueue.take()) != null) {
                try {
                    if (stopMarker.equals(logEntry)) {
                        Trace.p(getClass(), "LogDump stopped");
                        break;
                    }
                    if (flushMarker.equals(logEntry)) {
                        Trace.p(getClass(), "FLUSH Log");
                        uploadLogFile(logFile);
                        continue;
                    }
                    // The apply-config marker writes nothing but falls through to the size check,
                    // so a smaller maxLogSize triggers an upload right away.
                    if (!applyConfigMarker.equals(logEntry)) {
                        String line = wrapLine(logEntry, true);
                        if (line == null) {
                            Trace.p(getClass(), "Encrypt Failed:%s", logEntry);
                            continue;
                        }
                        Files.append(logFile, line);
                    }
                    // Checked after each write. With a limit of 5120, the append that brings the
                    // length to 5120 or more uploads the file and deletes it.
                    if (logFile.length() >= maxLogSize) {
                        uploadLogFile(logFile);
                        Trace.p(getClass(), "触发上传");
                    }
                } catch (Exception e) {
                    Trace.pStack(getClass(), e);
                }
            }
        } catch (InterruptedException e) {
            Trace.pStack(getClass(), e);
        } finally {
            running.set(false);
        }
    }

    /**
     * Re-arms the timer first, so an upload by any path postpones the next timer flush. Files
     * under 10 bytes are not sent; the failure log is retried instead. Otherwise the content is
     * read into memory, handed to the asynchronous uploader, and the file is deleted.
     */
    private File uploadLogFile(File logFile) throws IOException {
        scheduleFlush();
        if (logFile != null && logFile.exists() && logFile.length() >= 10) {

            FileInputStream fis = new FileInputStream(logFile);

            // transfer before content clears
            String logContent = StreamReader.readToString(fis, "utf-8");

            if (logContent != null) {
                uploader.upload(logContent, new OnLogUploadListener() {
                    @Override
                    public void onSuccess() {
                        // The failure backlog is retried only after a fresh upload succeeds.
                        uploadFailLog();
                    }

                    @Override
                    public void onFail(String failedContent, Exception e) {
                        if (!TextUtils.isEmpty(failedContent)) {
                            // Receives the original text plus an encrypted failure note and
                            // appends it up to maxFailLogSize.
                            appendWithLimit(getFailFile(), failedContent, maxFailLogSize);
                        }
                    }
                });
            }

            Trace.p(getClass(), "日志即将被发送，长度为:%s\n", this.logFile.length());
            String origPath = logFile.getAbsolutePath();
            // Deleted right after the hand-off, whatever the upload result. On failure the text
            // survives only through the failure file.
            logFile.delete();
            return new File(origPath);
        } else {
            Trace.p(getClass(), "文件不存在或长度过小，放弃发送日志");
            uploadFailLog();
            return null;
        }
    }

    /**
     * Skipped below 10 bytes. On success the failure file is cleared; on failure its content stays
     * and an error entry is logged through dump.
     */
    private void uploadFailLog() {
        final LockedFileStore failFile = getFailFile();
        if (failFile.length() < 10) {
            Trace.p(getClass(), "错误日志无内容，放弃发送");
            return;
        }

        String failContent = failFile.read();

        Trace.p(getClass(), "准备发送错误日志，长度为:%s", failContent == null ? 0 : failContent.length());
        uploader.upload(failContent, new OnLogUploadListener() {
            @Override
            public void onSuccess() {
                failFile.clear();
                Trace.p(LogDump.class, "错误日志发送成功");
            }

            @Override
            public void onFail(String newMsg, Exception reason) {
                dump(2, getClass().getSimpleName(), reason);
            }
        });
    }

    /**
     * Created on first use by getFailFile and reused after that.
     */
    private LockedFileStore failLogFile;

    /**
     * Recreates the file on disk if it has been deleted and returns null if that fails; otherwise
     * it returns the same cached store.
     */
    private LockedFileStore getFailFile() {
        File failFile = new File(Files.LocalStorage.getLogDir(appContext), failLogFileName);
        try {
            Files.ensureExist(failFile);
        } catch (IOException ignored) {
            return null;
        }
        return failLogFile == null ? (failLogFile = new LockedFileStore(failFile)) : failLogFile;
    }

    /**
     * If the existing bytes plus the new bytes are under the limit, this simply appends.
     * Otherwise, under the lock, it reads the file, splits it into lines and walks back from the
     * last line, subtracting each non-empty line's byte length until the total is under the limit,
     * then rewrites the file. For example, with a 10240 limit, 10000 bytes stored and 500 new
     * gives 10500, so trailing lines are dropped until the total falls below 10240. Newline bytes
     * are not counted.
     */
    private void appendWithLimit(LockedFileStore lockedFile, String content, int limit) {
        long length = content.getBytes().length;
        length += lockedFile.length();
        if (length < limit) {
            lockedFile.write(content + emptyString, true);
            return;
        }

        lockedFile.lock();
        try {
            File file = lockedFile.getFile();
            FileInputStream fis = new FileInputStream(file);
            String allContent = StreamReader.readToString(fis, "utf-8");
            String[] entries = allContent.split(newline);

            int removeFrom = entries.length - 1;
            while (removeFrom >= 0 && length >= limit) {
                String entry = entries[removeFrom];
                if (entry.equals(emptyString)) {
                    removeFrom--;
                    continue;
                }
                length -= entry.getBytes().length;
                removeFrom--;
                Trace.p(getClass(), "Reduce Log %s:" + entry);
            }

            String newContent = StringUtils.join(newline, entries, 0, removeFrom);
            newContent += emptyString + content;
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(newContent);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            Trace.pStack(getClass(), e);
        } finally {
            lockedFile.unlock();
        }
    }

    /**
     * One uploader shared by the main log and the failure log.
     */
    private final LogUploader uploader = new LogUploader();

    interface OnLogUploadListener {
        void onSuccess();

        void onFail(String newMessage, Exception reason);
    }

    /**
     * Batches wait in a copy-on-write list. The mUploading flag allows only one upload thread at a
     * time, and run is also synchronized.
     */
    class LogUploader implements Runnable {
        private AtomicBoolean mUploading = new AtomicBoolean(false);
        private CopyOnWriteArrayList<UploadInfo> mBuffer = new CopyOnWriteArrayList<>();

        private LogUploader() {
        }

        /**
         * Starts a thread only when none is running; otherwise the running thread picks up the
         * batch.
         */
        public void upload(String toSend, OnLogUploadListener listener) {
            mBuffer.add(new UploadInfo(toSend, listener));
            if (mUploading.compareAndSet(false, true)) {
                new Thread(this).start();
            }
        }

        /**
         * Non-short-circuit & on two booleans, still a logical AND.
         */
        private boolean useHttps() {
            return NEConfig.https() & httpsAllowed;
        }

        @Override
        public synchronized void run() {
            // Batches are sent one at a time in the order they were added.
            while (mBuffer.size() > 0) {
                UploadInfo uploadInfo = mBuffer.remove(0);
                String logInfo = uploadInfo.text;
                try {
                    // Removes every newline and only the first '#'. For example,
                    // "\n#id|c1\n#id|c2" becomes "id|c1#id|c2", so later records stay separated by
                    // '#'.
                    String logContent = logInfo.replace(newline, emptyString);
                    if (logContent.startsWith(headerPrefix)) {
                        logContent = logContent.replaceFirst(headerPrefix, emptyString);
                    }
                    String url = (useHttps() ? "https" : "http") + "://log-collector.example/customers/access";
                    JsonEntity entity = new JsonEntity(new RecoverLogRequest(appContext, logContent.trim()));
                    entity.enableCompress(new GzipCodec());
                    // The forced exception mimics IO code 2003 before any network call; the forced
                    // business error is raised after a successful call.
                    if (testCondition != null && testCondition.forceException) {
                        throw URSException.ofRuntime(2003, "");
                    }
                    BaseResponse result = URSHttp.sync().want(BaseResponse.class).read(HttpMethod.POST, url, entity);
                    if (testCondition != null && testCondition.forceBizError) {
                        throw URSException.ofBisuness(400, "Biz Test Error");
                    }
                    Trace.p(LogDump.class, "日志发送成功:%s", result.getCode());
                    if (uploadInfo.listener != null) {
                        uploadInfo.listener.onSuccess();
                    }
                } catch (Exception e) {
                    // Only URSException is mapped: a business error gives "RPCE:code", and IO
                    // codes 2003, 2004 and 2016 get short notes. Any other code or type gives no
                    // note and no onFail call, so that batch is not kept.
                    if (e instanceof URSException) {
                        String log = null;
                        URSException exception = (URSException) e;
                        if (exception.getType() == URSException.BUSINESS) {
                            log = "RPCE:" + exception.getCode();
                        } else if (exception.getType() == URSException.IO) {
                            switch (exception.getCode()) {
                                case 2003:
                                    log = "CONN TIMEOUT";
                                    break;
                                case 2004:
                                    log = "CONN REFUSED";
                                    break;
                                case 2016:
                                    log = "STATUS INVALID:" + exception.getMessage();
                                    break;
                            }
                        }
                        if (log != null) {
                            Trace.p(LogDump.class, "UploadFail:" + log);
                            // The failure note is formatted as a level-2 line, encrypted and
                            // appended to the original batch, so the stored copy records why it
                            // failed. If encryption fails, the batch is stored alone.
                            String update = formatLine("2", LogDump.class.getSimpleName(), log);
                            if (uploadInfo.listener != null) {
                                update = wrapLine(update, true);
                                update = logInfo + (update == null ? emptyString : update);
                                uploadInfo.listener.onFail(update, e);
                            }
                        } else {
                            Trace.p(LogDump.class, "HttpCodeException While Uploading: %s", e.toString());
                        }
                    } else {
                        Trace.p(this.getClass(), "Upload Failed:%s", Trace.strackTrace(e));
                    }
                }
            }
            // Cleared only once the buffer is empty; upload() starts a new thread when this is
            // false, and a batch added after the loop's last check is sent by a new thread here.
            mUploading.set(false);
            if (mBuffer.size() > 0 && mUploading.compareAndSet(false, true)) {
                new Thread(this).start();
            }
        }
    }

    /**
     * Pairs one batch of text with its optional completion listener.
     */
    static class UploadInfo {
        public String text;
        public OnLogUploadListener listener;

        public UploadInfo(String text, OnLogUploadListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
