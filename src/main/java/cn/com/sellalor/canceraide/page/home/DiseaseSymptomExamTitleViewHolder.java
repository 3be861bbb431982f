/*
 * Holds a section header row's title, tip text and container views, found once by id in the
 * constructor so binding code can use them directly.
 */
package cn.com.sellalor.canceraide.page.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/**
 * 病症管理RecyclerView标题ViewHolder。
 */

public class DiseaseSymptomExamTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_title;
    public TextView tv_title_tips;
    public RelativeLayout rl_title;

    public DiseaseSymptomExamTitleViewHolder(View itemView) {
        super(itemView);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_title_tips = (TextView) itemView.findViewById(R.id.tv_title_tips);
        rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
    }
}
