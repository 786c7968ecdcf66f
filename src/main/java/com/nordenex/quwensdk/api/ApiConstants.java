package com.nordenex.quwensdk.api;

/**
 * The content-feed server's endpoints. ApiClient appends the common query parameters to these URLs.
 */
public class ApiConstants {

    public static final String API_HOST = "http://api.quwen.example";

    public static class ApiPaths {
        /** GET: a category's feed page (and, page 1 from=1, the category list). */
        public static final String INTEREST_BOUTIQUE_CHOICE = API_HOST + "/interest/boutique/choice";
        /** POST: the user's own category order. */
        public static final String SUBMIT_CUSTOM_CATEGORIES = API_HOST + "/interest/category/custom";
        /** POST: a moment's detail. */
        public static final String DYNAMIC_DETAIL = API_HOST + "/dynamic/detail";
        /** POST: a moment's comments. */
        public static final String DYNAMIC_COMMENT_LIST = API_HOST + "/dynamic/comment/list";
        /** POST: a two-option vote. */
        public static final String DYNAMIC_VOTE = API_HOST + "/dynamic/vote";
        /** POST: a multi-choice vote. */
        public static final String DYNAMIC_VOTE_LIST = API_HOST + "/dynamic/vote/list";
        /** GET: where to send the user to get or open the partner app. */
        public static final String APP_DOWNLOAD = API_HOST + "/app/download";
        /** POST: show/click report of the app-download funnel. */
        public static final String ALOG = API_HOST + "/alog";
    }
}
