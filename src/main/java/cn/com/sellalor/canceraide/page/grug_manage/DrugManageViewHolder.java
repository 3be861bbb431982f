/*
 * Holds an item_drug row and its name and dosage TextViews, looked up once per inflated view, so
 * DrugAdapter's onBindViewHolder can fill them and attach the long-press listener to
 * ll_drug_record.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class DrugManageViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_drug_record;
    public TextView tv_drug_name;
    public TextView tv_drug_dosage;

    public DrugManageViewHolder(View itemView) {
        super(itemView);
        ll_drug_record = (LinearLayout) itemView.findViewById(R.id.ll_drug_record);
        tv_drug_name = (TextView) itemView.findViewById(R.id.tv_drug_name);
        tv_drug_dosage = (TextView) itemView.findViewById(R.id.tv_drug_dosage);
    }
}
