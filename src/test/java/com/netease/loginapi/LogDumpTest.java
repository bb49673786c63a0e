/*
 * Tests of LogDump's encrypted file log. An entry is written only after the SDK is initialized and
 * only up to the saved log level. The file is taken for upload once it passes the applied size,
 * and a batch posted as the uploader posts it reaches the collector. The fail file trims itself to
 * its cap, and remove deletes the files. Each test stops the shared writer before and after it
 * runs and reads results only after drain; records and entries then decrypt and split the lines,
 * so the tests can compare plain strings.
 */
package com.netease.loginapi;

import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.BaseResponse;
import com.netease.loginapi.library.vo.LocalConfig;
import com.netease.loginapi.library.vo.RecoverLogRequest;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.GzipCodec;
import com.netease.loginapi.util.LockedFileStore;
import com.netease.loginapi.util.LogDump;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.entity.JsonEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.LogRoutes;
import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LogDumpTest extends SdkTestBase {

    @Before
    public void dropTheLogOfEarlierTests() {
        // Stopping first keeps entries queued by earlier tests out of what this test reads.
        LogDump.of(context).stop();
    }

    @After
    public void stopTheLog() {
        LogDump.of(context).stop();
    }

    static void init() {
        Result result = await(new Result() {{
            URSdk.attach(this).requestInitMobApp();
        }});
        assertTrue(result.toString(), result.success);
    }

    /** stop() queues behind the entries: once the writer has ended, all of them are handled. */
    static void drain(LogDump log) throws InterruptedException {
        log.stop();
        long end = System.nanoTime() + 10_000_000_000L;
        while (log.isRunning()) {
            if (System.nanoTime() > end) fail("log writer still running");
            Thread.sleep(10);
        }
    }

    static String read(File file) throws Exception {
        return file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The "#id|cipher" lines of the file, decrypted with the SDK key. */
    static List<String> records(File file) throws Exception {
        List<String> records = new ArrayList<String>();
        // Blank lines, such as the one after a trailing newline, are skipped; any other line
        // without the id prefix fails the test.
        for (String line : read(file).split("\n")) {
            if (line.isEmpty()) continue;
            assertTrue(line, line.startsWith("#" + NEConfig.getId() + "|"));
            records.add(CryptoUtil.decrypt(line.substring(line.indexOf('|') + 1), NEConfig.getKey()));
        }
        return records;
    }

    /** "level|tag|message" of the records (each is "time|level|tag|user|message\n"). */
    static List<String> entries(List<String> records) {
        List<String> entries = new ArrayList<String>();
        for (String record : records) {
            // The limit of 5 keeps any '|' inside the message in the last field; for example,
            // "t|2|Mine|u|a|b" gives the message "a|b".
            String[] f = record.trim().split("\\|", 5);
            entries.add(f[1] + "|" + f[2] + "|" + f[4]);
        }
        return entries;
    }

    @Test
    public void entriesAfterInitAndUpToTheSavedLevelAreWrittenEncrypted() throws Exception {
        LocalConfig config = new LocalConfig();
        // Level 4 keeps e, w and i, written as 2, 3 and 4, and drops d, as the expected list
        // shows.
        config.setLogLevel(4);
        Files.LocalStorage.saveJson(context, "local_config", config);
        // This instance is made before init; its entry is accepted, but drain shows that nothing
        // reaches the file.
        LogDump early = LogDump.of(context);
        early.e("Early", "before init");
        drain(early);
        assertEquals(0, early.getFile().length());

        init();
        assertTrue(await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }}).success);
        LogDump log = LogDump.of(context);
        NELog.e("Mine", "through NELog");
        log.w("Mine", "a warning");
        log.i("Mine", "some info");
        log.d("Mine", "a debug line");
        drain(log);

        List<String> mine = new ArrayList<String>();
        for (String entry : entries(records(log.getFile()))) {
            // Only this test's tags are kept, because the SDK writes its own entries to the same
            // file during init and login.
            if (entry.contains("|Mine|") || entry.contains("|Early|")) mine.add(entry);
        }
        assertEquals("[2|Mine|through NELog, 3|Mine|a warning, 4|Mine|some info]", mine.toString());
        // a request that needed no retry leaves no retry entry
        assertFalse(entries(records(log.getFile())).toString().contains("HTTP_RETRY"));
        assertFalse(log.isRunning());
    }

    @Test
    public void aFilePastTheAppliedSizeIsTakenForUpload() throws Exception {
        init();
        LogDump log = LogDump.of(context);
        LocalConfig config = new LocalConfig();
        // Ten entries of over 80 characters each exceed the applied size of 1, so the file is
        // taken for upload along the way. What remains is under 1024 bytes and no longer holds
        // entry 0.
        config.setLogSize(1);
        log.applyConfig(config);
        for (int i = 0; i < 10; i++) {
            log.e("Mine", "entry " + i + " " + new String(new char[80]).replace('\0', 'x'));
        }
        drain(log);

        assertTrue(log.getFile().length() < 1024);
        assertFalse(entries(records(log.getFile())).toString().contains("entry 0 "));
    }

    @Test
    public void anUploadOfTheRecordsReachesTheCollector() throws Exception {
        init();
        LogDump log = LogDump.of(context);
        log.e("Mine", "first");
        NELog.e("Mine", "second");
        drain(log);
        String content = read(log.getFile());
        List<String> written = records(log.getFile());
        // Counted before posting, so the comparison looks only at the records that this upload
        // adds.
        int before = LogRoutes.records(standIn).size();

        // as LogDump's LogUploader posts a batch
        String logContent = content.replace("\n", "");
        if (logContent.startsWith("#")) logContent = logContent.replaceFirst("#", "");
        JsonEntity entity = new JsonEntity(new RecoverLogRequest(context, logContent.trim()));
        // The body is gzip-compressed through GzipCodec before it is sent.
        entity.enableCompress(new GzipCodec());
        BaseResponse response = URSHttp.sync().want(BaseResponse.class)
                .read(HttpMethod.POST, standIn.url() + LogRoutes.PATH, entity);

        // The collector answers 201, and the records it stores equal the decrypted lines of the
        // file, in order.
        assertEquals(response.toString(), 201, response.getCode());
        List<String> collected = LogRoutes.records(standIn);
        assertEquals(written, collected.subList(before, collected.size()));
        assertTrue(entries(written).toString(), entries(written).containsAll(
                java.util.Arrays.asList("2|Mine|first", "2|Mine|second")));
    }

    @Test
    public void theFailFileDropsItsNewestLinesToStayUnderTheCap() throws Exception {
        LogDump log = LogDump.of(context);
        File failFile = log.getUFFile();
        // Lines of 30 characters (newline, '#' and 28 letters) and one line of 20 make the cap
        // arithmetic exact.
        String a = "\n#" + new String(new char[28]).replace('\0', 'a');
        String b = "\n#" + new String(new char[28]).replace('\0', 'b');
        String c = "\n#" + new String(new char[28]).replace('\0', 'c');
        String d = "\n#" + new String(new char[18]).replace('\0', 'd');
        Files.dumpText(failFile, a + b);
        // appendWithLimit is private, so it is called by reflection with a LockedFileStore over
        // the fail file and a cap of 100.
        Method appendWithLimit = LogDump.class.getDeclaredMethod("appendWithLimit",
                LockedFileStore.class, String.class, int.class);
        appendWithLimit.setAccessible(true);
        LockedFileStore store = new LockedFileStore(failFile);

        // 60 + 30 = 90 is within the cap of 100, so c is appended.
        appendWithLimit.invoke(log, store, c, 100);
        assertEquals(a + b + c, read(failFile));

        // 90 + 20 = 110 exceeds 100, so the newest line, c, is dropped and d is appended, which
        // gives 80.
        appendWithLimit.invoke(log, store, d, 100);
        assertEquals(a + b + d, read(failFile));
    }

    @Test
    public void removeDeletesTheLogFiles() throws Exception {
        init();
        LogDump log = LogDump.of(context);
        log.e("Mine", "to be removed");
        drain(log);
        assertTrue(log.getFile().length() > 0);

        log.remove();

        assertFalse(log.getFile().exists());
        // After remove, the folder of the fail file holds at most one entry.
        assertFalse(log.getUFFile().getParentFile().listFiles().length > 1);
    }
}
