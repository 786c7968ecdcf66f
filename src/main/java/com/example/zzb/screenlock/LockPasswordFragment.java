/*
 * Runs a four-digit PIN screen whose behaviour depends on an integer mode: 0 takes a new PIN, 1
 * confirms it, 2 checks the stored PIN before moving to 0, and 3 checks the stored PIN before
 * clearing it. Digit keys append to inputPassword, which is shown in passwordEdit. The continue
 * button compares inputPassword against firstInput or the stored preference. Saving or clearing
 * writes the preference, starts a service with the new value and pops this fragment. refresh and
 * updateTexts set the tip and button labels for the current mode, so setMode should come before
 * the fragment refreshes.
 */
package com.example.zzb.screenlock;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.launcher3d.baseview.BaseFragment;
import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.ToastHelper;
import com.example.screenlock.util.DrawableLoader;
import com.example.screenlock.util.LockUtils;
import com.example.screenlock.util.PreferenceUtils;
import com.example.zzb.screenlock.views.PasswordEditText;
import com.example.zzb.screenlock.views.TypeFaceTextView;

import java.io.File;

public class LockPasswordFragment extends BaseFragment implements View.OnClickListener {

    TextView tipView;
    TextView continueView;
    PasswordEditText passwordEdit;
    RelativeLayout inputLayout;

    String tipText;
    String buttonText;

    /**
     * Both are set by loadBackground; tmpFile is a PNG in screenLockDir that, when it decodes, is
     * used as the background instead of the wallpaper.
     */
    File tmpFile;
    File screenLockDir;

    /**
     * Digits typed so far, at most four; it is reset to empty after each completed step and after
     * each wrong-PIN check.
     */
    String inputPassword = "";

    /**
     * Picks both the labels and what the continue button does; a value outside 0–3 sets no labels
     * and makes the button do nothing once four digits are entered.
     */
    private int mode = 0;
    /**
     * PIN taken in mode 0, kept so that mode 1 can compare the repeated entry against it.
     */
    String firstInput = "";

    /**
     * Changes only the field; the labels follow on the next updateTexts, which onClick calls
     * itself after each mode switch it makes.
     */
    public void setMode(int mode){
        this.mode = mode;
    }


    @Override
    protected void initViews() {
        loadBackground();
        inputLayout = (RelativeLayout) findView(R.id.layout_password_input);
        // Skins are applied by position: child i gets skins[i], children beyond the array keep
        // their layout background, and a skin whose drawable fails to load is skipped.
        String[] skins = ScreenLockIcons.passwordNumberBackgrounds;
        for(int i=0; i<inputLayout.getChildCount(); ++i){
            if(i < skins.length){
                Drawable drawable = DrawableLoader.loadDrawable(getActivity(), skins[i]);
                if(drawable != null){
                    inputLayout.getChildAt(i).setBackgroundDrawable(drawable);
                }
            }
        }

        passwordEdit = (PasswordEditText) findView(R.id.edit_password);
        tipView = (TextView) findView(R.id.tv_tip_lock_password);

        // Every child becomes a click target, but onClick treats only TypeFaceTextView children as
        // digit keys.
        for(int i = 0; i < inputLayout.getChildCount(); ++i) {
            View childView = inputLayout.getChildAt(i);
            childView.setClickable(true);
            childView.setOnClickListener(this);
        }

        // The root view is registered too; its clicks match none of the branches in onClick, so
        // they have no effect there.
        findView(R.id.rl_fragment_password).setOnClickListener(this);
        findView(R.id.iv_clear_password).setOnClickListener(this);

        continueView = (TextView) findView(R.id.tv_continue_or_complete);
        continueView.setOnClickListener(this);

        // An empty callback is registered only when the activity is a ScreenLockHost.
        if(getActivity() instanceof ScreenLockHost){
            ((ScreenLockHost)getActivity()).setCallback(new ScreenLockHost.Callback() {});
        }
    }

    private void updateTexts(){
        if(mode == 0){
            tipText = getActivity().getResources().getString(R.string.enter_password_4);
            buttonText = getActivity().getString(R.string.password_setting_next);
        }else if(mode == 1){
            tipText = getActivity().getString(R.string.enter_password_again);
            buttonText = getActivity().getString(R.string.confirm);
        }else if(mode == 2){
            tipText = getActivity().getString(R.string.enter_old_password);
            buttonText = getActivity().getString(R.string.password_setting_next);
        }else if(mode == 3){
            tipText = getActivity().getString(R.string.enter_cur_password);
            buttonText = getActivity().getString(R.string.confirm_to_clear_password);
        }

        // The null checks let updateTexts run before initViews has found the views; the texts are
        // still kept in the fields.
        if(tipView != null){
            tipView.setText(tipText);
        }

        if(continueView != null){
            continueView.setText(buttonText);
        }
    }

    @Override
    protected void refresh() {
        updateTexts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_password;
    }

