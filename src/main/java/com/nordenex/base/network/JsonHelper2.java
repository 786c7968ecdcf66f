/*
 * Static wrapper around one lazily created Gson instance, used by ApiClient to serialize common
 * parameters and array values. Each fromJson variant catches any exception, prints it and returns
 * null, so a null result can mean bad input as well as a JSON null.
 */
package com.nordenex.base.network;

import static com.jalvaza.android.utils.Helper.isNotNull;
import static com.jalvaza.android.utils.Helper.isNull;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonHelper2 {

    private static Gson gson = null;
    private static Gson secondaryGson = null;

    public static Gson getGson() {
        if (isNull(gson)) {
            gson = new Gson();
        }
        return gson;
    }

    public static String toJson(Object object) {
        String result = "";

        Gson gson = getGson();
        result = gson.toJson(object);

        return result;
    }

    /**
     * Passing the declared type makes Gson serialize by that type rather than by the runtime
     * class.
     */
    public static String toJson(Object object, Type t) {
        String result = "";
        result = getGson().toJson(object, t);

        return result;
    }

    public static <T> T fromJson(String json, Class<T> t) {
        T model = null;
        try {
            model = getGson().fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Null input returns null without calling Gson; otherwise the object is turned back into text
     * and parsed by the Class overload.
     */
    public static <T> T fromJson(JSONObject jsonObject, Class<T> t) {
        T model = null;

        if (isNotNull(jsonObject)) {
            try {
                model = fromJson(jsonObject.toString(), t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    /**
     * The Type overload handles generic targets such as lists, which a Class cannot describe.
     */
    public static <T> T fromJson(String json, Type type) {
        T model = null;

        try {
            model = getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

}
