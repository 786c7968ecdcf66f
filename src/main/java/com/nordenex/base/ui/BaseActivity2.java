package com.nordenex.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvaza.android.utils.ActivityHelper;
import com.jalvaza.android.utils.Helper;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.nordenex.base.R;
import com.nordenex.base.toolbar.FragmentInteractionListener;
import com.nordenex.base.toolbar.ToolbarView;
import com.nordenex.base.widget.Toolbar;

import java.util.List;

/**
 * Hosts pages as fragments in one container. Both interfaces are implemented so BaseFragment2 can
 * cast its activity to them on attach.
 */
public abstract class BaseActivity2 extends FragmentActivity implements FragmentInteractionListener
        , ToolbarView
{
    private static final String TAG = BaseActivity2.class.getSimpleName();

    private static final int TIME_DOUBLE_BACK_TO_EXIT = 2000;           // 连续两次按返回键，退出程序的间隔时间
    private long mLastBackTime = 0;                                     // 上次按了返回键的时间

    private int mContainerViewId = 0;                                   // fragment容器
    private Toolbar mToolbar = null;
    private Fragment mFragment;                                         // 当前的frg

    /**
     * 设置显示内容的fragment容器的id
     *  <br>必须设置和实现,用于Fragment的载体视图
     */
    protected abstract int setContainerViewId();

    /**
     * 是否已到最后一个Activity，如需要双击退出app，需要提供
     *  <br>可选设置和实现,用于控制返回键退出按钮
     */
    protected boolean isLastActivity(){
        return false;
    }

    /**
     * 当activity在finish()前,需要执行的操作
     *  <br>可选设置和实现
     */
    protected boolean doInFinishing(){
        return false;
    }

    /**
     * 若要将APP退置后台,则此函数需要返回true,否则将按照onBackpressed()默认处理,即finish()或退出APP
     */
    protected boolean isGoBackground(){
        return false;
    }

    /**
     * 在这里定义退出app的处理,比如关闭程序
     */
    protected void doExitAppProcess(){}


    @Override
    public void onBackPressed() {

        //所有的frg
        List<Fragment> frgs = getSupportFragmentManager().getFragments();
        if (Helper.isNotNull(frgs) && !frgs.isEmpty()) {
            //当前frg
            Fragment curFrg = frgs.get(frgs.size() - 1);
            // Glide adds its own SupportRequestManagerFragment to this manager, and the last entry
            // of getFragments() is treated as the top page. That helper is skipped in favour of
            // the entry before it. With a single fragment nothing is skipped, and the instanceof
            // check below then fails.
            if (Helper.isNotNull(curFrg)
                    && curFrg.getClass().toString().equals(SupportRequestManagerFragment.class.toString())
                    && frgs.size()>1) {//跳过Glide的Fragment
                curFrg = frgs.get(frgs.size() - 2);
            }

            if (Helper.isNotNull(curFrg)
                    && curFrg.isVisible()
                    && curFrg instanceof BaseFragment2) {
                if (((BaseFragment2)curFrg).onBackPressed()) {
                    return;
                }
            }
        }

        // The first fragment from replaceFragment is also on the back stack, so popping happens
        // only above one entry; popping the last would leave the container empty. doInFinishing()
        // is asked only in that case. Returning true sends the press to the exit or finish
        // branches instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1
            && !doInFinishing())
        {
            super.onBackPressed();
        }
        else if (isLastActivity())
        {
            // Checked before the double-press logic, so returning true keeps the task alive and
            // never reaches doExitAppProcess(), whose default does nothing.
            if (isGoBackground()){
                moveTaskToBack(true);
            }
            else if (System.currentTimeMillis()-mLastBackTime > TIME_DOUBLE_BACK_TO_EXIT) {
                ActivityHelper.showToast(R.string.double_back_to_exit);
                mLastBackTime = System.currentTimeMillis();
            } else {
                doExitAppProcess();
            }

        }
        else
        {
            finish();
        }
    }

    /**
     * Shows the fragment whose class name is frgName and pushes a back stack entry on every call.
     * The container id is read from setContainerViewId() once and cached; 0 means not read yet. A
     * non-positive id aborts without touching mFragment.
     */
    public void replaceFragment(String frgName, Bundle args) {
        if (mContainerViewId == 0) {
            mContainerViewId = setContainerViewId();
            if (mContainerViewId <= 0) {
                Log.e(TAG, "未设置Fragment容器，无法填充Fragment");
                return;
            }
        }

        // The class name doubles as the tag, so an instance still held by the manager is reused
        // and args are ignored for it.
        Fragment fg = getSupportFragmentManager().findFragmentByTag(frgName);
        if (Helper.isNull(fg)){
            try {
                Log.d(TAG, "new Fragment:"+frgName);
                // Instantiation is by reflection and needs a public no-argument constructor. Any
                // failure leaves fg null, so no transaction runs and mFragment becomes null.
                fg = Fragment.instantiate(this, frgName, args);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "frgName错误，找不到该fragment");
            }
        }

        if (Helper.isNotNull(fg)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(mContainerViewId, fg, frgName);
            ft.addToBackStack(null);
            ft.commit();
        }

        mFragment = fg;
    }

    /**
     * Fragments start activities through the activity (see BaseFragment2.startActivityForResult),
     * so results arrive here with the raw request code. Each is handed to every fragment, hidden
     * or not, and each must filter on requestCode itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> frgs = getSupportFragmentManager().getFragments();
        if (Helper.isNotNull(frgs)) {
            for (Fragment frg : frgs) {
                if (Helper.isNotNull(frg)) {
                    frg.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void switchToActivity(Class<?> cls, Intent intent, boolean isClearHistory) {
        if (Helper.isNull(intent)) {
            intent = new Intent();
        }
        ActivityHelper.switchTo(this, cls, intent, isClearHistory);
    }

    public void fragmentBackPressed() {
        onBackPressed();
    }

    /**
     * With true, the current fragment's onBackPressed() is skipped. One remaining entry finishes
     * the activity rather than emptying the container; otherwise the platform pops the stack.
     */
    public void fragmentBackPressed(boolean isUseActivity) {
        if (isUseActivity) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }


    /**
     * 保持不变部分-------------------------------------------------------------------------
     */

    protected void switchToActivity(Class<?> cls, Intent intent) {
        switchToActivity(cls, intent, false);
    }


    /**
     * 统一toolbar的界面、事件
     */
    protected void initToolbar(View view){
        // Must run before any toolbar setter or getter below; until then they only log, and
        // getters return null. The left button is wired to onBackPressed() here.
        mToolbar = new Toolbar();
        mToolbar.init(view);
        mToolbar.setLeftImbOnClickListener(mToolBarListener);
    }

    /**
     * 显示无网络的界面
     */
    protected void invalidNetworkView(){}

    // 获取标题view
    public View getToolbarView() {
        View vievV = null;
        if (Helper.isNotNull(mToolbar)) {
            vievV = mToolbar.getView();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return vievV;
    }
    // 设置标题
    @Override
    public void setTitle(int resTitle) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setTitle(resTitle);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置标题
    @Override
    public void setTitle(String title) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setTitle(title);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 获取标题栏TextView
    public TextView getToolbarTitle() {
        TextView tvTitle = null;
        if (Helper.isNotNull(mToolbar)) {
            tvTitle = mToolbar.getTitleView();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return tvTitle;
    }
    // ================================================================= 左边按钮
    // 设置左边ImageButton的背景
    public void setToolbarLeftImbRes(int resImb) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftImbRes(resImb);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置左边ImageButton的Visibility
    @Override
    public void setToolbarLeftImbVisibily(int nVi) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftImbVisibility(nVi);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置左边ImageButton的监听器
    public void setToolbarLeftImbOnClickListener(View.OnClickListener listener) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftImbOnClickListener(listener);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 获取左边ImageButton
    public ImageButton getToolbarLeftImb() {
        ImageButton imb = null;
        if (Helper.isNotNull(mToolbar)) {
            imb = mToolbar.getLeftImb();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return imb;
    }
    // ================================================================= 右边按钮
    // 设置右边ImageButton的背景
    @Override
    public void setToolbarRightImbRes(int resImb) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightImbRes(resImb);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置右边ImageButton的Visibility
    @Override
    public void setToolbarRightImbVisibily(int nVi) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightImbVisibility(nVi);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置右边ImageButton的监听器
    @Override
    public void setToolbarRightImbOnClickListener(View.OnClickListener listener) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightImbOnClickListener(listener);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 获取右边ImageButton
    public ImageButton getToolbarRightImb() {
        ImageButton imb = null;
        if (Helper.isNotNull(mToolbar)) {
            imb = mToolbar.getRightImb();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return imb;
    }

    // ================================================================= 左边字段按钮
    // 设置左边TextView的字段按钮
    public void setToolbarLeftTxvText(int resTxv) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftTxvText(resTxv);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置左边TextView的字段按钮
    public void setToolbarLeftTxvText(String strTxv) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftTxvText(strTxv);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置左边TextView的Visibility
    public void setToolbarLeftTxvVisibily(int nVi) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftTxvVisibility(nVi);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置左边TextView的监听器
    public void setToolbarLeftTxvOnClickListener(View.OnClickListener listener) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setLeftTxvOnClickListener(listener);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 获取左边TextView
    public TextView getToolbarLeftTxv() {
        TextView txv = null;
        if (Helper.isNotNull(mToolbar)) {
            txv = mToolbar.getLeftTxv();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return txv;
    }
    // ================================================================= 右边边字段按钮
    // 设置右边TextView的字段按钮
    public void setToolbarRightTxvText(int resTxv) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightTxvText(resTxv);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置右边TextView的字段按钮
    public void setToolbarRightTxvText(String strTxv) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightTxvText(strTxv);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置右边TextView的Visibility
    public void setToolbarRightTxvVisibily(int nVi) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightTxvVisibility(nVi);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 设置右边TextView的监听器
    public void setToolbarRightTxvOnClickListener(View.OnClickListener listener) {
        if (Helper.isNotNull(mToolbar)) {
            mToolbar.setRightTxvOnClickListener(listener);
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
    }
    // 获取右边TextView
    public TextView getToolbarRightTxv() {
        TextView txv = null;
        if (Helper.isNotNull(mToolbar)) {
            txv = mToolbar.getRightTxv();
        } else {
            Log.e(TAG, "toolbar 未初始化");
        }
        return txv;
    }

    public Toolbar getToolBarView(){
        return mToolbar;
    }

    private View.OnClickListener mToolBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.imb_toolbar_left == v.getId()) {   // 左边按钮
                onBackPressed();
            }
        }
    };

    // 统一接口---------------------------------------------------------------------------
    protected <T> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
