/*
 * Shows a two-level region picker: a province list loaded from the server and, beside it, the
 * cities of the selected province. Loading runs as a chain. getProvinceNetData fetches provinces
 * and selects the first, then getCityNetData fetches that province's cities and selects the first,
 * with one loading dialog kept open across both requests. The province and city strings are shared
 * by both adapters for highlighting and are rewritten by row clicks; a province click clears city
 * and refetches cities. A failure offers a retry or closes the activity, and the title bar's
 * confirm button posts the current pair as an AddressEvent and pops the fragment.
 */
package cn.com.sellalor.canceraide.page.personalcenter;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.entity.IDTextBean;
import cn.com.sellalor.canceraide.eventbus.input.AddressEvent;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户选择所在地区的Fragment
 */
@ContentView(R.layout.fragment_city_choose)
public class CityChooseFragment extends BaseFragment {

    private final String TAG = CityChooseFragment.class.getSimpleName();//Log标记

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;

    @ViewInject(R.id.province_recyclerView)
    RecyclerView province_recyclerView;//省级
    @ViewInject(R.id.city_recyclerView)
    RecyclerView city_recyclerView;//市级

    /**
     * Both lists are handed by reference to their adapters in onlyFirstInitView. They must be
     * cleared and refilled in place, never reassigned, or the adapters would keep showing the old
     * list.
     */
    private List<IDTextBean> provinceBeanList = new ArrayList<>();//储存地区两级名称和id的

    private List<IDTextBean> cityBeanList = new ArrayList<>();

    private NameCheckAdapter provinceAdapter;
    private NameCheckAdapter cityAdapter;

    /**
     * The current selection, matched by display text rather than id. Null means nothing is
     * selected in that column, and either may still be null when submitted.
     */
    private String province;
    private String city;

    /**
     * One instance serves both requests, so every path that shows it must end in a success or
     * failure handler that dismisses it.
     */
    private LoadingDialogFragment loadingDialogFragment;

