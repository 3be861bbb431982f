/*
 * Displays one flat list of section markers and records as three sections: current diseases,
 * symptoms and exam items. From this screen the user can open, delete or mark these entries.
 * getItemViewType classifies each entry, onCreateViewHolder picks a title or body layout, and
 * onBindViewHolder fills the row and attaches tap and long-press handlers. A long press opens a
 * confirmation dialog whose callback calls deleteDisease, deleteSymptom or deleteExam. Each of
 * these sends an HTTP DELETE and, on a zero result code, removes the entry from the shared list
 * and rebinds every row. Making a disease primary goes through doSetMainDisease, which posts to
 * the server and broadcasts a RefreshSymptomEvent instead of editing the list itself.
 */
package cn.com.sellalor.canceraide.page.home;

import cn.com.sellalor.canceraide.constant.Constants;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseResponseBean;
import cn.com.sellalor.canceraide.bean.DiseaseListBean;
import cn.com.sellalor.canceraide.bean.ExamItemListBean;
import cn.com.sellalor.canceraide.entity.SymptomBean;
import cn.com.sellalor.canceraide.eventbus.RefreshSymptomEvent;
import cn.com.sellalor.canceraide.page.activity.ContainerActivity;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.widget.fragment_dialog.DeleteOptionDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.LoadingDialogFragment;
import cn.com.sellalor.canceraide.widget.fragment_dialog.SetDeleteOptionDialogFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 当前疾病、症状、检验检查
 */
