/*
 * Caches the views of one comment row: photo, name, time, text, an image container, a like
 * checkbox with its count text, and one more image view. Each is looked up once by id in the
 * constructor, so binding code reaches them through fields instead of repeated searches.
 */
package cn.com.sellalor.canceraide.page.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_photo;
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_dynamic;
    public CheckBox chb_like;
    public ImageView iv_shape;

    protected LinearLayout ll_img_dynamic;

    public TextView tv_like_count;


    /**
     * Unlike the header holders, this takes no Context; a missing id leaves its field null.
     */
    public CommentViewHolder(View itemView) {
        super(itemView);

        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_dynamic = (TextView) itemView.findViewById(R.id.tv_dynamic);
        ll_img_dynamic = (LinearLayout) itemView.findViewById(R.id.ll_img_dynamic);

        chb_like = (CheckBox) itemView.findViewById(R.id.chb_like);
        iv_shape = (ImageView) itemView.findViewById(R.id.iv_shape);
        tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
    }
}
