/*
 * Gathers app-wide constants: the server address, numeric codes for results, moods, chart ranges
 * and account types, two parsed colors, type-name strings for dynamic entries, short key strings,
 * and page type numbers. The two colors are not compile-time constants; Color.parseColor runs
 * once, when the class is first loaded. Several groups reuse the same integers, so a value only
 * has meaning together with the key or field it is read with.
 */
package cn.com.sellalor.canceraide.constant;

import android.graphics.Color;

public class Constants {
    public static final String SERVER_URL = "https://www.canceraide.com";
    public final static int DEFAULT_CODE = 111;
    public final static int THE_SAME_DISEASE_AS_ME = -1;//与我同一疾病
    public static final String KEY_MOOD_CODE = "kmc";
    /**
     * Mood codes run from -2 to 2 with 0 as neutral, so the sign separates good moods from bad
     * ones.
     */
    public static final int CODE_VERY_GOOD = 2;
    public static final int CODE_GOOD = 1;
    public static final int CODE_NEUTRAL = 0;
    public static final int CODE_BAD = -1;
    public static final int CODE_VERY_BAD = -2;
    /**
     * SUCCESS_CODE is 0 while both BaseResponseBean classes start their result code at 1;
     * FAIL_CODE shares -1 with CODE_BAD.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int FAIL_CODE = -1;

    //心情记录参数
    public static final int THREE_MONTH = 3;
    /**
     * Values are month counts, e.g. TWO_YEAR is 24 months; ALL_YEAR uses 0, the same value as
     * CODE_NEUTRAL.
     */
    public static final int SIX_MONTH = 6;
    public static final int ONE_YEAR = 12;
    public static final int TWO_YEAR = 24;
    public static final int ALL_YEAR = 0;
    public static final int ONE_MONTH = 1;
    //账号类型
    public final static int PATIENT_TYPE = 1;
    /**
     * PATIENT_TYPE and ACCOUNT_TYPE are both 1, so an account type of 1 matches either name;
     * DOCTOR_TYPE is 2.
     */
    public final static int DOCTOR_TYPE = 2;
    public final static int ACCOUNT_TYPE = 1;
    //按钮颜色
    public final static int BLUE = Color.parseColor("#4169E1");
    //字体黑色
    public final static int FONT_BLACK = Color.parseColor("#6e6e6e");
    //动态类表
    public final static String REGISTER_DYNAMIC = "KM.PatientsLikeMe.Persistence.Account";
    /**
     * These strings share one dotted prefix and differ only in the last segment, such as
     * MyTreatment or InstantFeeling.
     */
    public final static String TREATMENT_DYNAMIC = "KM.PatientsLikeMe.Persistence.MyTreatment";
    public final static String CONDITION_DYNAMIC = "KM.PatientsLikeMe.Persistence.MyCondition";
    public final static String MOOD_DYNAMIC = "KM.PatientsLikeMe.Persistence.InstantFeeling";
    public final static String QUESTION_DYNAMIC = "KM.PatientsLikeMe.Persistence.MyQuestionnaireLog";
    public final static String SYMPTOM_DYNAMIC = "KM.PatientsLikeMe.Persistence.MySymptomBatchLog";
    /***动态列表的类型**/
    public final static int MY_DYNAMIC = 1;

    /**
     * INSTENT_ME and SYMPTOM are 1 and 2; INSTENT_ME has the same value as MY_DYNAMIC just above.
     */
    public final static int INSTENT_ME = 1;
    public final static int SYMPTOM = 2;

    /**
     * Key strings are kept short, and each group shares a prefix, such as kah and kam for the
     * alarm hour and minute.
     */
    public static final String KEY_ALARM_HOUR = "kah";
    public static final String KEY_ALARM_MINUTE = "kam";

    public static final String KEY_DYNAMIC_OPTION = "kdo";

    public static final String KEY_DYNAMIC_LIST_TYPE = "kdlt";

    /**
     * Names for whole config groups, kept apart from the per-value keys below.
     */
    public static final String MOOD_CHART_TIME_CONFIG = "mctc";
    public static final String MOOD_CHART_EXPLAIN_CONFIG = "mcec";
    public static final String OTHER_CONFIG = "oc";


