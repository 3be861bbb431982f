/*
 * A bottom sheet dialog fragment offering up to five actions: add or edit annotation, edit, add
 * comment, delete and hide. Before it starts, the caller picks the rows through setViews with the
 * action codes and the annotation label through setAddOrEditAnnotation. onStart then runs
 * initView, which shows all rows and hides those whose codes are absent, and sizes the window full
 * width at the bottom with one row height per listed code. xUtils binds each row's click to a
 * handler that calls the matching listener and then dismisses the dialog.
 */
package cn.com.sellalor.canceraide.widget.fragment_dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseDialogFragment;

import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_shape_bottom)
public class ShapeDialogFragment extends BaseDialogFragment {

    /**
     * Action codes for the array passed to setViews; each code names one row of the sheet.
     */
    public static final int ADD_ANNOTATION = 0, EDIT = 1, ADD_COMMENT = 2, DELETE = 3, HIDE = 4;

    /**
     * Must be sorted ascending because initView searches it with binary search, and must be set
     * before onStart, otherwise initView fails on a null array.
     */
    private int[] views;
    /**
     * Row count used to compute the window height in onStart.
     */
    private int viewCount=0;
    /**
     * Chooses the annotation row label; true, the default, means the add wording.
     */
    private boolean isAdd = true;

    @ViewInject(R.id.tv_add_annotation)
    TextView tv_add_annotation;

    @ViewInject(R.id.rl_add_annotation)
    RelativeLayout rl_add_annotation;

    @ViewInject(R.id.rl_edit)
    RelativeLayout rl_edit;

    @ViewInject(R.id.rl_add_comment)
    RelativeLayout rl_add_comment;

    @ViewInject(R.id.rl_delete)
    RelativeLayout rl_delete;

    @ViewInject(R.id.rl_hide)
    RelativeLayout rl_hide;

    private void hideAddAnnotation() {
        rl_add_annotation.setVisibility(View.GONE);
    }

    private void hideEdit() {
        rl_edit.setVisibility(View.GONE);
    }

    private void hideAddComment() {
        rl_add_comment.setVisibility(View.GONE);
    }

    private void hideDelete() {
        rl_delete.setVisibility(View.GONE);
    }

    private void hideHide() {
        rl_hide.setVisibility(View.GONE);
    }

    private void showAddAnnotation() {
        rl_add_annotation.setVisibility(View.VISIBLE);
    }

    private void showEdit() {
        rl_edit.setVisibility(View.VISIBLE);
    }

    private void showAddComment() {
        rl_add_comment.setVisibility(View.VISIBLE);
    }

    private void showDelete() {
        rl_delete.setVisibility(View.VISIBLE);
    }

    private void showHide() {
        rl_hide.setVisibility(View.VISIBLE);
    }

    public void setViews(int[] array) {
        // The reference is kept as given; e.g. {0, 3, 4} shows three rows, while an unsorted {4,
        // 0} may make binary search miss a listed code and hide its row.
        this.views = array;
    }

    private void initView() {
        if (isAdd) {
            tv_add_annotation.setText("添加描述");
        } else {
            tv_add_annotation.setText("编辑描述");
        }
        // Every row is shown first and then hidden when its code is missing, so a retained
        // instance reused with a different array drops the previous visibility.
        showAddAnnotation();
        showAddComment();
        showEdit();
        showDelete();
        showHide();
        // viewCount is the array length, counting duplicates and unrecognized codes as rows too.
        viewCount = views.length;
        // binarySearch gives a negative index when the code is absent.
        if (Arrays.binarySearch(views, ADD_ANNOTATION) < 0) {
            hideAddAnnotation();
        }
        if (Arrays.binarySearch(views, EDIT) < 0) {
            hideEdit();
        }
        if (Arrays.binarySearch(views, ADD_COMMENT) < 0) {
            hideAddComment();
        }
        if (Arrays.binarySearch(views, DELETE) < 0) {
            hideDelete();
        }

        if (Arrays.binarySearch(views, HIDE) < 0) {
            hideHide();
        }
    }

    public void setAddOrEditAnnotation(boolean isAdd) {
        this.isAdd = isAdd;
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


    @Override
    public void onStart() {
        super.onStart();
        // Running initView on every start applies the current setViews array and label choice
        // before the window is sized.
        initView();
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = dm.widthPixels;
        // Example: {0, 1, 3} with a row dimension of 150 pixels gives a 450-pixel-high window.
        layoutParams.height = viewCount * getResources().getDimensionPixelOffset(R.dimen.bottom_dialog_view_height);
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    /**
     * Each listener is optional; a null one makes its row's click do nothing.
     */
    private OnClickAddAnnotationListener onClickAddAnnotationListener;
    private OnClickEditListener onClickEditListener;
    private OnClickAddCommentListener onClickAddCommentListener;
    private OnClickDeleteListener onClickDeleteListener;
    private OnClickHideListener onClickHideListener;


    public void setOnClickAddAnnotationListener(OnClickAddAnnotationListener onClickAddAnnotationListener) {
        this.onClickAddAnnotationListener = onClickAddAnnotationListener;
    }

    public void setOnClickEditListener(OnClickEditListener onClickEditListener) {
        this.onClickEditListener = onClickEditListener;
    }

    public void setOnClickAddCommentListener(OnClickAddCommentListener onClickAddCommentListener) {
        this.onClickAddCommentListener = onClickAddCommentListener;
    }

    public void setOnClickDeleteListener(OnClickDeleteListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
    }

    public void setOnClickHideListener(OnClickHideListener onClickHideListener) {
        this.onClickHideListener = onClickHideListener;
    }

    public interface OnClickAddAnnotationListener {
        void OnClick();
    }

    public interface OnClickEditListener {
        void OnClick();
    }

    public interface OnClickAddCommentListener {
        void OnClick();
    }

    public interface OnClickDeleteListener {
        void OnClick();
    }

    public interface OnClickHideListener {
        void OnClick();
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_add_annotation)
    private void clickAddAnnotation(View view) {
        // The dialog dismisses only after a registered listener ran; with none, the click is
        // ignored and the dialog stays open.
        if (onClickAddAnnotationListener != null) {
            onClickAddAnnotationListener.OnClick();
            dismiss();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_edit)
    private void clickEdit(View view) {
        if (onClickEditListener != null) {
            onClickEditListener.OnClick();
            dismiss();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_add_comment)
    private void clickAddComment(View view) {
        if (onClickAddCommentListener != null) {
            onClickAddCommentListener.OnClick();
            dismiss();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_delete)
    private void clickDelete(View view) {
        if (onClickDeleteListener != null) {
            onClickDeleteListener.OnClick();
            dismiss();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_hide)
    private void clickHide(View view) {
        if (onClickHideListener != null) {
            onClickHideListener.OnClick();
            dismiss();
        }
    }


}
