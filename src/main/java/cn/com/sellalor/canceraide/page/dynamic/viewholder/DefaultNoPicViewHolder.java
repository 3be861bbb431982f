/*
 * Card holder for a plain dynamic without pictures: it adds the mood icon and the dynamic text to
 * the shared views that BaseViewHolder has already looked up.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/***
 * 功能: 默认的，没有图片的ViewHolder
 */
public class DefaultNoPicViewHolder extends BaseViewHolder{

    public ImageView iv_mood;
    public TextView tv_dynamic;

    public DefaultNoPicViewHolder(Context context, View itemView) {
        super(context, itemView);

        iv_mood = (ImageView) itemView.findViewById(R.id.iv_mood);
        tv_dynamic = (TextView) itemView.findViewById(R.id.tv_dynamic);
    }

}
