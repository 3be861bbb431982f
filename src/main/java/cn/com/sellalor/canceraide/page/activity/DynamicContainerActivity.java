/*
 * Opens either the mood picker or the symptom-record entry page, depending on the int under KEY:
 * MOOD (0) adds ChoseMoodFragment and SYMPTOM (1) adds AddSymptomRecordFragment with no arguments,
 * both tagged "one" in fl_root.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.page.dynamic.AddSymptomRecordFragment;
import cn.com.sellalor.canceraide.page.dynamic.ChoseMoodFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fragment_container)
public class DynamicContainerActivity extends BaseFragmentActivity {
	public static final String KEY = "KEY";
	public static final int MOOD = 0;
	public static final int SYMPTOM = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;//重建时FragmentManager已恢复原来的Fragment
		}

		// With no extra, the default 0 equals MOOD, so the mood page is shown; any value other
		// than 0 or 1 adds nothing and commits an empty transaction.
		int moodOrSymptom = getIntent().getIntExtra(KEY, 0);//0心情 1症状
		FragmentTransaction fragmentTransaction = fragmentManager .beginTransaction();
		if (moodOrSymptom == MOOD){
			fragmentTransaction.add(R.id.fl_root,new ChoseMoodFragment(),"one");
		}else if(moodOrSymptom ==SYMPTOM){
			fragmentTransaction.add(R.id.fl_root,new AddSymptomRecordFragment(),"one");
		}

		fragmentTransaction.commit();//如果不加则不执行事务操作，则添加不成功
	}
}
