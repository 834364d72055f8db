/*
 * Deletes the forum's attachment directory and its image cache directory through FileUtils, run as
 * a local command's supplier on the controller's worker thread. The returned 0 is what listeners
 * receive as the result.
 */
package com.galledex.iball.control;

import com.galledex.iball.Forum;
import com.galledex.iball.util.FileUtils;

import java.io.File;

class ClearCacheTask implements Command.ObjectSupplier {
    final CommandController controller;

    ClearCacheTask(CommandController controller) {
        this.controller = controller;
    }

    @Override
    public Object get() {
        File attach = new File(Forum.getInstance().getAttachDir());
        File image = new File(Forum.getInstance().getImageCacheDir());
        FileUtils.delete(attach);
        FileUtils.delete(image);
        return 0;
    }
}
