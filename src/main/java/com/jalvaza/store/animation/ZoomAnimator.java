/*
 * Animates a preview item's scale from its value at construction to a target over a duration in
 * milliseconds, on its own thread. run repeats updateTime and advance until elapsed time exceeds
 * the duration. Each step posts the interpolated scale to the item's handler, which calls zoomTo.
 * running is set in the constructor and cleared when the loop ends.
 */
package com.jalvaza.store.animation;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.view.WallpaperPreviewGalleryItem;

public class ZoomAnimator extends Thread{

	private WallpaperPreviewGalleryItem previewItem;
	private float startScale, endScale;
	private double duration; 
	private double lastTime, elapsed, frameDelta;
	private boolean running=false;
	
	public ZoomAnimator(WallpaperPreviewGalleryItem item,float scale, double d) {
		previewItem=item;
		startScale=previewItem.getScale();
		endScale=scale;
		duration=d;
		running=true;
	}

	@Override
	public void run(){
		while (!isFinished()) {
            updateTime();
            advance(frameDelta);
        }
		running=false;
	}
	
	private void updateTime() {
        // The first call only stores a timestamp, so frameDelta stays zero and no time is added.
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
        } else {
            final double now = System.currentTimeMillis();
            frameDelta = now - lastTime;
            lastTime = now;
        }
    }
	
	private void advance(final double delta) {
        elapsed += delta;
        // Clamped to 1 so the last frame, where elapsed passes duration, lands exactly on the end
        // scale.
        final float f = Math.min(1, (float) (elapsed / duration));
        applyScale(f); 
    }
	
	private void applyScale(final float progress) {
		// Example: start 1, end 2, progress 0.25 gives 2 + (1-2)*0.75 = 1.25.
		final float s=(endScale+(startScale-endScale)*(1-progress));
			previewItem.handler.post(new Runnable() {
				
				@Override
				public void run() {
					previewItem.zoomTo(s, StorageConfig.unusedIntP/2, StorageConfig.unusedIntQ/2);
					Logger.log("zoom wallpaper scale --- > " + s);
				}
			});
       
    }
	
	private boolean isFinished() {
        return elapsed > duration;
    }
	
	public boolean isRunning(){
        return running;
    }
}
