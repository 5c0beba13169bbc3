package com.mivorio.dev315366.app311032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private HttpServer server;
    private volatile String page; // the /7.html body; null answers 404
    private String stream;
    private final List<Object> reports = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The stream URL below uses whichever port was
        // picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. A length of 0 would mean a
            // chunked body. An empty but non-null page also takes -1.
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Only /7.html is served, so the task must fetch that path on the stream's host and port.
        stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Each call runs one task and expects exactly one report.
     */
    private StreamInfo stats() throws Exception {
        reports.clear();
        RemoteInfoTask task = new RemoteInfoTask(reports::add);
        // get() waits only for the background work. The listener runs in onPostExecute on the main
        // looper, hence the idle after it.
        task.execute(stream).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        return (StreamInfo) reports.get(0);
    }

    @Test
    public void missingOrMalformedStatsReportTheEmptyInfo() throws Exception {
        page = null;
        // assertSame requires empty() to return one shared instance.
        assertSame(StreamInfo.empty(), stats());
        // Three fields are too few.
        page = "<html><body>12,1,30</body></html>";
        assertSame(StreamInfo.empty(), stats());
        // Seven fields, but the first is not a number.
        page = "<html><body>twelve,1,30,100,25,128,Song</body></html>";
        assertSame(StreamInfo.empty(), stats());
    }

    @Test
    public void assetTagsReachTheListener() throws Exception {
        File file = new File(getClass().getResource("/tiny.wav").toURI());
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // The retriever's metadata is keyed by source, so this must match the descriptor, offset
        // and length the task opens; otherwise no tags are found.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

        new AssetInfoTask(reports::add).execute(asset).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        MediaMetadata tags = (MediaMetadata) reports.get(0);
        assertEquals("Band", tags.getArtist());
        assertEquals("Album", tags.getAlbum());
        assertEquals("1999", tags.getYear());
    }

    @Test
    public void uriTagsReachTheListenerAndAnUnreadableUriReportsNull() throws Exception {
        String good = "http://127.0.0.1/episode.mp3";
        String bad = "http://127.0.0.1/broken.mp3";
        // The key is the uri with empty headers. It must match how the task opens the uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(good, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        // setDataSource throws for this uri, and the task must report null rather than fail.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad, new HashMap<>()),
                new IllegalArgumentException("unreadable"));

        new StreamInfoTask(reports::add).execute(good).get(10, TimeUnit.SECONDS);
        new StreamInfoTask(reports::add).execute(bad).get(10, TimeUnit.SECONDS);
        // Both results are posted in execution order, so report 0 is the good uri and report 1 the
        // bad one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Host", ((MediaMetadata) reports.get(0)).getArtist());
        assertNull(((MediaMetadata) reports.get(0)).getAlbum());
        assertNull(reports.get(1));
    }
}
