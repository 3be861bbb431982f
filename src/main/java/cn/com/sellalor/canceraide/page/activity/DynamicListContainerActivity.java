/*
 * Hosts a single DynamicListFragment in the fl_root container, tagged "one", adding it only on a
 * fresh start; after recreation the fragment manager has already restored it, so adding it again
 * would duplicate the list.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.page.dynamic.DynamicListFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fragment_container)
public class DynamicListContainerActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return; // 重建时fragmentManager已恢复列表
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fl_root,new DynamicListFragment(),"one");
		fragmentTransaction.commit();//如果不加则不执行事务操作，则添加不成功
	}
}
