/*
 * Gson model of the common parameters that ApiClient turns into the query string of every request
 * URL. The JSON keys come from the SerializedName annotations, and a default Gson leaves null
 * fields out.
 */
package com.nordenex.base.model;

import com.google.gson.annotations.SerializedName;

public class CommonParams {

    // API版本号
    @SerializedName("api")
    private String api;
    // 程序版本
    @SerializedName("ver")
    private String version;
    // 渠道
    @SerializedName("ch")
    private String channel;
    // 设备唯一标识
    @SerializedName("imei")
    private String imei;
    // 当前平台
    @SerializedName("os")
    private String osName;

    public CommonParams() {

    }

    /**
     * The OS name is not a constructor argument, so callers set it separately through setOs.
     */
    public CommonParams(String channel, String imei, String currentAppVersion, String api) {
        this.channel = channel;
        this.imei = imei;
        this.version = currentAppVersion;
        this.api = api;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOs(String osName) {
        this.osName = osName;
    }

}
