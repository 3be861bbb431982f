/*
 * Pairs a numeric ID with its display text, filled by Gson from the JSON keys ID and Text.
 */
package cn.com.sellalor.canceraide.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 条件,治疗,症状的ID.TEXT实体
 */

public class IDTextBean {


    /**
     * ID : 13
     * Text : 异导属质
     */
    @SerializedName("ID")
    public int id;
    @SerializedName("Text")
    public String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
