/*
 * Posts a user's custom category ids to the server. It builds a JSON object with user_id and
 * custom_category_ids and sends its text to SUBMIT_CUSTOM_CATEGORIES through ApiClient.post, which
 * reports the result to the callback.
 */
package com.nordenex.quwensdk.utils;

import com.nordenex.base.network.ApiClient;
import com.nordenex.base.network.ResponseCallback;
import com.nordenex.quwensdk.api.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicApi {
    public static void submitCustomCategories(String userId, String categoryIds, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("custom_category_ids", categoryIds);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whichever fields
            // were added.
            e.printStackTrace();
        }

        String jsonBody = json.toString();
        ApiClient.post(ApiConstants.ApiPaths.SUBMIT_CUSTOM_CATEGORIES, jsonBody, callback);
    }
}
