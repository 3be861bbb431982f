/*
 * Shows each treatment's name and latest dosage in a RecyclerView and handles long-press edit and
 * delete. The list it holds is the same instance DrugManageFragment fills, so refreshes there and
 * removals here act on one list. Long-pressing a row opens EditDeleteOptionDialogFragment. Edit
 * hands the row position to DrugManageFragment.jump. Delete sends an HTTP DELETE and, on code 0,
 * removes the row locally.
 */
package cn.com.sellalor.canceraide.page.grug_manage;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.bean.DrugManageListBean;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DrugAdapter extends RecyclerView.Adapter<DrugManageViewHolder> {

    /**
     * Shared with DrugManageFragment: the adapter only removes from it, and the fragment clears
     * and refills it on refresh.
     */
    private List<DrugManageListBean.DrugBean> drugBeanList;
    /**
     * Reassigned on every long press. The listeners read this field when clicked, so they dismiss
     * whichever dialog was created last.
     */
    private EditDeleteOptionDialogFragment editDeleteOptionDialogFragment;
    private FragmentManager fragmentManager;
    private Context context;
    private DrugManageFragment fragment;
    /**
     * One dialog instance is shared by all delete requests from this adapter.
     */
    private LoadingDialogFragment loadingDialogFragment;

    public DrugAdapter(FragmentManager fragmentManager, Context context, DrugManageFragment fragment, List<DrugManageListBean.DrugBean> drugBeanList) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.fragment = fragment;
        this.drugBeanList = drugBeanList;
        loadingDialogFragment = new LoadingDialogFragment();
    }

    @Override
    public DrugManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drug, parent, false);
        return new DrugManageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DrugManageViewHolder holder, int position) {
        // Copied to a final local so the anonymous listeners can use it. notifyDataSetChanged
        // rebinds rows, which refreshes this value after a removal.
        final int p = position;
        DrugManageListBean.DrugBean drugBean = drugBeanList.get(position);
        holder.tv_drug_name.setText(drugBean.treatmentName);
        // The unit is appended with no space, so dosage 2.5 with unit "次/天" reads "2.5次/天"; an
        // empty or null unit shows the number alone.
        if (TextUtils.isEmpty(drugBean.lastUnit)) {
            holder.tv_drug_dosage.setText(String.valueOf(drugBean.lastDosage));
        } else {
            holder.tv_drug_dosage.setText(String.valueOf(drugBean.lastDosage) + drugBean.lastUnit);
        }

        holder.ll_drug_record.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editDeleteOptionDialogFragment = new EditDeleteOptionDialogFragment();
                editDeleteOptionDialogFragment.show(fragmentManager, context, "DrugAdapter");
                editDeleteOptionDialogFragment.setOnDeleteClickListener(new EditDeleteOptionDialogFragment.OnDeleteClickListener() {
                    @Override
                    public void OnClick() {
                        deleteDrug(p);
                        editDeleteOptionDialogFragment.dismiss();
                    }
                });
                editDeleteOptionDialogFragment.setOnEditClickListener(new EditDeleteOptionDialogFragment.OnEditClickListener() {
                    @Override
                    public void OnClick() {
                        fragment.jump(p);
                        editDeleteOptionDialogFragment.dismiss();
                    }


                });
                // Returning false marks the long press as not handled, so Android may also deliver
                // a click on the row when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return drugBeanList.size();
    }


    /**
     * Deletes by the row's myTreatmentId in the URL path; for example, id 12 goes to
     * .../api/Patient/MyTreatment/12.
     */
    private void deleteDrug(final int position) {
        try {
            loadingDialogFragment.show(fragmentManager, context.getResources().getString(R.string.deleting));
            // The bean itself is captured, so the later remove drops that object rather than
            // whatever sits at the position when the response arrives.
            final DrugManageListBean.DrugBean drugBean = drugBeanList.get(position);
            RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyTreatment/" + drugBean.myTreatmentId);

            Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                        // Code 0 from BaseResponseBean means the record was deleted: the row is
                        // removed from the shared list and the whole list is rebound. Otherwise
                        // the server's message is shown.
                        if (bean.getCode() == 0) {
                            ToastUtil.show(context, "删除成功");
                            drugBeanList.remove(drugBean);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, bean.getMessage());
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "删除失败");
                    }
                    // Dismissed alike after success, a server error code or a parse failure.
                    loadingDialogFragment.dismiss();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialogFragment.dismiss();
                    ToastUtil.show(context, "删除失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            };
            // Exceptions raised before or while starting the request are swallowed by the outer
            // catch.
            x.http().request(HttpMethod.DELETE, requestParams, deleteCallback);
        } catch (Exception e) {

        }
    }
}
