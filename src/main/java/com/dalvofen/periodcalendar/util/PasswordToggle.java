/*
 * Switches an EditText between masked and plain text by swapping its transformation method.
 */
package com.dalvofen.periodcalendar.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordToggle {

    /**
     * Shows a hidden password or hides a shown one, keeping the cursor at the end.
     */
    public static void togglePasswordVisibility(EditText editText) {
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(null);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation re-applies the text, so the selection is set to the text's
        // length to put the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }
}
