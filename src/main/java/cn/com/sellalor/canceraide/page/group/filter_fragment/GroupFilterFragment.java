/*
 * Filter panel that collects group filters: sex, age range, disease, symptom and drug. Each row
 * opens a picker fragment in R.id.fl_root and passes it the current value as arguments. The picker
 * answers by posting an event on the default EventBus, which reaches this fragment because it
 * stays registered from onCreate to onDestroy. Each event handler stores the value and rewrites
 * that row's label. The right title button posts all six values as a GroupFilterEvent, the left
 * one posts HideDrawerLayoutEvent, and the clear button resets everything to the no-filter values.
 */
package cn.com.sellalor.canceraide.page.group.filter_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.DiseaseSymptomDrugFilterEvent;
import cn.com.sellalor.canceraide.eventbus.FilterAgeEvent;
import cn.com.sellalor.canceraide.eventbus.FilterSexEvent;
import cn.com.sellalor.canceraide.eventbus.GroupFilterEvent;
import cn.com.sellalor.canceraide.eventbus.HideDrawerLayoutEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_group_filter)
public class GroupFilterFragment extends BaseFragment
{
    private final String TAG = "GroupFilterFragment";

    @ViewInject(R.id.tv_titleBar_left)
    TextView tv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.tv_titleBar_right)
    TextView tv_titleBar_right;

    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_age)
    TextView tv_age;
    @ViewInject(R.id.tv_disease)
    TextView tv_disease;
    @ViewInject(R.id.tv_symptom)
    TextView tv_symptom;
    @ViewInject(R.id.tv_drug)
    TextView tv_drug;

    /**
     * Current filter values. An age bound of 0, an id of 0 and a null conditionIds mean no filter;
     * sex is -1 when unset, otherwise 0 or 1 as chosen in SexFilterFragment.
     */
    private int minAge = 0;
    private int maxAge = 0;
    private int sex = -1;
    private int treatmentId = 0;
    private int symptomId = 0;
    private String conditionIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so events posted by a picker shown over this
        // fragment are received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onlyFirstInitView()
    {
        initTitleBar();
    }

    private void initTitleBar()
    {
        tv_titleBar_left.setText("取消");
        tv_titleBar_title.setText("筛选");
        tv_titleBar_right.setText("确定");
        tv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_right.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_titleBar_left})
    private void clickHideFragment(View view)
    {
        EventBus.getDefault().post(new HideDrawerLayoutEvent());
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_titleBar_right})
    private void clickRefreshGroup(View view)
    {
        // Sends the values as they stand; rows never touched go out with their initial no-filter
        // values.
        EventBus.getDefault().post(new GroupFilterEvent(minAge, maxAge, sex, treatmentId, symptomId, conditionIds));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_sex})
    private void clickChooseSex(View view)
    {
        Bundle bundle = new Bundle();
        // SexFilterFragment reads this to preselect the matching row.
        bundle.putInt("sex", sex);
        SexFilterFragment sexFilterFragment = new SexFilterFragment();
        sexFilterFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, sexFilterFragment);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_age})
    private void clickChooseAge(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("minAge", minAge);
        bundle.putInt("maxAge", maxAge);
        AgeFilterFragment ageFilterFragment = new AgeFilterFragment();
        ageFilterFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, ageFilterFragment);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_disease})
    private void clickChooseDisease(View view)
    {
        Bundle bundle = new Bundle();
        // The three pickers share one fragment class, and only this type constant differs. It
        // comes back in the event to choose which field is set.
        bundle.putInt("type", DiseaseSymptomDrugFilterFragment.DISEASE_TYPE);
        DiseaseSymptomDrugFilterFragment filterFragment = new DiseaseSymptomDrugFilterFragment();
        filterFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, filterFragment);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_symptom})
    private void clickChooseSymptom(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("type", DiseaseSymptomDrugFilterFragment.SYMPTOM_TYPE);
        DiseaseSymptomDrugFilterFragment filterFragment = new DiseaseSymptomDrugFilterFragment();
        filterFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, filterFragment);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_drug})
    private void clickChooseDrug(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("type", DiseaseSymptomDrugFilterFragment.DRUG_TYPE);
        DiseaseSymptomDrugFilterFragment filterFragment = new DiseaseSymptomDrugFilterFragment();
        filterFragment.setArguments(bundle);
        jumpToFragment(R.id.fl_root, filterFragment);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_clear})
    private void clear(View view)
    {
        // Restores the values the fields start with and sets every label to the no-limit text. It
        // posts no event, so a listener sees the reset only on the next confirm.
        minAge = 0;
        maxAge = 0;
        sex = -1;
        treatmentId = 0;
        symptomId = 0;
        conditionIds = null;

        tv_age.setText("不限");
        tv_sex.setText("不限");
        tv_disease.setText("不限");
        tv_symptom.setText("不限");
        tv_drug.setText("不限");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(final FilterSexEvent event)
    {
        // Each handler applies the change in a message posted to this thread's looper, so the
        // update runs after event delivery returns.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                sex = event.sex;
                // 0 and 1 get their own labels; -1 or any other value shows the no-limit text.
                switch (sex)
                {
                    case 0:
                        tv_sex.setText("男性");
                        break;
                    case 1:
                        tv_sex.setText("女性");
                        break;
                    default:
                        tv_sex.setText("不限");
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(final FilterAgeEvent event)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                minAge = event.minAge;
                maxAge = event.maxAge;
                // A bound of 0 or less is open. Min 20 with max 0 shows "20 ~ 不限"; min 0 with max
                // 60 shows "不限 ~ 60"; min 20 with max 60 shows "20 ~ 60".
                if (minAge == 0 && maxAge ==0)
                {
                    tv_age.setText("不限");
                }
                else if (minAge > 0 && maxAge <= 0)
                {
                    tv_age.setText(minAge + " ~ 不限");
                }
                else if (maxAge > 0 && minAge <= 0)
                {
                    tv_age.setText("不限 ~ " + maxAge);
                }
                else
                {
                    tv_age.setText(minAge + " ~ " + maxAge);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(final DiseaseSymptomDrugFilterEvent event)
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Routes by the picker's type; an unknown type changes nothing.
                switch (event.type)
                {
                    case DiseaseSymptomDrugFilterFragment.DISEASE_TYPE:
                        // Stored as a string, so id 12 becomes "12"; the symptom and drug ids are
                        // kept as ints.
                        conditionIds = String.valueOf(event.id);
                        tv_disease.setText(event.name);
                        break;
                    case DiseaseSymptomDrugFilterFragment.SYMPTOM_TYPE:
                        symptomId = event.id;
                        tv_symptom.setText(event.name);
                        break;
                    case DiseaseSymptomDrugFilterFragment.DRUG_TYPE:
                        treatmentId = event.id;
                        tv_drug.setText(event.name);
                        break;
                }
            }
        });
    }
}
