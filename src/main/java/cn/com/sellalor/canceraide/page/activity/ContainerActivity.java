/*
 * Hosts one fragment, chosen by the integer stored under Constants.PAGE.FRAGMENT_TYPE_KEY in the
 * launching intent. onCreate reads that type and builds the matching fragment. It copies whatever
 * intent extras that page needs into the fragment's arguments Bundle, adds it to the fl_root
 * container with a string tag, and commits a single transaction. On a restart with saved state
 * nothing is built, because the fragment manager puts back the fragment that was already there. A
 * type that matches no case adds nothing, so the committed transaction is empty and the container
 * stays blank.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.page.AddAnnotationFragment;
import cn.com.sellalor.canceraide.page.chart.MoodChartFragment;
import cn.com.sellalor.canceraide.page.chart.SymptomChartFragment;
import cn.com.sellalor.canceraide.page.comment.CommentFragment;
import cn.com.sellalor.canceraide.page.disease.SearchDiseaseFragment;
import cn.com.sellalor.canceraide.page.dynamic.AddSymptomRecordFragment;
import cn.com.sellalor.canceraide.page.dynamic.EditMoodFragment;
import cn.com.sellalor.canceraide.page.exam.ExamRecordListFragment;
import cn.com.sellalor.canceraide.page.exam.SearchExamFragment;
import cn.com.sellalor.canceraide.page.grug_manage.DrugManageFragment;
import cn.com.sellalor.canceraide.page.personalcenter.PersonalInfoFragment;
import cn.com.sellalor.canceraide.page.personalcenter.SettingNotifyFragment;
import cn.com.sellalor.canceraide.page.symptom.AddSymptomFragment;

import org.xutils.view.annotation.ContentView;

/**
 * 用于存放一些Fg的activity
 */
