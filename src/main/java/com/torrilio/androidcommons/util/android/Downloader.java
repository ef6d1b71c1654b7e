package com.torrilio.androidcommons.util.android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Listener callbacks run on the thread executing run(). When started with start(), that is not the
 * main thread, so UI updates must be posted.
 */
public class Downloader extends Thread implements Runnable {

    private static final String TAG = Downloader.class.getName();
    private String path;
    private String url;
    private DownloaderCallback listener = null;

    public Downloader(String path, String url) {

        this.path = path;
        this.url = url;
    }

    @Override
    public void run() {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The file name is taken from the Content-Disposition header
            String info = connection.getHeaderField("Content-Disposition");
            // Adding 10 skips the 8 letters of "filename" plus the two characters =" that follow.
            // The name ends at the closing quote.
            int startIndex = info.indexOf("filename") + 10;
            int endIndex = info.indexOf('"', startIndex);
            String name = info.substring(startIndex, endIndex);
            // Keep only the last path segment so the file stays inside the target directory
            name = new File(name).getName();
            Log.d(TAG, name);
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(this.path + "/" + name);

            // Progress is computed in long before the cast. For example, 2048 bytes of 8192 gives
            // 2048 * 100 / 8192 = 25.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (listener != null && fileLength > 0) { // only if total length is known
                    listener.onProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            FilesUtil.close(output);
            FilesUtil.close(input);
        }
    }

    public void setDownloaderCallback(DownloaderCallback listener) {
        this.listener = listener;
    }

    public interface DownloaderCallback {
        void onProgress(int progress);

        void onFinish();

        void onError(String error);
    }
}
