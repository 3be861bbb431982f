/*
 * Holds the views shared by every dynamic-feed card layout. It looks them up once by id from the
 * item view, so a RecyclerView adapter can rebind them without searching the layout again. The
 * four card holders here extend it and look up their own extra views after this constructor runs.
 * hideDescription and the two showDescription overloads toggle the description strip under the
 * like and comment bar by writing tv_dynamic_description and ll_description together.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    /**
     * 最外层的View
     */
    public View layout_cardView;

    /**
     * 动态最上面的相关内容
     */
    public ImageView iv_photo;
    public TextView tv_name;
    public TextView tv_time;
    public ImageView iv_comment;
    /**
     * 出现在评论点赞栏下面的描述
     */
    protected LinearLayout ll_description;
    public CheckBox chb_like;
    public ImageView iv_shape;
    public TextView tv_like_count;
    public TextView tv_comment_count;
    protected TextView tv_dynamic_description;

    /**
     * Each lookup casts to the widget type the layout is expected to use. A view of another type
     * throws ClassCastException here, and an id that is absent from the layout leaves the field
     * null.
     */
    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        layout_cardView = itemView.findViewById(R.id.layout_cardView);

        iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        iv_comment = (ImageView) itemView.findViewById(R.id.iv_comment);
        chb_like = (CheckBox) itemView.findViewById(R.id.chb_like);
        iv_shape = (ImageView) itemView.findViewById(R.id.iv_shape);
        tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
        tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
        tv_dynamic_description = (TextView) itemView.findViewById(R.id.tv_dynamic_description);
        ll_description = (LinearLayout) itemView.findViewById(R.id.ll_description);

    }

    /**
     * Only hides the container. The previous description text stays in tv_dynamic_description
     * until a showDescription call replaces it.
     */
    public void hideDescription(){

        ll_description.setVisibility(View.GONE);
    }

    public void showDescription(String description){
        tv_dynamic_description.setText(description);
        ll_description.setVisibility(View.VISIBLE);
    }

    public void showDescription(SpannableStringBuilder ssb) {
        tv_dynamic_description.setText(ssb);
        ll_description.setVisibility(View.VISIBLE);
    }
}
