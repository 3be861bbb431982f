/*
 * ViewHolder that finds the comment count, like checkbox, like count and image views of one row
 * once, when it is constructed, so binding only has to set values. The fields are public for
 * adapter access, and each is null if the inflated layout lacks its id.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/**
 * 评论页第二行: 评论数、点赞、更多操作
 */
public class CommentCountViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_comment_count;
    public CheckBox chb_like;
    public TextView tv_like_count;
    public ImageView iv_shape;

    public CommentCountViewHolder(View itemView) {
        super(itemView);
        tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
        chb_like = (CheckBox) itemView.findViewById(R.id.chb_like);
        tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
        iv_shape = (ImageView) itemView.findViewById(R.id.iv_shape);
    }
}
