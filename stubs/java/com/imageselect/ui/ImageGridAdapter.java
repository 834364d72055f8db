/*
 * Stand-in for com.imageselect.ui.ImageGridAdapter (the image picker library's grid adapter, not
 * served): shows the named images of one folder in the given item layout (id_item_image,
 * id_item_select); a tap on an image selects it or, when selected, unselects it. selectedPaths holds
 * the full paths of the selected images in the order chosen.
 */
package com.imageselect.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galledex.iball.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    public List<String> selectedPaths = new ArrayList<String>();

    private final Context context;
    private final List<String> names;
    private final int layoutId;
    private final String dirPath;

    public ImageGridAdapter(Context context, List<String> names, int layoutId, String dirPath) {
        this.context = context;
        this.names = names;
        this.layoutId = layoutId;
        this.dirPath = dirPath;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final String path = dirPath + "/" + names.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
        final ImageView mark = (ImageView) convertView.findViewById(R.id.id_item_select);
        ImageLoader.getInstance().displayImage("file://" + path, image);
        mark.setImageResource(selectedPaths.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.remove(path)) {
                    mark.setImageResource(R.drawable.picture_unselected);
                } else {
                    selectedPaths.add(path);
                    mark.setImageResource(R.drawable.pictures_selected);
                }
            }
        });
        return convertView;
    }
}
