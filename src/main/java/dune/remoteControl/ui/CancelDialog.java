/*
 * Confirmation shown when the keyboard dialog is closed with edited text. Yes stores the text as
 * the keyboard dialog's original string and closes both dialogs, while No returns to editing with
 * the soft keyboard. The dialog is not cancelable, so only its two buttons close it.
 */
package dune.remoteControl.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dune.remoteControl.R;

class CancelDialog extends Dialog {
    private KeyboardDialog mKeyboardDialog;
    private TextView mTextView;
    private Button mButtonYes;
    private Button mButtonNo;
    private String mText;
    private int mWidth;

    public CancelDialog(Context context, KeyboardDialog keyboardDialog, String text, int width) {
        super(context);
        mKeyboardDialog = keyboardDialog;
        mText = text;
        mWidth = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.keyboard_cancel_dialog_layout, null);

        // Leaves a 30-pixel margin inside the given width, so 1040 becomes 1010. onCreate runs
        // once per instance, so a reused dialog is not narrowed a second time.
        mWidth = mWidth - 30;
        mTextView = (TextView) view.findViewById(R.id.keyboard_cancel_dialog_text);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(param);

        setContentView(view);
        // This is the same text view, looked up again now that it belongs to the content view.
        mTextView = (TextView) findViewById(R.id.keyboard_cancel_dialog_text);
        mTextView.setText("Message has been modified! Do you want close anyway?");

        mButtonYes = (Button) findViewById(R.id.keyboard_cancel_dialog_yes);
        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the text captured when this dialog was created, so the keyboard dialog
                // compares later cancels against it.
                mKeyboardDialog.mOriginalString = mText;
                dismiss();
                mKeyboardDialog.dismiss();
            }
        });

        mButtonNo = (Button) findViewById(R.id.keyboard_cancel_dialog_no);
        mButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the keyboard dialog open and brings the soft keyboard back for further
                // edits.
                mKeyboardDialog.showKeyboard();
                dismiss();
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params .dimAmount = 0.3f;
    }
}
