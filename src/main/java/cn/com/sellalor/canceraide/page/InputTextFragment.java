/*
 * Shows one profile-editing screen whose layout depends on an integer mode read from the fragment
 * arguments in onCreate: one or two text fields, a pair of sex choices, or a date picker.
 * onlyFirstInitView sets up the title bar and then branches on that mode to a setter. The setter
 * reads the current value from the same arguments under a second key (and a third for the
 * address), shows the views it needs and prefills them. When the confirm icon is tapped, submit
 * reads the widgets for the same mode, posts the matching event on the default EventBus and pops
 * the back stack so the caller can apply the value. The mode field must be set before initView
 * runs, because it alone picks both the layout and the event type.
 */
package cn.com.sellalor.canceraide.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sellalor.canceraide.R;
import cn.com.sellalor.canceraide.base.BaseFragment;
import cn.com.sellalor.canceraide.constant.Constants;
import cn.com.sellalor.canceraide.eventbus.input.AddressEvent;
import cn.com.sellalor.canceraide.eventbus.input.BeginDayEvent;
import cn.com.sellalor.canceraide.eventbus.input.BrithdayEvent;
import cn.com.sellalor.canceraide.eventbus.input.EndDayEvent;
import cn.com.sellalor.canceraide.eventbus.input.HeightEvent;
import cn.com.sellalor.canceraide.eventbus.input.NameEvent;
import cn.com.sellalor.canceraide.eventbus.input.SexEvent;
import cn.com.sellalor.canceraide.eventbus.input.WeightEvent;
import cn.com.sellalor.canceraide.util.ToastUtil;
import cn.com.sellalor.canceraide.util.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通用文本输入
 * 输入昵称 ：其他1 昵称  类型：inputType 0（默认就是输入个人资料中的昵称）
 * 设置"性别"：其他1 性别  类型：inputType 1
 * 输入"出生日期"：其他1 原始出生日期  类型：inputType 2
 * 输入居住地址 ：其他1 省份 其他2 城市  类型：inputType 3
 * 输入||显示身高：其他1 身高(默认值是0）  类型：inputType 4
 * 输入||显示体重：其他1 体重(默认值是0）  类型：inputType 5
 * 选择开始日期： 类型：inputType 6
 * 选择结束日期： 类型：inputType 7
 *
 */
@ContentView(R.layout.fragment_input)
public class InputTextFragment extends  BaseFragment{

    /**
     * Mode codes read from Constants.OTHER_STR_KEY. The same value chooses the setup branch in
     * initView and the result branch in submit. A value outside 0 to 7 matches no case, so nothing
     * mode-specific is shown and the confirm icon does nothing.
     */
    public static final int INPUT_NAME = 0;
    public static final int INPUT_SEX = 1;
    public static final int INPUT_BIRTHDAY = 2;
    public static final int INPUT_ADDRESS = 3;
    public static final int INPUT_HEIGHT = 4;
    public static final int INPUT_WEIGHT = 5;
    public static final int INPUT_BEGINTIME = 6;
    public static final int INPUT_ENDTIME = 7;
    /**
     * Stays INPUT_NAME when the arguments are missing, because onCreate swallows the exception
     * raised while reading them.
     */
    private int inputType = INPUT_NAME;

    @ViewInject(R.id.iv_titleBar_left)
    ImageView iv_titleBar_left;
    @ViewInject(R.id.iv_titleBar_right)
    ImageView iv_titleBar_right;
    @ViewInject(R.id.tv_titleBar_title)
    TextView tv_titleBar_title;
    @ViewInject(R.id.et_input1)
    EditText et_input1;
    @ViewInject(R.id.et_input2)
    EditText et_input2;
    @ViewInject((R.id.tv_tips1))
    TextView tv_tips1;
    @ViewInject(R.id.tv_tips2)
    TextView tv_tips2;
    @ViewInject(R.id.line1)
    View line1;
    @ViewInject(R.id.line2)
    View line2;
    @ViewInject(R.id.tv_input_suffix)
    TextView tv_input_suffix;
    @ViewInject(R.id.tv_input_suffix2)
    TextView tv_input_suffix2;
    @ViewInject(R.id.datePicker)
    DatePicker datePicker;
    @ViewInject(R.id.rl_sex_man)
    RelativeLayout rl_sex_man;
    @ViewInject(R.id.rl_sex_woman)
    RelativeLayout rl_sex_woman;
    @ViewInject(R.id.iv_sex_man)
    ImageView iv_sex_man;
    @ViewInject(R.id.iv_sex_woman)
    ImageView iv_sex_woman;
    @ViewInject((R.id.rl_input1))
    RelativeLayout rl_input1;
    @ViewInject(R.id.rl_input2)
    RelativeLayout rl_input2;
    @ViewInject(R.id.line_sex)
    View line_sex;

    private Bundle bundle;
    private String userName;
    private String birthday;
    private String province;
    private String city;
    private float height;
    private float weight;
    /**
     * 0 means man and 1 means woman, as selectMan and selectWoman set it. Any other value from the
     * arguments shows the man mark but is posted unchanged unless the user taps a choice.
     */
    private int sex = 0;     //性别
    private String beginDay;
    private String endDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bundle = getArguments();
            // If getArguments returns null, the call throws; the empty catch keeps the default
            // name mode.
            inputType =  bundle.getInt(Constants.OTHER_STR_KEY,INPUT_NAME);
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroyView() {
        // the field leaves its window right after onDestroyView: take the token now
        final IBinder inputToken = et_input1.getWindowToken();
        // The hide is delayed 100 ms and uses the token captured above instead of reading it from
        // the field later. Any exception thrown inside the runnable is swallowed, so the delayed
        // call cannot crash once the view is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputToken, 0);
                }catch (Exception e){

                }
            }
        }, 100L);
        super.onDestroyView();
    }

    @Override
    public void onlyFirstInitView() {
        // The title bar is set up first; each mode setter then overwrites the title text.
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        iv_titleBar_right.setImageResource(R.mipmap.btn_white_ok);
        iv_titleBar_right.setContentDescription("确定");
        iv_titleBar_right.setVisibility(View.VISIBLE);
        iv_titleBar_left.setVisibility(View.VISIBLE);
        tv_titleBar_title.setVisibility(View.VISIBLE);
    }

    private void initView(){
        //判断要输入个人资料中的哪一项
        switch (inputType){
            case INPUT_NAME:
                setIsInputName();
                setInput1Focus();
                break;
            case INPUT_SEX:
                setIsInputSex();
                break;
            case INPUT_BIRTHDAY:
                setIsInputBirthday();
                break;
            case INPUT_ADDRESS:
                setIsInputAddress();
                setInput1Focus();
                break;
            case INPUT_HEIGHT:
                setIsInputHeight();
                setInput1Focus();
                break;
            case INPUT_WEIGHT:
                setIsInputWeight();
                setInput1Focus();
                break;
            case INPUT_BEGINTIME:
                setIsInputBeginTime();
                break;
            case INPUT_ENDTIME:
                setIsInputEndTime();
                break;
        }
    }

    /**
     * 延迟弹出键盘
     */
    private void  setInput1Focus(){
        // Waits 300 ms so the field is laid out before it takes focus. The caret is then moved to
        // the end of the prefilled text (for "abc" the selection becomes 3) before the soft
        // keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_input1.setFocusable(true);
                et_input1.setFocusableInTouchMode(true);
                et_input1.requestFocus();
                et_input1.requestFocusFromTouch();
                et_input1.setSelection(et_input1.getText().toString().length());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_input1, 0);
            }
        }, 300L);
    }

    //如果修改资料是 输入姓名
    private void  setIsInputName(){

        try {
            // If the arguments are missing, userName stays null. setText(null) then leaves the
            // field empty.
            userName = getArguments().getString(Constants.OTHER_STR_KEY1, "");
        }catch (Exception e){

        }
        tv_titleBar_title.setText("输入昵称");
        rl_input1.setVisibility(View.VISIBLE);
        et_input1.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        tv_tips1.setVisibility(View.VISIBLE);
        tv_tips1.setText("请输入您的昵称");
        et_input1.setText(userName);
    }
    //设置性别
    private void setIsInputSex(){
        try {
            sex = getArguments().getInt(Constants.OTHER_STR_KEY1, 0);
        }catch (Exception e){

        }
        tv_titleBar_title.setText("选择性别");
        tv_tips1.setText("请选择您的性别");
        rl_sex_man.setVisibility(View.VISIBLE);
        rl_sex_woman.setVisibility(View.VISIBLE);
        line_sex.setVisibility(View.VISIBLE);
        // Only 1 shows the woman checkmark; 0, the default and any other value show the man
        // checkmark.
        if (sex == 1) {
            iv_sex_woman.setVisibility(View.VISIBLE);
        }else {
            iv_sex_man.setVisibility(View.VISIBLE);
        }


    }
    //设置出生日期
    private void  setIsInputBirthday(){
        datePicker.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("选择日期");
        // Parses "yyyy-MM-dd" in GMT+8 and reads the fields from a calendar in the same zone, so
        // the day does not shift. For example, "1990-05-20" gives init(1990, 4, 20), because
        // Calendar months start at 0. An empty or unparsable string throws, and the picker keeps
        // its own default date.
        try {
            birthday = getArguments().getString(Constants.OTHER_STR_KEY1, "");
            SimpleDateFormat sdf   =   new SimpleDateFormat( "yyyy-MM-dd" );
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            Date date = sdf.parse(birthday);
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            c.setTime(date);
            // The listener is empty; the chosen date is only read from the picker in submit.
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                }
            });
        }catch (Exception e){

        }
        // Runs even when parsing failed, so a birthday later than the current time can never be
        // picked.
        datePicker.setMaxDate(System.currentTimeMillis());

    }
    //设置地址
    private void  setIsInputAddress(){
        try {
            province = getArguments().getString(Constants.OTHER_STR_KEY1, "");
            city = getArguments().getString(Constants.OTHER_STR_KEY2, "");
        }catch (Exception e){

        }
        tv_titleBar_title.setText("输入区域");
        rl_input1.setVisibility(View.VISIBLE);
        et_input1.setVisibility(View.VISIBLE);
        tv_input_suffix.setVisibility(View.VISIBLE);
        tv_input_suffix.setText("省份");
        line1.setVisibility(View.VISIBLE);
        tv_tips1.setVisibility(View.VISIBLE);
        tv_tips1.setText("请输入您的省份");
        et_input1.setText(province);
        rl_input2.setVisibility(View.VISIBLE);
        et_input2.setVisibility(View.VISIBLE);
        tv_input_suffix2.setVisibility(View.VISIBLE);
        tv_input_suffix2.setText("城市");
        line2.setVisibility(View.VISIBLE);
        tv_tips2.setVisibility(View.VISIBLE);
        tv_tips2.setText("请输入您的城市");
        et_input2.setText(city);
    }
    private void  setIsInputHeight(){
        try {
            height = getArguments().getFloat(Constants.OTHER_STR_KEY1, 0);
        }catch (Exception e){

        }
        tv_titleBar_title.setText("输入身高");
        rl_input1.setVisibility(View.VISIBLE);
        et_input1.setVisibility(View.VISIBLE);
        tv_input_suffix.setVisibility(View.VISIBLE);
        tv_input_suffix.setText("cm");
        line1.setVisibility(View.VISIBLE);
        tv_tips1.setVisibility(View.VISIBLE);
        tv_tips1.setText("请输入您的身高");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Applied 200 ms later. The key listener limits typing to digits and '.', but it
                // still accepts several dots, so submit parses the text again and shows a toast
                // when it fails.
                et_input1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);//只能输入数字
                //参数是可以接受的字符string，这里只接受数字和小数点
                et_input1.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            }
        },200);
        // String.valueOf on a float always shows a decimal part, e.g. "0.0" for the default or
        // "170.0".
        et_input1.setText(String.valueOf(height));
    }
    private void   setIsInputWeight(){
        try {
            weight = getArguments().getFloat(Constants.OTHER_STR_KEY1, 0);
        }catch (Exception e){

        }
        tv_titleBar_title.setText("输入体重");
        rl_input1.setVisibility(View.VISIBLE);
        et_input1.setVisibility(View.VISIBLE);
        tv_input_suffix.setVisibility(View.VISIBLE);
        tv_input_suffix.setText("kg");
        line1.setVisibility(View.VISIBLE);
        tv_tips1.setVisibility(View.VISIBLE);
        tv_tips1.setText("请输入您的体重");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_input1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);//只能输入数字
                //参数是可以接受的字符string，这里只接受数字和小数点
                et_input1.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            }
        },200);

        // Same formatting as height: a stored 65 appears as "65.0" and parses back unchanged in
        // submit.
        et_input1.setText(String.valueOf(weight));
    }

    private void   setIsInputBeginTime(){
        datePicker.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("选择开始日期");
        try {
            // The picker starts on today's date as seen in GMT+8. Unlike the birthday mode, no
            // maximum date is set, so future dates can be chosen.
            beginDay = "";
            SimpleDateFormat sdf   =   new SimpleDateFormat( "yyyy-MM-dd" );
            Date date = new Date(System.currentTimeMillis());
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            c.setTime(date);
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                }
            });
        }catch (Exception e){

        }
    }
    private void  setIsInputEndTime(){
        datePicker.setVisibility(View.VISIBLE);
        tv_titleBar_title.setText("选择结束日期");
        try {
            // The end date starts on today in GMT+8, the same way as the begin date.
            endDay = "";
            SimpleDateFormat sdf   =   new SimpleDateFormat( "yyyy-MM-dd" );
            Date date = new Date(System.currentTimeMillis());
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            c.setTime(date);
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                }
            });
        }catch (Exception e){

        }
    }

    @Event(type = View.OnClickListener.class,value = R.id.iv_titleBar_left)
    private void back(View view) {
        // Leaves without posting, so the caller receives no event and keeps its old value.
        fragmentManager.popBackStack();
    }
    @Event(type = View.OnClickListener.class,value = R.id.rl_sex_woman)
    private void selectWoman(View view) {
        // Tapping a row sets the code and shows exactly one of the two checkmarks.
        sex = 1;
        iv_sex_woman.setVisibility(View.VISIBLE);
        iv_sex_man.setVisibility(View.INVISIBLE);

    }
    @Event(type = View.OnClickListener.class,value = R.id.rl_sex_man)
    private void selectMan(View view) {

        sex = 0;
        iv_sex_woman.setVisibility(View.INVISIBLE);
        iv_sex_man.setVisibility(View.VISIBLE);

    }
    @Event(type = View.OnClickListener.class,value = R.id.iv_titleBar_right)
    private void submit(View view) {
        // Each branch that succeeds posts one event and pops the back stack. A failed nickname
        // check or number parse shows a toast and keeps the screen open for correction.
        switch (inputType){
            case INPUT_NAME:
                //校验昵称格式
                if (Utils.checkNickname(et_input1.getText().toString().trim())){
                    EventBus.getDefault().post(new NameEvent(et_input1.getText().toString().trim()));
                    fragmentManager.popBackStack();
                }else{
                    ToastUtil.show(context,"昵称不符合规范，请输入1~20个字符，\r\n只支持汉字、数字、大小写字母、下划线_");
                }
                break;
            case INPUT_SEX:
                EventBus.getDefault().post(new SexEvent(sex));
                fragmentManager.popBackStack();
                break;
            case INPUT_BIRTHDAY:
                // Adds 1 because DatePicker months are 0-based. Fields are not zero-padded, so 5
                // May 1990 becomes "1990-5-5".
                birthday = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
                EventBus.getDefault().post(new BrithdayEvent(birthday));
                fragmentManager.popBackStack();
                break;
            case INPUT_ADDRESS:
                // Both values are trimmed and posted without checks, so either one can be empty.
                EventBus.getDefault().post(new AddressEvent(et_input1.getText().toString().trim(), et_input2.getText().toString().trim()));
                fragmentManager.popBackStack();
                break;
            case INPUT_HEIGHT:
                try {
                    // Float.valueOf throws on "" or ".", which leads to the toast below. "170."
                    // parses as 170.0.
                    float number = Float.valueOf(et_input1.getText().toString().trim());
                    EventBus.getDefault().post(new HeightEvent(number));
                    fragmentManager.popBackStack();
                }catch (Exception e){
                    ToastUtil.show(context, "请输入正确的数值");
                }
                break;
            case INPUT_WEIGHT:
                try {

                    float number = Float.valueOf(et_input1.getText().toString().trim());
                    EventBus.getDefault().post(new WeightEvent(number));
                    fragmentManager.popBackStack();
                }catch (Exception e){
                    ToastUtil.show(context, "请输入正确的数值");
                }
                break;
            case INPUT_BEGINTIME:
                // Same unpadded year-month-day format as the birthday branch.
                beginDay = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
                EventBus.getDefault().post(new BeginDayEvent(beginDay));
                fragmentManager.popBackStack();
                break;
            case INPUT_ENDTIME:
                // Posts the picker date in the same unpadded format as the begin date.
                birthday = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
                EventBus.getDefault().post(new EndDayEvent(birthday));
                fragmentManager.popBackStack();
                break;
        }
    }

}
