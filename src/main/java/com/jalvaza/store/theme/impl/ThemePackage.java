/*
 * Wraps a theme's Android Resources, obtained either from an installed package's context or by
 * loading an APK file through a reflected AssetManager. It looks up drawables and strings by name
 * inside the theme's package namespace. Previews are found by counting up preview_1, preview_2 and
 * so on until an identifier is missing. When memory runs out while decoding bitmaps,
 * getPreviewBitmap raises the sample size and loadDrawable lowers the target density. Two
 * instances compare equal by package name, and an instance also equals a String holding that name.
 */
package com.jalvaza.store.theme.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.jalvaza.store.theme.api.ThemeResources;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * ThemePackage为ThemeResources的实现类。
 * 
 * 在这里实现了各个主题包操作的方法，包括加载APK资源文件为Drawable对象的
 * <code> loadDrawable(String),</code> 还有获取APK预览图片的各种方法等。
 * 
 * @see com.jalvaza.store.theme.api.ThemeResources
 * 
 */
public class ThemePackage implements ThemeResources {

	/**
	 * Both constructors set this field, and every lookup method resolves names through it, using
	 * packageName as the namespace.
	 */
	private Resources resources;
	private String packageName;
	private Context context;
	private String path;

	// 应用包管理器
	private static PackageManager packageManager;

	/**
	 * 传入Context和主题包名来创建主题包操作对象
	 * 
	 * @param context
	 * @param packageName
	 * @throws PackageManager.NameNotFoundException
	 */
	public ThemePackage(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		// This field is static and filled only once, from the first caller's Context; later
		// instances share it.
		if (packageManager == null)
			packageManager = context.getPackageManager();

		// Throws NameNotFoundException when the package is not installed. In this form path stays
		// null, so getPath returns null.
		this.context = context.createPackageContext(packageName,
				Context.CONTEXT_IGNORE_SECURITY);
		this.packageName = packageName;
		resources = this.context.getResources();
	}
	
	
	/**
	 * 传入Context、主题包名和主题文件路径来创建主题包操作对象
	 * 
	 * @param context
	 * @param packageName
	 * @param file
	 */
	public ThemePackage(Context context, String packageName, String file) {
		if (packageManager == null)
			packageManager = context.getPackageManager();

		try {
			final Class<?>[] mCreateResourcesParam = new Class<?>[] {
				String.class
			};
			final Object[] mCreateResourcesArgs = new Object[] {
				file
			};

			DisplayMetrics outMetrics = new DisplayMetrics();
			outMetrics.setToDefaults();
			Class<?>[] RpCreateResourcesParam = new Class<?>[] {
					File.class, String.class, DisplayMetrics.class, Integer.TYPE
			};
			Object[] RpCreateResourcesArgs = new Object[] {
					new File(file), file, outMetrics, 0
			};

			// 通过反射创建AssetManager并加载主题文件中的资源
			Class<?> mClassRealPackage0 = Class
					.forName("android.content.res.AssetManager");
			// The steps are to create an empty AssetManager, add the APK path to it, and then
			// build Resources from it with the caller's display metrics and configuration. Any
			// reflection or loading failure is rethrown as IllegalArgumentException. The context
			// field is never set in this form.
			Object mRealObjRealPackage0 = mClassRealPackage0.newInstance();
	        mClassRealPackage0.getDeclaredMethod("addAssetPath", new Class<?>[] {
	                String.class
	        }).invoke(mRealObjRealPackage0, new Object[] {
	                file
	        });
	        Class<Resources> mClassRealPackage1 = Resources.class;
	        Resources oRes = context.getResources();
	        Constructor<?> mConRealPackage = mClassRealPackage1.getConstructor(new Class<?>[] {
	                mRealObjRealPackage0.getClass(), oRes.getDisplayMetrics().getClass(), oRes.getConfiguration().getClass()
	        });		
	        
			Object mPackageConext = ((Resources)mConRealPackage.newInstance(new Object[] {
	                mRealObjRealPackage0, oRes.getDisplayMetrics(), oRes.getConfiguration()
	        }));
			this.resources = (Resources) mPackageConext;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot load theme resources: " + file, e);
		}

		// Identifiers are resolved under this packageName, so it must match the package declared
		// inside the file; otherwise every lookup returns 0.
		this.packageName = packageName;
		path = file;
	}

