/*
 * Stand-in for Bmob's file (see cn/bmob/v3/Bmob.java): a file field's URL. download copies the URL's bytes
 * (a file: URL or http on this machine) to the target on a worker thread, reporting progress on the main thread.
 */
package cn.bmob.v3.datatype;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.DownloadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BmobFile {
    private final String url;

    public BmobFile(String filename, String group, String url) {
        // This stub keeps only the URL and drops filename and group, while Bmob's BmobFile also
        // keeps the file name it is given, which its getFilename returns.
        this.url = url;
    }

    public String getFileUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void download(final File target, final DownloadFileListener listener) {
        listener.onStart();
        new Thread() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    final long total = connection.getContentLengthLong();
                    long copied = 0;
                    int percent = -1;
                    byte[] buffer = new byte[4096];
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            copied += n;
                            if (total > 0 && 100 * copied / total != percent) {
                                final int p = percent = (int) (100 * copied / total);
                                Bmob.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(p, total);
                                    }
                                });
                            }
                        }
                    }
                    Bmob.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(target.getPath(), null);
                        }
                    });
                } catch (final Exception e) {
                    Bmob.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.doneError(9015, "download failed: " + e);
                        }
                    });
                }
            }
        }.start();
    }
}
