/*
 * Lets the user pick an image, crop it through CropHelper, optionally decorate it in
 * DiyDecorateActivity, and then save the cropped bitmap. onCreate reads the intent extras.
 * wallpaperType picks the crop shape and how the result is saved: type 1 writes a JPEG into
 * StorageConfig.wallpaperDir, and type 2 writes into the caller's EXTRA_OUTPUT uri and returns
 * RESULT_OK. onActivityResult routes each result by request code. A pick goes to startCrop. A crop
 * result goes to onCropResult, which decodes a down-sampled bitmap into cropData and shows it. A
 * decoration result goes to loadCroppedResult, which fits the returned image into a centered box
 * on cropImageView. cropData and savedPath are the shared state that the cancel and back-key logic
 * checks.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.crop.BaseCropActivity;
import com.jalvaza.store.crop.BitmapRecycler;
import com.jalvaza.store.crop.CropData;
import com.jalvaza.store.crop.CropHelper;
import com.jalvaza.store.crop.CropHelper2;
import com.jalvaza.store.crop.CropImageView;
import com.jalvaza.store.crop.CropUtils;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class DiyWallpaperActivity extends BaseCropActivity implements
		View.OnClickListener {

	
	private CropImageView cropImageView;
	private Uri outputUri;
	private Button selectButton;
	private Button decorateButton;
	private Button saveButton;
	private Handler handler = new Handler();
	private int rotation;
	/**
	 * Power-of-two decode factor from calculateSampleSize; it is passed to getCroppedBitmap so
	 * saving works with the same scale the source was decoded at.
	 */
	private int sampleSize;
	/**
	 * Stays null until a crop result decodes successfully. A null value means no image is loaded,
	 * and only then does a cancelled pick or crop finish the activity.
	 */
	private CropData cropData;
	/**
	 * Set only after saveAsFile succeeds. A non-empty value lets the back key skip the
	 * unsaved-work prompt.
	 */
	private String savedPath;
	private int wallpaperType;
	private boolean pictureMode;
	private Uri sourceUri;
	
	/**
	 * Static reference that is set in onCreate and cleared in onDestroy.
	 */
	private static DiyWallpaperActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_wallpaper_layout);
		instance = this;
		// Defaults to 1 when the extra is absent. Only types 1 and 2 have behaviour in startCrop
		// and in the save button.
		wallpaperType = getIntent().getIntExtra("diy_wallpaper_type", 1);
		pictureMode = getIntent().getBooleanExtra("to_picture", false);
		outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT); 
		sourceUri = getIntent().getParcelableExtra("source_uri");
		initViews();
		// Picture mode opens the picker at once. Otherwise a supplied source_uri goes straight to
		// cropping as if it had just been picked. With neither, the screen waits for the select
		// button.
		if(pictureMode){
			pickImage();
		}else{
			if(sourceUri!=null){
				startCrop(Activity.RESULT_OK,sourceUri);
			}
		}
	}

	private void initViews() {
		ImageView statzsbar = (ImageView) findViewById(R.id.image_padding_wallpaperdiy);
		// A width of -1 is MATCH_PARENT. The height equals the status bar height, so this view
		// reserves space under the status bar.
		RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(-1, SystemUtils.getStatusBarHeightCompat(this));
		statzsbar.setLayoutParams(layparam);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		selectButton = (Button) findViewById(R.id.select_wallpaper);
		selectButton.setOnClickListener(this);

		decorateButton = (Button) findViewById(R.id.decorate);
		decorateButton.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		if(wallpaperType==2){//将"保存按钮"改为下一步
			saveButton.setText("下一步");
		}

		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		cropImageView.owner = this;
		cropImageView.setCenterBasedZoom(false);
		// Bitmaps that the view hands back are recycled immediately, followed by a GC request.
		cropImageView.setRecycler(new BitmapRecycler.RecyclerCallback() {

			@Override
			public void recycle(Bitmap b) {
				b.recycle();
				System.gc();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cropImageView.reset();
		cropData = null;
		instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 9162 results go to startCrop, 6709 results go to onCropResult, and 100 is the
		// decoration request started by openDecorate.
		if (requestCode == 9162) {
			// A null data intent still reaches startCrop so that cancel handling runs. With
			// RESULT_OK the crop is started with a null source uri.
			if (data == null) {
				startCrop(resultCode, null);
			} else {
				startCrop(resultCode, data.getData());
			}
		} else if (requestCode == 6709) {
			onCropResult(resultCode, data);
		}else if(requestCode==100){
			loadCroppedResult(resultCode, data);
		}
	}

	private void loadCroppedResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The path in the "output" extra is loaded asynchronously. Only a completed load does
			// anything; failure and cancellation are ignored.
			String croppedPath = data.getStringExtra("output");
			ImageLoader.getInstance().loadImage(croppedPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								applyCenteredCrop(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
		}
	}

	private void startCrop(int resultCode, Uri uri) {
		if (resultCode == Activity.RESULT_OK) {
			// Every crop writes to the same cache file "cropped", replacing the previous output.
			Uri outUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
			switch (wallpaperType) {
			case 1:
				// Type 1 uses a 9:8 rectangle without a grid, and type 2 uses a 9:8 circle with a
				// grid. Any other type starts no crop.
				CropHelper.of(uri, outUri).aspectRatio(9, 8).setCircle(false).setShowGrid(false).start(this);
				break;
			case 2:
				CropHelper.of(uri, outUri).aspectRatio(9, 8).setCircle(true).setShowGrid(true).start(this);
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED && cropData == null) {
			finish();
		}
	}

	private void onCropResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// 开始裁剪
			loadSourceImage(CropHelper.getOutput(result));
			// Runs even if decoding failed; in that case cropData keeps its earlier value, which
			// may be null.
			applyCropWithWait();
		} else if (resultCode == Activity.RESULT_CANCELED && cropData == null) {
			finish();
		} else if (resultCode == 404) {// 原图文件不存在或无法获取图片
			Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadSourceImage(Uri sourceUri) {
		InputStream inputStream = null;
		if (sourceUri != null) {
			String path = CropUtils.getFilePath(this, getContentResolver(),
					sourceUri);
			// The EXIF rotation is read from the resolved file path and stored with the bitmap in
			// CropData.
			rotation = CropUtils.getExifRotation(path);
			try {
				// Two passes: bounds are measured first to choose sampleSize, then the stream is
				// reopened for the real decode.
				sampleSize = calculateSampleSize(sourceUri);

				inputStream = getContentResolver().openInputStream(sourceUri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;

				Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream,
						null, options);
				cropData = new CropData(sourceBitmap, rotation);
				setSelectButtonText("更换壁纸");
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
			} finally {

				CropUtils.closeQuietly(inputStream);
			}
		}
	}

	private void setSelectButtonText(String text) {
		selectButton.setText(text);
	}

	private int calculateSampleSize(Uri sourceUri)
			throws FileNotFoundException {
		InputStream inputStream = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			inputStream = getContentResolver().openInputStream(sourceUri);
			BitmapFactory.decodeStream(inputStream, null, options);

			int maxSize = maxTextureSize();
			// 取2的幂

			int result = 1;
			// Doubles until both sides fit. For a 5000x3000 image with a limit of 2048: 5000/1 is
			// too big, 5000/2=2500 is too big, and 5000/4=1250 and 3000/4=750 fit, so the result
			// is 4.
			while (options.outHeight / result > maxSize
					|| options.outWidth / result > maxSize) {
				result <<= 1;
			}
			return result;
		} finally {
			CropUtils.closeQuietly(inputStream);
		}
	}

	private int maxTextureSize() {
		int size = queryMaxTextureSize();
		// A query result of 0 falls back to 2048. Any other value is capped at 4096.
		return size == 0 ? 2048 : Math.min(size, 4096);
	}

	private int queryMaxTextureSize() {
		int[] arr = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, arr, 0);
		return arr[0];
	}

	private void applyCropWithWait() {
		if (isFinishing())
			return;
		cropImageView.setCropData(cropData, true);
		// The runnable waits on the latch until the handler post has run, so centering is finished
		// before the runnable returns.
		CropUtils.showWaitDialog(this, null, getResources().getString(R.string.crop__wait), new Runnable() {

					@Override
					public void run() {
						final CountDownLatch lcdl = new CountDownLatch(1);

						handler.post(new Runnable() {

							@Override
							public void run() {
								// centerCrop is applied only while the view's scale is exactly 1f.
								if (cropImageView.getScale() == 1f) {
									cropImageView.centerCrop(true, true);
								}
								lcdl.countDown();
							}
						});

						try {
							lcdl.await();
						} catch (InterruptedException e) {
							// An interrupted wait is rethrown unchecked.
							throw new RuntimeException(e);
						}
					}
				}, handler);
	}

	private void applyCenteredCrop(Bitmap bitmap) {

		if (cropData == null)
			return;
		CropHelper2 cropHelper = new CropHelper2(cropImageView, bitmap);

		final int dataW = cropData.getWidth();
		final int dataH = cropData.getHeight();

		Rect rect0 = new Rect(0, 0, dataW, dataH);

		// Example with cropData 1080x1920 and a 400x200 bitmap. cropW=1080*3/5=648, and since the
		// bitmap is wider, cropH=648*200/400=324. left=(1080-648)/2=216 and top=(1920-324)/2=798,
		// which gives the box (216,798,864,1122).
		int cropW = Math.min(dataW, dataH) * 3 / 5;
		int cropH = cropW;

		int bmpW = cropHelper.getBitmap().getWidth();
		int bmpH = cropHelper.getBitmap().getHeight();

		// A zero dimension skips the aspect fit, which avoids dividing by zero, and makes
		// setMatrix receive false.
		if (bmpW != 0 && bmpH != 0) {
			if (bmpW > bmpH) {
				cropH = cropW * bmpH / bmpW;
			} else {
				cropW = cropH * bmpW / bmpH;
			}
		}

		int left = (dataW - cropW) / 2;
		int top = (dataH - cropH) / 2;
		int right = left + cropW;
		int bottom = top + cropH;

		RectF rect1 = new RectF(left, top, right, bottom);
		Matrix matrix = cropImageView.getUnrotatedMatrix();
		if (bmpW == 0 || bmpH == 0) {// 某些图片无法获取长宽
			cropHelper.setMatrix(matrix, rect0, rect1, false);
		} else {
			cropHelper.setMatrix(matrix, rect0, rect1, true);
		}

		cropHelper.setFill(true);

		cropImageView.applyCropHelper(cropHelper);
	}

	/**
	 * 保存到壁纸目录
	 */
	private void saveAsFile() {
		// A null bitmap is treated as "no image selected".
		Bitmap result = cropImageView.getCroppedBitmap(sampleSize);
		if (result == null) {
			SystemUtils.showToastOnUiThread(this, "请选择图片资源");
		} else if (isSaving()) {
			SystemUtils.showToastOnUiThread(this, "正在保存中");
		} else {
			// The save runs synchronously. The loading flag set here is cleared on both the
			// failure path and the success path below.
			setLoading(true);
			String fileName = SystemUtils.getTimestampString();
			new File(StorageConfig.wallpaperDir).mkdirs();
			File file = new File(StorageConfig.wallpaperDir, fileName + ".jpg");
			saveBitmapToFile(file, result);// 保存
			// The bitmap is recycled after the write whether or not it succeeded.
			result.recycle();
			System.gc();
			// saveBitmapToFile deletes the file on failure, so the file's existence is the success
			// check.
			if (!file.exists()) {
				setLoading(false);
				SystemUtils.showToastOnUiThread(this, "保存失败");
				return;
			}
			savedPath = StorageConfig.wallpaperDir+fileName+".jpg";
			notifySaved(fileName,savedPath);
			setLoading(false);
			showSaveSuccessDialog(savedPath);//提示是否逛该图
		}
	}

	/**
	 * 保存到外部指定的输出地址
	 */
	private void saveToOutput() {
		Bitmap result = cropImageView.getCroppedBitmap(sampleSize);// 裁剪成功后的bitmap
		if (result == null) {
			SystemUtils.showToastOnUiThread(this, "请选择图片资源");
		} else if (isSaving()) {
			SystemUtils.showToastOnUiThread(this, "正在保存中");
		} else {
			setLoading(true);
			OutputStream outputStream = null;//图片保存
			boolean saved = false;
			try {
				outputStream = getContentResolver().openOutputStream(outputUri);//保存到外部指定的路径
				if (outputStream != null) {
					// JPEG at quality 60. saved stays false if no stream was opened or compression
					// fails.
					saved = result.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
				}
			} catch (IOException e) {
			} finally {

				CropUtils.closeQuietly(outputStream);
			}
			setLoading(false);
			if (!saved) {
				SystemUtils.showToastOnUiThread(this, "保存失败");
				return;
			}
			// Returns the same outputUri to the caller under EXTRA_OUTPUT before closing.
			setResult(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void showSaveSuccessDialog(final String savedFile){
		AlertDialog.Builder builder=null;
		try{
			// The themed constructor is tried first. NoSuchMethodError falls back to the plain
			// builder on platforms that lack it.
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError exception){
		   //使用旧的
			builder = new AlertDialog.Builder(this);
		} 
		builder.setTitle("提示");
		builder.setMessage("保存成功，可以在本地壁纸查看");
		builder.setNegativeButton("查看图片", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openWallpaperList();
				
			}
		});
		builder.setNeutralButton("分享", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SystemUtils.shareWithFile(DiyWallpaperActivity.this,"diy壁纸分享", "壁纸diy", "这是我DIY的一张高清壁纸，制作过程简单快速，想玩的看这里~" +"地址"+ LocalResourceCache.shareUrl,savedFile);
				
			}
		});
		builder.setPositiveButton("继续DIY", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the image and state. With cropData null again, the next back press passes
				// through without a prompt.
				cropImageView.reset();
				setSelectButtonText("选择壁纸");
				cropData = null;
				savedPath = null;
			}
		});
		builder.create().show();
	}
	
	private void openWallpaperList(){
		Intent intent=new Intent();
		intent.setClass(this, ShowWallpaperFragmentActivty.class);
		// CLEAR_TOP reuses an existing wallpaper list already in the task instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void saveBitmapToFile(File mFile, Bitmap bp) {
		OutputStream outputStream = null;
		boolean ok = false;
		try {
			outputStream = new FileOutputStream(mFile);
			if (outputStream != null) {
				ok = bp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			}
			outputStream.flush();
		} catch (Exception e) {
			ok = false;
		} finally {
			CropUtils.closeQuietly(outputStream);
			// A failed or partial write removes the file.
			if (!ok) {
				mFile.delete();
			}
		}
	}

	/**
	 * 广播通知壁纸保存成功
	 */
	private void notifySaved(String fileName,String savedPath) {
		Intent intent = new Intent();
		intent.setAction("com.jalvaza.launcher.action.DOWNLOAD_SUCCESS_WALLPAPER");//下载成功的意思
		intent.putExtra("fileName", fileName);
		sendBroadcast(intent);
		// Moves the name from themeNames to wallpaperNames, then registers the file with the media
		// store.
		LocalResourceCache.themeNames.remove(fileName);
		LocalResourceCache.wallpaperNames.add(fileName);
		SystemUtils.insertImageToMediaStore(this, savedPath);
	}

	private void openDecorate() {
		if(cropData==null){
			SystemUtils.showToastOnUiThread(this, "请先选择壁纸");
		}else{
			// The network warning only shows a toast; the decoration screen is still started.
			if(!NetworkUtils.isNetworkConnected(this)){
				SystemUtils.showToastOnUiThread(this, "当前网络不好。请检查网络");
			}
			startActivityForResult(new Intent(this,DiyDecorateActivity.class), 100);
		}
	}

	private void pickImage() {
		CropHelper.pickImage(DiyWallpaperActivity.this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.select_wallpaper) {
			pickImage();
		} else if (id == R.id.decorate) {
			openDecorate();
		} else if (id == R.id.save) {
			// Wallpaper types other than 1 and 2 do nothing on save.
			if (wallpaperType == 1) {//保存到本地壁纸目录
				saveAsFile();
			}else if (wallpaperType == 2) {//写入外部指定的输出地址
				saveToOutput();
			}
		} else if (id == R.id.iv_back) {
			finish();
		}

	}
	

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back is consumed only while an image is loaded. If the work is unsaved, a confirm dialog
		// appears. If it is saved, the screen finishes only when the file still exists; otherwise
		// the key does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && cropData != null) {
			res = true;
			if (TextUtils.isEmpty(savedPath)) {
				AlertDialog.Builder builder=null;
				try{
					builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				}catch (NoSuchMethodError exception){
				   //使用旧的
					builder = new AlertDialog.Builder(this);
				} 
				builder.setTitle("提示");
				builder.setMessage("DIY图片还未保存，确定要退出吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}else{
				File file=new File(savedPath);
				if(file.exists()){
					finish();
				}
			
			}
		}else{
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}

}
