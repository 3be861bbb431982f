/*
 * Card holder for a plain dynamic with pictures. On top of the BaseViewHolder views it keeps the
 * mood icon, the dynamic text, a fixed set of nine picture slots and their container.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/***
 * 功能: 默认的，含有图片的ViewHolder
 */
public class DefaultPicViewHolder extends BaseViewHolder{

    public ImageView iv_mood;
    public TextView tv_dynamic;

    /**
     * 动态的图片
     */
    public ImageView[] ivs = new ImageView[9];
    public LinearLayout ll_img_dynamic;

    public DefaultPicViewHolder(Context context, View itemView) {
        super(context, itemView);

        iv_mood = (ImageView) itemView.findViewById(R.id.iv_mood);
        tv_dynamic = (TextView) itemView.findViewById(R.id.tv_dynamic);

        // Slots are filled in id order, so ivs[i] holds iv_(i+1): ivs[0] is iv_1 and ivs[8] is
        // iv_9. Binding code can index pictures directly, but at most nine fit.
        ivs[0] = (ImageView) itemView.findViewById(R.id.iv_1);
        ivs[1] = (ImageView) itemView.findViewById(R.id.iv_2);
        ivs[2] = (ImageView) itemView.findViewById(R.id.iv_3);
        ivs[3] = (ImageView) itemView.findViewById(R.id.iv_4);
        ivs[4] = (ImageView) itemView.findViewById(R.id.iv_5);
        ivs[5] = (ImageView) itemView.findViewById(R.id.iv_6);
        ivs[6] = (ImageView) itemView.findViewById(R.id.iv_7);
        ivs[7] = (ImageView) itemView.findViewById(R.id.iv_8);
        ivs[8] = (ImageView) itemView.findViewById(R.id.iv_9);

        ll_img_dynamic = (LinearLayout) itemView.findViewById(R.id.ll_img_dynamic);
    }

}
