/*
 * Base fragment that inflates its layout once through xUtils injection and hands the same root
 * view back on every later onCreateView, so injected fields and view state survive being replaced
 * and popped back. onAttach caches the hosting activity and its fragment manager, which
 * jumpToFragment relies on. onStart reports the fragment to a host that implements
 * BackHandledInterface, and that host then offers back presses to onBackPressed.
 */
package cn.com.sellalor.canceraide.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有Fragment的基类, 子类用@ContentView指定布局
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected FragmentManager fragmentManager;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity is stored, not the Context argument passed in.
        this.context = getActivity();
        this.fragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and onlyFirstInitView run only while rootView is null; once the view exists,
        // any old parent is removed because a container cannot add a view that still has a parent.
        if (rootView == null) {
            rootView = x.view().inject(this, inflater, container);
            onlyFirstInitView();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The most recently started fragment becomes the one the host asks first about the back
        // key.
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * 只在第一次创建view之后调用一次
     */
    public abstract void onlyFirstInitView();

    /**
     * 返回键处理
     *
     * @return true: 已消费返回键
     */
    protected boolean onBackPressed() {
        // The default leaves the back key to the activity.
        return false;
    }

    /**
     * 跳转到另一个fragment, 加入回退栈
     */
    protected void jumpToFragment(int containerViewId, Fragment fragment) {
        // Depends on fragmentManager from onAttach, so it only works while attached; the replace
        // goes on the back stack with no name, so one back press undoes it.
        fragmentManager.beginTransaction()
                .replace(containerViewId, fragment)
                .addToBackStack(null)
                .commit();
    }
}
