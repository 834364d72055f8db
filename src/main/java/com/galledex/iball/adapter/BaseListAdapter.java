/*
 * Base list adapter that keeps rows in a public items list and merges paged results into it,
 * remembering the newest page index in currentPage. When a merge method changes the list, it calls
 * notifyDataSetChanged, which several subclasses override to alias items. getView delegates every
 * row to the subclass's getItemView.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持分页修正和合并的BaseAdapter基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    // 用于合并分页列表时需要替换的数据条目
    private static final int TRIM_SIZE = 5;

    // 当前最新页的页面定位，用于分页拼列表
    private int currentPage = 0;

    public Context context;

    public List<T> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    public BaseListAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * 按页码合并分页数据：页码与当前页相同时替换列表末尾的条目，页码更大时推进当前页并追加到末尾
     */
    public void addPage(int pageIdx, List<T> pageData) {
        // Pages older than currentPage are ignored. Example: after replaceItems (page 1),
        // addPage(1, data) refreshes the tail and addPage(2, data) appends and sets currentPage to
        // 2. A late addPage(1, ...) after that does nothing.
        if (pageIdx == currentPage) {
            // 替换
            if (items == null || pageData == null) {
                return;
            }
            replaceTailItems(pageIdx, pageData);
            notifyDataSetChanged();
        } else if (pageIdx > currentPage) {
            // 推进
            currentPage = pageIdx;
            // currentPage has already advanced at this point, so a null page still counts as
            // loaded.
            if (items == null || pageData == null) {
                return;
            }
            items.addAll(pageData);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same page-advance rule as addPage, but newer data goes to the front; an equal or
     * older index is dropped rather than merged.
     */
    public void prependPage(int pageIdx, List<T> pageData) {
        if (pageIdx > currentPage) {
            // 推进
            currentPage = pageIdx;
            if (items == null || pageData == null) {
                return;
            }
            items.addAll(0, pageData);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一个新元素
     */
    public void addItem(T item) {
        if (items == null || item == null) {
            return;
        }
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * 用新页面数据替换原列表末尾的条目
     *
     * @param pageIdx  新页面代号
     * @param pageData 新页面数据
     */
    private void replaceTailItems(int pageIdx, List<T> pageData) {
        if (pageData == null) {
            return;
        }
        // The pages before pageIdx are full, TRIM_SIZE items each; the items after them are
        // this page's, and only those are replaced.
        items.subList(Math.min(items.size(), (pageIdx - 1) * TRIM_SIZE), items.size()).clear();
        items.addAll(pageData);
    }

    /**
     * 新页覆盖历史所有页面
     *
     * @param pageData 新页面
     */
    public void replaceItems(List<T> pageData) {
        if (items == null || pageData == null) {
            return;
        }
        items.clear();
        items.addAll(pageData);
        // Resets paging so that a following addPage(1, ...) replaces the tail and addPage(2, ...)
        // appends.
        currentPage = 1;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return items != null && items.size() > 0 ? items.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * 派生类用来实现每个列表项的UI
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * setCompoundDrawables draws nothing unless bounds are set, so the drawable is first sized to
     * its minimum width and height.
     */
    protected void setLeftIcon(TextView textView, int drawableId) {
        Drawable rawDrawable = context.getResources().getDrawable(drawableId);
        rawDrawable.setBounds(0, 0, rawDrawable.getMinimumWidth(), rawDrawable.getMinimumHeight());
        textView.setCompoundDrawables(rawDrawable, null, null, null);
    }
}
