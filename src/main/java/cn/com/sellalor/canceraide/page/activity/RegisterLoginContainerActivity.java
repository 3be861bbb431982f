/*
 * Container activity that adds RegisterLoginFragment under tag "one" only on first creation; after
 * recreation the fragment manager restores it, so it is not added again.
 */
package cn.com.sellalor.canceraide.page.activity;

import android.os.Bundle;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragmentActivity;
import cn.com.sellalor.canceraide.page.login_register.RegisterLoginFragment;

import org.xutils.view.annotation.ContentView;

/**
 * 注册登录页面的容器
 */
@ContentView(R.layout.activity_fragment_container)
public class RegisterLoginContainerActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fl_root, new RegisterLoginFragment(), "one")
                    .commit();
        }
    }
}
