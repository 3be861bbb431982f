/*
 * Holds the two views of one item_symptom_name row, looked up once at creation, so binding in
 * AddSymptomAdapter only sets text and a click listener.
 */
package cn.com.sellalor.canceraide.page.symptom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class SymptomNameHolder extends RecyclerView.ViewHolder {
    public FrameLayout fl_root;
    public TextView tv_name;

    public SymptomNameHolder(View itemView) {
        super(itemView);
        fl_root = (FrameLayout) itemView.findViewById(R.id.fl_root);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
    }
}