    @Override
    public void onClick(View v) {
        // Digit keys are recognised by type and parent rather than by id, and the key's own text
        // is what gets appended.
        if(v instanceof TypeFaceTextView && v.getParent() == inputLayout){

            TextView numKey = (TextView) v;
            // Input stops at four characters: "123" plus "4" gives "1234", and a fifth press
            // leaves "1234" and only shows the clear button again.
            if(inputPassword != null && inputPassword.length() < 4){
                inputPassword += numKey.getText();
                passwordEdit.setText(inputPassword);
            }

            findView(R.id.iv_clear_password).setVisibility(View.VISIBLE);

            // Only the length is logged, not the digits.
            Logger.debug("passowrd --- > " + (inputPassword == null ? 0 : inputPassword.length()));
        }else if(v.getId() == R.id.iv_clear_password){
            inputPassword = "";
            passwordEdit.setText(inputPassword);
            findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
        }else if(v.getId() == R.id.tv_continue_or_complete){
            // Every mode needs exactly four digits; with fewer, a toast is shown and both the
            // input and the mode stay as they are.
            if(inputPassword.length() == 4){
                if(mode == 0){
                    firstInput = inputPassword;
                    inputPassword = "";
                    passwordEdit.setText("");
                    setMode(1);
                    updateTexts();
                    findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
                }else if(mode == 1){
                    // On a mismatch the typed digits stay in place, the mode stays 1 and
                    // firstInput is unchanged, so the user can clear and retry.
                    if(!inputPassword.equals(firstInput)){
                        ToastHelper.show(
                                getActivity(),
                                R.string.toast_passwords_entered_are_different);
                    }else {
                        // This key string must match the one read in modes 2 and 3, or the stored
                        // PIN won't be found there.
                        PreferenceUtils.putPref(getActivity(),
                                " passowrd", inputPassword);

                        // setPackage limits the intent to one package, and the new PIN travels in
                        // the "change_password" extra.
                        Intent intent = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                        intent.setPackage("com.jalvaza.launcher2");
                        intent.putExtra("change_password", inputPassword);
                        getActivity().startService(intent);

                        inputPassword = "";
                        passwordEdit.setText(inputPassword);
                        findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
                        getFragmentManager().popBackStack();
                    }
                }else if(mode == 2){
                    // With no stored PIN the default is null, and equals(null) is false, so any
                    // input counts as wrong.
                    String curPassword = PreferenceUtils.getStringPref(getActivity(),
                            " passowrd", null);
                    if(inputPassword.equals(curPassword)){
                        inputPassword = "";
                        passwordEdit.setText(inputPassword);
                        // A correct old PIN switches straight to mode 0, so the new PIN is then
                        // set and confirmed in this same fragment.
                        setMode(0);
                        updateTexts();
                        findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
                    }else {
                        inputPassword = "";
                        ToastHelper.show(
                                getActivity(),
                                R.string.toast_password_is_wrong_try_again);
                        passwordEdit.setText(inputPassword);
                        findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
                    }
                }else if(mode == 3){
                    String curPassword = PreferenceUtils.getStringPref(getActivity(),
                            " passowrd", null);
                    // Same check as mode 2; on success an empty string is stored and also sent as
                    // the extra, which is how clearing reaches the service.
                    if(inputPassword.equals(curPassword)){
                        inputPassword = "";
                        passwordEdit.setText(inputPassword);
                        getFragmentManager().popBackStack();

                        PreferenceUtils.putPref(getActivity(),
                                " passowrd", "");

                        Intent intent = new Intent("com.jalvaza.launcher.ACTION_START_LOCK");
                        intent.setPackage("com.jalvaza.launcher2");
                        intent.putExtra("change_password", "");
                        getActivity().startService(intent);
                    }else {
                        inputPassword = "";
                        ToastHelper.show(
                                getActivity(),
                                R.string.toast_password_is_wrong_try_again);
                        passwordEdit.setText(inputPassword);
                        findView(R.id.iv_clear_password).setVisibility(View.INVISIBLE);
                    }
                }
            }else {
                ToastHelper.show(
                        getActivity(),
                        R.string.toast_password_count_less_than_min);
            }
        }
    }


    /**
     * The background is looked up in this order: tmpFile.png in a screenLock folder on external
     * storage when it is mounted, otherwise in the app cache dir; if that file is missing or won't
     * decode, the system wallpaper is used.
     */
    private void loadBackground(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            screenLockDir = new File(Environment.getExternalStorageDirectory() + "/screenLock");
        } else {
            screenLockDir = getActivity().getCacheDir();
        }

        // The result of mkdirs isn't checked; if creation fails, tmpFile.exists() is false and the
        // wallpaper path is taken.
        if(!screenLockDir.exists()){
            screenLockDir.mkdirs();
        }

        tmpFile = new File(screenLockDir, "tmpFile.png");
        if(tmpFile.exists()){
            Bitmap bm = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            if(bm == null || bm.isRecycled()){
                loadWallpaperBackground();
            }else {
                findView(R.id.rl_fragment_password).setBackgroundDrawable(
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
        // The first attempt casts the wallpaper to BitmapDrawable and crops it. Any exception
        // there, such as a non-bitmap drawable or a crop that falls outside the bitmap, falls back
        // to the uncropped drawable. A second failure is ignored, leaving the layout's own
        // background.
        WallpaperManager wm = WallpaperManager.getInstance(getActivity());
        try{
            BitmapDrawable bd = (BitmapDrawable) wm.getDrawable();
            setCroppedBackground(bd.getBitmap());
        }catch (Exception e){
            try{
                findView(R.id.rl_fragment_password).setBackgroundDrawable(wm.getDrawable());
            }catch (Exception e1){

            }
        }
    }

    private void setCroppedBackground(Bitmap bitmap){
        Bitmap croppedBitmap = cropWallpaper(bitmap);
        findView(R.id.rl_fragment_password).setBackgroundDrawable(
                new BitmapDrawable(getResources(), croppedBitmap));
    }

    /**
     * Keeps the full height and takes a centred slice whose width matches the screen's
     * width-to-height ratio: a 1080×1920 screen gives scale 0.5625, so a 2160×1920 wallpaper
     * yields width 1080 starting at x = (2160 − 1080) / 2 = 540.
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
