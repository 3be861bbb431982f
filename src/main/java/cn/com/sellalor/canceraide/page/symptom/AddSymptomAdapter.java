/*
 * Shows a list of symptom names in a RecyclerView and turns a tap on a name into a
 * SymptomItemClickEvent on the default EventBus, carrying that symptom's ID. The adapter keeps the
 * list reference it is given, so the owner changes that list and then calls notifyDataSetChanged
 * to refresh the rows.
 */
package cn.com.sellalor.canceraide.page.symptom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.eventbus.SymptomItemClickEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddSymptomAdapter extends RecyclerView.Adapter<SymptomNameHolder> {
    /**
     * The empty list here is replaced by the constructor argument, so the adapter and its owner
     * share one list instance.
     */
    private List<SymptomBean> beanList = new ArrayList<>();

    public AddSymptomAdapter(List<SymptomBean> beanList) {
        this.beanList = beanList;
    }

    @Override
    public SymptomNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SymptomNameHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_symptom_name, parent, false));
    }

    @Override
    public void onBindViewHolder(SymptomNameHolder holder, final int position) {
        holder.tv_name.setText(beanList.get(position).getSymptomName());
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is read from the list when the tap happens, using the position this row
                // was last bound to.
                EventBus.getDefault().post(new SymptomItemClickEvent(beanList.get(position).getSymptomID()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }
}
