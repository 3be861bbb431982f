/*
 * Shows a loading dialog that the user cannot cancel. Its text comes from either a string or a
 * string resource id. Every show overload stores the text and then calls doShow. doShow adds the
 * fragment under one fixed tag, or, if the dialog is already showing, only refreshes the label.
 * The showing flag is set between show and dismiss, which covers the time before the add
 * transaction has run. updateMessage runs from onStart and from repeated shows, and dismiss checks
 * whether anything was shown before it removes the dialog.
 */
package cn.com.sellalor.canceraide.widget.fragment_dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseDialogFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 加载中对话框, 不可取消。同一个实例可以多次显示不同的文字
 */
@ContentView(R.layout.dialog_loading)
public class LoadingDialogFragment extends BaseDialogFragment {

    /**
     * Every show uses this one tag, whatever tag the caller passes.
     */
    private static final String DEFAULT_TAG = "LoadingDialogFragment";

    @ViewInject(R.id.tv_loading_message)
    TextView tv_loading_message;

    private String message;
    /**
     * A value of 0 means no resource is set. When it is non-zero, it takes priority over message
     * in updateMessage.
     */
    private int messageResId;
    // show()之后、dismiss()之前为true(事务可能还未执行, isAdded()仍为false)
    private boolean showing = false;

    public LoadingDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks cancellation at the fragment level, and onCreateDialog blocks it on the dialog as
        // well, so neither the back key nor an outside touch closes the dialog; only dismiss()
        // does.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        updateMessage();
    }

    private void updateMessage() {
        // Before the view has been injected there is nothing to update. onStart calls this method
        // again once the view exists.
        if (tv_loading_message == null) {
            return;
        }
        String text = message;
        // getString needs the fragment to be attached, so while getActivity() is null the plain
        // message is used instead.
        if (messageResId != 0 && getActivity() != null) {
            text = getString(messageResId);
        }
        // A null or empty text hides the label rather than leaving an empty line. For example,
        // show(manager, tag, "") shows only the dialog without any words.
        if (TextUtils.isEmpty(text)) {
            tv_loading_message.setVisibility(View.GONE);
        } else {
            tv_loading_message.setText(text);
            tv_loading_message.setVisibility(View.VISIBLE);
        }
    }

    public void show(FragmentManager manager, String tag, int msgResId) {
        this.messageResId = msgResId;
        // Clears any string left from an earlier show, so that only the resource text is used.
        this.message = null;
        doShow(manager, tag);
    }

    public void show(FragmentManager manager, String tag, String msg) {
        // Resets the resource id; otherwise an older id would override this new string in
        // updateMessage.
        this.messageResId = 0;
        this.message = msg;
        doShow(manager, tag);
    }

    /**
     * 注意: 第二个参数是显示的文字, 不是tag
     */
    @Override
    public void show(FragmentManager manager, String msg) {
        this.messageResId = 0;
        this.message = msg;
        doShow(manager, DEFAULT_TAG);
    }

    /**
     * 调用者传入的tag不使用: 同一实例被不同调用者共享, 换tag会抛异常
     */
    private void doShow(FragmentManager manager, String tag) {
        // A second show while the dialog is still bound to a manager only updates the text. If
        // showing is true but no manager remains, the flag is out of date, so the code goes on and
        // shows the dialog again.
        if (showing && getFragmentManager() != null) {
            // 已经在显示(或显示事务还未执行), 只更新文字
            updateMessage();
            return;
        }
        showing = true;
        try {
            // DEFAULT_TAG is used instead of tag, so callers sharing this instance cannot add it
            // under two different tags.
            super.show(manager, DEFAULT_TAG);
        } catch (IllegalStateException e) {
            // activity已保存状态, 不显示
            showing = false;
        }
    }

    /**
     * 没有显示时调用也是安全的
     */
    @Override
    public void dismiss() {
        boolean wasShowing = showing;
        showing = false;
        // The dialog is dismissed only if it is added or a show is still pending. For example,
        // when show is followed at once by dismiss, isAdded() is false but wasShowing is true and
        // a manager is set, so the pending dialog is still removed. dismissAllowingStateLoss
        // avoids an exception when the activity's state has already been saved.
        if (isAdded() || (wasShowing && getFragmentManager() != null)) {
            dismissAllowingStateLoss();
        }
    }
}
