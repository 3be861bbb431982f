/*
 * Card holder for a symptom dynamic without pictures. It adds three parallel rows, worse, new and
 * alleviate, each made of a RelativeLayout container, a text view and a tag view. All of these are
 * looked up after BaseViewHolder has bound the shared card views.
 */
package cn.com.sellalor.canceraide.page.dynamic.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

/***
 * 功能: 症状动态的，不含有图片的ViewHolder
 */
public class SymptomNoPicViewHolder extends BaseViewHolder {

    public RelativeLayout rl_worse;//existWorseWorryRl
    public RelativeLayout rl_new;//existNewWorseWorryRl
    public RelativeLayout rl_alleviate;//existAlleviatesWorryRl
    public TextView tv_worse;//existWorseWorry
    public TextView tv_new;//existNewWorseWorry
    public TextView tv_alleviate;//existAlleviatesWorry
    public TextView tv_worse_tag;
    public TextView tv_new_tag;
    public TextView tv_alleviate_tag;
    /**
     * Only the worse and new rows have a line view and the alleviate row has none, so code that
     * walks the three rows must not expect a third line.
     */
    public View worse_line;
    public View new_line;

    public SymptomNoPicViewHolder(Context context, View itemView) {
        super(context, itemView);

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
