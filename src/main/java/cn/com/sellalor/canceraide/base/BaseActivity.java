package cn.com.sellalor.canceraide.base;

import android.app.Activity;

/**
 * Activity基类, 不做注入, 子类自行setContentView或x.view().inject(this)
 */
public class BaseActivity extends Activity {
}
