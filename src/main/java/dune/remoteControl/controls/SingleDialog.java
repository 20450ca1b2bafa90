/*
 * Dialog that lets only one instance be on screen at a time: a static flag marks that some
 * SingleDialog is showing, show() cancels any other dialog while the flag is set, and dismiss()
 * clears it.
 */
package dune.remoteControl.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;

public class SingleDialog extends Dialog {

    /**
     * Static, so it is shared by every instance; it is set only by the dialog that is actually
     * shown.
     */
    private static boolean isShow = false;

    public SingleDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        if (isShow) {
            super.cancel();
        } else {
            isShow = true;
            super.show();
            View view = getWindow().getDecorView();
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            if (height <= 600) {
            	view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            	view.invalidate();
            }
        }
    }

    @Override
    public void dismiss() {
    	// Only the shown dialog clears the flag, not one cancelled in show() while another shows.
    	if (isShowing()) isShow = false;
        super.dismiss();
    }

    @Override
    public void cancel() {
        // Sends cancels through dismiss() so the flag is cleared either way.
        dismiss();
    }
}
