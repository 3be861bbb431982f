/*
 * A single exam-item row: it inflates the symptom layout into itself, lets xUtils inject tv_name
 * and rl_symptom, and shows the item's name from the bean given to the constructor. The getters
 * read that bean directly, and the two listener setters store tags on rl_symptom so one listener
 * shared by many rows can tell which row fired.
 */
package cn.com.sellalor.canceraide.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.bean.ExamItemListBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExamLayout extends RelativeLayout {

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.rl_symptom)
    RelativeLayout rl_symptom;

    ExamItemListBean.ExamItemBean bean;

    private Context context;

    public ExamLayout(Context context, int index, ExamItemListBean.ExamItemBean bean) {
        super(context);
        this.bean = bean;
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.symptom, this, true);
        // The annotated fields stay null until this injection runs, so it must come before tv_name
        // is used.
        x.view().inject(view);
        tv_name.setText(bean.examItemName);
    }

    public int getExamId() {
        return bean.examItemID;
    }

    public String getExamName() {
        return bean.examItemName;
    }

    public String getUnit() {
        return bean.unifiedUnit;
    }


    public void setLongClickListener(OnLongClickListener longClickListener, int index) {
        rl_symptom.setTag(R.id.tag, index);
        rl_symptom.setOnLongClickListener(longClickListener);
    }

    public void setClickListener(OnClickListener listener, int examId, String unit) {
        rl_symptom.setTag(R.id.examId, examId);
        // Listeners reading the R.id.unit tag get an empty string rather than null.
        if (unit == null) {
            unit = "";
        }
        rl_symptom.setTag(R.id.unit, unit);
        rl_symptom.setOnClickListener(listener);
    }
}
