/*
 * Binds exam records to rows that show the formatted time and the result with its unit. A record
 * is deleted on the server after the user long-presses a row's delete area and confirms. The
 * record list is the same instance the owning fragment fills, so a successful delete removes the
 * entry there too. One DeleteOptionDialogFragment serves every row. The long press writes the row
 * position onto the pressed view, and the dialog's delete handler reads it back from the view the
 * dialog holds, so the handler does not depend on which row bound it last.
 */
package cn.com.sellalor.canceraide.page.exam;

import cn.com.sellalor.canceraide.constant.Constants;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.bean.ExamRecordListBean;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.fragment_dialog.DeleteOptionDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExamRecordAdapter extends RecyclerView.Adapter<ExamRecordViewHolder> {
	private final String TAG = "ExamRecordAdapter";

	private ExamRecordListFragment fragment;
	private List<ExamRecordListBean.ExamRecordBean> examRecordBeanList;

	private LoadingDialogFragment loadingDialogFragment;
	private FragmentManager fragmentManager;
	private DeleteOptionDialogFragment deleteDialogFragment;
	/**
	 * Position of the record being deleted. It is kept in a field because the asynchronous success
	 * callback reads it after the click handler has returned; -1 means no record.
	 */
	private int tag = -1;

	public ExamRecordAdapter(ExamRecordListFragment fragment,
			List<ExamRecordListBean.ExamRecordBean> examRecordBeanList,
			LoadingDialogFragment loadingDialogFragment,
			FragmentManager fragmentManager) {
		this.fragment = fragment;
		this.examRecordBeanList = examRecordBeanList;
		this.loadingDialogFragment = loadingDialogFragment;
		this.fragmentManager = fragmentManager;

		deleteDialogFragment = new DeleteOptionDialogFragment();
	}

	@Override
	public ExamRecordViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_exam, parent, false);
		return new ExamRecordViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ExamRecordViewHolder holder, final int position) {
		ExamRecordListBean.ExamRecordBean bean = examRecordBeanList.get(position);
		bean.examTime = Utils.convertTimeDay(bean.examTime);
		holder.tv_exam_time.setText(bean.examTime);
		// With no unit the bare result is shown, e.g. 5.2; with unit mmol/L it reads 5.2mmol/L,
		// with no space.
		if (TextUtils.isEmpty(bean.unifiedUnit)) {
			holder.tv_exam_dosage.setText(String.valueOf(bean.result));
		} else {
			holder.tv_exam_dosage.setText(bean.result + bean.unifiedUnit);
		}

		holder.ll_delete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The position rides on the pressed view under R.id.tag, which is the only link
				// between this row and the shared dialog's handler.
				v.setTag(R.id.tag, position);
				deleteDialogFragment.show(fragmentManager,
						fragment.getContext(), TAG, v);
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// The listener is reassigned on every bind. Each listener is identical, so whichever was
		// set last serves all rows.
		deleteDialogFragment
				.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
					@Override
					public void OnClick() {
						deleteDialogFragment.dismiss();
						// Reset first, so a missing or non-numeric tag, whose exception is
						// swallowed, leaves -1 and skips the request.
						tag = -1;
						try {
							tag = Integer.parseInt(deleteDialogFragment.v
									.getTag(R.id.tag).toString());
						} catch (Exception e) {
						}

						if (tag >= 0) {
							loadingDialogFragment.show(fragmentManager, TAG,
									R.string.deleting);

							// Sends DELETE to the record's own path, built from the server base
							// and myExamResultId.
							RequestParams params = new RequestParams(
									Constants.SERVER_URL + "/api/Patient/MyExamResult/"
											+ examRecordBeanList.get(tag).myExamResultId);
							x.http().request(HttpMethod.DELETE, params,
									new Callback.CommonCallback<String>() {
										@Override
										public void onSuccess(String s) {
											loadingDialogFragment.dismiss();
											ToastUtil.show(
													fragment.getActivity(),
													"删除成功");
											// The entry is dropped only on success, and the whole
											// list is rebound because the positions after it
											// shift.
											examRecordBeanList.remove(tag);
											notifyDataSetChanged();
										}

										@Override
										public void onError(Throwable throwable,
												boolean b) {
											loadingDialogFragment.dismiss();
											ToastUtil.show(
													fragment.getActivity(),
													"删除失败");
										}

										@Override
										public void onCancelled(
												CancelledException e) {
										}

										@Override
										public void onFinished() {
										}
									});
						}
					}
				});

	}

	@Override
	public int getItemCount() {
		return examRecordBeanList.size();
	}
}
