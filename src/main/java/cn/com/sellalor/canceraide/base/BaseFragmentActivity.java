/*
 * Base FragmentActivity that injects its @ContentView layout in onCreate and sends back presses
 * first to the fragment that last registered through setSelectedFragment, then to the fragment
 * back stack, then to the default Activity handling.
 */
package cn.com.sellalor.canceraide.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.xutils.x;

/**
 * 所有FragmentActivity的基类, 子类用@ContentView指定布局
 */
public class BaseFragmentActivity extends FragmentActivity implements BackHandledInterface {

    protected FragmentManager fragmentManager;
    protected Context mContext;

    // 当前显示的fragment, 用于处理返回键
    private BaseFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before subclasses continue their own onCreate, so injected views are
        // already usable there.
        x.view().inject(this);
        fragmentManager = getSupportFragmentManager();
        mContext = this;
    }

    @Override
    public void setSelectedFragment(BaseFragment fragment) {
        this.selectedFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // If the selected fragment consumes the key, nothing else happens; otherwise one back
        // stack entry is popped, and the default (finishing) runs only when the stack is empty.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
