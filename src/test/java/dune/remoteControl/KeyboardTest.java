/*
 * Covers the digits tab's keyboard button in its two cases, set through the fake player's
 * keyboardOpen and keyboardText before launch. With a field open, the dialog shows the player's
 * text and sends the edit back; with none, the button shows an alert drawable and then its normal
 * one, and no dialog opens.
 */
package dune.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageButton;

import dune.remoteControl.ui.KeyboardDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class KeyboardTest extends AppTest {

    @Test
    public void anOpenFieldIsEditedThroughTheDialog() {
        player.keyboardOpen = true;
        player.keyboardText = "abc";
        launchWithPlayer();
        click(R.id.phone_tabs_digits);
        click(R.id.phone_uc_digits_button_keyboard);
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof KeyboardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.keyboard_dialog_text_edit);
        assertEquals("abc", text.getText().toString());
        text.setText("Matrix 2");
        dialog.findViewById(R.id.keyboard_dialog_send).performClick();
        idle();
        // The fake player's text becomes the sent text, and the dialog closes after sending.
        assertEquals("Matrix 2", player.keyboardText);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoFieldOpenTheButtonShowsItsAlertAndIsRestored() {
        player.keyboardOpen = false;
        launchWithPlayer();
        click(R.id.phone_tabs_digits);
        ImageButton button = view(R.id.phone_uc_digits_button_keyboard);
        button.performClick();
        // Both waits in this order show the drawable switches to the alert and then back, not
        // merely that it ends normal.
        waitUntil("the alert drawable", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.phone_digit_keyboard_alert);
        waitUntil("the normal drawable", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.button_phone_digit_keyboard);
        assertFalse(ShadowDialog.getLatestDialog() instanceof KeyboardDialog);
    }
}
