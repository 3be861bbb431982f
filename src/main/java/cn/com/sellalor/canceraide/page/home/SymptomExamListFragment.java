/*
 * Shows the user's symptoms and exam items as two lists of item views, loaded from the server and
 * editable by delete. On first view creation the listeners are built, a loading dialog is shown
 * and two GET requests start. Each response fills its bean map keyed by list position, rebuilds
 * its views and records a result code, and checkInit acts only once both codes are decided. A long
 * press opens a delete dialog that reads the item's position back from the pressed view, stores it
 * in a position field and sends a DELETE request; success removes that key from the view map, the
 * bean map and the container. A RefreshSymptomEvent on the EventBus reloads both lists.
 */
package cn.com.sellalor.canceraide.page.home;

import cn.com.sellalor.canceraide.constant.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.bean.ExamItemListBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.entity.SymptomListBean;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.requestParams.SymptomParams;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;
import cn.com.sellalor.canceraide.widget.ExamLayout;
import cn.com.sellalor.canceraide.widget.SymptomLayout;
import cn.com.sellalor.canceraide.widget.fragment_dialog.DeleteOptionDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is inflated by xUtils from the ContentView annotation, and each field marked
 * ViewInject is bound to the view with that id in it.
 */
@ContentView(R.layout.fragment_disease_symptom_exam)
public class SymptomExamListFragment extends BaseFragment {


