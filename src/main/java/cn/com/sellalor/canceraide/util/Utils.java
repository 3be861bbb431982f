/*
 * Gathers unrelated static helpers: screen and density conversion, network checks, input
 * validation by regular expression, reformatting of date strings, coloring of @-mentions, a
 * foreground-task check and a background re-login. The three mention colorers all build on
 * collectAt, so the tokens they color are whatever its pattern extracts, trailing spaces included.
 * The no-argument network check and reLoad take their context from MyApplication, and the other
 * helpers use the context they are given. Most helpers catch their own exceptions and fall back to
 * false, the input string or the uncolored text.
 */
package cn.com.sellalor.canceraide.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import cn.com.sellalor.canceraide.base.MyApplication;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.entity.MyCommentMentionedAccounts;
import cn.com.sellalor.canceraide.requestParams.LoginParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.common.Callback;
import org.xutils.x;

public class Utils {

    /**
     * context must be an Activity; an application or service context makes the cast throw
     * ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;// 屏幕宽度（像素）
    }

    /**
     * 判断当前网络是否联网
     * 
     * @return
     */
    public static boolean checkConnection() {
        // Uses the application context, so it works where no Context is at hand. With no active
        // network the info is null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // 返回ture是表示联网，否则没有联网
        return info != null && info.isAvailable();
    }

