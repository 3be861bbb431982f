/*
 * Caches the time, result and delete-area views of one item_exam row so ExamRecordAdapter can bind
 * them without repeated lookups. ll_delete is the long-press target that starts deletion.
 */
package cn.com.sellalor.canceraide.page.exam;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;

public class ExamRecordViewHolder extends RecyclerView.ViewHolder {
	public TextView tv_exam_time;
	public TextView tv_exam_dosage;
	public LinearLayout ll_delete;

	public ExamRecordViewHolder(View itemView) {
		super(itemView);

		tv_exam_time = (TextView) itemView.findViewById(R.id.tv_exam_time);
		tv_exam_dosage = (TextView) itemView.findViewById(R.id.tv_exam_dosage);
		ll_delete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
	}
}
