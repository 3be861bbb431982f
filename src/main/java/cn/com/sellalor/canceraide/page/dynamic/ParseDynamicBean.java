/*
 * Turns a generic NewDynamicBean into its typed form in place. Each parse method reads the raw
 * record JSON with Gson into the bean for its type and stores it on the NewDynamicBean. It then
 * clears the raw element, picks a list view type from whether that bean has any attachments, and
 * rewrites the timestamps into display form. Symptom entries get symptom view types, while the
 * other four share the default ones. Errors are logged and not thrown, so the caller can receive a
 * bean that is only partly converted.
 */
package cn.com.sellalor.canceraide.page.dynamic;

import cn.com.sellalor.canceraide.entity.CommentBean;
import cn.com.sellalor.canceraide.entity.NewDynamicBean;
import cn.com.sellalor.canceraide.entity.NewDynamicConditionBean;
import cn.com.sellalor.canceraide.entity.NewDynamicTreatmentBean;
import cn.com.sellalor.canceraide.entity.NewMoodDynamicBean;
import cn.com.sellalor.canceraide.entity.NewRegisterDynamicBean;
import cn.com.sellalor.canceraide.entity.NewSymptomDynamicBean;
import cn.com.sellalor.canceraide.page.dynamic.recyclerview.DynamicAdapter;
import cn.com.sellalor.canceraide.util.LogUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseDynamicBean {
    private static final String TAG = "ParseDynamicBean";

    /**
     *
     * 解析NewDynamicBean转为不同类型的Dynamic Bean
     */
    public static void parseMoodDynamic(NewDynamicBean newDynamicBean) {
        try {
            Gson gson=new Gson();
            // A record that does not match NewMoodDynamicBean throws and ends this method at the
            // logging catch, leaving the view type and timestamps unchanged.
            NewMoodDynamicBean newMoodDynamicBean=gson.fromJson(
                    newDynamicBean.getRecordJsonElement(),NewMoodDynamicBean.class);
            newDynamicBean.setMoodDynamicBean(newMoodDynamicBean);
            // After this only the typed bean holds the record; the raw element is gone.
            newDynamicBean.setRecordJsonElement(null);

            // The picture view type needs a typed bean with at least one attachment; a null bean,
            // a null list or an empty list all give the no-picture type.
            if (newMoodDynamicBean!=null&&newMoodDynamicBean.getAttachments()!=null&&newMoodDynamicBean.getAttachments().size()>0){
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_PIC);
            }else{
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC);
            }

            if (newMoodDynamicBean!=null){
                // Only the mood parser also converts the inner bean's own timestamp; the other
                // parsers convert the outer bean and its comments only.
                newMoodDynamicBean.setLastModifiedTime(convertTime(newMoodDynamicBean.getLastModifiedTime()));
            }
            newDynamicBean.setLastModifiedTime(convertTime(newDynamicBean.getLastModifiedTime()));

            // A null comment list throws here, is logged, and leaves the comment timestamps in
            // their raw form.
            for(CommentBean commentBean:newDynamicBean.getComments()){
                commentBean.setLastModifiedTime(convertTime(commentBean.getLastModifiedTime()));
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "parse mood fail:" + e.toString());
        }
    }

    public static void parseRegisterDynamic(NewDynamicBean newDynamicBean) {
        try {
            Gson gson=new Gson();

            // The inner try means a bad register record still gets the no-picture view type and
            // still has its timestamps converted below.
            try {
                NewRegisterDynamicBean newRegisterDynamicBean=gson.fromJson(
                        newDynamicBean.getRecordJsonElement(),NewRegisterDynamicBean.class);
                newDynamicBean.setRegisterDynamicBean(newRegisterDynamicBean);
                newDynamicBean.setRecordJsonElement(null);
                if (newRegisterDynamicBean!=null&&newRegisterDynamicBean.getAttachments()!=null&&newRegisterDynamicBean.getAttachments().size()>0){
                    newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_PIC);
                }
                else{
                    newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC);
                }

            } catch (Exception e) {
                // If the failure happened in fromJson, the register bean is never set and the raw
                // element is not cleared.
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC);
            }

            newDynamicBean.setLastModifiedTime(convertTime(newDynamicBean.getLastModifiedTime()));

            for(CommentBean commentBean:newDynamicBean.getComments()){
                commentBean.setLastModifiedTime(convertTime(commentBean.getLastModifiedTime()));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parse register fail:" + e.toString());
        }
    }

    public static void parseTreatmentDynamic(NewDynamicBean newDynamicBean) {
        try {
            Gson gson=new Gson();
            NewDynamicTreatmentBean newDynamicTreatmentBean=gson.fromJson(newDynamicBean.getRecordJsonElement(),
                    NewDynamicTreatmentBean.class);
            newDynamicBean.setTreatmentBean(newDynamicTreatmentBean);
            newDynamicBean.setRecordJsonElement(null);
            // Same rule as for mood entries: at least one attachment selects the picture view
            // type.
            if (newDynamicTreatmentBean!=null&&newDynamicTreatmentBean!=null&&newDynamicTreatmentBean.getAttachments()!=null&&newDynamicTreatmentBean.getAttachments().size()>0){
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_PIC);
            }
            else{
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC);
            }
            newDynamicBean.setLastModifiedTime(convertTime(newDynamicBean.getLastModifiedTime()));
            for(CommentBean commentBean:newDynamicBean.getComments()){
                commentBean.setLastModifiedTime(convertTime(commentBean.getLastModifiedTime()));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parse treatment fail:" + e.toString());
        }
    }

    public static void parseConditionDynamic(NewDynamicBean newDynamicBean) {
        try {
            Gson gson=new Gson();
            NewDynamicConditionBean newDynamicConditionBean=gson.fromJson(newDynamicBean.getRecordJsonElement(),
                    NewDynamicConditionBean.class);
            newDynamicBean.setConditionBean(newDynamicConditionBean);
            newDynamicBean.setRecordJsonElement(null);
            // Same rule as for mood entries: at least one attachment selects the picture view
            // type.
            if (newDynamicConditionBean!=null&&newDynamicConditionBean.getAttachments()!=null&&newDynamicConditionBean.getAttachments().size()>0){
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_PIC);
            }
            else{
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_DEFAULT_NO_PIC);
            }
            newDynamicBean.setLastModifiedTime(convertTime(newDynamicBean.getLastModifiedTime()));
            for(CommentBean commentBean:newDynamicBean.getComments()){
                commentBean.setLastModifiedTime(convertTime(commentBean.getLastModifiedTime()));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parse condition fail:" + e.toString());
        }
    }

    public static void parseSymptomDynamic(NewDynamicBean newDynamicBean) {
        try {
            Gson gson=new Gson();
            NewSymptomDynamicBean newSymptomDynamicBean=gson.fromJson(newDynamicBean.getRecordJsonElement(),
                    NewSymptomDynamicBean.class);
            newDynamicBean.setSymptomDynamicBean(newSymptomDynamicBean);
            newDynamicBean.setRecordJsonElement(null);
            if (newSymptomDynamicBean!=null&&newSymptomDynamicBean.getAttachments()!=null&&newSymptomDynamicBean.getAttachments().size()>0){
                // Symptom entries use their own pair of view types rather than the default pair.
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_SYMPTOM_PIC);
            }
            else{
                newDynamicBean.setViewHolderType(DynamicAdapter.VIEW_ITEM_SYMPTOM_NO_PIC);
            }
            newDynamicBean.setLastModifiedTime(convertTime(newDynamicBean.getLastModifiedTime()));
            for(CommentBean commentBean:newDynamicBean.getComments()){
                commentBean.setLastModifiedTime(convertTime(commentBean.getLastModifiedTime()));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parse symptom fail:" + e.toString());
        }
    }


    /**
     * Reformats "yyyy-MM-dd'T'HH:mm:ss" into "yyyy-MM-dd HH:mm", dropping the 'T' and the seconds,
     * with both formats in the device's default time zone. Trailing text after the seconds is
     * ignored by parse. Null or unparseable input is returned unchanged. A value that is already
     * converted has no 'T', so it fails to parse and is returned as is, which makes a repeated
     * call harmless.
     */
    private static String convertTime(String LastModifiedTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(LastModifiedTime);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format2.format(date);
        } catch (Exception e) {
            return LastModifiedTime;
        }
    }
}
