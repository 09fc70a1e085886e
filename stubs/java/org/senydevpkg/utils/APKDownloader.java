/*
 * Stand-in for the senydevpkg utility library (not served by any registry): downloads an APK into
 * the public Downloads folder through the system DownloadManager.
 */
package org.senydevpkg.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class APKDownloader {

    private static APKDownloader instance;

    private APKDownloader() {
    }

    public static synchronized APKDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new APKDownloader();
        }
        return instance;
    }

    /** @return the DownloadManager id, or -1 when external storage is not usable */
    public long downloadAPK(Context context, String url, String apkName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        } catch (IllegalStateException e) {
            return -1;
        }
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(apkName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
