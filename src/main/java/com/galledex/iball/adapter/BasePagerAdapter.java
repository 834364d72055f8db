/*
 * Base ViewPager adapter that holds pages in a public items list. addItems and replaceItems mutate
 * that same list in place and notify, and instantiateItem hands page creation to subclasses
 * through createPage.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于ViewPager的适配器基类
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    public Context context;

    public List<T> items;

    public BasePagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    public BasePagerAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void addItems(List<T> pageData) {
        if (items == null || pageData == null) {
            return;
        }
        items.addAll(pageData);
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> newItems) {
        if (items == null || newItems == null) {
            return;
        }
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * Implementations must add their view to the container and return the object that
     * isViewFromObject will match against it.
     */
    public abstract Object createPage(ViewGroup container, int position);
}
