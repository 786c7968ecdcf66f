/*
 * Glide module that replaces the default disk cache with an LRU cache in
 * StorageConfig.listPicCacheDir and leaves component registration at Glide's defaults.
 */
package com.jalvaza.store;

import android.content.Context;

import com.jalvaza.store.config.StorageConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		
		builder.setDiskCache(new DiskCache.Factory() {
			
			@Override
			public DiskCache build() {
				// The directory is created here if it is missing, so the LRU cache has a place to
				// write.
				File file = new File(StorageConfig.listPicCacheDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				// 1024 * 1024 * 20 = 20,971,520 bytes.
				int max = 1024 * 1024 * 20;//20M
				
				DiskCache cache = DiskLruCacheWrapper.get(file, max);
				return cache;
			}
		});
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		
	}
	
}
