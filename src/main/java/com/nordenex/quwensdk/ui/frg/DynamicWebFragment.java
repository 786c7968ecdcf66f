/*
 * Shows a dynamic-detail web page on top of the base web fragment and connects its JavaScript
 * bridge to native actions. onCreate fills jsHandlerNames in a fixed order. setupWebViewJsEvent
 * registers one bridge handler per name present at that moment. Each handler maps its name back to
 * its list position, and onJsHandlerBack switches on that position. A local broadcast receiver
 * registered in onCreate and removed in onDestroy refreshes the page when a dynamic is created or
 * deleted. The item passed in the arguments decides whether the toolbar's right button is shown.
 */
package com.nordenex.quwensdk.ui.frg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.nordenex.base.network.JsonHelper2;
import com.google.gson.reflect.TypeToken;
import com.nordenex.base.model.ApiResult;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.DynamicWebRespEntity;
import com.nordenex.quwensdk.ui.act.PhotoViewActivity;
import com.nordenex.quwensdk.ui.base.BaseWebFragment;
import com.nordenex.quwensdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情页面
 */
public class DynamicWebFragment extends BaseWebFragment implements View.OnClickListener {

    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private DynamicChangeReceiver receiver;
    /**
     * Stays null when no arguments or no "WEB_PAGE_DYNAMIC" entry were supplied, and then
     * setupToolbarActions leaves the right button alone.
     */
    private DynamicListItemRespEntity dynamicItem;
    /**
     * A name's position in this list is the tag that onJsHandlerBack switches on, so reordering or
     * inserting names shifts which case each JavaScript call reaches.
     */
    private List<String> jsHandlerNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled first so the name-to-index mapping is complete before anything reads the list;
        // setupWebViewJsEvent registers only the names present when it runs.
        registerJsHandlers();

        receiver = new DynamicChangeReceiver();

        // The filter accepts exactly the two actions that DynamicChangeReceiver checks, so any
        // delivered broadcast leads to a refresh.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DYNAMIC_CREATE_SUCCESS");
        intentFilter.addAction("DYNAMIC_DELETE_SUCCESS");

        // Local broadcasts stay inside this app's process; this registration has to be matched by
        // the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

        Bundle args = getArguments();
        // Without arguments the fragment still works as a plain web page, just without a dynamic
        // item.
        if (!Helper.isNull(args)) {
            dynamicItem = args.getParcelable("WEB_PAGE_DYNAMIC");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the broadcast manager would keep a
        // reference to this fragment and could call refresh after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void setupWebViewJsEvent(com.github.quwen.jsbridge.BridgeWebView jsBridge) {
        // With no bridge there is nothing to register, and no JavaScript call can reach
        // onJsHandlerBack.
        if (Helper.isNull(jsBridge)) {
            return;
        }

        for (int i = 0; i < jsHandlerNames.size(); i++) {
            // Copied into a final local so each anonymous handler captures its own name rather
            // than the loop variable.
            final String name = jsHandlerNames.get(i);

            jsBridge.registerHandler(name, new com.github.quwen.jsbridge.BridgeHandler() {
                @Override
                public void handler(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

                    // indexOf turns the name back into its position: a call to "timelineLocation"
                    // yields 5 and is routed to onTimelineLocation. A name listed twice would
                    // always resolve to its first position.
                    onJsHandlerBack(jsHandlerNames.indexOf(name), data, jsCallback);
                }
            });
        }
    }

    @Override
    protected BaseWebViewClient obtainWebViewClient() {
        // Hands the base fragment this subclass's client in place of a default one.
        return new DynamicWebViewClient();
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);

