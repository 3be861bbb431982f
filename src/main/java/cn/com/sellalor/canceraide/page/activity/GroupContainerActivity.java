/*
 * Holds a GroupListFragment in fl_root, adding it only on a fresh start, because the fragment
 * manager restores it when the activity is recreated.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.page.group.GroupListFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fragment_container)
public class GroupContainerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_root, new GroupListFragment(), "one");
            transaction.commit();
        }
    }
}
