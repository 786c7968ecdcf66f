/*
 * Shows a dialog with a title and either a read-only message or an editable text field, plus OK
 * and cancel buttons. The constructors put title and message into the fragment's arguments Bundle,
 * and bindViews reads them back from there, so they outlive the fields set in the constructor. The
 * hint, button texts, editMode and maxLength are applied only inside bindViews, so they take
 * effect only if set before the views are bound. Each button closes the dialog and then calls its
 * callback, and onDismiss separately forwards to dismissCallback.
 */
package com.nordenex.quwensdk.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenex.quwensdk.R;

public class InputDialog extends BaseLayoutDialogFragment {
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;
    private EditText inputEdit;

    private TextView titleView;

    private String title;
    private String message;
    private String hint;
    private boolean editMode = false;
    /**
     * -1 means no length limit; any other value installs a LengthFilter in edit mode.
     */
    private int maxLength = -1;

    private String okText;
    private String cancelText;

    private InputConfirmCallback okCallback;
    private InputConfirmCallback cancelCallback;

    private InputConfirmCallback dismissCallback;

    @SuppressLint("ValidFragment")
    public InputDialog() {
    }

    @SuppressLint("ValidFragment")
    public InputDialog(String title, String message) {
        this.title = title;
        this.message = message;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        setArguments(args);
    }

    @SuppressLint("ValidFragment")
    public InputDialog(String message) {
        // Uses a fixed default title when only a message is given.
        this("提示", message);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_alert_dialog, container, false);
    }

    @Override
    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title_layout_message_dialog);
        messageView = (TextView) view.findViewById(R.id.tv_message_layout_message_dialog);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        okButton = (Button) view.findViewById(R.id.btnOk);
        inputEdit = (EditText) view.findViewById(R.id.etContent);

        // Arguments override the constructor fields, so a fragment recreated through the
        // no-argument constructor still gets its title and message back.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
        titleView.setText(title);
        messageView.setText(message);
        // The field is pre-filled with the message, so in edit mode the message becomes the
        // initial editable text.
        inputEdit.setText(message);

        if (!TextUtils.isEmpty(hint)) {
            inputEdit.setHint(hint);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dismiss();

                if (cancelCallback != null) {
                    cancelCallback.onConfirm(getDialog());
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dismiss();

                // The callback gets the Dialog from getDialog() after dismiss() has been called.
                if (okCallback != null) {
                    okCallback.onConfirm(getDialog());
                }
            }
        });

        setWidthFull(true);

        // Exactly one of the input field and the message view is visible, chosen by editMode.
        if (editMode) {
            inputEdit.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);

            // For example, maxLength 20 caps input at 20 characters; setFilters replaces any
            // filters the layout set.
            if (maxLength != -1) {
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        } else {
            inputEdit.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }


    }

    public void setOkCallback(InputConfirmCallback okCallback) {
        this.okCallback = okCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including one caused by a button, so a button callback and
        // dismissCallback can both fire.
        super.onDismiss(dialog);

        if (dismissCallback != null) {
            dismissCallback.onConfirm(dialog);
        }
    }

    /**
     * One callback shape shared by the OK, cancel and dismiss hooks.
     */
    public interface InputConfirmCallback {
        void onConfirm(DialogInterface dialog);
    }
}
