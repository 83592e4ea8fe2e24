/*
 * Checks that an EditText holds non-blank text, clearing any earlier error first and setting
 * "Required" when the text is blank.
 */
package com.veltarel.util;

import android.widget.EditText;

public class EditTextValidator {

  public EditTextValidator() {
  }

  public static boolean validateRequired(EditText editText) {

    String value = editText.getText().toString().trim();
    editText.setError(null);

    if (value.length() == 0) {
      editText.setError("Required");
      return false;
    }

    return true;
  }
}
