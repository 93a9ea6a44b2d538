/*
 * Sends release logs to Logcat at debug level, while print_i and print_e do nothing. FileLogger
 * appends timestamped records to a log file on external storage from its own HandlerThread: log
 * queues a record, and the handler formats and writes it. writeToSd creates and starts the logger
 * on first use. start must run before log, because log posts to the handler that start creates.
 */
package com.baidu.accountsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.accountsdk.impl.ExternalStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {
    public static final String TAG = "BaiduPlatformSDK";

    private static FileLogger logger = null;

    public static void print_i(String tag, String msg) {
    }

    /**
     * Creates the logger lazily and starts it before the first log call, since log needs the
     * handler built in start.
     */
    private static void writeToSd(String tag, String msg) {
        if (logger == null) {
            logger = new FileLogger();
            logger.start();
        }
        logger.log(tag, msg);
    }


    public static void print_i(Class<?> clazz, String msg) {
    }

    public static void print_e(String tag, String msg) {
    }

    public static void log_release(String tag, String msg) {
        Log.d(tag, msg);
    }


    static class FileLogger {
        private static final String LOG_DIR_NAME = "com.baidu.plaformsdk";
        private static final String LOG_FILE_NAME = "log.txt";

        private static final int MSG_WRITE = 0;
        private static final int MSG_CLEAN = 1;
        /**
         * 10 * 1024 * 1024 bytes, that is 10 MiB; deleteOldLog removes the file once it reaches
         * this size.
         */
        private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

        private HandlerThread handlerThread;
        private Handler handler;

        /**
         * Used only inside handleMessage, so this SimpleDateFormat is touched by the handler
         * thread alone.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        private static class LogRecord {
            public long time;
            public String tag;
            public String msg;
        }

        public FileLogger() {

        }

        public synchronized void start() {
            handlerThread = new HandlerThread("BDPlatformSDK Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Storage is checked again at handling time because it may have been unmounted
                    // after log queued the record; in that case the record is dropped.
                    if (Thread.interrupted()) {
                        return;
                    }
                    if (!ExternalStorage.isMounted()) {
                        return;
                    }

                    // MSG_WRITE appends one formatted record; MSG_CLEAN deletes the file once it
                    // has reached MAX_FILE_SIZE.
                    if (msg.what == MSG_WRITE) {
                        LogRecord record = (LogRecord)msg.obj;
                        writeLine(formatLine(dateFormat, record.time, record.tag, record.msg));
                    } else if (msg.what == MSG_CLEAN) {
                        deleteOldLog();
                    }
                }
            };
        }

        public synchronized void log(String tag, String msg) {
            // Records made while storage is unmounted are dropped, not queued.
            if (!ExternalStorage.isMounted()) {
                return;
            }
            Message handlerMsg = handler.obtainMessage();
            handlerMsg.what = MSG_WRITE;
            LogRecord dataToSave = new LogRecord();
            // The time is taken when log is called, so a delay in the queue does not shift the
            // written timestamp.
            dataToSave.time = System.currentTimeMillis();
            dataToSave.tag = tag;
            dataToSave.msg = msg;
            handlerMsg.obj = dataToSave;
            handler.sendMessage(handlerMsg);
        }

        private static String getLogDir() {
            return ExternalStorage.getRootPath() + File.separator + LOG_DIR_NAME;
        }

        /**
         * Returns true only if the file exists, is at least MAX_FILE_SIZE, and is deleted
         * successfully.
         */
        private static boolean deleteOldLog() {
            File dir = new File(getLogDir());
            if (!dir.exists()) {
                return false;
            }
            File logFile = new File(dir, LOG_FILE_NAME);
            if (!logFile.exists()) {
                return false;
            }
            if (logFile.length() >= MAX_FILE_SIZE) {
                return logFile.delete();
            }
            return false;
        }

        private void writeLine(String line) {
            BufferedOutputStream bos = null;
            File dir = new File(getLogDir());
            // The result of mkdirs is not checked; if the folder is missing, opening the file
            // below throws FileNotFoundException, which is only printed.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                File file = new File(dir, LOG_FILE_NAME);
                // The second argument opens the file in append mode; the stream is opened and
                // closed again for every record.
                bos = new BufferedOutputStream(new FileOutputStream(file, true));
                bos.write(line.getBytes("utf-8"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static String formatLine(SimpleDateFormat dateFormat, long time, String tag, String msg) {
            // Each record spans two lines: the formatted time, a tab and the tag, then the
            // message, each line ending in a newline.
            return dateFormat.format(new Date(time)) + "\t" + tag + "\n" + msg + "\n";
        }
    }
}
