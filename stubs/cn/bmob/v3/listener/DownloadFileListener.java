/* Stand-in for Bmob's file download callback (see cn/bmob/v3/datatype/BmobFile.java). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener {
    public abstract void done(String path, BmobException e);

    public abstract void onProgress(Integer percent, long total);

    public void onStart() {
    }

    /** A failed download ends in done(null, error). */
    public void doneError(int code, String message) {
        done(null, new BmobException(code, message));
    }
}
