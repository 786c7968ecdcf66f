/*
 * Shows a text in at most six lines with a toggle that opens and closes it. A caller-owned
 * SparseBooleanArray stores each list position's collapsed flag, so a recycled row gets back the
 * state its position had. setContent restores the flag and applies it twice: once right away and
 * once posted, because the line count is known only after layout. A toggle click flips the flag,
 * saves it, reapplies and tells the listener.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.R;

/**
 * A text shown in at most a few lines with a "全文" button that opens it ("收起" closes it again). A list keeps
 * each row's state in a SparseBooleanArray by position (true = collapsed).
 */
public class ExpandableTextView extends LinearLayout {

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static final int MAX_COLLAPSED_LINES = 6;

    private final TextView textView;
    private final TextView toggleView;
    private OnExpandStateChangeListener listener;
    /**
     * This map belongs to the list. setContent reads it without a null check, so callers must pass
     * a non-null map.
     */
    private SparseBooleanArray collapsedStates;
    private int position;
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setId(R.id.expandable_text);
        toggleView = new TextView(context);
        toggleView.setId(R.id.expand_collapse);
        toggleView.setTextColor(0xFF5B8BC2);
        addView(textView);
        addView(toggleView);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                // Saving by position is what lets a recycled row show this position's state again
                // later.
                if (collapsedStates != null) {
                    collapsedStates.put(position, collapsed);
                }
                applyState();
                if (listener != null) {
                    // The listener receives "expanded", which is the opposite of the collapsed
                    // flag.
                    listener.onExpandStateChanged(textView, !collapsed);
                }
            }
        });
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public void setContent(String text, SparseBooleanArray collapsedStates, int position) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        // Positions never toggled default to collapsed.
        collapsed = collapsedStates.get(position, true);
        textView.setText(text);
        // Hidden until applyState can measure the text, so a short text never flashes the toggle.
        toggleView.setVisibility(GONE);
        // Before the new text is laid out, getLayout may be null, which would make longText false.
        // This posted rerun counts lines once layout exists.
        textView.post(new Runnable() {
            @Override
            public void run() {
                applyState();
            }
        });
        // The immediate call sets maxLines now, so the first draw is already cut to six lines when
        // collapsed.
        applyState();
    }

    private void applyState() {
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        boolean longText = textView.getLayout() != null && textView.getLayout().getLineCount() > MAX_COLLAPSED_LINES;
        // The toggle shows for a text longer than six lines, and it stays shown while expanded so
        // the user can collapse again.
        toggleView.setVisibility(longText || !collapsed ? VISIBLE : GONE);
        toggleView.setText(collapsed ? "全文" : "收起");
    }
}
