/*
 * Starts one image upload through the controller's shared UpYun uploader when the worker thread
 * runs it as a command supplier. The caller's UploadCallback goes to the uploader, while the 0
 * returned is only what command listeners receive as the result.
 */
package com.galledex.iball.control;

import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.thirdparty.upyun.UploadCallback;

class UploadImageTask implements Command.ObjectSupplier {
    final CommandController controller;
    final String imagePath;
    final Object tag;
    final UpYunUploader.ImageType type;
    final UploadCallback callback;

    UploadImageTask(CommandController controller, String path, Object extra, UpYunUploader.ImageType imageType, UploadCallback uploadCallback) {
        this.controller = controller;
        imagePath = path;
        tag = extra;
        type = imageType;
        callback = uploadCallback;
    }

    @Override
    public Object get() {
        // tag is the caller's extra object, passed to the uploader together with the path, image
        // type and callback.
        controller.upyunUploader.upload(imagePath, tag, type, callback);
        return 0;
    }
}
