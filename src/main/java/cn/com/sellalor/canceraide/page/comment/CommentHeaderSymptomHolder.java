/*
 * Holds the views of one RecyclerView row that shows a symptom-update header: author photo, name
 * and time, a description block, three change groups (worse, new, alleviated), two divider lines
 * and an image container. The constructor looks up every view once by id, so binding code can set
 * them through the public fields without searching the tree again. The description block is
 * switched with hideDescription and showDescription, which keep its text view and its container in
 * step.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class CommentHeaderSymptomHolder extends RecyclerView.ViewHolder {
    public ImageView iv_photo;
    public TextView tv_name;
    public TextView tv_time;

    protected TextView tv_dynamic_description; //症状动态的描述部分

    protected LinearLayout ll_description; //所在动态时间轴中的描述部分

    public RelativeLayout rl_worse; //症状更加严重
    public RelativeLayout rl_new; //新增症状
    public RelativeLayout rl_alleviate; //症状减轻

    public TextView tv_worse;
    public TextView tv_new;
    public TextView tv_alleviate;
    public TextView tv_worse_tag;
    public TextView tv_new_tag;
    public TextView tv_alleviate_tag;
    public View worse_line;
    public View new_line;
    public LinearLayout ll_img_dynamic;

    /**
     * The context argument is not used here. Each lookup is cast to a fixed widget type, so the
     * row layout must use these ids with matching types or a ClassCastException is thrown. An id
     * missing from the layout leaves its field null.
     */
    public CommentHeaderSymptomHolder(Context context, View itemView) {
        super(itemView);

        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_dynamic_description = (TextView) itemView.findViewById(R.id.tv_dynamic_description);
        ll_description = (LinearLayout) itemView.findViewById(R.id.ll_description);

        rl_worse = (RelativeLayout) itemView.findViewById(R.id.rl_worse);
        rl_new = (RelativeLayout) itemView.findViewById(R.id.rl_new);
        rl_alleviate = (RelativeLayout) itemView.findViewById(R.id.rl_alleviate);

        tv_worse = (TextView) itemView.findViewById(R.id.tv_worse);
        tv_new = (TextView) itemView.findViewById(R.id.tv_new);
        tv_alleviate = (TextView) itemView.findViewById(R.id.tv_alleviate);
        tv_worse_tag = (TextView) itemView.findViewById(R.id.tv_worse_tag);
        tv_new_tag = (TextView) itemView.findViewById(R.id.tv_new_tag);
        tv_alleviate_tag = (TextView) itemView.findViewById(R.id.tv_alleviate_tag);

        worse_line = itemView.findViewById(R.id.worse_line);
        new_line = itemView.findViewById(R.id.new_line);
        ll_img_dynamic = (LinearLayout) itemView.findViewById(R.id.ll_img_dynamic);

    }

    /**
     * 隐藏描述
     */
    public void hideDescription(){
        // GONE rather than INVISIBLE, so the collapsed block takes no space in the row.
        ll_description.setVisibility(View.GONE);
    }

    /**
     * 显示描述
     * @param description
     */
    public void showDescription(String description){
        // The text is set before the block is made visible. A recycled holder keeps whatever
        // visibility its last item left, so a bind that calls neither method shows the previous
        // state.
        tv_dynamic_description.setText(description);
        ll_description.setVisibility(View.VISIBLE);
    }

}