    //首次创建Fragment时执行
    @Override
    public void onlyFirstInitView() {
        loadingDialogFragment = new LoadingDialogFragment();

        initTitleBar();

        //初始化布局管理
        LinearLayoutManager provinceLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager cityLayoutManager = new LinearLayoutManager(getActivity());
        province_recyclerView.setLayoutManager(provinceLayoutManager);
        city_recyclerView.setLayoutManager(cityLayoutManager);
        //分割线
        RecyclerView.ItemDecoration dividerItemDecoration = new RecyclerView.ItemDecoration() {
            // A single decoration instance, and so a single Paint, is added to both lists.
            Paint paint = new Paint();


            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            // Drawing in onDrawOver puts the line on top of the item content. A hairline runs
            // along the bottom edge of each attached child, so only rows currently laid out are
            // drawn, not the whole data set.
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                //设置画笔
                paint.setColor(getResources().getColor(R.color.line));

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    //分割线画在每个条目下面
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
                }
            }
        };
        province_recyclerView.addItemDecoration(dividerItemDecoration);
        city_recyclerView.addItemDecoration(dividerItemDecoration);
        //初始化适配器
        provinceAdapter = new NameCheckAdapter(provinceBeanList, false);
        cityAdapter = new NameCheckAdapter(cityBeanList, true);
        //recyclerView添加适配器
        province_recyclerView.setAdapter(provinceAdapter);
        city_recyclerView.setAdapter(cityAdapter);

        // Starts the province-then-city chain; both lists stay empty until the first response
        // arrives.
        getProvinceNetData();//获取省级数据
    }

    //初始化标题栏
    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("常住地区");
        tv_titleBar_title.setVisibility(View.VISIBLE);
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);
    }


    //获取省级数据
    private void getProvinceNetData() {

        loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);

        try {
            // The country name is URL-encoded as UTF-8 so the non-ASCII path segment survives. The
            // URL is SERVER_URL + /api/Regions/0/ + the encoded name, while city requests use
            // /api/Regions/1/ with the province name.
            String para = URLEncoder.encode("中国", "UTF-8");
            RequestParams provinceParams = new RequestParams(Constants.SERVER_URL + "/api/Regions/0/" + para);
            x.http().get(provinceParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        Gson gson = new Gson();

                        // Clearing and notifying before parsing keeps the adapter consistent with
                        // an empty list if parsing throws.
                        provinceBeanList.clear();
                        provinceAdapter.notifyDataSetChanged();

                        provinceBeanList.addAll((List<IDTextBean>) gson.fromJson(s, new TypeToken<List<IDTextBean>>() {
                        }.getType()));

                        // An empty response makes get(0) throw. The catch below turns that into
                        // the retry dialog, the same as a network error.
                        province = provinceBeanList.get(0).getText();//默认选中第一个省

                        // The loading dialog is left open here; getCityNetData(true) reuses it,
                        // and the city callbacks dismiss it.
                        getProvinceNetDataSuccess();
                    } catch (Exception e) {
                        getProvinceNetDataFail();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    getProvinceNetDataFail();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Reached if encoding or request setup throws before any callback.
            getProvinceNetDataFail();

        }

    }

    private void getProvinceNetDataSuccess() {
        provinceAdapter.notifyDataSetChanged();
        getCityNetData(true);//获取次级地区数据
    }

    //网络请求失败则关闭弹窗并询问重试
    private void getProvinceNetDataFail() {
        loadingDialogFragment.dismiss();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(R.string.net_fail_retry)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry restarts the whole chain and reopens the loading dialog. Cancel
                        // finishes the host activity, not just this fragment.
                        getProvinceNetData();//重新获取数据
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                })
                .create()
                .show();
    }


    /**
     * isLoadingAlreadyShow is true only when called from the province success path, where the
     * dialog is still open. Calls triggered by the user pass false, so the dialog is shown here.
     * Requires province to be non-null: URLEncoder.encode throws on null, and the outer catch
     * routes that to the retry dialog.
     */
    private void getCityNetData(final boolean isLoadingAlreadyShow) {

        if (!isLoadingAlreadyShow) {
            loadingDialogFragment.show(fragmentManager, TAG, R.string.loading);
        }

        try {
            String para = URLEncoder.encode(province, "UTF-8");
            RequestParams provinceParams = new RequestParams(Constants.SERVER_URL + "/api/Regions/1/" + para);
            x.http().get(provinceParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        Gson gson = new Gson();

                        cityBeanList.clear();
                        cityAdapter.notifyDataSetChanged();

                        cityBeanList.addAll((List<IDTextBean>) gson.fromJson(s, new TypeToken<List<IDTextBean>>() {
                        }.getType()));

                        // Unlike the province step, an empty city list is accepted and leaves city
                        // null, so a province with no cities can still be submitted with a null
                        // city.
                        city = cityBeanList.isEmpty() ? null : cityBeanList.get(0).getText();//默认选中第一个城市

                        getCityNetDataSuccess();
                    } catch (Exception e) {
                        getCityNetDataFail();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    getCityNetDataFail();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            getCityNetDataFail();

        }

    }

    private void getCityNetDataSuccess() {
        // The only place the chain's dialog closes on success.
        loadingDialogFragment.dismiss();
        cityAdapter.notifyDataSetChanged();
    }

    //网络请求失败则关闭弹窗并询问重试
    private void getCityNetDataFail() {
        loadingDialogFragment.dismiss();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(R.string.net_fail_retry)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retrying repeats only the city request for the current province, passing
                        // false so the dialog is shown again.
                        getCityNetData(false);//重新获取数据
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                })
                .create()
                .show();
    }

    //点击返回按钮返回上一页面
    @Event(value = R.id.iv_titleBar_left, type = View.OnClickListener.class)
    private void clickGoBack(View view) {
        fragmentManager.popBackStack();
    }

    //点击提交按钮时返回所选地区并返回上一页面
    @Event(value = R.id.iv_titleBar_right, type = View.OnClickListener.class)
    private void clickSubmit(View view) {
        // city can be null here: when the province has no cities, or when confirm is tapped after
        // a province click but before that province's cities arrive, since the click clears city.
        EventBus.getDefault().post(new AddressEvent(province, city));//发送event通知
        fragmentManager.popBackStack();
    }


    //地区地址的adapter
    public class NameCheckAdapter extends RecyclerView.Adapter<NameCheckViewHolder> {

        /**
         * Not a copy: this is the same list object the fragment clears and refills.
         */
        private List<IDTextBean> adapterBeanList;//当前adapter负责的地区数组

        private final boolean isCity;

        public NameCheckAdapter(List<IDTextBean> adapterBeanList, boolean isCity) {
            this.adapterBeanList = adapterBeanList;
            this.isCity = isCity;
        }

        @Override
        public NameCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建新的带viewHolder的view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_name_check, parent, false);
            return new NameCheckViewHolder(v);
        }


        /**
         * Rows are highlighted by comparing their text to the shared selection field, so two
         * entries with the same text would both show as selected. Example: with province equal to
         * the second row's text, that row turns red with a tick, and every other row is black with
         * the tick hidden.
         */
        @Override
        public void onBindViewHolder(final NameCheckViewHolder holder, final int position) {
            //开始赋值
            holder.name.setText(adapterBeanList.get(position).text);

            if (isCity) {//如果当前是城市级别则点击时将city赋为点击的值
                if (city != null && city.equals(adapterBeanList.get(position).text)) {//如果是所选且不为空，则代表所选
                    holder.name.setTextColor(context.getResources().getColor(R.color.bg_red));//设置为红色
                    holder.iv_choose.setVisibility(View.VISIBLE);//显示对号
                } else {//否则设为黑色和隐藏对号
                    holder.name.setTextColor(context.getResources().getColor(R.color.font_black));//设置为黑色
                    holder.iv_choose.setVisibility(View.INVISIBLE);//隐藏对号
                }
                //设置监听
                holder.rl_name_check_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // position is the value captured at bind time. If the list was
                            // refilled since, the try absorbs an out-of-range index and leaves
                            // city unchanged, and notifyDataSetChanged still redraws.
                            city = adapterBeanList.get(position).text;//将所选城市改为当前选择的城市
                        } catch (Exception e) {
                        }
                        notifyDataSetChanged();//刷新页面
                    }
                });

            } else {
                if (province != null && province.equals(adapterBeanList.get(position).text)) {//如果是所选且不为空，则代表所选
                    holder.name.setTextColor(context.getResources().getColor(R.color.bg_red));//设置为红色
                    holder.iv_choose.setVisibility(View.VISIBLE);//显示对号
                } else {//否则设为黑色和隐藏对号
                    holder.name.setTextColor(context.getResources().getColor(R.color.font_black));//设置为黑色
                    holder.iv_choose.setVisibility(View.INVISIBLE);//隐藏对号
                }
                //设置监听
                holder.rl_name_check_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            province = adapterBeanList.get(position).text;//将所选省改为当前选择的省
                            // A province click runs in this order: store the province, drop the
                            // old city, redraw the provinces, then fetch the new cities, whose
                            // success picks the first city. Example: tapping the third province
                            // shows its highlight at once, while the city column keeps its old
                            // rows until the response replaces them.
                            city = null;//城市随新省份的数据重新选择
                        } catch (Exception e) {
                        }
                        notifyDataSetChanged();//刷新页面
                        getCityNetData(false);//展示市级的数据
                    }
                });
            }

        }


        //条目数量
        @Override
        public int getItemCount() {
            return adapterBeanList.size();
        }
    }

    //地区地址的ViewHolder
    public class NameCheckViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_name_check_root;
        public TextView name;
        public ImageView iv_choose;

        public NameCheckViewHolder(View itemView) {
            super(itemView);
            //承载的items，名称，是否选择的对号
            rl_name_check_root = (RelativeLayout) itemView.findViewById(R.id.rl_name_check_root);
            name = (TextView) itemView.findViewById(R.id.tv_diseaseName);
            iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
        }
    }
}
