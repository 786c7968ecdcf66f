/*
 * Sets, re-checks or clears the user's lock pattern with a PasswordDrawView, driven by the step
 * value that refresh hands to the view as its state. Drawing callbacks enable the continue button
 * and update the tip. Clicks on that button then move the view to its next state, or save the
 * pattern (or an empty one) to AppPrefs. After saving, a service intent carries the new value to
 * the lock and the fragment pops itself. The background is a saved screenLock image, or failing
 * that the system wallpaper cropped to the screen's aspect ratio.
 */
package com.example.zzb.screenlock;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.jalvaza.launcher3d.util.Logger;
import com.example.screenlock.util.AppPrefs;
import com.example.screenlock.util.LockUtils;
import com.example.zzb.screenlock.views.PasswordDrawView;

import java.io.File;

public class ImagePasswordFragment extends BaseFragment implements
        View.OnClickListener, PasswordDrawView.OnPasswordCheckedListener {

    TextView tipView;
    TextView continueView;
    PasswordDrawView drawView;

    /**
     * Saved background image, looked up as tmpFile.png inside screenLockDir by loadBackground.
     */
    File tmpFile;
    File screenLockDir;

    /**
     * Mode read by refresh and passed to the draw view as its state: 0 draws a new pattern, 4
     * checks the stored pattern before a new one is drawn, 3 checks it before clearing; other
     * values are only passed on.
     */
    int step = 0;

    /**
     * Only takes effect through refresh, which reads the field.
     */
    public void setStep(int step){
        this.step = step;
    }

    @Override
    protected void initViews() {
        // Runs before any view lookup so the root layout gets its background first.
        loadBackground();
        tipView = (TextView) findView(R.id.tv_tip_image_password);
        continueView = (TextView) findView(R.id.tv_continue_or_complete_image_password);
        continueView.setOnClickListener(this);

        findView(R.id.tv_cancel_image_password).setOnClickListener(this);
        findView(R.id.rl_image_password).setOnClickListener(this);

        drawView = (PasswordDrawView) findView(R.id.pdv_image_password);
        drawView.setmOnPasswordCheckedListener(this);
    }

    @Override
    protected void refresh() {
        // The draw view's state, not the step field, is what onClick and the pattern callbacks
        // branch on from here.
        drawView.setState(step);
        if(step == 0){
            setButtonEnabled(continueView, false);
        }else if(step == 4){
            setButtonEnabled(continueView, false);
            tipView.setText(R.string.draw_cur_lock_pattern);
            // The saved pattern is loaded so the view can compare drawn input against it.
            String userPassword = AppPrefs.getPassword(getActivity());
            drawView.setCurPassword(userPassword);
        }else if(step == 3){
            continueView.setText(R.string.clear_password);
            setButtonEnabled(continueView, false);
            tipView.setText(R.string.draw_cur_lock_pattern);
            String userPassword = AppPrefs.getPassword(getActivity());
            drawView.setCurPassword(userPassword);
        }


        // When the host is a ScreenLockHost, registers a callback that overrides nothing.
        if(getActivity() instanceof ScreenLockHost){
            ((ScreenLockHost)getActivity()).setCallback(new ScreenLockHost.Callback() {});
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue_or_complete_image_password:
                // State 0 moves to 1 for the confirmation draw, state 1 saves, state 4 moves to 0
                // to draw the new pattern, and state 3 clears.
                if (drawView.getState() == 0) {
                    drawView.setState(1);
                    drawView.reset();
                    setButtonEnabled(continueView, false);
                    tipView.setText(R.string.draw_cur_lock_pattern_again);
                    continueView.setText(R.string.complete);
                } else if (drawView.getState() == 1) {
                    // The confirmed pattern is stored, then sent to the lock service in the
                    // change_password extra before the fragment closes.
                    AppPrefs.setPassword(getActivity(), drawView.getCurPassword());
                    Intent intent = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                    intent.setPackage("com.jalvaza.launcher2");
                    intent.putExtra("change_password", drawView.getCurPassword());
                    getActivity().startService(intent);
                    getFragmentManager().popBackStack();
                }else if(drawView.getState() == 4){
                    drawView.setState(0);
                    drawView.reset();
                    setButtonEnabled(continueView, false);
                    tipView.setText(R.string.draw_new_lock_pattern);
                }else if(drawView.getState() == 3){
                    // An empty string marks no password, stored and sent the same way as a new
                    // pattern.
                    AppPrefs.setPassword(getActivity(), "");
                    Intent clearIntent = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                    clearIntent.setPackage("com.jalvaza.launcher2");
                    clearIntent.putExtra("change_password", "");
                    getActivity().startService(clearIntent);
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_cancel_image_password:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPatternComplete(String password) {
        Logger.debug("curpassword --- > " + drawView.getState());
        // Patterns under four points are rejected; in every branch resetCurrentPoint still runs.
        if (password.length() >= 4) {
            if(drawView.getState() == 0){
                // In state 0 the drawn pattern becomes the view's current password, which state 1
                // later reads back and saves.
                drawView.setCurPassword(password);
                setButtonEnabled(continueView, true);
                tipView.setText(R.string.click_continue);
            }else if(drawView.getState() == 4){
                if(drawView.isPasswordCorrect()){
                    setButtonEnabled(continueView, true);
                    tipView.setText(R.string.click_continue);
                }else {
                    tipView.setText(R.string.try_again);
                }
            }
        }else {
            tipView.setText(R.string.draw_four_points_at_least);
        }
        drawView.resetCurrentPoint();
    }

    @Override
    public void onPatternVerify(String password) {
        Logger.debug("curpassword --- > " + drawView.getState());
        // A match enables the button, whose click then completes the save.
        if(drawView.isPasswordCorrect()){
            setButtonEnabled(continueView, true);
            tipView.setText(R.string.click_complete);
        }else {
            tipView.setText(R.string.try_again);
        }
        drawView.resetCurrentPoint();
    }

    @Override
    public void onPatternReset(String password) {
        Logger.debug("curpassword --- > " + drawView.getState());
        drawView.resetCurrentPoint();
    }

    @Override
    public void onPatternError(String password) {
        Logger.debug("curpassword --- > " + drawView.getState());
        // A match here enables the clear-password action.
        if(drawView.isPasswordCorrect()){
            setButtonEnabled(continueView, true);
            tipView.setText(R.string.click_clear_password);
        }else {
            tipView.setText(R.string.try_again);
        }
        drawView.resetCurrentPoint();
    }


    /**
     * Disabled buttons are dimmed to 70% alpha and enabled ones shown fully opaque.
     */
    private void setButtonEnabled(View btn, boolean enabled) {
        com.nineoldandroids.view.ViewHelper.setAlpha(btn, enabled ? 1 : 0.7f);
        btn.setEnabled(enabled);
    }


    private void loadBackground(){
        // Uses a screenLock folder on external storage when it is mounted, otherwise the app cache
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            screenLockDir = new File(Environment.getExternalStorageDirectory() + "/screenLock");
        } else {
            screenLockDir = getActivity().getCacheDir();
        }

        if(!screenLockDir.exists()){
            screenLockDir.mkdirs();
        }

        tmpFile = new File(screenLockDir, "tmpFile.png");
        if(tmpFile.exists()){
            Bitmap bm = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            // A file that fails to decode falls back to the wallpaper, as does a missing file.
            if(bm == null || bm.isRecycled()){
                loadWallpaperBackground();
            }else {
                findView(R.id.rl_image_password).setBackgroundDrawable(
                        new BitmapDrawable(getResources(), bm));
            }
        }else {
            loadWallpaperBackground();
        }
    }


    /**
     * 获取壁纸背景的方法
     */
    private void loadWallpaperBackground(){
        WallpaperManager wm = WallpaperManager.getInstance(getActivity());
        try{
            // A wallpaper that is not a BitmapDrawable makes the cast throw, and the uncropped
            // drawable is set instead. If that also throws, the background stays unchanged.
            BitmapDrawable bd = (BitmapDrawable) wm.getDrawable();
            setCroppedBackground(bd.getBitmap());
        }catch (Exception e){
            try{
                findView(R.id.rl_image_password).setBackgroundDrawable(wm.getDrawable());
            }catch (Exception e1){

            }
        }
    }

    private void setCroppedBackground(Bitmap bitmap){
        Bitmap croppedBitmap = cropWallpaper(bitmap);
        findView(R.id.rl_image_password).setBackgroundDrawable(
                new BitmapDrawable(getResources(), croppedBitmap));
    }

    /**
     * Keeps the full height and takes a centred strip of screen width/height ratio. For a
     * 1080x1920 screen the ratio is 0.5625, so a 2160x1920 wallpaper gives a width of 1080
     * starting at x = (2160 - 1080) / 2 = 540.
     */
    private Bitmap cropWallpaper(Bitmap wallpaperBitmap) {
        float scale = (float) LockUtils.getScreenWidth(getActivity()) /
                LockUtils.getScreenHeight(getActivity());
        int desBitmapWidth = (int) (wallpaperBitmap.getHeight() * scale);
        // Cut the horizontal center of the wallpaper to the screen's aspect ratio
        return Bitmap.createBitmap(wallpaperBitmap,
                (wallpaperBitmap.getWidth() - desBitmapWidth) / 2, 0,
                desBitmapWidth, wallpaperBitmap.getHeight());
    }

}
