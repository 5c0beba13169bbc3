package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** AudioCacheService with its downloader, saver and loader, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Compared byte for byte after download. answer() splits the body at 1000 bytes.
     */
    static final byte[] AUDIO = new byte[50000];
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> heard = new ArrayList<>();
    /**
     * Holds the /slow.mp3 answer after its first 1000 bytes until the test or tearDown counts it
     * down.
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so a held /slow.mp3 answer does not block other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/track.mp3", x -> answer(x, "audio/mpeg", AUDIO, false));
        // Served as HTML under an .mp3 name. The download must end in ERROR and leave no file.
        server.createContext("/page.mp3", x -> answer(x, "text/html; charset=utf-8", "<html/>".getBytes(), false));
        server.createContext("/slow.mp3", x -> answer(x, "audio/mpeg", AUDIO, true));
        server.start();
        IntentFilter filter = new IntentFilter();
        // Every cache broadcast is heard, so await() can match any of them.
        for (String a : new String[] {"DOWNLOADED", "DOWNLOADING", "DELETED", "ERROR", "LOADED", "SAVED", "CANCELLED"})
            filter.addAction("com.mivorio.dev315366.app311032.AudioCache.broadcast." + a);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
                // Recorded as the action's last segment and then the file name, or the uri and
                // file extras. A load gives "LOADED a.dat", and a download with no file extra ends
                // in " null".
                heard.add(intent.getAction().replaceAll(".*\\.", "") + " "
                        + (file != null ? file : intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI)
                        + " " + intent.getStringExtra(AudioCacheService.EXTRA_FILE)));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Releases a held slow answer so its handler thread can finish.
        release.countDown();
        server.stop(0);
    }

    void answer(HttpExchange x, String type, byte[] body, boolean slow) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // The whole body length is declared up front, even while the rest is held back.
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            // The first 1000 bytes go out and are flushed, so the client sees progress before a
            // slow answer pauses.
            out.write(body, 0, 1000);
            out.flush();
            if (slow)
                release.await();
            out.write(body, 1000, body.length - 1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Starts the service the cache asked for, as the system would. */
    ServiceController<? extends Service> startNext() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        // Runs one start command with startId 1. A later command to the same controller uses a
        // higher id.
        controller.startCommand(0, 1);
        return controller;
    }

    void await(String broadcast) throws Exception {
        boolean got = false;
        // Polls up to 500 times, 10 ms apart (about 5 s), running main-looper work each round.
        // remove() takes the match off so it can't match twice.
        for (int i = 0; i < 500 && !(got = heard.remove(broadcast)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(heard + " lacks " + broadcast, got);
    }

    void command(String action, String uri) {
        Intent intent = new Intent(action, null, app, AudioCacheService.class);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        // Commands go straight to onStartCommand, not through startService.
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void downloadKeepsAudioRefusesHtmlAndDeleteResetsTheItem() throws Exception {
        String track = url("/track.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, track);
        // Stays QUEUED until the downloader service started next runs.
        assertEquals(CacheState.QUEUED, service.getStatus(track));
        startNext();
        // A successful download sends no file extra, hence the trailing null.
        await("DOWNLOADED " + track + " null");
        File file = new File(service.getPath(track));
        assertEquals(service.getDirectory(), file.getParent());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getItem(track).getState());
        assertTrue(service.isCached(track));

        String page = url("/page.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, page);
        startNext();
        // The error broadcast carries the uri as EXTRA_FILE, with no EXTRA_FROM_URI.
        await("ERROR null " + page);
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(new File(service.getPath(page)).exists());

        // Delete starts no other service, so its broadcast comes without startNext().
        command(AudioCacheService.ACTION_DELETE, track);
        await("DELETED " + track + " null");
        assertFalse(file.exists());
        assertFalse(service.isCached(track));
        // After delete, the item goes back to READY rather than being removed.
        assertEquals(CacheState.READY, service.getStatus(track));
    }

    @Test
    public void cancelStopsARunningDownloadAndDropsItsFile() throws Exception {
        String slow = url("/slow.mp3");
        // The slow answer holds after 1000 bytes, so the download is still running when cancelled.
        service.download(slow, false, false);
        ServiceController<? extends Service> downloader = startNext();
        await("DOWNLOADING " + slow + " null");
        service.cancelDownload(slow);
        // The cancel goes to FileDownloader as a second command to the same running service, with
        // startId 2.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
        downloader.withIntent(cancel).startCommand(0, 2);
        // The held answer is released only after the cancel is delivered, so the cancel arrives
        // mid-download.
        release.countDown();
        // No broadcast is awaited for the cancel, so the state is polled for about 5 s.
        for (int i = 0; i < 500 && service.getStatus(slow) != CacheState.CANCELLED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(CacheState.CANCELLED, service.getStatus(slow));
        assertFalse(new File(service.getPath(slow)).exists());
    }

    @Test
    public void requestCacheSavesTheFirstMapBeforeLoadingTheSecondAndKeepsItsItems() throws Exception {
        String track = url("/track.mp3");
        // The first request only loads. Each later switch saves the current file before loading
        // the next.
        service.requestCache("a.dat");
        startNext();
        await("LOADED a.dat");
        // These values are set in a.dat's map only.
        service.setItem(track, 40, CacheState.DOWNLOADING);
        service.setPath(track, "/cache/x.mp3");
        service.setCached(track, true);

        service.requestCache("b.dat");
        startNext();
        await("SAVED a.dat");
        startNext();
        await("LOADED b.dat");
        // b.dat starts without the item set in a.dat.
        assertFalse(service.contains(track));

        service.requestCache("a.dat");
        startNext();
        await("SAVED b.dat");
        startNext();
        await("LOADED a.dat");
        // Reloading a.dat restores the state, path and cached flag as they were saved.
        assertEquals(CacheState.DOWNLOADING, service.getStatus(track));
        assertEquals("/cache/x.mp3", service.getPath(track));
        assertTrue(service.isCached(track));
    }
}
