/*
 * Shows a dialog listing the user's diseases so that one can be picked as the main one, and
 * reports the pick over EventBus. show() copies the given beans into the fragment's own list,
 * vibrates briefly, and posts the RecyclerView setup to run once the dialog's view exists. Tapping
 * a row marks that bean alone as primary and remembers it in mainDisease. Submit posts a
 * SetMainDiseaseEvent with the bean's two IDs, but only if a row was tapped. dismiss() empties
 * both the list and the pick, so each show() starts from the list it is given.
 */
package cn.com.sellalor.canceraide.page.disease;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseDialogFragment;
import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.bean.DiseaseListBean;
import cn.com.sellalor.canceraide.eventbus.SetMainDiseaseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_set_main_disease)
public class SetMainDiseaseDialogFragment extends BaseDialogFragment {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.btn_cancel)
    Button btn_cancel;
    @ViewInject(R.id.btn_submit)
    Button btn_submit;
    /**
     * Created in show() and attached to recyclerView by the posted runnable; it reads
     * diseaseBeanList directly instead of holding its own copy.
     */
    private NameCheckAdapter adapter;
    private List<DiseaseListBean.DiseaseBean> diseaseBeanList = new ArrayList<>();
    /**
     * Set only by a row tap, never from the beans' starting isPrimary flags, so submitting without
     * tapping posts nothing.
     */
    private DiseaseListBean.DiseaseBean mainDisease;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its list and pick, across configuration changes.
        setRetainInstance(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);//当全屏遮罩状态下设true ，这样可以设定点击周边时窗口消失
    }


    public void show(FragmentManager fragmentManager, Context context, String TAG, List<DiseaseListBean.DiseaseBean> diseaseBeanList) {
        // addAll copies references, so the isPrimary changes made by row taps also land on the
        // caller's bean objects.
        this.diseaseBeanList.addAll(diseaseBeanList);
        super.show(fragmentManager, TAG);
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Any failure getting or using the vibrator is ignored; by this point the dialog has
            // already been shown.
            vibrator.vibrate(50l);//震动提醒
        } catch (Exception e) {
        }
        adapter = new SetMainDiseaseDialogFragment.NameCheckAdapter();
        // super.show only commits a fragment transaction, so the injected recyclerView is not
        // ready yet; posting to this thread's looper defers the setup to a later message, after
        // that transaction has created the view.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    Paint paint = new Paint();

                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        super.onDraw(c, parent, state);
                    }

                    @Override
                    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        super.onDrawOver(c, parent, state);
                        // Drawn in onDrawOver so the lines sit above the rows: one line along the
                        // bottom edge of each child currently laid out, from its left to its
                        // right.
                        paint.setColor(getResources().getColor(R.color.line));
                        int count = parent.getChildCount();
                        //每个条目底部画一条分隔线
                        for (int i = 0; i < count; i++) {
                            View child = parent.getChildAt(i);
                            c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        /**窗口大小按屏幕尺寸比例设置*/
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes(); //获取对话框当前的参数值
        // The dialog takes 70% of the screen width and 60% of its height, centred; on a 1080×1920
        // screen that is 756×1152 pixels.
        params.width = (int) (dm.widthPixels * 0.7);
        params.height = (int) (dm.heightPixels * 0.6);
        // getAttributes returns WindowManager.LayoutParams, so this cast holds; setAttributes is
        // needed for the new size and gravity to take effect.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    @Event(value = R.id.btn_cancel, type = View.OnClickListener.class)
    private void exit(View view) {
        dismiss();
    }

    @Event(value = R.id.btn_submit, type = View.OnClickListener.class)
    private void submit(View view) {
        if (mainDisease != null) {
            // Sends both the record ID and the condition ID of the tapped bean; the dialog closes
            // whether or not anything was picked.
            EventBus.getDefault().post(new SetMainDiseaseEvent(mainDisease.myConditionID, mainDisease.conditionID));
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Clearing here matters because show() appends with addAll; without it, a second show()
        // would list every disease twice.
        diseaseBeanList.clear();
        mainDisease =null;
        super.dismiss();
    }

    public class NameCheckViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_name_check_root;
        public TextView tv_diseaseName;
        public ImageView iv_choose;


        public NameCheckViewHolder(View view) {
            super(view);
            rl_name_check_root = (RelativeLayout) view.findViewById(R.id.rl_name_check_root);
            tv_diseaseName = (TextView) view.findViewById(R.id.tv_diseaseName);
            iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
        }

    }

    public class NameCheckAdapter extends RecyclerView.Adapter<SetMainDiseaseDialogFragment.NameCheckViewHolder> {
        @Override
        public SetMainDiseaseDialogFragment.NameCheckViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_name_check, viewGroup, false);
            return new SetMainDiseaseDialogFragment.NameCheckViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SetMainDiseaseDialogFragment.NameCheckViewHolder holder, final int position) {
            // The primary row gets red text and a visible check mark; the others get black text
            // and INVISIBLE, which keeps the check's space so the name does not shift.
            holder.tv_diseaseName.setText(diseaseBeanList.get(position).conditionName);
            if (diseaseBeanList.get(position).isPrimary) {
                holder.tv_diseaseName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.bg_red));
                holder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                holder.tv_diseaseName.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.font_black));
                holder.iv_choose.setVisibility(View.INVISIBLE);
            }

            holder.rl_name_check_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Unchecks every bean and then checks the tapped one, so exactly one stays
                        // primary; notifyDataSetChanged then rebinds all rows to show the new
                        // state.
                        mainDisease = diseaseBeanList.get(position);
                        for (DiseaseListBean.DiseaseBean bean : diseaseBeanList) {
                            bean.isPrimary = false;
                        }
                        mainDisease.isPrimary = true;
                    } catch (Exception e) {
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return diseaseBeanList.size();
        }
    }
}
