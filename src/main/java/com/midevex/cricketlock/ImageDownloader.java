/*
 * Downloads one image in the background and saves it as fileName + ".png" in the app's private
 * file storage. The work runs on a background thread with the URL given first to execute(). The
 * task's result is null on success, or a message string when the HTTP status is not 200 or any
 * exception occurs. The Context is held through a WeakReference, and every method here
 * dereferences it with get().
 */
package com.midevex.cricketlock;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Integer, String> {
    private WeakReference<Context> contextRef;
    private String fileName;

    /**
     * fileName is stored without an extension; ".png" is appended both when writing and when
     * checking the file.
     */
    ImageDownloader(WeakReference<Context> context, String fileName) {
        this.contextRef = context;
        this.fileName = fileName;
    }

    private String downloadImage(String urlString) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200, redirects included, ends the task with a message such as
            // "Server returned HTTP 404 Not Found", and no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            connection.getContentLength();
            input = connection.getInputStream();
            // MODE_PRIVATE truncates an existing file of the same name, so a repeated download
            // replaces the earlier image.
            output = contextRef.get().openFileOutput(fileName + ".png", Context.MODE_PRIVATE);

            // Copies in 4096-byte chunks until read() returns -1 at end of stream, writing only
            // the count actually read each time.
            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            fileExists(fileName + ".png");
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Output is closed before input, and close errors are ignored; disconnect runs even
            // when an early return or exception left some of these null.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Only the first argument given to execute() is downloaded; any further URLs are ignored.
        return downloadImage(sUrl[0]);
    }

    public boolean fileExists(String fileName) {
        File file = contextRef.get().getFileStreamPath(fileName);
        return file.exists();
    }

    /**
     * getFileStreamPath resolves the name inside the app's files directory, and the absolute path
     * is returned whether or not the file exists.
     */
    public String getFilePath(String FileName) {
        File file = contextRef.get().getFileStreamPath(FileName);
        return file.getAbsolutePath();
    }
}