public class DiseaseSymptomExamAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes. The three title codes double as the Integer values stored in beanList to
     * mark where the symptom and exam sections begin, while body codes are derived only from an
     * entry's class.
     */
    public static final int DISEASE_TITLE = 0;
    public static final int SYMPTOM_TITLE = 1;
    public static final int EXAM_TITLE = 2;
    public static final int DISEASE_BODY = 3;
    public static final int SYMPTOM_BODY = 4;
    public static final int EXAM_BODY = 5;

    /**
     * Mixed list of Integer markers and DiseaseBean, SymptomBean and ExamItemBean entries. The
     * constructor keeps the caller's reference, so successful deletions remove entries from the
     * caller's own list.
     */
    private List<Object> beanList;
    private List<DiseaseListBean.DiseaseBean> diseaseBeanList;
    private Context context;
    /**
     * Holds the most recent delete dialog; each long press replaces it, and the confirm callback
     * dismisses whichever instance the field holds at that moment.
     */
    private DeleteOptionDialogFragment optionDialogFragment;
    private SetDeleteOptionDialogFragment setDeleteOptionDialogFragment;
    private FragmentManager fragmentManager;
    /**
     * A single loading dialog, created in the constructor and shown and dismissed by every delete
     * and set-primary request.
     */
    private LoadingDialogFragment loadingDialogFragment;

    private final String TAG = "DiseaseSymptomExamAdapter";

    public DiseaseSymptomExamAdapter(Context context, FragmentManager fragmentManager, List<Object> beanList) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.beanList = beanList;
        loadingDialogFragment = new LoadingDialogFragment();
    }

    public void setDiseaseBeanList(List<DiseaseListBean.DiseaseBean> diseaseBeanList) {
        this.diseaseBeanList = diseaseBeanList;
    }

    /**
     * Position 0 is always the disease title whatever it holds. Integer entries return their own
     * value, and other entries are classified by class, with anything that is not a symptom or
     * exam item treated as a disease. For example, [0, d1, 1, s1, 2, e1] yields types 0, 3, 1, 4,
     * 2, 5.
     */
    @Override
    public int getItemViewType(int position) {
        // title rows are stored in the list as their view type
        if (position == 0)
            return DISEASE_TITLE;
        else if (beanList.get(position) instanceof Integer)
            return (int) beanList.get(position);
        else if (beanList.get(position) instanceof SymptomBean)
            return SYMPTOM_BODY;
        else if (beanList.get(position) instanceof ExamItemListBean.ExamItemBean)
            return EXAM_BODY;
        else
            return DISEASE_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three title types share one layout and holder class, and every other type gets the
        // body layout, so binding must cast to the matching holder.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case DISEASE_TITLE:
            case SYMPTOM_TITLE:
            case EXAM_TITLE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disease_symptom_exam_title, parent, false);
                viewHolder = new DiseaseSymptomExamTitleViewHolder(view);
                break;
            default:
                View bodyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disease_symptom_exam_body, parent, false);
                viewHolder = new DiseaseSymptomExamBodyViewHolder(bodyView);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding, such as a cast failure from an entry that does not match
        // its view type, is caught and ignored, leaving the rest of that row unbound.
        try {
            switch (getItemViewType(position)) {
                case DISEASE_TITLE: {
                    final DiseaseSymptomExamTitleViewHolder diseaseTitleViewHolder = (DiseaseSymptomExamTitleViewHolder) holder;
                    diseaseTitleViewHolder.tv_title.setText("当前疾病");
                    // Sets the hint from the entry that follows this title. Only the disease title
                    // shows the hint; the other titles hide it.
                    checkMainDisease(diseaseTitleViewHolder, position);
                    diseaseTitleViewHolder.tv_title_tips.setVisibility(View.VISIBLE);
                    // Each title row opens ContainerActivity with a fragment-type extra choosing
                    // the page: disease search here, symptom adding and exam search for the other
                    // two titles.
                    diseaseTitleViewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContainerActivity.class);
                            intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SEARCH_DISEASE_PAGE);
                            context.startActivity(intent);
                        }
                    });
                    break;
                }
                case SYMPTOM_TITLE: {
                    final DiseaseSymptomExamTitleViewHolder symptomTitleViewHolder = (DiseaseSymptomExamTitleViewHolder) holder;
                    symptomTitleViewHolder.tv_title.setText("病症");
                    symptomTitleViewHolder.tv_title_tips.setVisibility(View.GONE);
                    symptomTitleViewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContainerActivity.class);
                            intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_ADD_SYMPTOM);
                            context.startActivity(intent);
                        }
                    });
                    break;
                }
                case EXAM_TITLE: {
                    final DiseaseSymptomExamTitleViewHolder examTitleViewHolder = (DiseaseSymptomExamTitleViewHolder) holder;
                    examTitleViewHolder.tv_title.setText("检验检查");
                    examTitleViewHolder.tv_title_tips.setVisibility(View.GONE);
                    examTitleViewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ContainerActivity.class);
                            intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SEARCH_EXAM_PAGE);
                            context.startActivity(intent);
                        }
                    });
                    break;
                }
                case DISEASE_BODY: {
                    final DiseaseSymptomExamBodyViewHolder diseaseBodyViewHolder = (DiseaseSymptomExamBodyViewHolder) holder;
                    // getItemViewType sends every unrecognised entry here, so a non-disease object
                    // fails this cast and is swallowed by the outer catch.
                    final DiseaseListBean.DiseaseBean diseaseBean = (DiseaseListBean.DiseaseBean) beanList.get(position);
                    // Holders are recycled within the disease view type, so both branches reset
                    // text, color and long-press listener rather than relying on what the view
                    // held before.
                    if (diseaseBean.isPrimary) {
                        diseaseBodyViewHolder.tv_name.setText(diseaseBean.conditionName + "*");
                        diseaseBodyViewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.bg_red));

                        //删除主要疾病
                        diseaseBodyViewHolder.rl_body.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                // A new dialog is created per long press; confirming dismisses it
                                // and deletes the entry at the position captured when this row was
                                // bound.
                                optionDialogFragment = new DeleteOptionDialogFragment();
                                optionDialogFragment.show(fragmentManager, context, TAG, null);
                                optionDialogFragment.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
                                    @Override
                                    public void OnClick() {
                                        optionDialogFragment.dismiss();
                                        deleteDisease(position);
                                    }
                                });

                                // Returning false leaves the long press unconsumed, unlike symptom
                                // and exam rows, which return true so that their tap handler does
                                // not also run on release.
                                return false;
                            }
                        });
                    } else {
                        diseaseBodyViewHolder.tv_name.setText(diseaseBean.conditionName);
                        diseaseBodyViewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.font_black));

                        //设置主要疾病
                        diseaseBodyViewHolder.rl_body.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                // Non-primary diseases get a two-action dialog: delete, or make
                                // this disease primary using its record ID and condition ID.
                                setDeleteOptionDialogFragment = new SetDeleteOptionDialogFragment();
                                setDeleteOptionDialogFragment.show(fragmentManager, context, TAG);
                                setDeleteOptionDialogFragment.setOnDeleteClickListener(new SetDeleteOptionDialogFragment.OnDeleteClickListener() {
                                    @Override
                                    public void OnClick() {
                                        setDeleteOptionDialogFragment.dismiss();
                                        // Delete from this dialog follows the same deleteDisease
                                        // path as for the primary disease.
                                        deleteDisease(position);
                                    }
                                });
                                setDeleteOptionDialogFragment.setOnSetClickListener(new SetDeleteOptionDialogFragment.OnSetClickListener() {
                                    @Override
                                    public void OnClick() {
                                        setDeleteOptionDialogFragment.dismiss();
                                        doSetMainDisease(diseaseBean.myConditionID,diseaseBean.conditionID);
                                    }
                                });
                                return false;
                            }
                        });
                    }

                    diseaseBodyViewHolder.rl_body.setTag(R.id.position, position);
                    break;
                }
                case SYMPTOM_BODY: {
                    final DiseaseSymptomExamBodyViewHolder symptomBodyViewHolder = (DiseaseSymptomExamBodyViewHolder) holder;
                    SymptomBean symptomBean = (SymptomBean) beanList.get(position);
                    symptomBodyViewHolder.tv_name.setText(symptomBean.getSymptomName());

                    // The tap handler reads the position back from this tag instead of capturing
                    // it; the boxed Integer is turned into text and parsed back to an int.
                    symptomBodyViewHolder.rl_body.setTag(R.id.position, position);
                    symptomBodyViewHolder.rl_body.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Failures here, such as a missing tag or a non-symptom entry at
                                // that index, are swallowed, so the tap then does nothing.
                                SymptomBean symptomBean = (SymptomBean) beanList.get(Integer.parseInt(v.getTag(R.id.position).toString()));

                                Intent intent = new Intent(context, ContainerActivity.class);
                                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_SYMPTOM_CHART);
                                // The chart page receives the symptom ID under OTHER_STR_KEY and
                                // its name under OTHER_STR_KEY1.
                                intent.putExtra(Constants.OTHER_STR_KEY, symptomBean.getSymptomID());
                                intent.putExtra(Constants.OTHER_STR_KEY1, symptomBean.getSymptomName());
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });

                    //删除症状
                    symptomBodyViewHolder.rl_body.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            optionDialogFragment = new DeleteOptionDialogFragment();
                            optionDialogFragment.show(fragmentManager, context, TAG, null);
                            optionDialogFragment.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
                                @Override
                                public void OnClick() {
                                    optionDialogFragment.dismiss();
                                    deleteSymptom(position);
                                }
                            });

                            // Consuming the long press stops the tap handler above from also
                            // opening the chart once the finger is lifted.
                            return true;
                        }
                    });
                    break;
                }
                case EXAM_BODY: {
                    final DiseaseSymptomExamBodyViewHolder examBodyViewHolder = (DiseaseSymptomExamBodyViewHolder) holder;
                    ExamItemListBean.ExamItemBean examItemBean = (ExamItemListBean.ExamItemBean) beanList.get(position);
                    examBodyViewHolder.tv_name.setText(examItemBean.examItemName);

                    examBodyViewHolder.rl_body.setTag(R.id.position, position);
                    examBodyViewHolder.rl_body.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ExamItemListBean.ExamItemBean examItemBean = (ExamItemListBean.ExamItemBean) beanList.get(Integer.parseInt(v.getTag(R.id.position).toString()));

                                Intent intent = new Intent(context, ContainerActivity.class);
                                intent.putExtra(Constants.PAGE.FRAGMENT_TYPE_KEY, Constants.PAGE.FRAGMENT_EXAM_RECORD_PAGE);
                                // The exam record page receives the exam item ID and its unified
                                // unit.
                                intent.putExtra(Constants.OTHER_STR_KEY, examItemBean.examItemID);
                                intent.putExtra(Constants.OTHER_STR_KEY1, examItemBean.unifiedUnit);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });

                    //删除检验项
                    examBodyViewHolder.rl_body.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            optionDialogFragment = new DeleteOptionDialogFragment();
                            optionDialogFragment.show(fragmentManager, context, TAG, null);
                            optionDialogFragment.setOnDeleteClickListener(new DeleteOptionDialogFragment.OnDeleteClickListener() {
                                @Override
                                public void OnClick() {
                                    optionDialogFragment.dismiss();
                                    deleteExam(position);
                                }
                            });

                            // As for symptoms, returning true stops the record page from opening
                            // on release.
                            return true;
                        }
                    });
                    break;
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the title markers, so adapter positions map one-to-one
        // onto beanList indexes.
        return beanList.size();
    }

    /**
     * Looks only at the entry just after the disease title. A DiseaseBean there, primary or not,
     * gives the star legend. Any other entry, such as the symptom marker when no diseases exist,
     * gives the add hint. An index past the end, as with the one-entry list [0], throws and gives
     * the set hint.
     */
    private void checkMainDisease(DiseaseSymptomExamTitleViewHolder diseaseTitleViewHolder, int position) {
        try {
            Object mainDiseaseBean = beanList.get(position + 1);
            if (mainDiseaseBean instanceof DiseaseListBean.DiseaseBean)
                diseaseTitleViewHolder.tv_title_tips.setText("*表示主疾病");
            else
                diseaseTitleViewHolder.tv_title_tips.setText("添加主疾病");
        } catch (Exception e) {
            diseaseTitleViewHolder.tv_title_tips.setText("设置主疾病");
        }
    }

    /**
     * Shows the loading dialog before the request and dismisses it in onSuccess or onError.
     */
    private void deleteSymptom(final int position) {
        try {
            loadingDialogFragment.show(fragmentManager, context.getResources().getString(R.string.deleting));

            SymptomBean symptomBean = (SymptomBean) beanList.get(position);
            // The URL ends in the user's symptom record ID, not the symptom ID that the chart page
            // receives.
            RequestParams requestParams = new RequestParams(Constants.SERVER_URL + "/api/Patient/MySymptom/" + symptomBean.getUserSymptomID());
            Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        // Code 0 means deleted: the entry at the bind-time position is removed and
                        // every row is rebound, which also refreshes the positions captured in
                        // listeners and tags. Example: removing s1 at index 3 from [0, d1, 1, s1,
                        // 2, e1] moves e1 from index 5 to index 4.
                        if (responseBean.getCode() == 0) {
                            ToastUtil.show(context, "删除成功");
                            beanList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, responseBean.getMessage());
                        }
                    } catch (Exception e) {
                        // A body that Gson cannot parse, or one that yields a null bean, ends here
                        // with the generic failure toast.
                        ToastUtil.show(context, "删除失败");
                    }
                    // Placed after the try so the dialog closes whichever of the three outcomes
                    // above occurred.
                    loadingDialogFragment.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialogFragment.dismiss();
                    ToastUtil.show(context, "删除失败");
                }

                // Cancellation and completion callbacks do nothing; dismissal happens only in
                // onSuccess and onError.
                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            };
            // xUtils runs the DELETE asynchronously; the enclosing catch covers failures while
            // building the request, such as a failed cast.
            x.http().request(HttpMethod.DELETE, requestParams, deleteCallback);
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as deleteSymptom, for an exam item addressed by its myExamItemID under
     * /api/Patient/MyExamItem/.
     */
    private void deleteExam(final int position) {
        try {
            loadingDialogFragment.show(fragmentManager, context.getResources().getString(R.string.deleting));

            ExamItemListBean.ExamItemBean examItemBean = (ExamItemListBean.ExamItemBean) beanList.get(position);
            RequestParams params = new RequestParams(Constants.SERVER_URL + "/api/Patient/MyExamItem/" + examItemBean.myExamItemID);
            Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        // Same code-0 rule: remove the entry at the captured position and rebind
                        // all rows.
                        if (responseBean.getCode() == 0) {
                            ToastUtil.show(context, "删除成功");
                            beanList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, responseBean.getMessage());
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "删除失败");
                    }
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
            x.http().request(HttpMethod.DELETE, params, deleteCallback);
        } catch (Exception e) {

        }
    }

    /**
     * Same flow for a disease, addressed by myConditionID under the /app/Patient/MyCondition/
     * path, the same base that doSetMainDisease posts to.
     */
    private void deleteDisease(final int position) {
        try {
            loadingDialogFragment.show(fragmentManager, context.getResources().getString(R.string.deleting));

            DiseaseListBean.DiseaseBean diseaseBean = (DiseaseListBean.DiseaseBean) beanList.get(position);
            RequestParams params = new RequestParams(Constants.SERVER_URL + "/app/Patient/MyCondition/" + diseaseBean.myConditionID);
            Callback.CommonCallback<String> deleteCallback = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        BaseResponseBean responseBean = gson.fromJson(result, BaseResponseBean.class);
                        if (responseBean.getCode() == 0) {
                            ToastUtil.show(context, "删除成功");
                            // Only the disease row is removed and its title stays. On rebind
                            // checkMainDisease re-reads the next entry, so deleting the only
                            // disease switches the hint to the add text.
                            beanList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, responseBean.getMessage());
                        }
                    } catch (Exception e) {
                        ToastUtil.show(context, "删除失败");
                    }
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
            x.http().request(HttpMethod.DELETE, params, deleteCallback);
        } catch (Exception e) {

        }
    }

    /**
     * Marks a condition as primary by posting a JSON body with both IDs and IsPrimary true. Unlike
     * the deletes, the response is read with org.json from ResultCode and ResultMessage, and the
     * list is not edited locally.
     */
    private void doSetMainDisease(int myConditionID,int conditionID) {
        loadingDialogFragment.show(fragmentManager, TAG, R.string.saving);

        RequestParams params = new RequestParams(Constants.SERVER_URL + "/app/Patient/MyCondition");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MyConditionID", myConditionID);
            jsonObject.put("ConditionID", conditionID);
            jsonObject.put("IsPrimary", true);
            // The explicit JSON content type goes with the raw body content set on the next line.
            params.addHeader("Content-Type", "application/json");
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonResult = new JSONObject(s);
                        // Zero means saved; otherwise the server's ResultMessage is shown. A
                        // missing key or non-JSON body throws, and the catch falls back to the
                        // generic failure text.
                        if (jsonResult.getInt("ResultCode") == 0) {
                            //成功
                            saveSuccess();
                        } else {
                            //提交失败
                            saveFail(jsonResult.getString("ResultMessage"));
                        }
                    } catch (Exception e) {
                        saveFail(null);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    saveFail(null);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Reached if building the JSON or starting the request throws; saveFail still
            // dismisses the loading dialog.
            saveFail(null);
        }
    }

    /**
     * Posts RefreshSymptomEvent on the default EventBus so that subscribers are told to refresh,
     * since this adapter's list still holds the old primary flags.
     */
    private void saveSuccess() {
        ToastUtil.show(context, "设置成功");
        loadingDialogFragment.dismiss();

        EventBus.getDefault().post(new RefreshSymptomEvent());
    }

    /**
     * A null or empty message falls back to the generic text, which is why callers pass null when
     * there is no server message.
     */
    private void saveFail(String message) {
        if (TextUtils.isEmpty(message))
            ToastUtil.show(context, "设置失败");
        else
            ToastUtil.show(context, message);
        loadingDialogFragment.dismiss();
    }
}
