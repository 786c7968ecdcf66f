/*
 * Shows a text cut to maxCount characters plus "..." with a toggle that shows all of it. The
 * content, the limit and the collapsed flag are shared state, and show() rebuilds both text views
 * from them. setContent always starts collapsed, and a click on the toggle flips the flag and
 * calls show() again.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text cut after a number of characters with "...", and a "全文" button that shows all of it ("收起" cuts it again).
 */
public class CollapsibleTextViewLength extends LinearLayout {

    public static final int DEFAULT_MAX_COUNT = 100;

    private final TextView contentView;
    private final TextView toggleView;
    /**
     * This must not be negative. Otherwise show() treats every text as too long and subSequence
     * throws.
     */
    private int maxCount = DEFAULT_MAX_COUNT;
    private CharSequence content = "";
    private boolean collapsed = true;

    public CollapsibleTextViewLength(Context context) {
        this(context, null);
    }

    public CollapsibleTextViewLength(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        toggleView = new TextView(context);
        toggleView.setTextColor(0xFF5B8BC2);
        addView(contentView);
        addView(toggleView);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                show();
            }
        });
    }

    /** Text size in pixels. */
    public void setTextSize(int size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * This does not redraw. The new limit applies at the next setContent or toggle click.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setContent(CharSequence content) {
        // Null becomes an empty text. A new text always starts collapsed, whatever state the
        // previous one was left in.
        this.content = content == null ? "" : content;
        collapsed = true;
        show();
    }

    private void show() {
        // With maxCount 100, a 120-character text shows its first 100 characters plus "..." and
        // the "全文" toggle. A text of exactly 100 characters is not too long, so the toggle is
        // hidden.
        boolean tooLong = content.length() > maxCount;
        if (tooLong && collapsed) {
            contentView.setText(new StringBuilder().append(content.subSequence(0, maxCount)).append("..."));
        } else {
            contentView.setText(content);
        }
        toggleView.setVisibility(tooLong ? VISIBLE : GONE);
        // The label follows the flag even while the toggle is hidden, so it is already correct
        // when a longer text makes it visible.
        toggleView.setText(collapsed ? "全文" : "收起");
    }
}