    /**
     * Rounds half up by adding 0.5 before truncating: 11 dp at density 1.5 gives 16.5 + 0.5 = 17
     * px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 17 px at density 1.5 gives 11.33 + 0.5, which
     * truncates to 11 dp.
     */
    public static int pxTodip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same test as the no-argument version, but uses the caller's context.
     */
    public static boolean checkConnection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // 返回ture是表示联网，否则没有联网
        if (info != null && info.isAvailable()) {

            // 如果网络可用，则返回true
            return true;
        } else {

            return false;
        }
    }

    /**
     * 判断是否为合法的邮箱地址
     */
    public static boolean isEmail(String subjectString) {
        boolean result = false;
        try {
            // Needs a local part, '@', a domain containing a dot and a final label of two or more
            // letters. matches() tests the whole string, so any surrounding text gives false, and
            // the loop runs at most once. A null argument throws NullPointerException, which is
            // not caught.
            Pattern regex = Pattern.compile("\\b[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}\\b");
            Matcher regexMatcher = regex.matcher(subjectString);
            while (regexMatcher.matches()) {
                result = regexMatcher.matches();
                break;
            }
        } catch (PatternSyntaxException e) {
        }
        return result;
    }

    /**
     * 判断用户名是否合法。 可以包含字母数字下划线，长度4到20
     * 
     * @param account
     * @return
     */
    public static boolean checkAccount(String account) {
        boolean result = false;
        try {
            // Whole-string match of 4 to 20 ASCII letters, digits or underscores: "ab_1" passes
            // and "ab-1" fails.
            Pattern regex = Pattern.compile("[0-9a-zA-Z_]{4,20}");
            Matcher regexMatcher = regex.matcher(account);
            while (regexMatcher.matches()) {
                result = regexMatcher.matches();
                break;
            }
        } catch (PatternSyntaxException e) {
        }

        return result;
    }

    /**
     * 判断用户昵称是否合法。 可以包含数字下划线中文
     * 
     * @param nickName
     * @return
     */
    public static boolean checkNickname(String nickName) {
        boolean result = false;
        try {
            Pattern regex = Pattern
                    .compile("[0-9a-zA-Z_\\u4e00-\\u9fa5]{1,20}");
            Matcher regexMatcher = regex.matcher(nickName);

            while (regexMatcher.matches()) {
                result = regexMatcher.matches();
                break;
            }
        } catch (PatternSyntaxException e) {
        }
        return result;
    }
        // 判断手机格式是否正确
    public static boolean isPhoneNumberValid(String mobiles) {
    		boolean result=false;
    		// Null or blank input gives false. An optional +86 prefix is stripped first, and the
    		// rest must then be exactly 11 characters: a 1, a digit from 3 to 9 and nine more
    		// digits. Embedded spaces or dashes make it fail.
    		if(mobiles!=null && !mobiles.trim().equals("")){
    			if(mobiles.startsWith("+86")){
    				mobiles=mobiles.substring(3);
    			}
    			if(mobiles.length()==11){
    				Pattern p = Pattern
    			                .compile("^([1][3-9])\\d{9}$");
    			        
    			        Matcher m = p.matcher(mobiles);
    			        result = m.matches();
    			        
    			}
    			
    			
    		}
    		else
    			result=false;
    		
    		return result;
    			
    	  
    }

    /**
     * 时间格式转换成yyyy-MM-dd HH:mm
     * 
     * @param w3cTimeStr
     *            标准时间
     * @return 返回转换过后的时间
     */
    public static String convertTime(String w3cTimeStr) {
        try {
            // Parses and formats in the device's default time zone, so the clock time is kept as
            // written. parse ignores text after the seconds, such as fractions. Input that does
            // not start with this pattern comes back unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(w3cTimeStr);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            w3cTimeStr = format2.format(date);
        } catch (Exception e) {
            // 格式错误
        }
        return w3cTimeStr;
    }

    public static String getCurrTime() {
        String currTime = "";
        try {
            // Today's date in the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(System.currentTimeMillis());
            currTime = sdf.format(date);

        } catch (Exception e) {
            // 格式错误
        }
        return currTime;
    }

    /**
     * 时间格式转换成yyyy-MM-dd
     * 
     * @param w3cTimeStr
     *            标准时间
     * @return 返回转换过后的时间
     */
    public static String convertTimeDay(String w3cTimeStr) {
        try {
            // Same parsing as convertTime, but only the date part is kept; unparseable input is
            // returned as is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = sdf.parse(w3cTimeStr);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            w3cTimeStr = format2.format(date);
        } catch (Exception e) {
            // 格式错误
        }
        return w3cTimeStr;
    }

    public static SpannableStringBuilder changeAtStringColor(String atStr,
            List<MyCommentMentionedAccounts> mentionedAccountsList) {
        // 改变字符串颜色
        SpannableStringBuilder style = new SpannableStringBuilder(atStr);
        try {
            ArrayList<String> tempList;
            tempList = collectAt(atStr);

            if (mentionedAccountsList != null) {
            	// Each mentioned account adds "@" plus its user name, unless the list already
            	// holds the bare user name.
            	int count=mentionedAccountsList.size();
            	MyCommentMentionedAccounts account;
            	for(int i=0;i<count;i++){
            		account=mentionedAccountsList.get(i);
                    if (!tempList.contains(account.getUserName())) {
                        tempList.add("@" + account.getUserName());
                    }

                }
            }

            	int count=tempList.size();
            	String tempStr;
            	for(int i=0;i<count;i++){
            		tempStr=tempList.get(i);
                // Only the first occurrence is colored, and tokens missing from the text are
                // skipped. The span covers the whole token, including the trailing spaces
                // collectAt keeps: "@abc hi" colors "@abc ".
                int start = atStr.indexOf(tempStr);
                if (start < 0) {
                    continue; // 被@的人不在文字中
                }
                int length = tempStr.length();
                style.setSpan(new ForegroundColorSpan(Constants.BLUE), start,
                        start + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } catch (Exception error) {
            // Any exception is logged, and the text is returned with whatever spans were already
            // set.
            LogUtil.d("Utils",error.toString());
        }
        return style;

    }

    public static SpannableStringBuilder changeAtStringColor(String atStr) {
        // 改变字符串颜色
        SpannableStringBuilder style = new SpannableStringBuilder(atStr);
        try {
            ArrayList<String> tempList;
            tempList = collectAt(atStr);

            for (String tempStr : tempList) {
                // Every token comes from atStr, so indexOf always finds it. The span ends one
                // character short of the token, leaving its last trailing space uncolored: "@abc
                // hi" colors "@abc".
                int start = atStr.indexOf(tempStr);
                int length = tempStr.length();
                style.setSpan(new ForegroundColorSpan(Constants.BLUE), start,
                        start + length - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } catch (Exception error) {
        }
        return style;

    }

    public static SpannableStringBuilder changeAtStringColor(String atStr,
            int start, int end) {
        // 改变字符串颜色
        SpannableStringBuilder style = new SpannableStringBuilder(atStr);
        try {

            // An out-of-range start or end makes setSpan throw. The exception is swallowed and the
            // text comes back uncolored.
            style.setSpan(new ForegroundColorSpan(Constants.BLUE), start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        } catch (Exception error) {
        }
        return style;

    }

    public static ArrayList<String> collectAt(String str) {

        ArrayList<String> result = new ArrayList<String>();
        // Matches one or more '@', then as few characters as possible, then a run of spaces that
        // is included. "@abc hi @d x" yields "@abc " and "@d ". A mention at the very end with no
        // following space is not collected.
        Pattern p = Pattern.compile("@+.*? +");
        Matcher m = p.matcher(str);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    public static boolean isTopActivity(Context context) {
        boolean result = false;
        try {
            // 获取当前包名
            String packageName = "cn.com.sellalor.canceraide";
            System.out.println("**********************top packageName:" + packageName);
            // 获取Activity管理者
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 获取最近开启得Activity集合
            // 返回要被检索的任务的上限，不是目前活动和背景运行的任务，可能会返回多个
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            if (taskInfos.size() > 0) {
                // 返回栈顶活动 评估当前的任务设置
                // 获取任务描述
                System.out.println("*********************curr packageName:" + taskInfos.get(0).topActivity.getPackageName());
                if (packageName.equals(taskInfos.get(0).topActivity.getPackageName())) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.d("Utils", "isTopActivity:error=" + e.toString());
        }
        return result;
    }
    public static void reLoad() {
    	try{
	        // The re-login runs only when a password is stored under
	        // Constants.KEY_USER_LOGIN_PASSWORD in the KEY_USER preferences file. The account name
	        // comes from MyApplication.
	        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.KEY_USER, Context.MODE_PRIVATE);
	        String passwordStr = preferences.getString(Constants.KEY_USER_LOGIN_PASSWORD, "");
	        if(!TextUtils.isEmpty(passwordStr)){
	        	LoginParams loginParams=new LoginParams();
	        	loginParams.AccountName=MyApplication.getInstance().getUserName();
	        	loginParams.LoginType=1;
	        	loginParams.Password=passwordStr;
	        	loginParams.IsRemember=true;
	        	loginParams.setUseCookie(true);
	        	// The request is sent asynchronously with cookies enabled, and the method returns
	        	// before it completes. The callbacks take no action on success, error or cancel.
	        	x.http().post(loginParams, new Callback.CommonCallback<String>() {

	                @Override
	                public void onSuccess(String result) {
	                  return;
	                }

	                @Override
	                public void onError(Throwable ex, boolean isOnCallback) {
	                }

	                @Override
	                public void onCancelled(Callback.CancelledException cex) {

	                }

	                @Override
	                public void onFinished() {

	                }
	            });	        	
	        
	        } 
    	}
    	catch(Exception error)
    	{}
       
    }
}
