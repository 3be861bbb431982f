package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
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
		if (savedInstanceState != null) { // 重建时fragment已由系统恢复
			return;
		}
		// 获取跳转的类型, 用于区分所要加载的fragment
		int type = getIntent().getIntExtra("ptk", 0);
		FragmentTransaction fragmentTransaction = fragmentManager .beginTransaction();
		switch (type) {
		case 1: // 设置提醒
		case 2:
			SettingNotifyFragment settingFragment = new SettingNotifyFragment();
			Bundle settingBundle = new Bundle();
			settingBundle.putInt("ptk", type);
			settingFragment.setArguments(settingBundle);
			fragmentTransaction.add(R.id.fl_root, settingFragment, "setting");
			break;
		case 4:
			AddSymptomFragment addSymptomFragment = new AddSymptomFragment();
			fragmentTransaction.add(R.id.fl_root, addSymptomFragment,"addSymptom");
			break;
		case 5: 		//  心情曲线图
			MoodChartFragment moodChartFragment = new MoodChartFragment();
			fragmentTransaction.add(R.id.fl_root, moodChartFragment,"moodChart");
			break;
		case 6: 	//  症状曲线图
				SymptomChartFragment symptomChartFragment = new SymptomChartFragment();
				Bundle symptomChartBundle = new Bundle();
				symptomChartBundle.putInt("other", getIntent().getIntExtra("other",-1));
				symptomChartBundle.putString("other1", getIntent().getStringExtra("other1"));
				symptomChartFragment.setArguments(symptomChartBundle);
				fragmentTransaction.add(R.id.fl_root, symptomChartFragment,"symptomChart");
			break;
		case 8:   //查看评论页面
			CommentFragment commentFragment = new CommentFragment();
			Bundle commentBundle = new Bundle();
			try{
				commentBundle.putInt("other", getIntent().getIntExtra("other", 0)); //查看评论页面相关信息
			}catch(Exception e){
				commentBundle.putInt("other",0);
			}
			commentFragment.setArguments(commentBundle);
			fragmentTransaction.add(R.id.fl_root, commentFragment,"comment");
			break;
		case 9:  //修改心情
			EditMoodFragment editMoodFragment = new EditMoodFragment();
			fragmentTransaction.add(R.id.fl_root, editMoodFragment,"editMood");
			break;
		case 10: //修改症状
			AddSymptomRecordFragment editSymptomRecordFragment = new AddSymptomRecordFragment();
			Bundle editSymptomBundle = new Bundle();
			editSymptomBundle.putBoolean("other", true);  
			editSymptomRecordFragment.setArguments(editSymptomBundle);
			fragmentTransaction.add(R.id.fl_root, editSymptomRecordFragment,"editSymptomRecord");
			break;
		case 11:  //添加随记
			AddAnnotationFragment addAnnotationFragment = new AddAnnotationFragment(); //添加随记 
			fragmentTransaction.add(R.id.fl_root, addAnnotationFragment,"addAnnotation");
			break;
		case 14:  //个人信息 
			PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
			fragmentTransaction.add(R.id.fl_root, personalInfoFragment,"personalInfo");
			break;
		case 15:
			DrugManageFragment drugManageFragment = new DrugManageFragment();
			fragmentTransaction.add(R.id.fl_root, drugManageFragment,"dragManage");
			break;
		case 16:
			SearchExamFragment searchExamFragment = new SearchExamFragment();
			fragmentTransaction.add(R.id.fl_root, searchExamFragment,"searchExam");
			break;
		case 17:
			ExamRecordListFragment examRecordListFragment = new ExamRecordListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("other",getIntent().getIntExtra("other", 0));
			bundle.putString("other1",getIntent().getStringExtra("other1"));
			examRecordListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.fl_root, examRecordListFragment,"searchExam");
			break;
		case 18:
			SearchDiseaseFragment searchDiseaseFragment = new SearchDiseaseFragment();
			fragmentTransaction.add(R.id.fl_root, searchDiseaseFragment,"searchDisease");
			break;
		}
		fragmentTransaction.commit();
	}

}
