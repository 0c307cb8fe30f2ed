package com.player.musicwithoutdown.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.player.musicwithoutdown.entity.SongEntity;

import java.util.List;

/**
 * List that asks its listener for more rows once a scroll ends on the last row, showing the
 * loading view as a footer until addNewData brings them.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void loadData();
    }

    private View footer;
    private boolean isLoading;
    private EndlessListener listener;
    private EndlessAdapter adapter;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadingView(int layoutId) {
        footer = LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public void setAdapter(EndlessAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    public void addNewData(List<SongEntity> data) {
        removeFooterView(footer);
        adapter.addAll(data);
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll that ends on the last row loads more, so a short list does not keep loading.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null && adapter.getCount() > 0
                && getLastVisiblePosition() >= adapter.getCount() - 1) {
            isLoading = true;
            addFooterView(footer);
            listener.loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
