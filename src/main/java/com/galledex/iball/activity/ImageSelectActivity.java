/*
 * Lets the user pick one image from external storage. onCreate records the screen height and finds
 * the views, then scans on a background thread behind a progress dialog and wires the bottom bar
 * to open the folder popup. bindImages fills the grid from currentDir. onFolderSelected switches
 * the grid to a folder chosen in the popup, filtering its files. The header's finish button
 * returns the first selected path in the "path" extra.
 */
package com.galledex.iball.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galledex.iball.R;
import com.imageselect.bean.ImageFolder;
import com.imageselect.ui.FolderPopupWindow;
import com.imageselect.ui.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ImageSelectActivity extends BaseHeaderActivity implements FolderPopupWindow.ImageSelectListener {

    private GridView gridView;
    private TextView dirNameView;
    private TextView totalCountView;

    private ImageGridAdapter adapter;

    /**
     * This field and the package-private ones below are left open to the helper objects this
     * activity constructs with itself: the load task, the handler and the listeners.
     */
    ProgressDialog scanDialog;

    int scanCount;
    private List<String> fileNames;

    RelativeLayout bottomLayout;
    /**
     * Sizes the folder popup to 70% of the screen; a 1920 px screen gives a popup 1344 px tall.
     */
    private int screenHeight;

    File currentDir;
    FolderPopupWindow dirPopup;

    HashSet<String> scannedDirs = new HashSet<String>();
    List<ImageFolder> folderList = new ArrayList<ImageFolder>();
    int imageCount = 0;
    int maxFolderCount = 0;
    Handler handler = new ImageSelectHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_select);
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        // Views are found before the scan starts and before listeners are attached, because
        // initListeners uses bottomLayout and binding later needs gridView.
        initViews();
        scanImages();
        initListeners();

        headerRight.setText(R.string.finish);
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();

        // Only the first selected path is returned. An empty selection gives RESULT_CANCELED, as
        // does a grid that was never filled (no storage or no image).
        List<String> list = adapter == null ? new ArrayList<String>() : adapter.selectedPaths;
        if (list.size() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("path", list.get(0));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    final void bindImages() {

        // A null currentDir means no image was found, so the grid is left without an adapter.
        if (null == currentDir) {
            Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
            return;
        }

        // 绑定数据
        fileNames = Arrays.asList(currentDir.list());
        adapter = new ImageGridAdapter(getApplicationContext(),
                fileNames, R.layout.grid_item, currentDir.getAbsolutePath());
        gridView.setAdapter(adapter);
        totalCountView.setText(imageCount + "张");
    }

    final void initDirPopup() {

        // Full width, and 70% of the screen height, tall, over the list of every folder found.
        dirPopup = new FolderPopupWindow(LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7), folderList, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.list_dir, null));

        dirPopup.setOnDismissListener(new PopupDismissListener(this));

        dirPopup.setImageSelectListener(this);
    }

    private void scanImages() {
        // Without mounted storage there is no dialog and no scan, and the grid stays empty. The
        // folder popup is still made, empty, for the bottom bar to open.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            initDirPopup();
            return;
        }

        scanDialog = ProgressDialog.show(this, null, "正在加载...");

        new Thread(new LoadImagesTask(this)).start();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.id_gridView);
        dirNameView = (TextView) findViewById(R.id.id_choose_dir);
        totalCountView = (TextView) findViewById(R.id.id_total_count);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
    }

    private void initListeners() {
        bottomLayout.setOnClickListener(new FolderPopupClickListener(this));
    }

    @Override
    public void onFolderSelected(ImageFolder folder) {
        currentDir = new File(folder.getDir());
        // Only names accepted by ImageFileFilter are shown, while the count comes from the
        // folder's own getCount.
        fileNames = Arrays.asList(currentDir.list(new ImageFileFilter(this)));
        adapter = new ImageGridAdapter(getApplicationContext(),
                fileNames, R.layout.grid_item, currentDir.getAbsolutePath());
        gridView.setAdapter(adapter);
        totalCountView.setText(folder.getCount() + "张");
        dirNameView.setText(folder.getName());
        // The popup is closed only after the grid, count and folder name have all been switched.
        dirPopup.dismiss();
    }

}