    /**
     * Mood reminder keys cover time, switch, repeat flag and one key per weekday, all under the
     * mn_ prefix that starts with KEY_NOTIFY's own value.
     */
    public static final String KEY_NOTIFY = "mn";
    public static final String KEY_MOOD_NOTIFY_HOUR = "mn_hour";
    public static final String KEY_MOOD_NOTIFY_MINUTE = "mn_min";
    public static final String KEY_MOOD_NOTIFY_SWITCH = "mn_switch";
    public static final String KEY_MOOD_NOTIFY_REPEAT = "mn_repeat";
    public static final String KEY_MOOD_NOTIFY_MONDAY = "mn_mon";
    public static final String KEY_MOOD_NOTIFY_TUESDAY = "mn_tue";
    public static final String KEY_MOOD_NOTIFY_WEDNESDAY = "mn_wed";
    public static final String KEY_MOOD_NOTIFY_THURSDAY = "mn_thu";
    public static final String KEY_MOOD_NOTIFY_FRIDAY = "mn_fri";
    public static final String KEY_MOOD_NOTIFY_SATURDAY = "mn_sat";
    public static final String KEY_MOOD_NOTIFY_SUNDAY = "mn_sun";

    /**
     * The symptom reminder keys mirror the mood set key for key, with sn_ in place of mn_.
     */
    public static final String KEY_SYMPTOM_NOTIFY_HOUR = "sn_hour";
    public static final String KEY_SYMPTOM_NOTIFY_MINUTE = "sn_min";
    public static final String KEY_SYMPTOM_NOTIFY_SWITCH = "sn_switch";
    public static final String KEY_SYMPTOM_NOTIFY_REPEAT = "sn_repeat";
    public static final String KEY_SYMPTOM_NOTIFY_MONDAY = "sn_mon";
    public static final String KEY_SYMPTOM_NOTIFY_TUESDAY = "sn_tue";
    public static final String KEY_SYMPTOM_NOTIFY_WEDNESDAY = "sn_wed";
    public static final String KEY_SYMPTOM_NOTIFY_THURSDAY = "sn_thu";
    public static final String KEY_SYMPTOM_NOTIFY_FRIDAY = "sn_fri";
    public static final String KEY_SYMPTOM_NOTIFY_SATURDAY = "sn_sat";
    public static final String KEY_SYMPTOM_NOTIFY_SUNDAY = "sn_sun";
    /**
     * User keys share the ku prefix, and KEY_USER is ku itself.
     */
    public static final String KEY_USER = "ku";
    public static final String KEY_USER_ID = "ku_i";
    public static final String KEY_USER_ACCOUNT = "ku_a";
    public static final String KEY_USER_EMAIL = "ku_e";
    public static final String KEY_USER_PHONE = "ku_p";
    public static final String KEY_USER_ACCOUNT_TYPE = "ku_at";
    public static final String KEY_USER_LOGIN_PASSWORD = "ku_lp";
    public static final String KEY_USER_SYMPTOM_ID = "ku_si";

    public static final String KEY_DOCTOR_NOTIFY_SWITCH = "kdns";
    public static final String KEY_DOCTOR_NOTIFY = "kdn";

    public static final String OTHER_STR_KEY = "other";
    public static final String OTHER_STR_KEY1 = "other1";
    public static final String OTHER_STR_KEY2 = "other2";

    /**
     * Page type numbers, read under FRAGMENT_TYPE_KEY; they are not in order, and the positive
     * ones skip 3, 7, 12 and 13, so each new value must stay distinct from all of these.
     */
    public static class PAGE {
        public static final String FRAGMENT_TYPE_KEY = "ptk";
        public static final int FRAGMENT_MOOD_NOTIFY_SETTING = 1;
        public static final int FRAGMENT_SYMPTOM_NOTIFY_SETTING = 2;
        public static final int FRAGMENT_MOOD_CHART = 5;
        public static final int FRAGMENT_SYMPTOM_CHART = 6;
        public static final int FRAGMENT_EDIT_MOOD_PAGE = 9;
        public static final int FRAGMENT_EDIT_SYMPTOM_PAGE = 10;
        public static final int FRAGMENT_ADD_ANNOTATION_PAGE = 11;
        public static final int FRAGMENT_SEARCH_DISEASE_PAGE = 18;
        public static final int FRAGMENT_PERSONAL_INFO_PAGE = 14;

        public static final int FRAGMENT_DRUG_MANAGE_PAGE = 15;
        public static final int FRAGMENT_EXAM_RECORD_PAGE = 17;
        public static final int FRAGMENT_SEARCH_EXAM_PAGE = 16;

        public static final int FRAGMENT_ADD_SYMPTOM = 4;

        /**
         * Negative, so they stay apart from every positive page number in this class.
         */
        public static final int FRAGMENT_EDIT = -1;
        public static final int FRAGMENT_ADD = -2;

        /**
         * Placed last but numbered 8, between the chart numbers 5 and 6 and the edit pages 9 and
         * 10.
         */
        public static final int FRAGMENT_COMMENT_PAGE = 8;
    }


}
