/*
 * Turns a status code and JSON reply into calls on a subclass. Network-error codes and non-success
 * server codes go to onErrorCode, and a toast is shown as a fallback when it returns false. A
 * success body is parsed to T in the background and handed to onData. handleResponse is the single
 * entry point: it reads an ApiResult first to choose the path, then notifies the optional finish
 * listener at the end of every call.
 */
package com.nordenex.base.network;

import static com.jalvaza.android.utils.Helper.isNotNull;
import static com.jalvaza.android.utils.Helper.isNull;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalvaza.android.utils.ActivityHelper;
import com.nordenex.base.R;
import com.nordenex.base.model.ApiResult;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResponseCallback<T> {

    /**
     * Target class for object-shaped data, and the last-resort target when the whole response is
     * parsed.
     */
    private Class<T> dataClass;
    /**
     * Type used for array-shaped data; the constructor sets it to the same class, so an array body
     * is parsed against dataClass too.
     */
    private Type responseType;
    /**
     * Holds the full JSON text of the last non-success response, written only when the response is
     * not null.
     */
    private String rawData;
    private OnFinishListener finishListener;

    public ResponseCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
        this.responseType = dataClass;
    }

    /**
     * Implement it to handle the data returned from the back-end server.
     *
     * @param data data from back-end server after parsing
     * @return TRUE if process successfully, otherwise return FALSE
     */
    public abstract boolean onData(T data);

    /**
     *
     * Implement to handle result-code other than 1(success) and other error from network.
     *
     * @param resultCode result code returned from server or error code from network
     * @return TRUE if process successfully, otherwise return FALSE
     */
    public abstract boolean onErrorCode(int resultCode);

    /**
     * Always returns true; result codes other than 1000, -10000 and 1001 skip every branch and
     * only notify the finish listener.
     */
    boolean handleResponse(int resultCode, final JSONObject response) {
        switch (resultCode) {
            case 1000:
                if (!onErrorCode(1000)) {
                    ActivityHelper.showToast(R.string.no_network_please_check);
                }
                break;

            case -10000:
                if (!onErrorCode(-10000)) {
                    ActivityHelper.showToast(R.string.no_network_please_check);
                }
                break;
            case 1001:
                // The envelope's code, not resultCode, decides success: only 1 leads to onData.
                ApiResult result = JsonHelper2.fromJson(response, ApiResult.class);
                if (result.getCode() == 1) {
                    new AsyncTask<JSONObject, Void, T>() {
                        @Override
                        protected void onPostExecute(T data) {
                            super.onPostExecute(data);
                            onData(data);
                        }

                        @Override
                        protected T doInBackground(JSONObject... params) {
                            T data = null;

                            // Lookup order is data as object, then data as array, then the whole
                            // response if still null; for example, {code:1,data:[...]} takes the
                            // array path.
                            JSONObject json = params[0].optJSONObject("data");
                            if (isNotNull(json)) {
                                data = JsonHelper2.fromJson(json, dataClass);
                            } else {
                                JSONArray jar = params[0].optJSONArray("data");
                                if (isNotNull(jar)) {
                                    data = JsonHelper2.fromJson(jar.toString(),
                                            responseType);
                                }
                            }

                            if (isNull(data) && isNotNull(dataClass)) {
                                data = JsonHelper2.fromJson(params[0], dataClass);
                            }

                            return data;
                        }
                    }.execute(response);
                } else {
                    if (isNotNull(response)) {
                        rawData = response.toString();
                    }

                    // These three codes bypass onErrorCode entirely, so subclasses never see them.
                    switch (result.getCode()) {
                        case 10004:
                        case 10002:
                        case 10003:
                            // 这些代码不弹出提示
                            break;
                        default:
                            if (!onErrorCode(result.getCode())) {
                                if (!TextUtils.isEmpty(result.getMessage())) {
                                    ActivityHelper.showToast(result.getMessage());
                                }
                            }
                            break;
                    }
                }

                break;
        }

        // Runs synchronously, so on success it fires before the background parse finishes and
        // before onData runs; the boolean from onFinish is ignored.
        if (isNotNull(finishListener)) {
            finishListener.onFinish();
        }

        return true;
    }

    /**
     * attach a OnFinishListener to this callback instance.
     *
     * @param listener a listener to be notified.
     */
    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public interface OnFinishListener {
        boolean onFinish();
    }
}