        // Runs after the base setup so the toolbar actions are applied to the created content
        // view.
        setupToolbarActions();
    }

    private void setupToolbarActions() {

        // The right toolbar button is shown only for a page opened with a dynamic item, and clicks
        // go to this fragment's onClick.
        if (Helper.isNotNull(dynamicItem)) {

            getToolbarAction().setToolbarRightImbVisibily(View.VISIBLE);
            getToolbarAction().setToolbarRightImbRes(R.mipmap.btn_others_normal);
            getToolbarAction().setToolbarRightImbOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

    }

    @Override
    protected void onJsHandlerBack(int handlerTag, String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        // handlerTag is the calling handler's index in jsHandlerNames; cases with no statements
        // accept the call and do nothing with it.
        switch (handlerTag) {

            case 0:

                break;

            case 1:

                break;

            case 2:

                break;

            case 3:

                break;

            case 4:

                break;

            case 5:

                onTimelineLocation(data, jsCallback);
                break;

            case 6:

                onTimelineLikeList(data, jsCallback);
                break;

            case 7:

                break;

            case 8:

                onTimelineDetail(data, jsCallback);
                break;

            case 9:

                break;

            case 10:

                break;

            case 11:

                onTimelineMoreAction(data, jsCallback);
                break;

            case 12:

                break;

            case 13:

                // Only a non-empty payload is parsed, and the toast appears only when parsing
                // yields an object; its message text is shown as-is.
                if (!TextUtils.isEmpty(data)) {
                    ApiResult entity = (ApiResult) JsonHelper2.fromJson(data, new TypeToken<ApiResult>() {}.getType());
                    if (Helper.isNotNull(entity)) {
                        ActivityHelper.showToast(entity.getMessage());
                    }
                }
                break;

            case 14:

                // Parses the payload into a media list and index, then opens the full-screen photo
                // viewer.
                openPhotoViewer(data, jsCallback);
                break;

            case 15:

                onPlayVideo(data, jsCallback);
                break;

            case 16:

                // Parses the payload and shows the entity's uid as a toast.
                showEntityToast(data, jsCallback);
                break;

            case 17:

                break;

            case 18:

                break;

            case 19:

                // 页面加载完成
                setStatus(10006);
                // The refresh indicator is touched only when refresh is enabled, since mPrtRefresh
                // is used only on that path.
                if (isEnableRefresh()) {
                    mPrtRefresh.setState(5);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Appends names in tag order; a new handler must be added at the end, or matched with a shift
     * of every later case in onJsHandlerBack.
     */
    private void registerJsHandlers() {


        jsHandlerNames.add("timelinePolling");//                                     //0
        jsHandlerNames.add("timelineLike");//                                        //1
        jsHandlerNames.add("timelineUnlike");//                                      //2
        jsHandlerNames.add("timelineComment");//                                     //3
        jsHandlerNames.add("timelineMore");//                                        //4
        jsHandlerNames.add("timelineLocation");//                                    //5
        jsHandlerNames.add("timelineLikeList");//                                    //6
        jsHandlerNames.add("timelineCommentList");//                                 //7
        jsHandlerNames.add("timelineDetail");//                                      //8
        jsHandlerNames.add("timelineScreened");//                                    //9
        jsHandlerNames.add("timelineReport");//                                      //10
        jsHandlerNames.add("timelineMoreAction");//                                  //11
        jsHandlerNames.add("timelineDetailShare");//                                 //12
        jsHandlerNames.add("timelineToast");//                                       //13
        jsHandlerNames.add("showOriginalImage");//                                   //14
        jsHandlerNames.add("playVideo");//                                           //15
        jsHandlerNames.add("userDetail");//                                          //16
        jsHandlerNames.add("timelineCommentTouch");//                                //17
        jsHandlerNames.add("timelinePublish");//                                     //18
        jsHandlerNames.add("pageLoadFinish");//                                     //19

    }

    /**
     * 解析实体
     */
    protected DynamicWebRespEntity parseWebEntity(String webEntity) {

        // Returns null both for empty input and for any parse exception, so callers only need a
        // null check.
        DynamicWebRespEntity entity = null;

        if (!TextUtils.isEmpty(webEntity)) {

            try {
                entity = (DynamicWebRespEntity) JsonHelper2.fromJson(webEntity, new TypeToken<DynamicWebRespEntity>() {}.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
                entity = null;
            }
        }

        return entity;

    }

    private void openPhotoViewer(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        // An Intent cannot be built once the fragment is detached from its activity.
        if(Helper.isNull(getActivity())){
            return;
        }

        DynamicWebRespEntity entity = parseWebEntity(data);
        if(Helper.isNull(entity)){
            return;
        }

        // A payload without a media list opens nothing.
        if(Helper.isNull(entity.getMediaList())){
            return;
        }

        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);

        // Copied into ArrayLists because the ArrayList form of putExtra is what carries a string
        // list in an Intent; both extras receive the same URLs.
        ArrayList<String> mPic = new ArrayList<String>(entity.getMediaList());
        ArrayList<String> mSmallPic = new ArrayList<String>(entity.getMediaList());

        intent.putExtra("extra_pic", mPic);
        intent.putExtra("extra_small_pic",mSmallPic);
        // An index past the last item falls back to 0. With 3 items, index 5 exceeds 2 and gives
        // 0, while index 2 is kept.
        intent.putExtra("extra_position",entity.getIndex() > (entity.getMediaList().size()-1) ? 0 : entity.getIndex());
        startActivity(intent);
    }

    private void onPlayVideo(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

    }

    private void onTimelineDetail(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        if (Helper.isNull(getActivity())) {
            return;
        }
    }

    private void onTimelineLocation(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {
        if (Helper.isNull(getActivity())) {
            return;
        }
    }

    private void onTimelineLikeList(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        if (Helper.isNull(getActivity())) {
            return;
        }
    }

    /**
     * 显示 EntityToast
     */
    private void showEntityToast(String entity, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        // Returns early when the fragment is detached, before any parsing.
        if (Helper.isNull(getActivity())) {
            return;
        }

        DynamicWebRespEntity webRespEntity = parseWebEntity(entity);

        if (Helper.isNull(webRespEntity)) {
            return;
        }
        // String concatenation turns the uid into text, so a numeric uid of 42 is shown as "42".
        ActivityHelper.showToast("" + webRespEntity.getUid());
    }

    private void onTimelineMoreAction(String data, com.github.quwen.jsbridge.BridgeCallback jsCallback) {

        if (Helper.isNull(getActivity())) {
            return;
        }
    }

    /**
     * An inner class so that onReceive can call the fragment's refresh directly.
     */
    class DynamicChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean needRefresh = false;

            // A null intent or any other action leaves needRefresh false, and the page is not
            // reloaded.
            if (Helper.isNotNull(intent)) {

                if ("DYNAMIC_CREATE_SUCCESS".equals(intent.getAction())) {
                    needRefresh = true;
                } else if ("DYNAMIC_DELETE_SUCCESS".equals(intent.getAction())) {
                    needRefresh = true;
                }
            }

            if (needRefresh) {
                refresh();
            }
        }
    }


    /**
     * Adds nothing to BaseWebViewClient; it only gives obtainWebViewClient a fragment-specific
     * type to return.
     */
    class DynamicWebViewClient extends BaseWebViewClient {
    }



}
