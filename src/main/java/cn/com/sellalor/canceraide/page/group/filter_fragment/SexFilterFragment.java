/*
 * Sex picker with three rows, each showing its check image only while selected. The current value
 * comes in through the "sex" argument and is displayed by calling the matching row handler.
 * Confirming posts a FilterSexEvent with the chosen value and pops back; the back arrow pops
 * without posting.
 */
package cn.com.sellalor.canceraide.page.group.filter_fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.eventbus.FilterSexEvent;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_filter_sex)
public class SexFilterFragment  extends BaseFragment
{
    private final String TAG = "SexFilterFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.tv_titleBar_right)
    TextView tv_titleBar_right;
    @ViewInject(R.id.iv_choose_male)
    ImageView iv_choose_male;
    @ViewInject(R.id.iv_choose_female)
    ImageView iv_choose_female;
    @ViewInject(R.id.iv_choose_default)
    ImageView iv_choose_default;

    /**
     * 0 for the male row, 1 for the female row and -1 for the default row, the same codes
     * GroupFilterFragment switches on.
     */
    private int sex = -1;

    @Override
    public void onlyFirstInitView()
    {
        initTitleBar();
        initChoose();
    }

    private void initTitleBar()
    {
        iv_titleBar_left.setImageResource(R.mipmap.ic_return);
        tv_titleBar_title.setText("性别");
        tv_titleBar_right.setText("确定");
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
        tv_titleBar_right.setVisibility(View.VISIBLE);
    }

    private void initChoose()
    {
        try
        {
            // Missing arguments make getArguments() return null; the exception is caught and the
            // default row is chosen.
            sex = getArguments().getInt("sex", -1);
        }
        catch (Exception e)
        {
            sex = -1;
        }
        // The click handlers are reused with a null view, which they never read, to set both the
        // check images and the field.
        switch (sex)
        {
            case 0:
                chooseMale(null);
                break;
            case 1:
                chooseFemale(null);
                break;
            default:
                chooseDefault(null);
                break;
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.iv_titleBar_left})
    private void clickExitFragment(View view)
    {
        fragmentManager.popBackStack();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_titleBar_right})
    private void clickSubmitSex(View view)
    {
        // Posts the selected row even if it is unchanged, so the parent rewrites its label on
        // every confirm.
        EventBus.getDefault().post(new FilterSexEvent(sex));
        fragmentManager.popBackStack();
    }


    /**
     * Each row handler shows its own check image, hides the other two and stores its code, keeping
     * exactly one row marked.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.rl_female})
    private void chooseFemale(View view)
    {
        iv_choose_female.setVisibility(View.VISIBLE);
        iv_choose_male.setVisibility(View.INVISIBLE);
        iv_choose_default.setVisibility(View.INVISIBLE);
        sex = 1;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_male})
    private void chooseMale(View view)
    {
        iv_choose_male.setVisibility(View.VISIBLE);
        iv_choose_female.setVisibility(View.INVISIBLE);
        iv_choose_default.setVisibility(View.INVISIBLE);
        sex = 0;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.rl_default})
    private void chooseDefault(View view)
    {
        iv_choose_default.setVisibility(View.VISIBLE);
        iv_choose_male.setVisibility(View.INVISIBLE);
        iv_choose_female.setVisibility(View.INVISIBLE);
        sex = -1;
    }
}
