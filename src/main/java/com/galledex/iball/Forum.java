/*
 * Application subclass that publishes itself as a static singleton and configures the Universal
 * Image Loader and other startup services in onCreate. It also hands out cache directories and
 * per-placeholder image display options. Adapters call getInstance to fetch DisplayImageOptions
 * and then load images through ImageLoader, so onCreate must finish before any list binds a row.
 * The loader configuration built here supplies the defaults for displayImage calls that pass no
 * options. The directory getters build paths under the external cache directory, creating folders
 * on demand.
 */
package com.galledex.iball;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.galledex.iball.control.CommandController;
import com.galledex.iball.util.FileUtils;
import com.galledex.iball.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class Forum extends Application {

    /**
     * 最大磁盘缓存50M
     */
    public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static int optionLayoutHeight = 0;
    /**
     * Assigned only in onCreate, so getInstance returns null until the application has been
     * created.
     */
    private static Forum instance = null;

    private Map<Integer, DisplayImageOptions> displayOptionsCache = new HashMap<>();

    public static Forum getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first so that code running later in onCreate can already reach getInstance.
        instance = this;
        super.onCreate();
        Logger.setLevel(0);
        Logger.setTag("forum");

        initImageLoader(getApplicationContext());
        CommandController.getInstance().init();

        UMGameAgent.setDebugMode(false);
    }

    /**
     * 初始化图片加载框架
     */
    private void initImageLoader(Context context) {
        // These are the defaults for displayImage calls without explicit options. RGB_565 uses 2
        // bytes per pixel instead of 4, which halves bitmap memory, and EXACTLY decodes scaled
        // down to the target view size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .considerExifParams(true)
                .build(); // 创建配置过得DisplayImageOption对象

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Keeps one in-memory size per image URI and names disk files by the MD5 of the URI. The
        // disk cache is capped at 52,428,800 bytes, and LIFO makes the most recently requested
        // images, such as rows just scrolled into view, load first.
        builder.threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(MAX_DISK_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(builder.build());
    }

    public String getAttachDir() {
        String path = getExternalCacheDir().getPath() + "/att/";
        FileUtils.createDir(path);
        return path;
    }

    public String getJsonDir() {
        String path = getAttachDir() + "json/";
        FileUtils.createDir(path);
        return path;
    }

    public String getImageCacheDir() {
        return getExternalCacheDir().getPath() + "/uil-images/";
    }

    public DisplayImageOptions getDisplayOptions(int defaultImageResourceId) {
        // Options are built once per placeholder resource id and reused, so the same id always
        // returns the same object.
        DisplayImageOptions options = displayOptionsCache.get(defaultImageResourceId);
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(defaultImageResourceId)
                    .showImageForEmptyUri(defaultImageResourceId)
                    .showImageOnFail(defaultImageResourceId)
                    .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                    .considerExifParams(true)
                    .build(); // 创建配置过得DisplayImageOption对象
            displayOptionsCache.put(defaultImageResourceId, options);
        }
        return options;
    }
}
