/*
 * Gson model for the reply envelope: the "result" code, where 1 means success, and the "msg" text.
 */
package com.nordenex.base.model;

import com.google.gson.annotations.SerializedName;

public class ApiResult {

    // 返回代码，1 表示成功
    @SerializedName("result")
    private int code;

    // 消息内容
    @SerializedName("msg")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
