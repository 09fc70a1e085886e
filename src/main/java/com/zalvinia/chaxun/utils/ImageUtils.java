/*
 * Loads photos downscaled to a size limit, corrects EXIF rotation, stacks two bitmaps vertically
 * and turns picker Uris into file paths. zoomImage and secondZoomImage first decode only the image
 * bounds and hand the size to sampleSize, which picks a power-of-two step. getImageAbsolutePath
 * parses document Uris and sends other Uris to uri2filePath, and content lookups end in
 * getDataColumn.
 */
package com.zalvinia.chaxun.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * 图片的合成、缩放、旋转和路径解析。
 */
public class ImageUtils {

    /**
     * 上下拼接两张图，以上面的图为宽度（调用者都传 isBaseMax 为 false），
     * 下面的图按比例缩放到同宽。有一张为 null 时返回另一张。
     */
    public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap, boolean isBaseMax) {
        if (topBitmap == null || topBitmap.isRecycled()) {
            return bottomBitmap;
        }
        if (bottomBitmap == null || bottomBitmap.isRecycled()) {
            return topBitmap;
        }
        int width = topBitmap.getWidth();
        int topHeight = topBitmap.getHeight();
        // Integer math keeps the bottom image's aspect ratio at the top image's width: a 1080-wide
        // top and a 540x300 bottom give 300 * 1080 / 540 = 600.
        int bottomHeight = bottomBitmap.getHeight() * width / bottomBitmap.getWidth();
        Bitmap result = Bitmap.createBitmap(width, topHeight + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A null source rect draws the whole bitmap stretched into the target rect; neither input
        // is recycled.
        canvas.drawBitmap(topBitmap, null, new Rect(0, 0, width, topHeight), null);
        canvas.drawBitmap(bottomBitmap, null, new Rect(0, topHeight, width, topHeight + bottomHeight), null);
        return result;
    }

    /**
     * 按 inSampleSize 缩小读取图片，使其不超过 width x height。
     */
    public static Bitmap zoomImage(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared before the real decode, or no bitmap comes back.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 file with a 1000x1000 limit gets sample 4 and decodes to 1000x750.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 先按 inSampleSize 读取，再按比例缩放到不超过 maxWidth x maxHeight。
     */
    public static Bitmap secondZoomImage(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 取能保持不小于目标大小的最大采样率，再精确缩放
        int sample = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        // Halving leaves a decode that is still larger than the limit on at least one side, here
        // 2000x1500 for the example above, so the exact scale below only shrinks.
        if (sample > 1) {
            sample /= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit: min(1000/2000, 1000/1500) = 0.5 gives 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Scaling never enlarges; an image already within the limits is returned as decoded.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel for createScaledBitmap.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return its input when the size does not change, so only a
        // distinct source is recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Returns the smallest power of two at which both sides, divided with integer division, fit
     * the limits; a zero or negative limit means no downscaling and gives 1.
     */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (outWidth / sample > width || outHeight / sample > height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 读取照片的旋转角度：0、90、180 或 270。
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, and mirrored orientations fall to the default, so
            // both give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 旋转图片，返回新图；角度为 0 时返回原图。
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Any multiple of 360 returns the same object, so a caller must not recycle the input when
        // it gets that input back.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 由图片的 Uri 取文件路径（file、content 以及文档 Uri）。
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // Document ids differ by authority, so each known authority is parsed on its own; an
        // unknown authority, or an id that does not fit its form, gives null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // An id like primary:DCIM/a.jpg maps to that relative path under external storage;
                // other volumes are not resolved.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Any other downloads id must be a numeric row id, which is appended to the public
                // downloads Uri.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form type:rowId, as in image:42; types other than video and
                // audio are looked up as images.
                String[] split = docId.split(":");
                if (split.length > 1) {
                    Uri contentUri;
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
                            new String[]{split[1]});
                }
            }
            return null;
        }
        return uri2filePath(context, uri);
    }

    /**
     * file: Uri 直接取路径，content: Uri 查询 "_data" 列。
     */
    public static String uri2filePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(scheme)) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the _data value of the first row, or null for a null or empty cursor, a missing
     * column or any exception; a non-null cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
