/*
 * Shows a small centered dialog with no title that offers edit and delete actions, and passes each
 * tap to a callback the caller supplies. Callers set the listeners through the two setters, then
 * open the dialog with the show overload that also takes a Context, which adds a short vibration.
 * onStart sizes the window each time the dialog starts. The xUtils @Event bindings send taps on
 * the two text views to the listener fields.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseDialogFragment;
import cn.com.sellalor.canceraide.util.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.dialog_edit_delete2)
public class EditDeleteOptionDialogFragment extends BaseDialogFragment {

    /**
     * Either listener may stay null, and the matching tap then does nothing. Neither handler
     * dismisses the dialog, so closing it after an action is up to the callback.
     */
    private OnDeleteClickListener onDeleteClickListener;
    private OnEditClickListener onEditClickListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener fields across configuration changes, so they
        // are not lost with a recreated fragment.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true); // 点击外部关闭
    }

    public void show(FragmentManager fragmentManager, Context context, String tag) {
        super.show(fragmentManager, tag);
        try {
            // The dialog is shown before vibrating for 50 ms. Any exception here, such as a null
            // service, is swallowed, so a vibration problem does not stop the dialog from showing.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置宽度为屏宽的70%、位置居中
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getDialog().getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // Width is recomputed from the current display on every start; for example, a 1000 px wide
        // screen gives a 700 px dialog.
        lp.width = (int) (dm.widthPixels * 0.7); // 宽度为屏宽的70%
        lp.height = Utils.dip2px(getActivity(), 100); // 高度固定
        lp.gravity = Gravity.CENTER;// 居中
        getDialog().getWindow().setAttributes(lp);
    }
    @Event(type = View.OnClickListener.class, value = R.id.tv_delete)
    private void clickDelete(View view) {
        if (onDeleteClickListener != null) {
            onDeleteClickListener.OnClick();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_edit)
    private void clickEdit(View view) {
        if (onEditClickListener != null) {
            onEditClickListener.OnClick();
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }


    public interface OnDeleteClickListener {
        void OnClick();
    }

    public interface OnEditClickListener {
        void OnClick();
    }
}
