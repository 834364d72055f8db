/*
 * Stand-in for com.imageselect.ui.FolderPopupWindow (the image picker library's folder list popup,
 * not served): lists the folders in the list_dir view it is given, one list_dir_item row each
 * (first image, name, count); a tap on a row tells the ImageSelectListener.
 */
package com.imageselect.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galledex.iball.R;
import com.imageselect.bean.ImageFolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FolderPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    public interface ImageSelectListener {
        void onFolderSelected(ImageFolder folder);
    }

    private final List<ImageFolder> folders;
    private ImageSelectListener listener;

    public FolderPopupWindow(int width, int height, final List<ImageFolder> folders, View contentView) {
        super(contentView, width, height, true);
        this.folders = folders;
        // a background lets a touch outside the popup dismiss it
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size();
            }

            @Override
            public Object getItem(int position) {
                return folders.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dir_item, parent, false);
                }
                ImageFolder folder = folders.get(position);
                ImageLoader.getInstance().displayImage("file://" + folder.getFirstImage(),
                        (ImageView) convertView.findViewById(R.id.id_dir_item_image));
                ((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(folder.getName());
                ((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(String.valueOf(folder.getCount()));
                return convertView;
            }
        });
        listView.setOnItemClickListener(this);
    }

    public void setImageSelectListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onFolderSelected(folders.get(position));
        }
    }
}
