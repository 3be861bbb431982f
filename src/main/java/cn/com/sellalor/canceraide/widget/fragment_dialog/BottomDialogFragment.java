/*
 * Shows a full-width, three-row sheet anchored to the bottom of the screen, with its layout
 * inflated by xUtils from @ContentView and its clicks bound by @Event. The host sets the mood and
 * symptom listeners; the two update rows forward their taps to those listeners, and the cancel row
 * only dismisses. onStart sizes and places the window each time it starts. The instance is
 * retained, so the listeners set by the host stay in place.
 */
package cn.com.sellalor.canceraide.widget.fragment_dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseDialogFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 动态列表"+"弹出的底部对话框: 心情更新、症状更新、取消
 */
@ContentView(R.layout.dialog_bottom_update)
public class BottomDialogFragment extends BaseDialogFragment {

    // 对话框的行数
    private static final int VIEW_COUNT = 3;

    /**
     * Either listener may stay null; a tap on its row then does nothing.
     */
    private OnClickMoodUpdateListener onClickMoodUpdateListener;
    private OnClickSymptomUpdateListener onClickSymptomUpdateListener;

    public BottomDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes instead of recreating it, so the
        // listener fields set by the host are not lost.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the sheet closes it, the same way the cancel row does.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes the window's default background, so only what the layout itself draws is visible
        // around the rows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Sets the width to the display's full pixel width, read from the hosting activity's
        // default display.
        layoutParams.width = dm.widthPixels;
        // The height is the row count times one row's height. For example, a dimension of 150 px
        // gives a 450 px window, so VIEW_COUNT must change whenever the layout gains or loses a
        // row.
        layoutParams.height = VIEW_COUNT * getResources().getDimensionPixelOffset(R.dimen.bottom_dialog_view_height);
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the fragment is already added, a second show returns here instead of adding the same
        // fragment to the manager again.
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    public void setOnClickMoodUpdate(OnClickMoodUpdateListener onClickMoodUpdateListener) {
        this.onClickMoodUpdateListener = onClickMoodUpdateListener;
    }

    public void setOnClickSymptomUpdate(OnClickSymptomUpdateListener onClickSymptomUpdateListener) {
        this.onClickSymptomUpdateListener = onClickSymptomUpdateListener;
    }

    public interface OnClickMoodUpdateListener {
        void OnClick();
    }

    public interface OnClickSymptomUpdateListener {
        void OnClick();
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_mood_update)
    private void clickMoodUpdate(View view) {
        if (onClickMoodUpdateListener != null) {
            onClickMoodUpdateListener.OnClick();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_symptom_update)
    private void clickSymptomUpdate(View view) {
        if (onClickSymptomUpdateListener != null) {
            onClickSymptomUpdateListener.OnClick();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_cancel)
    private void clickCancel(View view) {
        // Cancel only dismisses the dialog and calls neither listener.
        dismiss();
    }
}