@ContentView(R.layout.activity_fragment_container)
public class ContainerActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this return, a recreated activity would add a second fragment on top of the
		// restored one in fl_root.
		if (savedInstanceState != null) { // 重建时fragment已由系统恢复
			return;
		}
		// 获取跳转的类型, 用于区分所要加载的fragment
		int type = getIntent().getIntExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, 0);
		// fragmentManager is inherited from BaseFragmentActivity; every case below adds to this
		// one transaction, which is committed once after the switch.
		FragmentTransaction fragmentTransaction = fragmentManager .beginTransaction();
		switch (type) {
		// Both notify-setting types share SettingNotifyFragment, and the type itself is forwarded
		// as its argument so that the one fragment receives which of the two pages was requested.
		case Constants.PAGE.FRAGMENT_MOOD_NOTIFY_SETTING: // 设置提醒
		case Constants.PAGE.FRAGMENT_SYMPTOM_NOTIFY_SETTING:
			SettingNotifyFragment settingFragment = new SettingNotifyFragment();
			Bundle settingBundle = new Bundle();
			settingBundle.putInt(Constants.PAGE.FRAGMENT_TYPE_KEY, type);
			settingFragment.setArguments(settingBundle);
			fragmentTransaction.add(R.id.fl_root, settingFragment, "setting");
			break;
		case Constants.PAGE.FRAGMENT_ADD_SYMPTOM:
			AddSymptomFragment addSymptomFragment = new AddSymptomFragment();
			fragmentTransaction.add(R.id.fl_root, addSymptomFragment,"addSymptom");
			break;
		case Constants.PAGE.FRAGMENT_MOOD_CHART: 		//  心情曲线图
			MoodChartFragment moodChartFragment = new MoodChartFragment();
			fragmentTransaction.add(R.id.fl_root, moodChartFragment,"moodChart");
			break;
		case Constants.PAGE.FRAGMENT_SYMPTOM_CHART: 	//  症状曲线图
				SymptomChartFragment symptomChartFragment = new SymptomChartFragment();
				Bundle symptomChartBundle = new Bundle();
				// The int under OTHER_STR_KEY defaults to -1 here when the caller omitted it, and
				// the string under OTHER_STR_KEY1 is null when absent; both are passed on
				// unchanged.
				symptomChartBundle.putInt(Constants.OTHER_STR_KEY, getIntent().getIntExtra(Constants.OTHER_STR_KEY,-1));
				symptomChartBundle.putString(Constants.OTHER_STR_KEY1, getIntent().getStringExtra(Constants.OTHER_STR_KEY1));
				symptomChartFragment.setArguments(symptomChartBundle);
				fragmentTransaction.add(R.id.fl_root, symptomChartFragment,"symptomChart");
			break;
		case Constants.PAGE.FRAGMENT_COMMENT_PAGE:   //查看评论页面
			CommentFragment commentFragment = new CommentFragment();
			Bundle commentBundle = new Bundle();
			// Any exception while reading the extra leaves the fragment with 0, the same value
			// getIntExtra returns when the extra is missing.
			try{
				commentBundle.putInt(Constants.OTHER_STR_KEY, getIntent().getIntExtra(Constants.OTHER_STR_KEY, 0)); //查看评论页面相关信息
			}catch(Exception e){
				commentBundle.putInt(Constants.OTHER_STR_KEY,0);
			}
			commentFragment.setArguments(commentBundle);
			fragmentTransaction.add(R.id.fl_root, commentFragment,"comment");
			break;
		case Constants.PAGE.FRAGMENT_EDIT_MOOD_PAGE:  //修改心情
			EditMoodFragment editMoodFragment = new EditMoodFragment();
			fragmentTransaction.add(R.id.fl_root, editMoodFragment,"editMood");
			break;
		case Constants.PAGE.FRAGMENT_EDIT_SYMPTOM_PAGE: //修改症状
			AddSymptomRecordFragment editSymptomRecordFragment = new AddSymptomRecordFragment();
			Bundle editSymptomBundle = new Bundle();
			// AddSymptomRecordFragment is also started by DynamicContainerActivity with no
			// arguments; here a true flag under OTHER_STR_KEY is what separates this edit launch
			// from that one.
			editSymptomBundle.putBoolean(Constants.OTHER_STR_KEY, true);  
			editSymptomRecordFragment.setArguments(editSymptomBundle);
			fragmentTransaction.add(R.id.fl_root, editSymptomRecordFragment,"editSymptomRecord");
			break;
		case Constants.PAGE.FRAGMENT_ADD_ANNOTATION_PAGE:  //添加随记
			AddAnnotationFragment addAnnotationFragment = new AddAnnotationFragment(); //添加随记 
			fragmentTransaction.add(R.id.fl_root, addAnnotationFragment,"addAnnotation");
			break;
		case Constants.PAGE.FRAGMENT_PERSONAL_INFO_PAGE:  //个人信息 
			PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
			fragmentTransaction.add(R.id.fl_root, personalInfoFragment,"personalInfo");
			break;
		case Constants.PAGE.FRAGMENT_DRUG_MANAGE_PAGE:
			DrugManageFragment drugManageFragment = new DrugManageFragment();
			fragmentTransaction.add(R.id.fl_root, drugManageFragment,"dragManage");
			break;
		case Constants.PAGE.FRAGMENT_SEARCH_EXAM_PAGE:
			SearchExamFragment searchExamFragment = new SearchExamFragment();
			fragmentTransaction.add(R.id.fl_root, searchExamFragment,"searchExam");
			break;
		case Constants.PAGE.FRAGMENT_EXAM_RECORD_PAGE:
			ExamRecordListFragment examRecordListFragment = new ExamRecordListFragment();
			Bundle bundle = new Bundle();
			// These are the same pair of extras as the symptom chart, but the int defaults to 0
			// rather than -1 when absent.
			bundle.putInt(Constants.OTHER_STR_KEY,getIntent().getIntExtra(Constants.OTHER_STR_KEY, 0));
			bundle.putString(Constants.OTHER_STR_KEY1,getIntent().getStringExtra(Constants.OTHER_STR_KEY1));
			examRecordListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.fl_root, examRecordListFragment,"searchExam");
			break;
		case Constants.PAGE.FRAGMENT_SEARCH_DISEASE_PAGE:
			SearchDiseaseFragment searchDiseaseFragment = new SearchDiseaseFragment();
			fragmentTransaction.add(R.id.fl_root, searchDiseaseFragment,"searchDisease");
			break;
		}
		// The commit runs even when no case matched, so an unknown type yields an empty container
		// rather than an error.
		fragmentTransaction.commit();
	}

}
