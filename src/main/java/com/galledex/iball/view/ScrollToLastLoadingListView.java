/*
 * Watches its own scroll and asks for the next page when the last row comes into view. beyond and
 * loading gate onScroll, so only one request is out at a time. loading returns to false when the
 * adapter reports a change, on setBeyondEnable or on stopLoading, and each change goes out through
 * onLoadingChanged. Nothing is watched until init has been called.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page when it is scrolled to its last row, while
 * setBeyondEnable(true) says there is one; one page is asked for at a time, until a page arrives
 * in the adapter, the next setBeyondEnable or stopLoading.
 */
public class ScrollToLastLoadingListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnScrollToLastListener {
        /**
         * @param loading true when the next page is asked for, false when that is over
         */
        void onLoadingChanged(boolean loading);

        /**
         * The list reached its last row: load the next page.
         */
        void onScrollToLast();
    }

    private OnScrollToLastListener listener;
    private boolean beyond = false;
    /**
     * True from a request in onScroll until stopLoading clears it.
     */
    private boolean loading = false;

    public ScrollToLastLoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts watching the scroll for the list's end.
     */
    public void init(Context context) {
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must not be null. Any change in its data, such as an appended page, ends the
        // loading, so the next scroll to the end may ask again. Each call registers one more
        // observer.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                stopLoading();
            }
        });
    }

    public void registerListener(OnScrollToLastListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a next page may be asked for; also ends the loading of the page asked for.
     */
    public void setBeyondEnable(boolean beyond) {
        this.beyond = beyond;
        stopLoading();
    }

    public void stopLoading() {
        // Reports false only on an actual change, so repeated calls stay quiet.
        if (loading) {
            loading = false;
            if (listener != null) {
                listener.onLoadingChanged(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With rows 10 to 14 shown out of 15, 10 + 5 reaches 15 and a page is asked for; an empty
        // list never asks.
        if (beyond && !loading && listener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onLoadingChanged(true);
            listener.onScrollToLast();
        }
    }
}
