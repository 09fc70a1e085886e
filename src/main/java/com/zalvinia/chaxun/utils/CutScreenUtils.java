/*
 * Captures the current window into a bitmap and writes bitmaps to a given folder as JPEG files.
 * myShot draws the decor view onto a new bitmap. saveToSD, or TempSave, which swallows its
 * exceptions, stores that bitmap and returns the file path.
 */
package com.zalvinia.chaxun.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏与保存图片。
 */
public class CutScreenUtils {

    /**
     * 把图片以 JPEG 存到 dir 目录，文件按时间命名，返回绝对路径；没有外部存储时返回 null。
     */
    public static String saveToSD(Bitmap bitmap, String dir) throws IOException {
        if (bitmap == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Names come from the current time in milliseconds, so two saves to one folder within the
        // same millisecond get the same file name.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting; the finally block closes the stream even
            // when compress or flush throws, and the exception still propagates.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 同 saveToSD，失败时返回 null。
     */
    public static String TempSave(Bitmap bitmap, String dir) {
        try {
            return saveToSD(bitmap, dir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把当前界面画到一张新图上；界面还没有大小时返回 null。
     */
    public static Bitmap myShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout the decor view reports zero size, and createBitmap throws on a zero
        // dimension.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
