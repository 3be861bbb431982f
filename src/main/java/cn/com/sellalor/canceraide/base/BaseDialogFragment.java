/*
 * Base DialogFragment that builds its view by letting xUtils inflate the subclass @ContentView
 * layout and fill its annotated fields when onCreateView runs.
 */
package cn.com.sellalor.canceraide.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * DialogFragment基类, 子类用@ContentView指定布局
 * 子类重写onViewCreated时不调用super, 所以在onCreateView里注入
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected root view is returned as is, so subclasses neither inflate a layout nor
        // call super to get one.
        return x.view().inject(this, inflater, container);
    }
}
