/*
 * Drives ImageSelectActivity under Robolectric over a fake MediaStore. setUpMediaStore mounts
 * external storage and registers FakeMediaProvider. addImage then inserts rows and writes a small
 * file for each, so the picker has real paths to scan. The first test checks that only JPEG and
 * PNG images form folders, that the folder popup dims the window and switches the grid, and that
 * picking an image returns its path. The second checks that unmounted storage or an empty store
 * finishes with RESULT_CANCELED. setUpMediaStore must run before addImage, and the chat and editor
 * tests reuse both helpers.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.galledex.iball.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21: the picker over the MediaStore (Robolectric's fake media provider).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    /** Adds an image to the MediaStore under Pictures/folder and writes its bytes. */
    static Uri addImage(String folder, String name, String mime) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        // RELATIVE_PATH puts the row under Pictures/folder, which is why the picker's folder dirs
        // are later checked to end with /camera or /shots.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // AppInfo.getPath maps the new content URI to a file path; its directories may not exist
        // yet in the fake storage, so mkdirs runs before the write.
        File file = new File(AppInfo.getPath(RuntimeEnvironment.getApplication(), uri));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The file's body is the text folder/name, for example camera/a.jpg, so a later
            // download of an uploaded copy can be compared against it, as the chat and editor
            // tests do.
            out.write((folder + "/" + name).getBytes("UTF-8"));
        }
        return uri;
    }

    static void setUpMediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Queries through the content resolver reach the fake provider only once it is registered
        // under the MediaStore authority; storage must also read as mounted, or the picker finds
        // nothing to scan, as the second test shows.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void listsJpegAndPngFoldersChangesFolderAndReturnsTheChosenPath() throws Exception {
        setUpMediaStore();
        addImage("camera", "a.jpg", "image/jpeg");
        addImage("camera", "b.jpg", "image/jpeg");
        addImage("shots", "c.png", "image/png");
        // The GIF makes four images in three folders, yet only camera and shots are expected,
        // which proves GIFs are filtered out.
        addImage("anim", "d.gif", "image/gif");

        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        // The scan finishes asynchronously and dirPopup is set at its end, so reading folderList
        // before this wait would race.
        await(() -> picker.dirPopup != null);
        assertEquals(2, picker.folderList.size());
        assertTrue(picker.folderList.get(0).getDir().endsWith("/camera"));
        assertTrue(picker.folderList.get(1).getDir().endsWith("/shots"));
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The total label counts all three JPEG and PNG images across folders, not just the two in
        // the first folder's grid.
        assertEquals("3\u5f20", ((TextView) picker.findViewById(R.id.id_total_count)).getText().toString());

        // Tapping the bottom bar opens the folder popup and dims the window to alpha 0.3; picking
        // a folder closes it and restores alpha 1.
        picker.findViewById(R.id.id_bottom_ly).performClick();
        assertTrue(picker.dirPopup.isShowing());
        assertEquals(0.3f, picker.getWindow().getAttributes().alpha, 0.01f);
        ListView dirs = (ListView) picker.dirPopup.getContentView().findViewById(R.id.id_list_dir);
        // The adapter builds the row view for position 1, the shots folder, and the click listener
        // receives that view.
        dirs.performItemClick(dirs.getAdapter().getView(1, null, dirs), 1, 1);
        assertFalse(picker.dirPopup.isShowing());
        assertEquals(1f, picker.getWindow().getAttributes().alpha, 0.01f);
        assertEquals("shots", ((TextView) picker.findViewById(R.id.id_choose_dir)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        // Idling the main looper lets the grid lay out its children, so getChildAt(0) has a row to
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        // The header's right button confirms the selection and finishes with the chosen file's
        // path in the path extra.
        picker.findViewById(R.id.tv_header_right).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("path");
        // The pattern allows extra characters between c and .png in the stored file name.
        assertTrue(path, path.matches(".*/shots/c.*\\.png"));
    }

    @Test
    public void withoutStorageOrImagesFinishCancels() throws Exception {
        // With storage unmounted nothing is scanned, yet the bottom bar and the confirm button
        // still respond, and confirming with no choice cancels.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        picker.findViewById(R.id.id_bottom_ly).performClick();
        picker.findViewById(R.id.tv_header_right).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // Mounted storage with no images: the scan still completes, since dirPopup gets set, and
        // confirming cancels as well.
        setUpMediaStore();
        ImageSelectActivity empty = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        await(() -> empty.dirPopup != null);
        empty.findViewById(R.id.tv_header_right).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
