/*
 * Finds the name label and the row container once per inflated body view, so the adapter can set
 * text and listeners on every disease, symptom and exam row.
 */
package cn.com.sellalor.canceraide.page.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class DiseaseSymptomExamBodyViewHolder extends RecyclerView.ViewHolder{
    public TextView tv_name;
    public RelativeLayout rl_body;
    public DiseaseSymptomExamBodyViewHolder(View itemView) {
        super(itemView);

        tv_name= (TextView) itemView.findViewById(R.id.tv_name);
        rl_body= (RelativeLayout) itemView.findViewById(R.id.rl_body);
    }
}
