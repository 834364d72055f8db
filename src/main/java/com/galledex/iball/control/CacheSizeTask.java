/*
 * Adds up the disk usage of the forum's attachment directory and its image cache directory. It
 * runs as a local command's supplier on the controller's worker thread, and the total reaches
 * listeners as a Long.
 */
package com.galledex.iball.control;

import com.galledex.iball.Forum;
import com.galledex.iball.util.FileUtils;

import java.io.File;

class CacheSizeTask implements Command.ObjectSupplier {
    final CommandController controller;

    CacheSizeTask(CommandController controller) {
        this.controller = controller;
    }

    @Override
    public Object get() {
        File attach = new File(Forum.getInstance().getAttachDir());
        File image = new File(Forum.getInstance().getImageCacheDir());
        long attachSize = FileUtils.getSize(attach);
        long imageSize = FileUtils.getSize(image);
        return attachSize + imageSize;
    }
}
