package com.mivorio.dev315366.app311032;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the Shoutcast stats page /7.html from a live stream's host and reports it as a
 * StreamInfo; StreamInfo.empty() when the page can't be had or read.
 */
final class RemoteInfoTask extends TrackInfoTask2<String, StreamInfo> {
    private final TrackInfoListener listener;

    RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        try {
            // Only the first uri is used. A malformed one throws MalformedURLException, which is
            // an IOException, so empty() is returned.
            URL stream = new URL(uris[0]);
            // Scheme, host and port come from the stream and only the path changes. A stream with
            // no port gives -1, so the scheme's default port is used.
            URL stats = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) stats.openConnection();
            // Shoutcast serves its pages to browsers only; other agents get the audio stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            StringBuilder page = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                // Lines are joined with nothing between them, so a body spread over several lines
                // is read as one.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    page.append(line);
                }
            } finally {
                connection.disconnect();
            }
            // The body is "current,status,peak,max,unique,bitrate,song title"; the song may hold commas.
            String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            if (fields.length < 7) {
                return StreamInfo.empty();
            }
            // A non-number in any of the first six fields throws NumberFormatException, which also
            // yields empty().
            return new StreamInfo(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
                    Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), fields[6]);
        } catch (IOException | NumberFormatException e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // Runs on the UI thread and gets empty() rather than null on failure.
        listener.onTrackInfo(info);
    }
}
