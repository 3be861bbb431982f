/*
 * Callback with a single method; implementers decide what gets loaded.
 */
package cn.com.sellalor.canceraide.widget.recyclerview;

/**
 * RecyclerView滑到底部时加载更多
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
