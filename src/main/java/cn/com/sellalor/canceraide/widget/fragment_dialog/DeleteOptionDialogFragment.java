/*
 * Shows a small centred dialog with one delete item after a long press. show records the pressed
 * view in the public field v and gives a short vibration. A tap on delete calls the listener but
 * leaves the dialog open, so the caller reads v, acts on it and then dismisses. The window is 70%
 * of the screen width and fixed at a single row's height.
 */
package cn.com.sellalor.canceraide.widget.fragment_dialog;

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

/**
 * 长按弹出的"删除"对话框, 点击后由调用者自己dismiss
 */
@ContentView(R.layout.dialog_delete_option)
public class DeleteOptionDialogFragment extends BaseDialogFragment {

    // 长按的view, 调用者通过v.getTag(R.id.tag)取数据
    public View v;

    /**
     * May be null; a tap on delete then leaves the dialog open until the user touches outside it.
     */
    private OnDeleteClickListener onDeleteClickListener;

    public DeleteOptionDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
    }

    public void show(FragmentManager manager, Context context, String tag, View v) {
        // v is assigned before the isAdded check, so a repeat call while the dialog is already
        // showing still switches the target view.
        this.v = v;
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
        //震动反馈
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 50 ms. Any failure here, such as a null service or a missing
            // permission, is swallowed so that the dialog still shows.
            vibrator.vibrate(50);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 宽度为屏宽的70%, 居中
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // The cast truncates the result. For example, a 1080 px wide screen gives 756 px.
        layoutParams.width = (int) (dm.widthPixels * 0.7);
        // The height is fixed, converted from 50 through Utils.dip2px, and does not follow the
        // content.
        layoutParams.height = Utils.dip2px(getActivity(), 50);
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_delete)
    private void clickDelete(View view) {
        if (onDeleteClickListener != null) {
            // The listener is expected to read v; nothing here dismisses the dialog.
            onDeleteClickListener.OnClick();
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public interface OnDeleteClickListener {
        void OnClick();
    }
}
