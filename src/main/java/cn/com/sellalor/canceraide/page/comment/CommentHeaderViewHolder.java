/*
 * Caches the views of a header row for a general update: photo, mood icon, name, time, update
 * text, an optional description block and an image container. The constructor finds each view
 * once, and callers fill the public fields directly. The description block is toggled only through
 * hideDescription and showDescription.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_photo;
    public ImageView iv_mood; //右上角的心情图标
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_dynamic;

    protected TextView tv_dynamic_description; //症状动态的描述部分

    protected LinearLayout ll_description; //所在动态时间轴中的描述部分
    protected LinearLayout ll_img_dynamic; //存储动态图片

    /**
     * Context is unused. A missing id leaves its field null, and a wrong widget type fails the
     * cast.
     */
    public CommentHeaderViewHolder(Context context, View itemView) {
        super(itemView);

        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        iv_mood = (ImageView) itemView.findViewById(R.id.iv_mood);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_dynamic = (TextView) itemView.findViewById(R.id.tv_dynamic);
        tv_dynamic_description = (TextView) itemView.findViewById(R.id.tv_dynamic_description);
        ll_description = (LinearLayout) itemView.findViewById(R.id.ll_description);
        ll_img_dynamic = (LinearLayout) itemView.findViewById(R.id.ll_img_dynamic);
    }

    /**
     * 隐藏描述
     */
    public void hideDescription(){
        // GONE removes the block from layout, so the row shrinks.
        ll_description.setVisibility(View.GONE);
    }

    /**
     * 显示描述
     * @param description
     */
    public void showDescription(String description){
        // Sets the text first, then reveals the block, which may have been hidden by an earlier
        // bind of this recycled holder.
        tv_dynamic_description.setText(description);
        ll_description.setVisibility(View.VISIBLE);
    }

}
