/*
 * An EditText that calls an optional handler each time an edit leaves its text empty. It does so
 * by registering one TextWatcher in the constructor.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input that tells its empty handler when its text has been cleared.
 */
public class ClearEditText extends EditText {

    public interface OnEmptyHandler {
        void onHandleEmpty();
    }

    /**
     * While this is null, emptiness is noticed but nobody is told.
     */
    private OnEmptyHandler emptyHandler;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so every instance gets the watcher.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after any change that leaves the text empty. That includes deleting
                // the last character and setText with an empty string.
                if (s.length() == 0 && emptyHandler != null) {
                    emptyHandler.onHandleEmpty();
                }
            }
        });
    }

    public void setOnEmptyHandler(OnEmptyHandler emptyHandler) {
        this.emptyHandler = emptyHandler;
    }
}
