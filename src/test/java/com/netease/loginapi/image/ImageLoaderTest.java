/*
 * Tests the image loader's Image builder against a local HTTP server that is started for each
 * test, and checks what gets bound, cached, heard and requested. The server handler records every
 * request URI in requests, so tests can count network loads. The two latches let a test hold a
 * /slow request open while it aborts or destroys the loader. idleUntil runs the Robolectric main
 * looper until a condition holds, because results reach the views through that looper. @After
 * calls Image.destroy() and releases any held /slow handler before it stops the server.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.netease.loginapi.SdkTestBase;
import com.netease.loginapi.image.cache.disc.LocalBitmapCache;
import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.netease.loginapi.image.cache.memory.impl.RUBitmapCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images from a local server: /img?w=&h= is a PNG of that size, /slow the same once let go, else
 * 404. Robolectric's default (legacy) graphics decode a PNG with its real size; the SDK's default
 * compression (ICON_MIDDLE, 320 px wide screen) fits wider images to 80 px.
 */
public class ImageLoaderTest extends SdkTestBase {

    private HttpServer server;
    private String base;
    /**
     * Written by server threads and read by the test thread, hence a copy-on-write list; a request
     * is recorded even when it gets a 404.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Counted down once a /slow request is inside the handler, so a test knows that load is in
     * flight before it acts.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    /**
     * Holds the /slow handler until a test or stopImageServer counts it down, or for at most 2
     * seconds.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    @Before
    public void startImageServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // A cached pool runs each exchange on its own thread, so /img requests are still answered
        // while a /slow handler waits on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
            // Recorded before any branch, so 404 answers and slow answers also count towards
            // requests.size().
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "no such image".getBytes();
            int code = 404;
            if (path.equals("/slow")) {
                slowArrived.countDown();
                try {
                    // The result of await is ignored, so after 2 seconds the handler answers
                    // anyway.
                    slowRelease.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // /slow falls through to here and answers like /img once it is released.
            if (path.equals("/img") || path.equals("/slow")) {
                // A request without w or h gets 40x30, which is the size
                // clearMemoryCacheAndDestroy expects for a bare "/img".
                int w = 40, h = 30;
                // A URL with no "?" gives a null query and so no pairs; for example, "w=64&h=16"
                // sets w=64 and h=16, and other pairs are skipped.
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("w=")) w = Integer.parseInt(pair.substring(2));
                    if (pair.startsWith("h=")) h = Integer.parseInt(pair.substring(2));
                }
                body = png(w, h);
                code = 200;
            }
            // The exact body length is sent as a fixed Content-Length before the body is written.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopImageServer() {
        // Destroying the loader first, then releasing the latch, keeps a held handler from
        // blocking stop(0), which does not wait for exchanges.
        Image.destroy();
        slowRelease.countDown();
        server.stop(0);
    }

    @Test
    public void remoteImageIsDecodedBoundAndKeptInMemory() {
        ImageView view = new ImageView(context);
        // 160x120 is wider than 80 px, so the test expects it to be fitted to 80x60, which keeps
        // the 4:3 ratio (160/2, 120/2).
        Image.name("remote").create(base + "/img?w=160&h=120").into(view);
        idleUntil(() -> shown(view) != null);

        Bitmap bitmap = shown(view);
        assertSize(80, 60, bitmap);
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        // The decoded bitmap is expected in memory under the name "remote", as the same instance.
        assertSame(bitmap, Image.readMemory("remote"));

        ImageView again = new ImageView(context);
        // The second bind uses the same name and is read with no idling, so the test expects it to
        // come from memory synchronously and make no second request.
        Image.name("remote").create(base + "/img?w=160&h=120").into(again);
        assertSame(bitmap, shown(again));
        assertEquals(1, requests.size());
    }

    @Test
    public void aDownloadIsKeptOnDiskAndReadFromThereOnceMemoryIsCleared() {
        File dir = new File(context.getCacheDir(), "images");
        // Maps each id to dir/<id>.png, so "disk" is kept at dir/disk.png.
        LocalPathTranslator translator = id -> new File(dir, id + ".png").getAbsolutePath();
        ImageView view = new ImageView(context);
        Image.name("disk").setLocalPathTranslater(translator).create(base + "/img?w=60&h=40").into(view);
        idleUntil(() -> shown(view) != null);
        File kept = new File(translator.translate("disk"));
        assertTrue(kept.isFile());

        // With memory cleared, the second load can only be served from the disk copy or the
        // network; one request and SRC_DISK show that it came from disk.
        Image.clearMemoryCache();
        List<TaskResult> heard = new CopyOnWriteArrayList<TaskResult>();
        ImageReader.OnImageReadListener listener = heard::add;
        Image.register(listener);
        ImageView later = new ImageView(context);
        Image.name("disk").setLocalPathTranslater(translator).create(base + "/img?w=60&h=40").into(later);
        idleUntil(() -> shown(later) != null);

        // 60 px is not wider than 80, so the disk copy comes back unscaled.
        assertSize(60, 40, shown(later));
        assertEquals(1, requests.size());
        assertEquals(TaskResult.SRC_DISK, heard.get(0).src);
        LocalBitmapCache disk = new LocalBitmapCache();
        // A separate LocalBitmapCache scans the same dir; a null filter is passed, and the test
        // expects the kept file to be found under its absolute path.
        disk.syncReadCacheMap(new LocalBitmapCache.LocalCacheConfig() {
            public File getCacheDir() { return dir; }
            public LocalPathTranslator getDefaultLocalPathTranslator() { return translator; }
            public FileFilter getCacheFilter() { return null; }
        });
        assertEquals(kept, disk.get(kept.getAbsolutePath()));
        Image.unregister(listener);
    }

    @Test
    public void setterReadLocalFileAndResourceSources() throws Exception {
        List<TaskResult> set = new CopyOnWriteArrayList<TaskResult>();
        // The cast picks BitmapSetter as the target, so the TaskResult is added to the list rather
        // than bound to a view.
        Image.name("setter").create(base + "/img?w=50&h=20").into((BitmapSetter) set::add);
        // read() has no target; the test expects the bitmap to land in memory only.
        Image.name("read").create(base + "/img?w=30&h=30").read();
        File file = new File(context.getFilesDir(), "local.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(png(24, 12));
        }
        ImageView local = new ImageView(context);
        // fromLocal treats the string as a file path, so this load makes no request; that is why
        // requests.size() is 2 below.
        Image.name("local").fromLocal().create(file.getAbsolutePath()).into(local);
        idleUntil(() -> set.size() > 0 && Image.readMemory("read") != null && shown(local) != null);

        // All three widths are at most 80 px, so each image keeps its size.
        assertSize(50, 20, set.get(0).bitmap);
        assertSize(30, 30, Image.readMemory("read"));
        assertSize(24, 12, shown(local));
        assertEquals(2, requests.size());

        ImageView res = new ImageView(context);
        Image.fromRes().create(android.R.drawable.star_on).into(res);
        Bitmap star = ((BitmapDrawable) context.getResources().getDrawable(android.R.drawable.star_on)).getBitmap();
        // This is checked right after into with no idling, so a resource is expected to be bound
        // synchronously, at the size of the platform's own drawable.
        assertSize(star.getWidth(), star.getHeight(), shown(res));
    }

    @Test
    public void queryPairsTransformerAndCallable() {
        ImageView view = new ImageView(context);
        // The pairs are expected to be appended to the URL in the order added; 64 px is not
        // scaled, the transformer halves the width to 32x16, and the callable's string is kept
        // under the name.
        Image.name("query").addURLQueryPair("w", 64).addURLQueryPair("h", 16)
                .setImageTransformer(b -> Bitmap.createBitmap(b, 0, 0, b.getWidth() / 2, b.getHeight()))
                .setCallable((input, result) -> result.bitmap.getWidth() + "x" + result.bitmap.getHeight())
                .create(base + "/img").into(view);
        idleUntil(() -> shown(view) != null);

        assertEquals("/img?w=64&h=16", requests.get(0));
        assertSize(32, 16, shown(view));
        assertEquals("32x16", Image.getCallableResult("query"));
    }

    @Test
    public void placeholderShowsWhileLoadingAndListenersHearTheImage() {
        List<TaskResult> read = new CopyOnWriteArrayList<TaskResult>();
        List<Object> bound = new CopyOnWriteArrayList<Object>();
        ImageReader.OnImageReadListener readListener = read::add;
        Image.register(readListener);
        Image.registerBindListener((id, target, bitmap) -> bound.add(id + ":" + (target != null) + ":" + size(bitmap)));
        Drawable loading = new ColorDrawable(Color.GRAY);
        ImageView view = new ImageView(context);

        Image.name("listened").setDefaultDrawable(loading).create(base + "/img?w=48&h=32").into(view);
        // The placeholder is expected to be bound as soon as into returns, before any idling.
        assertSame(loading, view.getDrawable());
        idleUntil(() -> shown(view) != null);

        assertSize(48, 32, shown(view));
        assertEquals("listened", read.get(0).imageId);
        assertSame(shown(view), read.get(0).bitmap);
        // A single list entry shows exactly one bind, with a non-null target and the 48x32 bitmap.
        assertEquals("[listened:true:48x32]", bound.toString());
        Image.unregister(readListener);
    }

    @Test
    public void aUrlAnswering404BindsTheErrorImage() {
        Bitmap error = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        List<TaskResult> read = new CopyOnWriteArrayList<TaskResult>();
        ImageReader.OnImageReadListener listener = read::add;
        Image.register(listener);
        ImageView view = new ImageView(context);
        Image.name("missing").setDefaultDrawable(new ColorDrawable(Color.GRAY)).setErrorBitmap(error)
                .create(base + "/missing.png").into(view);
        // An identity check, since the error bitmap is expected as given and not copied or scaled.
        idleUntil(() -> shown(view) == error);

        // One request means a 404 is not retried.
        assertEquals(1, requests.size());
        assertNull(read.get(0).bitmap);
        assertNotNull(read.get(0).e);
        assertNull(Image.readMemory("missing"));
        Image.unregister(listener);
    }

    @Test
    public void abortStopsTheRunningAndQueuedLoads() throws Exception {
        List<Object> bound = new CopyOnWriteArrayList<Object>();
        Image.registerBindListener((id, target, bitmap) -> bound.add(id));
        ImageView slow = new ImageView(context);
        ImageView queued = new ImageView(context);
        Image.name("slow").create(base + "/slow").into(slow);
        // Waiting here makes sure the slow load is running before the second load is queued behind
        // it.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));
        Image.name("queued").create(base + "/img?w=20&h=10").into(queued);

        Image.abort();
        slowRelease.countDown();
        // This waits until the loader's own set of running URIs is empty, because nothing gets
        // bound after an abort to wait for.
        idleUntil(() -> ImageReader.sRunningURIs.isEmpty());

        assertNull(slow.getDrawable());
        assertNull(queued.getDrawable());
        assertTrue(bound.isEmpty());
        // Only /slow reached the server, so the queued load was dropped before it was fetched.
        assertEquals(1, requests.size());
        // A new load after abort is expected to run normally.
        Image.name("queued").create(base + "/img?w=20&h=10").into(queued);
        idleUntil(() -> shown(queued) != null);
        assertSize(20, 10, shown(queued));
    }

    @Test
    public void clearMemoryCacheAndDestroy() {
        ImageView view = new ImageView(context);
        Image.name("kept").create(base + "/img").into(view);
        idleUntil(() -> Image.readMemory("kept") != null);
        Image.clearMemoryCache();
        assertNull(Image.readMemory("kept"));
        ImageView again = new ImageView(context);
        Image.name("kept").create(base + "/img").into(again);
        idleUntil(() -> shown(again) != null);
        // Two requests show that clearing memory forced a second download.
        assertEquals(2, requests.size());

        List<Object> heard = new CopyOnWriteArrayList<Object>();
        ImageReader.OnImageReadListener listener = heard::add;
        Image.register(listener);
        Image.registerBindListener((id, target, bitmap) -> heard.add(id));
        // Listeners registered before destroy are expected to hear nothing from the load after it,
        // so destroy is expected to drop them.
        Image.destroy();
        assertNull(Image.readMemory("kept"));
        ImageView after = new ImageView(context);
        Image.name("kept").create(base + "/img").into(after);
        idleUntil(() -> shown(after) != null);
        assertSize(40, 30, shown(after));
        assertTrue(heard.isEmpty());
        Image.unregister(listener);
    }

    @Test
    public void destroyStopsARunningLoad() throws Exception {
        Image.name("slow").create(base + "/slow").into(new ImageView(context));
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));
        Image.destroy();
        slowRelease.countDown();
        ImageView after = new ImageView(context);
        Image.name("after").create(base + "/img").into(after);
        idleUntil(() -> shown(after) != null);
        // Even after its handler is released, the aborted slow load must not reach memory.
        assertNull(Image.readMemory("slow"));
    }

    @Test
    public void aFailedReadOfTheDiskCopyLetsTheUrlLoadAgain() throws Exception {
        // With invalid data refused, the junk bytes decode to no bitmap, so the disk read fails
        // instead of producing a fake image.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, no bitmap
        File kept = new File(context.getCacheDir(), "broken.png");
        try (FileOutputStream os = new FileOutputStream(kept)) {
            os.write("not an image".getBytes());
        }
        Bitmap error = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageView view = new ImageView(context);
        // Every id maps to the broken file, so the first load finds a disk copy that cannot be
        // decoded and is expected to bind the error bitmap.
        Image.name("broken").setLocalPathTranslater(id -> kept.getAbsolutePath()).setErrorBitmap(error)
                .create(base + "/img?w=60&h=40").into(view);
        idleUntil(() -> shown(view) == error);

        // Once the file is gone, the same name must load from the URL again; the earlier failure
        // must not leave it stuck.
        assertTrue(kept.delete());
        ImageView again = new ImageView(context);
        Image.name("broken").setLocalPathTranslater(id -> kept.getAbsolutePath()).create(base + "/img?w=60&h=40").into(again);
        idleUntil(() -> shown(again) != null);
        assertSize(60, 40, shown(again));
    }

    @Test
    public void theCacheTotalDropsAReplacedOrRecycledRecord() {
        // The cache is shared across tests, so totals are compared against the size taken before
        // this test.
        RUBitmapCache cache = RUBitmapCache.get();
        long before = cache.cacheSize();
        cache.put("twice", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("twice", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // ARGB_8888 takes 4 bytes per pixel, so 10x10 is 400 bytes, and a second put under the
        // same key replaces the record rather than adding 400 more.
        assertEquals(before + 400, cache.cacheSize());

        Bitmap recycled = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        cache.put("recycled", recycled);
        // Recycling before removal checks that the 800 bytes (20x10x4) counted at put are still
        // taken off the total.
        recycled.recycle();
        cache.remove("recycled");
        cache.remove("twice");
        assertEquals(before, cache.cacheSize());
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality argument has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Null for a placeholder ColorDrawable or an empty view, so waiting on shown(view) != null
        // waits past the placeholder.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertNotNull(bitmap);
        assertEquals(width + "x" + height, size(bitmap));
    }

    private static void idleUntil(BooleanSupplier condition) {
        // A deadline of 20 seconds, after which the test fails with "timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            // Runs the tasks posted to the main looper, where loads deliver their results to views
            // and listeners.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked again right after idling, so a satisfied condition does not cost a sleep or
            // a spurious timeout.
            if (condition.getAsBoolean()) break;
            if (System.nanoTime() > end) fail("timed out");
            try {
                // A short sleep gives the server and loader threads time to make progress between
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