    /**
     * Passed as the tag under which both delete dialogs are shown.
     */
    private final String TAG = "SymptomExamListFragment";

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.scroll_root)
    ScrollView scroll_root;
    @ViewInject(R.id.ll_symptomList)
    LinearLayout ll_symptomList;
    @ViewInject(R.id.fl_add_symptom)
    FrameLayout fl_add_symptom;
    @ViewInject(R.id.tv_add_symptom)
    TextView tv_add_symptom;
    @ViewInject(R.id.ll_checkList)
    LinearLayout ll_checkList;

    /**
     * The four maps share their keys: a key is the item's index in the last fetched list, so a
     * layout and its bean are found with the same key. Deleting one item leaves the other keys as
     * they were, e.g. after deleting key 1 of 0, 1, 2 the keys 0 and 2 remain.
     */
    Map<Integer, SymptomLayout> symptomLayoutMap = new HashMap<>();
    Map<Integer, ExamLayout> examItemLayoutMap = new HashMap<>();
    Map<Integer, SymptomBean> symptomBeanMap = new HashMap<>();
    Map<Integer, ExamItemListBean.ExamItemBean> examItemBeanMap = new HashMap<>();



    private LoadingDialogFragment loadingDialogFragment;
    /**
     * A separate loading dialog for deletes, so dismissing it after a delete does not touch the
     * list-loading dialog.
     */
    private LoadingDialogFragment deletingDialogFragment;
    /**
     * Each delete dialog is shown with the long-pressed view and keeps it in its field v, which
     * the delete click handler reads back.
     */
    DeleteOptionDialogFragment deleteSymptomDialogFragment;
    DeleteOptionDialogFragment deleteExamDialogFragment;

    /**
     * Load state of each list: DEFAULT_CODE while its request is pending, then SUCCESS_CODE or
     * FAIL_CODE; checkInit decides on the pair.
     */
    private int symptomInitResult = Constants.DEFAULT_CODE;
    private int examInitResult = Constants.DEFAULT_CODE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events reach the fragment
        // across its whole life.
        EventBus.getDefault().register(this);
        // The dialogs are created once and reused for every load and every delete.
        loadingDialogFragment = new LoadingDialogFragment();
        deletingDialogFragment = new LoadingDialogFragment();
        deleteSymptomDialogFragment = new DeleteOptionDialogFragment();
        deleteExamDialogFragment = new DeleteOptionDialogFragment();
    }

    @Override
    public void onlyFirstInitView() {
        initTitleBar();
        // The listeners must exist before the responses arrive, because createSymptomLayout and
        // createExamLayout attach them to each new item view.
        initSymptomClickListener();
        initExamClickListener();
        // Dismissed by checkInit only after both requests have reported.
        loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
        getSymptomListData();
        getCheckListData();
    }

    private void initTitleBar() {
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("病症管理");
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.iv_titleBar_left
            })
    private void exitFragment(View view) {
        getActivity().finish();
    }

    /**
     * Assigned in initSymptomClickListener and attached to every symptom view by
     * createSymptomLayout.
     */
    View.OnLongClickListener symptomOnLongClickListener;
    private void initSymptomClickListener() {
        symptomClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SYMPTOM_CHART);
                    // The symptom id and name are read from the clicked view's tags; a missing tag
                    // or a non-numeric id throws, the exception is swallowed and the click opens
                    // nothing.
                    intent.putExtra(Constants.OTHER_STR_KEY, Integer.parseInt(v.getTag(R.id.symptomId).toString()));
                    intent.putExtra(Constants.OTHER_STR_KEY1, v.getTag(R.id.symptomName).toString());
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        };
        symptomOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The pressed view goes to the dialog so the delete handler can recover the item's
                // position from it.
                deleteSymptomDialogFragment.show(fragmentManager, context, TAG, v);
                return true;
            }
        };
        deleteSymptomDialogFragment.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
            @Override
            public void OnClick() {
                // -1 marks an unreadable tag; in that case the dialog stays open and nothing is
                // deleted.
                int tag=-1;
                try
                {
                    tag = Integer.parseInt(deleteSymptomDialogFragment.v.getTag(R.id.tag).toString());
                }
                catch (Exception e)
                {
                }
                if (tag>=0){
                    deleteSymptomDialogFragment.dismiss();
                    // deleteSymptom looks up the bean through this field, so it must be set before
                    // the call.
                    positionDeleteBean = tag;
                    deleteSymptom();
                }
            }
        });
    }

    View.OnLongClickListener examOnLongClickListener;
    private View.OnClickListener examClickListener;
    public void initExamClickListener(){
        examClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_EXAM_RECORD_PAGE);
                    intent.putExtra(Constants.OTHER_STR_KEY, Integer.parseInt(v.getTag(R.id.examId).toString()));
                    // The exam id is parsed to an int, while the unit is passed on as text; a bad
                    // tag makes the click do nothing.
                    intent.putExtra(Constants.OTHER_STR_KEY1, v.getTag(R.id.unit).toString());
                    startActivity(intent);
                }
                catch (Exception e)
                {

                }
            }
        };
        examOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteExamDialogFragment.show(fragmentManager, context, TAG, v);
                return true;
            }
        };
        deleteExamDialogFragment.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
            @Override
            public void OnClick() {
                // Same flow as the symptom delete, but for exam items and positionDeleteExamBean.
                int tag = -1;
                try
                {
                    tag = Integer.parseInt(deleteExamDialogFragment.v.getTag(R.id.tag).toString());
                }
                catch (Exception e)
                {
                }
                if (tag>=0){
                    deleteExamDialogFragment.dismiss();
                    positionDeleteExamBean = tag;
                    deleteExam();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(RefreshSymptomEvent event) {
        // The reload runs 200 ms after the event; this subscriber runs on the main thread, so the
        // new Handler posts back to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
                // Both codes are reset so that checkInit waits for both fresh responses before
                // closing the loading dialog.
                examInitResult = Constants.DEFAULT_CODE;
                symptomInitResult = Constants.DEFAULT_CODE;
                getSymptomListData();
                getCheckListData();
            }
        }, 200);
    }


    /**
     * 获得病症数据
     */
    public void getSymptomListData() {
        SymptomParams params = new SymptomParams();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    SymptomListBean bean = gson.fromJson(result, SymptomListBean.class);
                    // Code 0 means success; the map is rebuilt from scratch with keys 0..n-1 in
                    // list order, e.g. three symptoms get keys 0, 1 and 2.
                    if (bean.getCode() == 0) {
                        List<SymptomBean> beanList = bean.getSymptomBeans();
                        symptomBeanMap.clear();
                        for (int i = 0; i < beanList.size(); i++) {
                            symptomBeanMap.put(i, beanList.get(i));
                        }
                        getSymptomListSuccess();
                    } else {
                        getSymptomListFail();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a null list throws here and is treated as a failed load.
                    getSymptomListFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getSymptomListFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void getSymptomListFail() {
        symptomInitResult = Constants.FAIL_CODE;
        checkInit();
    }
    private void getSymptomListSuccess() {
        // The code is set before checkInit runs, so checkInit sees this result.
        symptomInitResult = Constants.SUCCESS_CODE;
        createSymptomLayout();
        checkInit();
    }
    private View.OnClickListener symptomClickListener;
    private void createSymptomLayout() {
        // A position kept from the old list could point at a different item in the new one, so it
        // is cleared.
        positionDeleteBean=-1;
        symptomLayoutMap.clear();
        // Old views are removed so that a reload replaces the list rather than appending to it.
        ll_symptomList.removeAllViews();
        for (Map.Entry<Integer, SymptomBean> entry : symptomBeanMap.entrySet()) {
            SymptomLayout symptomLayout = new SymptomLayout(context, entry.getKey(), entry.getValue());
            symptomLayout.setClickListener(symptomClickListener, entry.getValue().getSymptomID(), entry.getValue().getSymptomName());
            symptomLayout.setLongClickListener(symptomOnLongClickListener, entry.getKey());
            symptomLayoutMap.put(entry.getKey(), symptomLayout);
            ll_symptomList.addView(symptomLayout);
        }
    }

    /**
     * 初始化完成,判断是否成功
     */
    private void checkInit() {
        // While either code is still DEFAULT_CODE no branch matches, and the loading dialog stays
        // up until the other request reports.
        if (examInitResult == Constants.SUCCESS_CODE && symptomInitResult == Constants.SUCCESS_CODE) {
            loadingDialogFragment.dismiss();
        } else if (examInitResult == Constants.FAIL_CODE && symptomInitResult == Constants.FAIL_CODE) {
            // Both loads failed: confirming resets both codes and repeats both requests.
            loadingDialogFragment.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(R.string.tips)
                    .setMessage(R.string.net_fail_retry)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
                            examInitResult=Constants.DEFAULT_CODE;
                            symptomInitResult=Constants.DEFAULT_CODE;
                            getSymptomListData();
                            getCheckListData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        } else if (examInitResult == Constants.SUCCESS_CODE && symptomInitResult == Constants.FAIL_CODE) {
            // Exams loaded but symptoms failed: only the symptom request is repeated, and the exam
            // code stays SUCCESS_CODE, so the next symptom success closes the loading dialog.
            loadingDialogFragment.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(R.string.tips)
                    .setMessage("获取病症数据失败，是否重新尝试？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
                            symptomInitResult = Constants.DEFAULT_CODE;
                            getSymptomListData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        } else if (examInitResult == Constants.FAIL_CODE && symptomInitResult == Constants.SUCCESS_CODE) {
            // Symptoms loaded but exams failed: only the exam request is repeated, with the same
            // reasoning as the case above.
            loadingDialogFragment.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setTitle(R.string.tips)
                    .setMessage("获取检验检查数据失败，是否重新尝试？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialogFragment.show(fragmentManager, getString(R.string.loading));
                            examInitResult=Constants.DEFAULT_CODE;
                            getCheckListData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        }
    }

    /**
     * 删除病症
     */
    private void deleteSymptom() {
        deletingDialogFragment.show(fragmentManager, getString(R.string.deleting));
        // The URL ends with the bean's server-side userSymptomID, not with its list position.
        RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MySymptom/"+symptomBeanMap.get(positionDeleteBean).getUserSymptomID());
        Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                    // Only code 0 removes the item locally; any other code shows the server's
                    // message instead.
                    if (bean.getCode() == 0) {
                        deleteSymptomSuccess();
                    } else {
                        deleteFail(bean.getMessage());
                    }
                } catch (Exception e) {
                    deleteFail(null);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                deleteFail(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().request(HttpMethod.DELETE, requestParams, deleteCallback);
    }
    private int positionDeleteExamBean=-1;
    private void deleteExamSuccess() {
        deletingDialogFragment.dismiss();
        // The view and both map entries for the same key are removed; the other keys are not
        // renumbered, so later deletes still find their items.
        ExamLayout examLayout = examItemLayoutMap.get(positionDeleteExamBean);
        ll_checkList.removeView(examLayout);
        examItemLayoutMap.remove(positionDeleteExamBean);
        examItemBeanMap.remove(positionDeleteExamBean);
    }
    private int positionDeleteBean=-1;
    private void deleteSymptomSuccess() {
        deletingDialogFragment.dismiss();
        SymptomLayout symptomLayout = symptomLayoutMap.get(positionDeleteBean);
        ll_symptomList.removeView(symptomLayout);
        symptomLayoutMap.remove(positionDeleteBean);
        symptomBeanMap.remove(positionDeleteBean);
    }

    /**
     * Shared by both delete paths; a null or empty message falls back to a generic failure toast.
     */
    private void deleteFail(String message) {
        deletingDialogFragment.dismiss();
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(context, "删除失败");
        } else {
            ToastUtil.show(context, message);
        }
    }

    boolean isEdit = false;

    /**
     * 点击添加病症
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.fl_add_symptom
            })
    private void JumpAddSymptomFragment(View view) {

        // The container area and the text view inside it both open the same add-symptom page, each
        // through its own handler.
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_ADD_SYMPTOM);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.tv_add_symptom
            })
    private void JumpAddSymptomFragment1(View view) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_ADD_SYMPTOM);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,
            value = {
                    R.id.btn_check
            })
    private void JumpSearchExamFragment(View view) {
        // Opens the exam search page inside the shared container activity.
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SEARCH_EXAM_PAGE);
        startActivity(intent);
    }

    private void exitFragment() {
        getActivity().finish();
    }

    public void getCheckListData() {
        // The exam list is requested from a fixed URL, whereas the symptom list builds its request
        // from SymptomParams.
        final RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyExamItem");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ExamItemListBean bean = gson.fromJson(result, ExamItemListBean.class);
                    // The exam response signals success through getResultCode rather than getCode,
                    // and its list is read from a public field; a null list throws and counts as a
                    // failure.
                    if (bean.getResultCode() == 0) {
                        List< ExamItemListBean.ExamItemBean> beanList = bean.examItemBeanList;
                        examItemBeanMap.clear();
                        for (int i = 0; i < beanList.size(); i++) {
                            examItemBeanMap.put(i, beanList.get(i));
                        }
                        getExamListSuccess();
                    } else {
                        getExamListFail();
                    }
                } catch (Exception e) {
                    getExamListFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getExamListFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void getExamListSuccess() {
        // Same order as the symptom path: record the code, rebuild the views, then let checkInit
        // decide.
        examInitResult = Constants.SUCCESS_CODE;
        createExamLayout();
        checkInit();
    }
    private void getExamListFail() {
        examInitResult = Constants.FAIL_CODE;
        checkInit();
    }

    private void createExamLayout() {
        positionDeleteExamBean=-1;
        examItemLayoutMap.clear();
        ll_checkList.removeAllViews();
        for (Map.Entry<Integer, ExamItemListBean.ExamItemBean> entry : examItemBeanMap.entrySet()) {
            ExamLayout examLayout = new ExamLayout(context, entry.getKey(), entry.getValue());
            // Each exam view carries its examItemID and unifiedUnit for the click handler, and its
            // map key for the long press.
            examLayout.setClickListener(examClickListener,entry.getValue().examItemID,entry.getValue().unifiedUnit);
            examLayout.setLongClickListener(examOnLongClickListener,entry.getKey());
            examItemLayoutMap.put(entry.getKey(), examLayout);
            ll_checkList.addView(examLayout);
        }
        // Bottom spacer so the last item is not hidden under overlaying controls
        Space space = new Space(context);
        int screenWidth = Utils.getScreenWidth(context);
                // The spacer's height is a quarter of the screen width, e.g. 1080 px wide gives
                // 270 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, screenWidth/4);
        space.setLayoutParams(params);
        ll_checkList.addView(space);
    }

    private void deleteExam() {
        deletingDialogFragment.show(fragmentManager, getString(R.string.deleting));
        // The URL ends with the bean's myExamItemID, looked up through positionDeleteExamBean,
        // which the dialog handler sets beforehand.
        RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyExamItem/"+ examItemBeanMap.get(positionDeleteExamBean).myExamItemID);
        Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    BaseResponseBean bean = gson.fromJson(result, BaseResponseBean.class);
                    // Only code 0 removes the exam item locally; any other code shows the server's
                    // message instead.
                    if (bean.getCode() == 0) {
                        deleteExamSuccess();
                    } else {
                        deleteFail(bean.getMessage());
                    }
                } catch (Exception e) {
                    deleteFail(null);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                deleteFail(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().request(HttpMethod.DELETE, params, deleteCallback);
    }
}
