/*
 * Shows a dialog with a title, a message and a single confirm button that closes the dialog and
 * then calls an optional callback. As in the input variant, title and message are stored in the
 * fragment arguments and read back in bindViews. The button text is replaced only when confirmText
 * is non-empty.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordenex.quwensdk.R;

public class PromptDialog extends BaseLayoutDialogFragment {
    private TextView messageView;
    private Button confirmButton;

    private TextView titleView;

    private String title;
    private String message;

    /**
     * Applied only in bindViews, and only when it is non-empty.
     */
    private String confirmText;

    private PromptConfirmCallback confirmCallback;

    @SuppressLint("ValidFragment")
    public PromptDialog(String title, String message) {
        this.title = title;
        this.message = message;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);
    }

    @SuppressLint("ValidFragment")
    public PromptDialog(String message) {
        // Uses a fixed default title when only a message is given.
        this("提示", message);
    }

    @SuppressLint("ValidFragment")
    public PromptDialog() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_prompt_dialog, container, false);
    }

    @Override
    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title_layout_message_dialog);
        messageView = (TextView) view.findViewById(R.id.tv_message_layout_message_dialog);
        // In this layout the single confirm button has the id btnCancel.
        confirmButton = (Button) view.findViewById(R.id.btnCancel);

        // Arguments take precedence, which restores title and message after the fragment is
        // recreated with the empty constructor.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
        titleView.setText(title);
        messageView.setText(message);

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dismiss();

                if (confirmCallback != null) {
                    // The callback runs after dismiss() and receives whatever getDialog() returns
                    // at that point.
                    confirmCallback.onConfirm(getDialog());
                }
            }
        });

        setWidthFull(true);
    }

    /**
     * Must be set before the button is clicked; a null callback only closes the dialog.
     */
    public void setConfirmCallback(PromptConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public interface PromptConfirmCallback {
        void onConfirm(DialogInterface dialog);
    }
}
