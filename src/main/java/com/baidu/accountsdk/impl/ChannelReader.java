/*
 * Works out the app's channel string, preferring a value embedded in the installed APK over a copy
 * cached in a private file. loadChannel reads the cached file first, then the chl element of
 * META-INF/BDPChannelID.xml inside the APK. If the APK value is non-empty and differs from the
 * cache, it replaces the field and rewrites the file. getChannel only reports the field, so
 * loadChannel must run first or it returns "".
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelReader {

    private static final String CHANNEL_FILE = "bdp_channel";
    private static final String CHANNEL_XML_PATH = "META-INF/BDPChannelID.xml";

    /**
     * Null until loadChannel runs; it becomes "" when the cache file is missing or unreadable.
     */
    private String channel;

    public void loadChannel(Context context) {
        channel = readChannelFile(context);

        // read channel from apk file
        String channelFromApk = readChannelFromApk(context);
        // An empty APK value keeps the cached one. An equal value skips the file write, so the
        // file is only rewritten when the channel changes.
        if (!TextUtils.isEmpty(channelFromApk) && !channelFromApk.equals(channel)) {
            channel = channelFromApk;
            writeChannelFile(context, channel);
        }
    }

    public String getChannel(Context context) {
        return channel == null ? "" : channel;
    }

    private static String readChannelFile(Context context) {
        String channel = "";
        InputStream inputStream;
        try {
            // A missing file throws FileNotFoundException, an IOException, so the first launch
            // yields "".
            inputStream = context.openFileInput(CHANNEL_FILE);
            channel = readStream(inputStream);
        } catch (IOException e) {
        }
        return channel;
    }

    private static String readStream(InputStream inputStream) {
        String channel = "";
        try {
            // Takes a single read of at most 256 bytes, so longer content is cut off. An empty
            // file makes read return -1; new String then throws, the catch swallows it, and the
            // result stays "".
            byte[] buffer = new byte[256];
            int count = inputStream.read(buffer);
            channel = new String(buffer, 0, count, "utf-8");
            channel = channel.trim();
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    private static String readChannelFromApk(Context context) {
        PackageManager pm = context.getPackageManager();
        InputStream inputStream = null;
        ZipFile zipFile = null;
        String channel = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // sourceDir is the path of the installed APK, which is opened as a zip to read the
            // entry.
            String apkPath = pi.applicationInfo.sourceDir;
            File apkFile = new File(apkPath);
            zipFile = new ZipFile(apkFile);
            ZipEntry zipEntry = zipFile.getEntry(CHANNEL_XML_PATH);//BDPChannelID.xml路径
            // With no entry the method returns null; the finally block still closes the zip.
            if (zipEntry == null) {
                return channel;
            }
            inputStream = zipFile.getInputStream(zipEntry);
            channel = parseChannelXml(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The entry stream is closed before the zip that owns it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    /**
     * Without an append flag the file is overwritten, not appended to. The result reports success,
     * but loadChannel ignores it, so a failed write only means the APK is read again next time.
     */
    private static boolean writeChannelFile(Context context, String channel) {
        boolean success = false;
        try {
            FileOutputStream fos = context.openFileOutput(CHANNEL_FILE, Context.MODE_PRIVATE);
            fos.write(channel.getBytes("utf-8"));
            fos.flush();
            fos.close();
            success = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return success;
    }

    private static String parseChannelXml(InputStream inputStream) {
        String channel = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new BufferedReader(new InputStreamReader(inputStream)));

            int event = parser.getEventType();
            // Walks parser events until the first start tag named chl, compared
            // case-insensitively, and returns its trimmed text. A document without that tag, or a
            // parse error, yields "".
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("chl".equalsIgnoreCase(parser.getName())) {
                            channel = parser.nextText();
                            return channel.trim();
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

}
