/*
 * A small centered dialog fragment with set and delete actions. xUtils binds clicks on tv_set and
 * tv_delete to handlers that call whichever listener is registered and do nothing when none is.
 * Showing it through the Context overload also gives a short vibration, and onStart sizes the
 * window to 70% of the screen width and 100 dp high each time it starts.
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

@ContentView(R.layout.dialog_edit_delete_option)
public class SetDeleteOptionDialogFragment extends BaseDialogFragment {


    private OnDeleteClickListener onDeleteClickListener;
    private OnSetClickListener onSetClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the registered listeners across configuration changes
        // instead of dropping them with a recreated fragment.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
    }

    public void show(FragmentManager manager, Context context, String tag) {
        super.show(manager, tag);
        //震动反馈
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        } catch (Exception e) {
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives a 756-pixel-wide dialog.
        layoutParams.width = (int) (dm.widthPixels * 0.7);
        layoutParams.height = Utils.dip2px(getActivity(), 100);
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }


    public interface OnSetClickListener {
        void OnClick();
    }

    public interface OnDeleteClickListener {
        void OnClick();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_delete)
    private void clickDelete(View view) {
        // The dialog is not dismissed here; the listener has to dismiss it if needed.
        if (onDeleteClickListener != null) {
            onDeleteClickListener.OnClick();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_set)
    private void clickEdit(View view) {
        if (onSetClickListener != null) {
            onSetClickListener.OnClick();
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnSetClickListener(OnSetClickListener onSetClickListener) {
        this.onSetClickListener = onSetClickListener;
    }

}
