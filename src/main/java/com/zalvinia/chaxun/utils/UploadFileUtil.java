/*
 * Builds the gallery-pick and camera intents used when a web page asks for a file, then maps the
 * result back to a file path. takeBigPicture chooses a new file under getDirPath and stores its
 * Uri in EXTRA_OUTPUT. retrievePath reads the photo's location from that same capture intent, not
 * from the result data, so callers must keep the intent they started and pass it back.
 */
package com.zalvinia.chaxun.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 网页上传文件：从相册选图或拍照，并取回图片路径。
 */
public class UploadFileUtil {
    //上传图片的目录
    public static String getDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChaXun/upload/";
    }

    //从相册选图
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    //拍照，照片存到上传目录
    public static Intent takeBigPicture() {
        File dir = new File(getDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current millisecond clock value plus ".jpg", so each capture gets
        // its own file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg")));
        return intent;
    }

    /**
     * 取回选中图片的路径：拍照时是 sourceIntent 里 EXTRA_OUTPUT 的文件（系统可能已把它换成媒体库的 content Uri），选图时是 data 的 Uri 对应的文件。
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        // A capture is recognised only by the action of the intent that was started, so data is
        // not used for photos.
        if (sourceIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
            Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            return ImageUtils.uri2filePath(context, output);
        }
        // A gallery pick carries the chosen image Uri in data; a result with no data or no Uri
        // returns null.
        if (data != null && data.getData() != null) {
            return ImageUtils.getImageAbsolutePath(context, data.getData());
        }
        return null;
    }
}
