// Stand-in for HttpDownloadTask of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): downloads a URL with java.net into a
// file of the app's cache folder; each run counts as one attempt.
package ru.pelraro.android.mytarget.core.async.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ru.pelraro.android.mytarget.core.async.AsyncRequest;

public class HttpDownloadTask extends AsyncRequest {

    private final String url;
    private volatile boolean successful;
    private volatile int attemptCount;
    private volatile String path;

    public HttpDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected void execute(Context context) {
        attemptCount++;
        File file = new File(context.getCacheDir(), "mytarget_" + Integer.toHexString(url.hashCode()));
        try {
            InputStream in = new URL(url).openStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            path = file.getAbsolutePath();
            successful = true;
        } catch (IOException e) {
            file.delete();
            successful = false;
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * The downloaded file, or null while no attempt has succeeded.
     */
    public String getPath() {
        return path;
    }
}