	/**
	 * 按目标宽度计算采样率加载第一张预览图，内存不足时加大采样率重试
	 * 
	 * @param scale
	 */
	@Override
	public Bitmap getPreviewBitmap(int scale) {
		String previewName = "preview_1";
		int resId = resources.getIdentifier(previewName, "drawable",
				packageName);

		int sampleSize = 1;
		Bitmap bitmap = null;
		if (resId != 0) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(resources, resId, options);
				// Example: a preview 720 pixels wide with scale 240 gives a sample size of 3. An
				// image narrower than scale gives 0, which is kept at 1.
				int computed = options.outWidth / scale;
				if (computed != 0)
					sampleSize = computed;
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeResource(resources, resId, options);

			} catch (java.lang.OutOfMemoryError e) {
				e.printStackTrace();
				// The first retry decodes at sampleSize + 1. If that also runs out of memory,
				// decodeSampled continues upward from sampleSize + 2.
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();

					options.inSampleSize = sampleSize + 1;
					bitmap = BitmapFactory.decodeResource(resources, resId,
							options);
				} catch (java.lang.OutOfMemoryError error) {
					bitmap = decodeSampled(sampleSize + 2, resId);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 以指定采样率解码，内存不足时递增采样率重试
	 * 
	 * @param sampleSize
	 * @param resId
	 * @return
	 */
	private Bitmap decodeSampled(int sampleSize, int resId) {
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeResource(resources, resId, options);

		} catch (java.lang.OutOfMemoryError e) {

			// Recurses with a sample size one larger until a decode no longer throws
			// OutOfMemoryError. Each step shrinks both sides of the bitmap.
			bitmap = decodeSampled(sampleSize + 1, resId);
		}

		return bitmap;
	}

	/**
	 * 加载APK中的Drawable资源 （内存不足时逐步降低目标密度重试，最多5次）
	 * 
	 * @param drawableId
	 */
	public Drawable loadDrawable(String drawableId) {

		int resId = resources.getIdentifier(drawableId, "drawable", packageName);
		if (resId != 0) {
			Resources resources = this.resources;
			TypedValue value = new TypedValue();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = value.density;

			Bitmap bitmap = null;

			int i = 0;
			// Makes up to five attempts and stops at the first non-null bitmap. Because i runs
			// from 1 to 5, the target density is inDensity times 0.9, 0.8, 0.7, 0.6 and then 0.5.
			while (bitmap == null && i++ < 5) {
				double scale = (1 - i * 0.1);

				int density = (int) (options.inDensity * scale);
				try {
					options.inTargetDensity = density;

					bitmap = BitmapFactory.decodeResource(resources, resId,
							options);
				} catch (java.lang.OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			// Returns null when the name is unknown or when all five decodes fail.
			if (bitmap != null) {
				return new BitmapDrawable(bitmap);

			}
		}
		return null;

	}

	/**
	 * 获取包中的字符串资源
	 * 
	 * @param name
	 * @return
	 */
	public String getStringResource(String name) {
		int resId = resources.getIdentifier(name, "string", packageName);
		if (resId != 0) {
			try {
				return resources.getString(resId);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;

		// A String argument matches when it equals packageName. The relation is one-way, since
		// String.equals never returns true for a ThemePackage.
		if (o instanceof String)
			return packageName != null ? o.equals(packageName) : false;

		if (getClass() != o.getClass())
			return false;

		ThemePackage themePackage = (ThemePackage) o;
		// Two instances whose packageName is null are equal. Path and resources are not compared.
		if (packageName == null) {
			if (themePackage.packageName != null)
				return false;
		} else if (!packageName.equals(themePackage.packageName))
			return false;

		return true;
	}

	@Override
	public String getAppName() {
		return getStringResource("app_name");
	}

	@Override
	public ArrayList<Drawable> getPreviews() {

		int size = 5;
		ArrayList<Drawable> drawables = new ArrayList<Drawable>(size);
		int resId = 0;
		int scale = 1;
		boolean flag = false;
		// Stops at the first missing number, so a gap such as preview_1 followed by preview_3
		// yields only preview_1. A name that resolves but fails to decode adds a null entry.
		while (!flag) {
			String previewName = "preview_" + scale;
			resId = resources.getIdentifier(previewName, "drawable",
					packageName);
			if (resId != 0) {
				String drawableId = "preview_" + scale++;
				Drawable drawable = loadDrawable(drawableId);
				drawables.add(drawable);
			} else {
				flag = true;
			}
		}

		return drawables;
	}


	@Override
	public String getPackageName() {
		
		return this.packageName;
	}

	@Override
	public String getPath() {
		return this.path;
	}

}
