/*
 * A single symptom row built like the exam row: it inflates the symptom layout into itself,
 * injects tv_name and rl_symptom through xUtils and shows the symptom name. Getters delegate to
 * the constructor's bean, and the listener setters tag rl_symptom so a listener shared across rows
 * can identify the row.
 */
package cn.com.sellalor.canceraide.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.entity.SymptomBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SymptomLayout extends RelativeLayout {

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.rl_symptom)
    RelativeLayout rl_symptom;

    SymptomBean bean;

    private Context context;

    public SymptomLayout(Context context, int index, SymptomBean bean) {
        super(context);
        this.bean = bean;
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.symptom, this, true);
        x.view().inject(view);
        tv_name.setText(bean.getSymptomName());
    }

    public int getSymptomId() {
        return bean.getSymptomID();
    }

    public String getSymptomName() {
        return bean.getSymptomName();
    }

    public void setLongClickListener(OnLongClickListener longClickListener, int index) {
        // The index tag lets a shared long-click listener find which row was pressed.
        rl_symptom.setTag(R.id.tag, index);
        rl_symptom.setOnLongClickListener(longClickListener);
    }

    public void setClickListener(OnClickListener listener, int symptomId, String symptomName) {
        rl_symptom.setTag(R.id.symptomId, symptomId);
        // The name is tagged exactly as given, so a null name reaches the listener as null.
        rl_symptom.setTag(R.id.symptomName, symptomName);
        rl_symptom.setOnClickListener(listener);
    }
}
