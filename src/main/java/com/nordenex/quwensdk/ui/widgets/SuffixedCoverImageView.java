/*
 * Picks a size suffix for a cover image URL, and also sizes and badges the view, all from the
 * image's width-to-height ratio. Callers set the URL with setImageUrl and then the ratio with
 * setCoverPicPr, which rebuilds the suffixed URL that getUrlOfSuf returns; calling setImageUrl
 * afterwards drops the suffix again. onMeasure sorts the ratio into wide, moderate and tall ranges
 * to scale the measured size and sets the longPic flag, which onDraw reads to paint a corner
 * badge. A second badge is drawn when the URL ends in "gif". A ratio of zero leaves both the URL
 * and the measurement untouched.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.widgets.photoview.PhotoImageView;

/**
 * 带尾缀功能的封面图控件
 */

public class SuffixedCoverImageView extends PhotoImageView {
    /**
     * Width divided by height of the source image; zero means unknown and turns off both suffixing
     * and resizing.
     */
    private float coverRatio;
    /**
     * When set, wide images keep the full measured width instead of 84% of it.
     */
    private boolean square;
    private String suffixedUrl;
    private String imageUrl;
    /**
     * Set by applySuffix and computed again on each measure; onDraw reads it to decide on the
     * long-image badge.
     */
    private boolean longPic = false;

    public SuffixedCoverImageView(Context context) {
        this(context, null);
    }

    public SuffixedCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuffixedCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At construction coverRatio is still zero, so this call only clears longPic.
        applySuffix();
    }

    /**
     * Ratios above 2/3 up to 3 all get the same suffix, ratios above 3 get a suffix that depends
     * on square, and ratios of 2/3 or less get a third one. Below 1/3 the image is also marked
     * long: 0.5 and 0.2 get the same suffix, but only 0.2 sets longPic.
     */
    private void applySuffix() {
        longPic = false;
        if (coverRatio == 0) return;

        if (coverRatio > 1) {
            if (square) {
                if (coverRatio > 1 && coverRatio <= 3) {
                    suffixedUrl = imageUrl + "!s4";
                } else {
                    suffixedUrl = imageUrl + "!W6";
                }
            } else {
                if (coverRatio > 1 && coverRatio <= 3) {
                    suffixedUrl = imageUrl + "!s4";
                } else {
                    suffixedUrl = imageUrl + "!AV6";//左右组，84%宽，4:3
                }
            }
        } else {
            if (coverRatio > 2f / 3f) {//2：3
                suffixedUrl = imageUrl + "!s4";
            } else if (coverRatio < 1f / 3f) {//1:3
                longPic = true;
                suffixedUrl = imageUrl + "!AV7";//78%宽
            } else {
                suffixedUrl = imageUrl + "!AV7";//78%宽
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Starts from the parent's measurement and rescales it; longPic is reset here so that only
        // the branches below can turn it on.
        longPic = false;
        if (coverRatio == 0) return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int lWidthSpec;
        int lHeightSpec;
        // For wide images, square keeps the full width and otherwise 84% is used. Up to a ratio of
        // 3 the height follows the ratio; beyond it a fixed shape is used and the image counts as
        // long. Example: width 1000, ratio 2, not square gives 840 by 420, while ratio 4 gives 840
        // by 630.
        if (coverRatio > 1) {
            if (square) {
                if (coverRatio > 1 && coverRatio <= 3) {
                    lWidthSpec = width;
                    height = (int) (lWidthSpec / coverRatio);
                } else {
                    longPic = true;
                    height = (int) (width * 0.5);
                }
            } else {
                if (coverRatio > 1 && coverRatio <= 3) {
                    width = (int) (width * 0.84);
                    height = (int) (width / coverRatio);
                } else {
                    longPic = true;
                    width = (int) (width * 0.84);
                    height = (int) (width * 0.75);
                }
            }
            lWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            lHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            // Tall or square images use 78% of the width. Above 2/3 the height follows the ratio;
            // otherwise it is width / 0.78, which gives back the full width. Example: width 1000
            // and ratio 0.8 give 780 by 975, while ratio 0.5 gives 780 by 1000.
            width = (int) (width * 0.78);
            if (coverRatio > 2f / 3f) {//2：3
                height = (int) (width / coverRatio);
            } else if (coverRatio < 1f / 3f) {//1:3
                longPic = true;
                height = (int) (width / 0.78);
            } else {
                height = (int) (width / 0.78);
            }
            lWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            lHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }

        setMeasuredDimension(lWidthSpec, lHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a translucent dark box in the bottom-right corner with its label centred. With h
        // 22, view height 100, descent 3 and ascent -10, the baseline lands at 100 - 11 - 3 + 6.5
        // = 92.5.
        if (longPic) {
            int w = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_30);
            int h = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_22);
            int shadeColor = 0x66000000;
            int mH = getHeight();
            int mW = getWidth();
            Paint paint = new Paint();
            paint.setColor(shadeColor);
            paint.setAntiAlias(true);
            canvas.drawRect(mW - w, mH - h, mW, mH, paint);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10));
            float txtLength = textPaint.measureText("长图");
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float posX = mW - w / 2 - txtLength / 2;
            float baseX = mH - h / 2 - fontMetrics.descent;
            float posY = baseX + (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText("长图", posX, posY, textPaint);
        }
        // The GIF badge uses the same box and position as the long-image badge, so when both apply
        // they share the corner and the GIF label is drawn last.
        if (isGif()) {
            int w = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_30);
            int h = getContext().getResources().getDimensionPixelSize(R.dimen.bdp_22);
            int shadeColor = 0x66000000;
            int mH = getHeight();
            int mW = getWidth();
            Paint paint = new Paint();
            paint.setColor(shadeColor);
            paint.setAntiAlias(true);
            canvas.drawRect(mW - w, mH - h, mW, mH, paint);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.bdp_10));
            float txtLength = textPaint.measureText("GIF");
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float posX = mW - w / 2 - txtLength / 2;
            float baseX = mH - h / 2 - fontMetrics.descent;
            float posY = baseX + (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText("GIF", posX, posY, textPaint);
        }
    }

    public void setCoverPicPr(float coverPicPr) {
        coverRatio = coverPicPr;
        applySuffix();
    }

    /**
     * Resets suffixedUrl to the bare URL; call setCoverPicPr afterwards to add the suffix.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        this.suffixedUrl = imageUrl;
    }

    public String getUrlOfSuf() {
        return suffixedUrl;
    }

    /**
     * Read only on the next measure or suffix rebuild; nothing here requests a new layout.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    //根据扩展名判断是否为GIF
    private boolean isGif() {
        // Matches only a lower-case extension after the last dot: "a.gif" is true, while "a.GIF"
        // and "a.gif?x=1" are false, and so is a URL with no dot.
        boolean isGifPic = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            int lastIndex = imageUrl.lastIndexOf(".");
            if (lastIndex >= 0 && lastIndex < imageUrl.length()) {
                String sub= imageUrl.substring(lastIndex + 1);
                isGifPic= TextUtils.equals("gif",sub);
            }
        }
        return isGifPic;
    }

}
