/*
 * Home screen that sets the title bar text and maps four tappable entries to screens through
 * xUtils click bindings. The dynamic, symptom and group entries each start their own activity,
 * while drug management starts the shared ContainerActivity with an extra naming the fragment page
 * to show. No data is loaded here; each click handler only builds an Intent and starts it from
 * this fragment.
 */
package cn.com.sellalor.canceraide.page.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.page.activity.DynamicListContainerActivity;
import cn.com.sellalor.canceraide.page.activity.GroupActivity;
import cn.com.sellalor.canceraide.page.activity.SymptomListContainerActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页fragment。
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    private final String TAG = HomeFragment.class.getSimpleName();
    // ui
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_home_img)
    ImageView iv_home_img;

    @Override
    public void onlyFirstInitView() {
        tv_titleBar_title.setText("首页");
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    /**
     * xUtils binds these private methods to the click of the view with the given id when the view
     * is injected; each method's parameter is the clicked view.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.ll_dynamic})
    private void jumpDynamicList(View view) {
        Intent intent = new Intent(context, DynamicListContainerActivity.class);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.ll_symptom})
    private void jumpSymptomList(View view) {
        Intent intent = new Intent(context, SymptomListContainerActivity.class);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.ll_group})
    private void jumpGroup(View view) {
        Intent intent = new Intent(context, GroupActivity.class);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.ll_drug_manage})
    private void jumpDrugManage(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        // ContainerActivity is shared by several pages, so this key/value pair tells it which
        // fragment to host; without it the drug management page would not be chosen.
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY,Constants.PAGE.FRAGMENT_DRUG_MANAGE_PAGE);
        startActivity(intent);
    }
}
