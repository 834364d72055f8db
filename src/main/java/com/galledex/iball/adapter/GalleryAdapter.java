/*
 * ViewPager adapter that renders each GalleryItem as a full-width image loaded from its URL. Taps
 * are reported to an optional listener together with the item's fid. Each page carries its
 * position as a tag, so the shared onClick can look up the item.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galledex.iball.entity.GalleryItem;
import com.galledex.iball.view.AutoFitImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends BasePagerAdapter implements View.OnClickListener {

    private ArrayList<GalleryItem> galleryItems;
    private OnImageClickListener listener;

    public interface OnImageClickListener {
        /**
         * 当图片点击时的回调
         * @param view  图片视图
         */
        void onImageClick(View view, String fid);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public GalleryAdapter(Context context) {
        super(context);
    }

    @Override
    public Object createPage(ViewGroup container, int position) {
        // Cast on each call so that galleryItems follows the current list. items must be an
        // ArrayList of GalleryItem; the Context constructor creates an ArrayList, and the base
        // class only mutates it in place.
        galleryItems = (ArrayList<GalleryItem>) items;

        ImageView page = new AutoFitImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.WRAP_CONTENT);
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setLayoutParams(lp);
        page.setOnClickListener(this);
        page.setTag(position);

        ((ViewPager)container).addView(page);

        ImageLoader.getInstance().displayImage(galleryItems.get(position).getImg(), page);

        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public void onClick(View view) {
        int position = (Integer)view.getTag();
        String pid = galleryItems.get(position).getFid();

        // Without a listener, the tap is ignored.
        if (listener != null) {
            listener.onImageClick(view, pid);
        }
    }
}
