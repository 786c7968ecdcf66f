/*
 * Opens a link inside ContentActivity after checking it over the network. open first checks
 * connectivity, then checkLinkValid requests the URL on an AsyncTask and hands the result back
 * through LinkCheckCallback. A valid link starts ContentActivity hosting DynamicWebFragment with
 * the URL, title and dynamic item in a bundle; an invalid one shows a PromptDialog. With no
 * network, only a toast is shown and no request is made.
 */
package com.nordenex.quwensdk.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.NetworkHelper;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.LinkInfoRespEntity;
import com.nordenex.quwensdk.ui.act.ContentActivity;
import com.nordenex.quwensdk.ui.dialog.PromptDialog;
import com.nordenex.quwensdk.ui.frg.DynamicWebFragment;
import com.nordenex.quwensdk.ui.impl.LinkCheckCallback;

import java.net.HttpURLConnection;
import java.net.URL;

public class LinkNavigator {

    public static void open(final FragmentActivity activity, final LinkInfoRespEntity linkInfo, final DynamicListItemRespEntity dynamicItem) {
        final String url = linkInfo.getUrl();

        if (NetworkHelper.isNetworkAvailable(activity)) {
            checkLinkValid(url, new LinkCheckCallback() {
                @Override
                public void onChecked(boolean isValid) {
                    // onChecked runs from onPostExecute on the main thread, so starting an
                    // activity or showing a dialog here is allowed.
                    if (isValid) {
                        Intent intent = new Intent(activity, ContentActivity.class);
                        // ContentActivity reads FRG_NAME to pick the fragment class and FRG_BUNDLE
                        // for its arguments.
                        intent.putExtra("FRG_NAME", DynamicWebFragment.class.getName());

                        Bundle bundle = new Bundle();
                        bundle.putString("WEB_PAGE_URL", url);
                        bundle.putString("WEB_PAGE_TITLE", linkInfo.getTitle());
                        // dynamicItem goes in as a Parcelable, so it must implement Parcelable for
                        // the bundle to accept it.
                        bundle.putParcelable("WEB_PAGE_DYNAMIC", dynamicItem);

                        intent.putExtra("FRG_BUNDLE", bundle);
                        activity.startActivity(intent);
                    } else {
                        // The dialog text names the link title and URL.
                        new PromptDialog(linkInfo.getTitle() + ":" + url + "是无效链接").show(activity.getSupportFragmentManager());
                    }
                }
            });
        } else {
            ActivityHelper.showToast("网络不给力，请检查网络！");
        }
    }

    // Requests the url in the background; 200, 301 and 302 count as a valid link.
    private static void checkLinkValid(final String url, final LinkCheckCallback callback) {
        AsyncTask<Void, Void, Boolean> linkCheckTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean isLinkValid = false;

                // A null or empty URL is reported as invalid without opening any connection.
                if (url == null || url.length() <= 0) {
                    return isLinkValid;
                }

                try {
                    URL urlCheck = new URL(url);
                    HttpURLConnection httpConnection = (HttpURLConnection) urlCheck.openConnection();
                    // getResponseCode performs the request; any exception, such as a malformed URL
                    // or no response, leaves the result false.
                    int responsecode = httpConnection.getResponseCode();
                    if (responsecode == HttpURLConnection.HTTP_OK || responsecode == HttpURLConnection.HTTP_MOVED_PERM || responsecode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        isLinkValid = true;
                    }
                } catch (Exception e) {

                }
                return isLinkValid;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResult(result);
            }

            // Calls the callback only when one was given, so a null callback still lets the check
            // run.
            protected  void onResult(Boolean result){
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onChecked(result);
                }
            }

        };
        linkCheckTask.execute();
    }

}
