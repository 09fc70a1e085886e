/*
 * Sets up, for its subclasses, the shared ImageLoader singleton with default settings and builds
 * the display options they pass to displayImage, as the chat list does for article pictures.
 */
package com.zalvinia.chaxun;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有界面的父类：初始化一次图片加载器，并提供图片显示参数
 */
public class BaseActivity extends FragmentActivity {

    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton outlives any single activity, so only the first activity created
        // configures it and later ones skip init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Rebuilt per activity: time_bg stands in while loading and on failure, and RGB_565 keeps
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.time_bg)
                .showImageOnFail(R.drawable.time_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
