/*
 * Text field helpers that focus a field with the cursor at the end, optionally also asking the
 * input method to show its keyboard.
 */
package yo.lib.skyeraser.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FieldUtils {

    /**
     * Focuses the field and puts the cursor after its text.
     */
    public static void setCursor(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    public static void setCursorAndShowKeyboard(EditText editText) {
        setCursor(editText);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request is skipped when no input method service is returned.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
