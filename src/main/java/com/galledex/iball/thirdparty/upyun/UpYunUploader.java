/*
 * Puts an image file into an UpYun bucket under a fresh random name and reports the result through
 * an UploadCallback on the main thread. upload builds the target URL from the base, bucket, type
 * folder and file extension. It PUTs the file's bytes with a blocking OkHttp call, then posts
 * onStart first and, later, either success with that URL or failure. The one OkHttpClient and
 * main-thread Handler are shared by every upload made through the same instance.
 */
package com.galledex.iball.thirdparty.upyun;

import android.os.Handler;
import android.os.Looper;

import com.galledex.iball.control.MException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Uploads an image file to the UpYun bucket with a PUT of its bytes to
 * {@code <base>/<bucket>/<folder>/<unique name><extension>}; the file is then served at that URL.
 * The base comes from the system property iball.upload.url.
 */
public class UpYunUploader {

    /**
     * Read once when the class loads, so setting the property later has no effect on uploads.
     */
    public static final String BASE_URL = System.getProperty("iball.upload.url", "http://v0.api.upyun.com");

    public static final String BUCKET = "iball";

    /**
     * What an image is for; each kind has its own folder in the bucket.
     */
    public enum ImageType {
        /**
         * The folder strings become path segments of the URL, so changing one moves where new
         * uploads of that kind are stored.
         */
        AVATAR("avatar"), FEEDBACK("feedback"), POST_IMAGE("post");

        final String folder;

        ImageType(String folder) {
            this.folder = folder;
        }
    }

    private OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread calls
     * upload.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Blocks until the upload ends, so it runs off the main thread; the callback is posted to the
     * main thread: onStart, then onProgress 100 and onSuccess with the file's URL, or onFailure
     * with the HTTP status (any but 200) or the IOException.
     */
    public void upload(String path, final Object tag, ImageType type, final UploadCallback callback) {
        // Posted rather than called directly, and the handler runs posts in order, so onStart
        // always reaches the callback before the success or failure posted later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(tag);
            }
        });
        try {
            String name = new File(path).getName();
            // Example: "/sdcard/dcim/photo.jpg" with AVATAR gives BASE_URL + "/iball/avatar/" + 32
            // hex digits + ".jpg". A name without a dot gets no extension.
            int dot = name.lastIndexOf('.');
            String extension = dot == -1 ? "" : name.substring(dot);
            final String url = BASE_URL + "/" + BUCKET + "/" + type.folder + "/" + UUID.randomUUID().toString().replace("-", "") + extension;
            String contentType = URLConnection.guessContentTypeFromName(name);
            // The MIME type is guessed from the file name; an unknown extension falls back to
            // application/octet-stream.
            RequestBody body = RequestBody.create(MediaType.parse(contentType == null ? "application/octet-stream" : contentType), new File(path));
            Response response = client.newCall(new Request.Builder().url(url).put(body).build()).execute();
            // The body is closed before the status check so the connection is released whether the
            // upload succeeded or not.
            response.body().close();
            if (response.code() != 200) {
                throw new MException(response.code(), null);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(tag, 100);
                    callback.onSuccess(tag, url);
                }
            });
        } catch (IOException e) {
            // Network and file errors are wrapped into MException, so the callback only ever sees
            // that type.
            postFailure(tag, new MException(e), callback);
        } catch (MException e) {
            postFailure(tag, e, callback);
        }
    }

    private void postFailure(final Object tag, final MException e, final UploadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(tag, e);
            }
        });
    }
}
