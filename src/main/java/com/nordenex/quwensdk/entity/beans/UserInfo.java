/*
 * Read-only user record that Gson fills from the JSON keys named in the annotations; being
 * Serializable, it can travel in an Intent or Bundle.
 */
package com.nordenex.quwensdk.entity.beans;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * The partner-app user an app-download answer names (user).
 */
public class UserInfo implements Serializable {

    @SerializedName("user_id")
    private String user_id;
    @SerializedName("user_nickname")
    private String user_nickname;
    @SerializedName("user_pic")
    private String user_pic;
    /**
     * Numeric here, while age is kept as text; an absent key leaves 0 or null.
     */
    @SerializedName("sex")
    private int sex;
    @SerializedName("age")
    private String age;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public int getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

}
