/*
 * ViewHolder that keeps the progress bar found in its row view; the field is null if the inflated
 * layout has no view with that id.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.sellalor.canceraide.R;

/**
 * 加载更多时列表底部的进度条
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
