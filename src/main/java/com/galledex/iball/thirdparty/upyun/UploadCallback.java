/*
 * Receives the events of one upload, all on the main thread and always beginning with onStart; the
 * tag passed with the upload comes back with each event.
 */
package com.galledex.iball.thirdparty.upyun;

import com.galledex.iball.control.MException;

/**
 * Outcome of one upload, called on the main thread. The tag is the extra passed with the upload,
 * so a screen can tell its uploads apart.
 */
public interface UploadCallback {

    void onStart(Object tag);

    /**
     * UpYunUploader calls this only once, with 100, just before onSuccess.
     */
    void onProgress(Object tag, int progress);

    /**
     * @param url where the uploaded file is served
     */
    void onSuccess(Object tag, String url);

    void onFailure(Object tag, MException e);
}
