/*
 * Shows one exam item's result history in a pull-to-refresh list and opens the add screen from the
 * title bar. The item id and unit come from the fragment arguments in onCreate, and
 * onlyFirstInitView builds the list and starts the first load. Every load runs refresh, then
 * getNetData, then getNetDataSuccess or getNetDataFail, and both of those stop the spinner. The
 * fragment owns examRecordBeanList and hands that same instance to ExamRecordAdapter, so loads
 * refill it in place. It is registered with EventBus from onCreate to onDestroy, so a
 * RefreshExamRecordEvent reloads the list.
 */
package cn.com.sellalor.canceraide.page.exam;

import cn.com.sellalor.canceraide.constant.Constants;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.bean.ExamRecordListBean;
import cn.com.sellalor.canceraide.eventbus.RefreshExamRecordEvent;
import cn.com.sellalor.canceraide.util.LogUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_exam_list)
public class ExamRecordListFragment extends BaseFragment {
	private final String TAG = "ExamRecordListFragment";

	@ViewInject(R.id.iv_titleBar_left)
	ImageView iv_titleBar_left;
	@ViewInject(R.id.tv_titleBar_title)
	TextView tv_titleBar_title;
	@ViewInject(R.id.iv_titleBar_right)
	ImageView iv_titleBar_right;

	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.recyclerView)
	RecyclerView recyclerView;
	private ExamRecordAdapter adapter;
	private LinearLayoutManager layoutManager;

	/**
	 * Shared with the adapter. It is cleared and refilled but never reassigned, because a new
	 * instance would leave the adapter showing the old list.
	 */
	List<ExamRecordListBean.ExamRecordBean> examRecordBeanList = new ArrayList<>();

	private int examItemID = 0;
	private String unit = "";
	private LoadingDialogFragment loadingDialogFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		// Missing arguments throw here and the exception is ignored, leaving item id 0 and an
		// empty unit.
		try {
			examItemID = getArguments().getInt(Constants.OTHER_STR_KEY);
			unit = getArguments().getString(Constants.OTHER_STR_KEY1, "");
		} catch (Exception e) {
		}

		loadingDialogFragment = new LoadingDialogFragment();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onlyFirstInitView() {
		initTitleBar();

		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			Paint paint = new Paint();

			@Override
			public void onDraw(Canvas c, RecyclerView parent,
					RecyclerView.State state) {
				super.onDraw(c, parent, state);
			}

			@Override
			public void onDrawOver(Canvas c, RecyclerView parent,
					RecyclerView.State state) {
				super.onDrawOver(c, parent, state);
				// 画线
				paint.setColor(getResources().getColor(R.color.line));
				// Draws a hairline along each visible child's bottom edge. It is drawn over the
				// child content because this runs in onDrawOver.
				int size = parent.getChildCount();
				for (int i = 0; i < size; i++) {
					View child = parent.getChildAt(i);
					c.drawLine(child.getLeft(), child.getBottom(),
							child.getRight(), child.getBottom(), paint);
				}
			}
		});
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ExamRecordAdapter(this, examRecordBeanList,
				loadingDialogFragment, fragmentManager);
		recyclerView.setAdapter(adapter);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});

		// Loads as soon as the views exist; later loads come from the pull gesture or the refresh
		// event.
		refresh();
	}

	private void refresh() {
		// Posting defers showing the spinner and sending the request until the layout's message
		// queue runs them, after the view is attached.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				getNetData();
			}
		});
	}

	private void initTitleBar() {
		tv_titleBar_title.setVisibility(View.VISIBLE);
		tv_titleBar_title.setText("检查项目");
		iv_titleBar_left.setVisibility(View.VISIBLE);
		iv_titleBar_right.setImageResource(R.mipmap.ic_send);
		iv_titleBar_right.setContentDescription("发送");
		iv_titleBar_right.setVisibility(View.VISIBLE);
	}

	@Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
	private void goBack(View view) {
		getActivity().finish();
	}

	@Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
	private void addRecord(View view) {
		AddExamRecordFragment addExamRecordFragment = new AddExamRecordFragment();

		Bundle bundle = new Bundle();
		// The add screen receives this item's id and unit, so a new record is tied to the list
		// being shown.
		bundle.putInt("ID", examItemID);
		bundle.putBoolean("RECORD", true);
		bundle.putString("UNIT", unit);
		addExamRecordFragment.setArguments(bundle);
		jumpToFragment(R.id.fl_root, addExamRecordFragment);
	}

	/**
	 * @Description 获取检查记录列表
	 */
	private void getNetData() {
		RequestParams params = new RequestParams(
				Constants.SERVER_URL + "/api/Patient/MyExamResult/"
						+ examItemID);
		// Fetches all results for examItemID. The response is a wrapper in which resultCode 0
		// marks success.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				// A parse error, or a null parse result from an empty body, falls into the catch
				// and is reported the same way as a network error.
				try {
					Gson gson = new Gson();
					ExamRecordListBean examRecordListBean = gson.fromJson(s,
							ExamRecordListBean.class);
					if (examRecordListBean.getResultCode() == 0) {
						// The list is replaced only on success; on any failure the previous rows
						// stay on screen.
						examRecordBeanList.clear();
						examRecordBeanList
								.addAll(examRecordListBean.examRecordBeanList);
						getNetDataSuccess();
					} else {
						getNetDataFail(examRecordListBean.getResultMessage(),
								null);
					}
				} catch (Exception e) {
					getNetDataFail(null, e.toString());
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				getNetDataFail(null, throwable.toString());
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void getNetDataSuccess() {
		adapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);
	}

	private void getNetDataFail(String message, String errorStr) {
		// A server message takes precedence over the error text; each caller passes exactly one of
		// the two.
		if (message == null) {
			LogUtil.d(TAG, "get data fail:" + errorStr);
		} else {
			LogUtil.d(TAG, "get data fail:" + message);
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Delivered on the main thread because refresh touches views.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(RefreshExamRecordEvent refreshExamRecordEvent) {
		refresh();
	}

}
