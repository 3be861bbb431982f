/*
 * Shows one symptom with four severity radio buttons and keeps the chosen level in the bound
 * SymptomBean. setSymptom turns the bean's stored severity ID into a checked button, and the
 * xUtils-bound checked-change handlers go the other way, writing the level into the bean and
 * unchecking the other three buttons themselves. The four level IDs come from the MyApplication
 * instance, shared app state. Constructors without a bean leave it null until setSymptom is
 * called, so clicks then only move the buttons.
 */
package cn.com.sellalor.canceraide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.entity.SymptomBean;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SymptomSelectLayout extends LinearLayout{

	@ViewInject(R.id.tv_symptomName)
	TextView tv_symptomName;

	@ViewInject(R.id.rb_level_slight)
	RadioButton rb_level_slight;

	@ViewInject(R.id.rb_level_ordinary)
	RadioButton rb_level_ordinary;

	@ViewInject(R.id.rb_level_serious)
	RadioButton rb_level_serious;
	
	@ViewInject(R.id.rb_level_nothing)
	RadioButton rb_level_nothing;
	
	
	private SymptomBean bean;
	private Context context;

	public SymptomSelectLayout(Context context, SymptomBean bean) {
		super(context);
		this.context = context;
		initView();
		setSymptom(bean);
	}

	public SymptomSelectLayout(Context context, AttributeSet set, SymptomBean bean) {
		super(context, set);
		this.context = context;
		initView();
		setSymptom(bean);
	}

	public SymptomSelectLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public SymptomSelectLayout(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		initView();
	}

	/**
	 * Every constructor runs this before touching any button, since the injected fields are null
	 * until it finishes.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.select_symptom, this, true);
		x.view().inject(v);
	}

	/**
	 * An ID of 0 counts as unset and becomes the nothing level, written into the caller's bean
	 * itself; a null bean throws here.
	 */
	public void setSymptom(SymptomBean bean) {
		if(bean.getSelectedServerityID() == 0){
			bean.setSelectedServerityID(MyApplication.getInstance().getsYMPTOM_LEVEL_NOTHING());
		}
		this.bean = bean;
		tv_symptomName.setText(bean.getSymptomName());
		// Checking a button fires its handler when the state changes, which records the same level
		// again and clears the other buttons; an ID matching none of the four levels checks
		// nothing.
		if (this.bean.getSelectedServerityID() == MyApplication.getInstance()
				.getsYMPTOM_LEVEL_NOTHING()) {
			rb_level_nothing.setChecked(true);
		}else if (this.bean.getSelectedServerityID() == MyApplication.getInstance()
				.getsYMPTOM_LEVEL_SLIGHT()) {
			rb_level_slight.setChecked(true);
		} else if (this.bean.getSelectedServerityID() == MyApplication
				.getInstance().getsYMPTOM_LEVEL_ORDINARY()) {
			rb_level_ordinary.setChecked(true);
		} else if (this.bean.getSelectedServerityID() == MyApplication
				.getInstance().getsYMPTOM_LEVEL_SERIOUS()) {
			rb_level_serious.setChecked(true);
		}
	}

	@Event(value = R.id.rb_level_nothing, type = CompoundButton.OnCheckedChangeListener.class)
	private void nothingOnChecked(CompoundButton buttonView, boolean isChecked){
		// Only the checked transition acts; the unchecked callbacks caused by clearing the other
		// buttons fall through, so the cascade stops after one round.
		if(isChecked){
			chageSymptomInBean(MyApplication.getInstance().getsYMPTOM_LEVEL_NOTHING());
			rb_level_slight.setChecked(false);
			rb_level_ordinary.setChecked(false);
			rb_level_serious.setChecked(false);
		}
	}
	
	@Event(value = R.id.rb_level_slight, type = CompoundButton.OnCheckedChangeListener.class)
	private void slightOnChecked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			chageSymptomInBean(MyApplication.getInstance()
					.getsYMPTOM_LEVEL_SLIGHT());
			rb_level_nothing.setChecked(false);
			rb_level_ordinary.setChecked(false);
			rb_level_serious.setChecked(false);
		}
	}

	@Event(value = R.id.rb_level_ordinary, type = CompoundButton.OnCheckedChangeListener.class)
	private void ordinaryOnChecked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			chageSymptomInBean(MyApplication.getInstance()
					.getsYMPTOM_LEVEL_ORDINARY());
			rb_level_slight.setChecked(false);
			rb_level_nothing.setChecked(false);
			rb_level_serious.setChecked(false);
		}
	}

	@Event(value = R.id.rb_level_serious, type = CompoundButton.OnCheckedChangeListener.class)
	private void serioutOnChecked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			chageSymptomInBean(MyApplication.getInstance()
					.getsYMPTOM_LEVEL_SERIOUS());
			rb_level_slight.setChecked(false);
			rb_level_ordinary.setChecked(false);
			rb_level_nothing.setChecked(false);
		}
	}
	
	/**
	 * Without a bound bean the chosen level is not kept anywhere.
	 */
	private void chageSymptomInBean(int level){
		if(bean != null){
			bean.setSelectedServerityID(level);
		}
	}
}
