/*
 * Card holder for a symptom dynamic with pictures. It combines the nine-slot picture array of
 * DefaultPicViewHolder with the three symptom rows (worse, new and alleviate) of
 * SymptomNoPicViewHolder, using the same view ids as those two holders. All lookups run once in
 * the constructor, after BaseViewHolder has bound the shared views.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/***
 * 功能: 症状动态的，含有图片的ViewHolder
 */
public class SymptomPicViewHolder extends BaseViewHolder{

    /**
     * 加载图片的ImageView
     */
    public ImageView[] ivs = new ImageView[9];

    /**
     * 承载图片的layout
     */
    public LinearLayout ll_img_dynamic;

    public RelativeLayout rl_worse;//existWorseWorryRl
    public RelativeLayout rl_new;//existNewWorseWorryRl
    public RelativeLayout rl_alleviate;//existAlleviatesWorryRl
    public TextView tv_worse;//existWorseWorry
    public TextView tv_new;//existNewWorseWorry
    public TextView tv_alleviate;//existAlleviatesWorry
    public TextView tv_worse_tag;
    public TextView tv_new_tag;
    public TextView tv_alleviate_tag;
    public View worse_line;
    public View new_line;

    public SymptomPicViewHolder(Context context, View itemView) {
        super(context, itemView);

        // Index i holds iv_(i+1), so ivs[4] is iv_5. The array length of nine caps how many
        // pictures one card can show.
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

        // For each of worse, new and alleviate, the rows are looked up as container, then text,
        // then tag. worse_line and new_line have no alleviate counterpart.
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

    }
}
