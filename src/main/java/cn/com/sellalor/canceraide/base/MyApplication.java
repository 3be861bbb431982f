/*
 * Application subclass that exposes its single instance statically, initialises xUtils at
 * start-up, and keeps session values in memory: the logged-in user, the dynamic being passed
 * between pages, upload limits from the server and the symptom level IDs. Nothing here is
 * persisted, so every value goes back to its initial value when the process restarts.
 */
package cn.com.sellalor.canceraide.base;

import android.app.Application;

import cn.com.sellalor.canceraide.entity.NewDynamicBean;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null if called before that.
     */
    private static MyApplication instance;

    /**
     * -1 until setUserId is called.
     */
    private int userId = -1;
    private String userName;
    // 当前打开的动态, 在评论、编辑、描述页面之间传递
    private NewDynamicBean dynamicBean;

    // 服务器配置
    private int maxUploadFileCount = 9;
    /**
     * Stays 0 until setMaxFileSize stores a server value.
     */
    private long maxFileSize = 0;

    // 症状严重程度ID, 从服务器获取
    private int sYMPTOM_LEVEL_NOTHING = -10010;
    /**
     * All four levels start at -10010 and keep it until their setters run.
     */
    private int sYMPTOM_LEVEL_SLIGHT = -10010;
    private int sYMPTOM_LEVEL_ORDINARY = -10010;
    private int sYMPTOM_LEVEL_SERIOUS = -10010;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before xUtils init, so getInstance already works for anything running after this
        // line.
        instance = this;
        // xUtils has to be initialised with the Application before the base classes call x.view()
        // to inject views.
        x.Ext.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public NewDynamicBean getDynamicBean() {
        return dynamicBean;
    }

    public void setDynamicBean(NewDynamicBean dynamicBean) {
        this.dynamicBean = dynamicBean;
    }

    public int getMaxUploadFileCount() {
        return maxUploadFileCount;
    }

    public void setMaxUploadFileCount(int maxUploadFileCount) {
        this.maxUploadFileCount = maxUploadFileCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getsYMPTOM_LEVEL_NOTHING() {
        return sYMPTOM_LEVEL_NOTHING;
    }

    public void setsYMPTOM_LEVEL_NOTHING(int sYMPTOM_LEVEL_NOTHING) {
        this.sYMPTOM_LEVEL_NOTHING = sYMPTOM_LEVEL_NOTHING;
    }

    public int getsYMPTOM_LEVEL_SLIGHT() {
        return sYMPTOM_LEVEL_SLIGHT;
    }

    public void setsYMPTOM_LEVEL_SLIGHT(int sYMPTOM_LEVEL_SLIGHT) {
        this.sYMPTOM_LEVEL_SLIGHT = sYMPTOM_LEVEL_SLIGHT;
    }

    public int getsYMPTOM_LEVEL_ORDINARY() {
        return sYMPTOM_LEVEL_ORDINARY;
    }

    public void setsYMPTOM_LEVEL_ORDINARY(int sYMPTOM_LEVEL_ORDINARY) {
        this.sYMPTOM_LEVEL_ORDINARY = sYMPTOM_LEVEL_ORDINARY;
    }

    public int getsYMPTOM_LEVEL_SERIOUS() {
        return sYMPTOM_LEVEL_SERIOUS;
    }

    public void setsYMPTOM_LEVEL_SERIOUS(int sYMPTOM_LEVEL_SERIOUS) {
        this.sYMPTOM_LEVEL_SERIOUS = sYMPTOM_LEVEL_SERIOUS;
    }
}
