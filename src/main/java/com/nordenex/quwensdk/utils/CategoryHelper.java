/*
 * Joins category tag classes into a comma-separated string, decides whether this is the first
 * refresh, and caches categories in the "CATEGORY_SAVE_FILE" preferences. On save, items of tag
 * class "1" and "2" are split out into their own keys and the rest go into a JSON list. On load
 * with withCross, those two items are put back at the front. All state lives in that preferences
 * file, so saveCategories must run before loadCategories can return a stored list.
 */
package com.nordenex.quwensdk.utils;

import com.jalvaza.android.utils.Helper;
import com.jalvaza.android.utils.PreferencesHelper;
import com.google.gson.reflect.TypeToken;
import com.nordenex.base.network.JsonHelper2;
import com.nordenex.quwensdk.entity.json.resp.SquareTopicCategoryItemRespEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryHelper {
    public static String joinIds(List<SquareTopicCategoryItemRespEntity> selectedCategories) {

        // A null or empty list gives an empty string rather than an exception.
        if (Helper.isNull(selectedCategories) || selectedCategories.size() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedCategories.size(); ++i) {
            // The separator goes between items only, so tag classes "3" and "5" give "3,5" with no
            // trailing comma.
            sb.append(selectedCategories.get(i).getTagClass());

            if (i != selectedCategories.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /** The categories shown as tabs: the server's list, in its order. */
    public static List<SquareTopicCategoryItemRespEntity> filterCategories(List<SquareTopicCategoryItemRespEntity> categoryList) {
        // Returns a new list, so callers can change the result without touching the list passed
        // in.
        return new ArrayList<SquareTopicCategoryItemRespEntity>(categoryList);
    }

    public static boolean isFirstRefresh() {
        // The flag defaults to true, so the first call ever returns true and writes false; every
        // later call returns false.
        boolean first = PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").getBoolean("CATEGORY_FIRST_REFRESH", true);
        if (first) {
            PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").putBoolean("CATEGORY_FIRST_REFRESH",false);
        }
        return first;
    }

    public static class CategoryCache {

        public static void saveCategories(List<SquareTopicCategoryItemRespEntity> categoryList) {

            // Works on a copy so that iter.remove does not change the caller's list.
            List<SquareTopicCategoryItemRespEntity> list = new ArrayList();
            list.addAll(categoryList);

            Iterator<SquareTopicCategoryItemRespEntity> iter = list.iterator();

            // items of class "1" and "2" are stored separately, not in the list
            while (iter.hasNext()) {
                SquareTopicCategoryItemRespEntity item = iter.next();
                if (item.getTagClass().equals("1")) {
                    // If several items share class "1", each save overwrites the same key, so the
                    // last one wins; the same holds for class "2".
                    saveOsusumeItem(item);
                    iter.remove();
                }

                if (item.getTagClass().equals("2")) {
                    saveRankingItem(item);
                    iter.remove();
                }
            }

            Type type = new TypeToken<List<SquareTopicCategoryItemRespEntity>>() {
            }.getType();
            // Only the items left after the split are written under CATEGORY_LIST_SAVE_LOCAL.
            String listString = JsonHelper2.toJson(list, type);
            PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").putString("CATEGORY_LIST_SAVE_LOCAL",listString);
        }

        public static void saveCategoryString(String categoryListResult) {
            // Keeps the raw result string under its own key, apart from the parsed list stored by
            // saveCategories.
            PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").putString("CATEGORY_LIST_STRING_LOCAL",categoryListResult);
        }

        /**
         * withCross decides whether the two separately stored items are put back in front of the
         * cached list.
         */
        public static List<SquareTopicCategoryItemRespEntity> loadCategories(boolean withCross) {
            Type type = new TypeToken<List<SquareTopicCategoryItemRespEntity>>() {
            }.getType();

            String value = PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").getString("CATEGORY_LIST_SAVE_LOCAL", "");

            List<SquareTopicCategoryItemRespEntity> list = JsonHelper2.fromJson(value, type);

            if (withCross) {
                SquareTopicCategoryItemRespEntity superCategory1 = loadOsusumeItem();
                SquareTopicCategoryItemRespEntity superCategory2 = loadRankingItem();

                if (superCategory1 != null) {
                    // The class "1" item is inserted first so the class "2" item lands right after
                    // it; stored [A,B] plus both give [osusume, ranking, A, B].
                    list.add(0, superCategory1);
                }

                if (superCategory2 != null) {
                    // If only the ranking item exists, it goes to index 1, after the first stored
                    // item.
                    list.add(1, superCategory2);
                }
            }

            return list;
        }

        public static String loadCategoryString() {
            // Returns an empty string when nothing has been saved yet.
            return PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").getString("CATEGORY_LIST_STRING_LOCAL", "");
        }

        public static SquareTopicCategoryItemRespEntity loadOsusumeItem() {
            String json = PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").getString("CATEGORY_ITEM_OSUSUME", "");
            return JsonHelper2.fromJson(json, SquareTopicCategoryItemRespEntity.class);
        }

        public static SquareTopicCategoryItemRespEntity loadRankingItem() {
            String json = PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").getString("CATEGORY_ITEM_RANKINGU", "");
            return JsonHelper2.fromJson(json, SquareTopicCategoryItemRespEntity.class);
        }


        public static void saveOsusumeItem(SquareTopicCategoryItemRespEntity item) {
            String json = JsonHelper2.toJson(item, SquareTopicCategoryItemRespEntity.class);
            PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").putString("CATEGORY_ITEM_OSUSUME", json);
        }

        public static void saveRankingItem(SquareTopicCategoryItemRespEntity item) {
            String json = JsonHelper2.toJson(item, SquareTopicCategoryItemRespEntity.class);
            PreferencesHelper.getInstance("CATEGORY_SAVE_FILE").putString("CATEGORY_ITEM_RANKINGU", json);
        }


    }
}
