/*
 * Reacts only after an edit is done. It shows or hides the optional clear view, and for type 5 it
 * rewrites the text in spaced phone form with the cursor at the end.
 */
package com.meltatec.red.utlis;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Watches an input field: shows its clear button while it holds text, and for type 5 writes a
 * phone number as "138 0000 0000". Types: 1 password, 3 plain text, 5 phone number.
 */
public class MyTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int type;
    private final View clearView;
    /**
     * True while this watcher is setting the text itself. setText calls afterTextChanged again,
     * and this flag stops that nested call from formatting a second time.
     */
    private boolean formatting;

    public MyTextWatcher(EditText editText, int type) {
        this(editText, type, null);
    }

    public MyTextWatcher(EditText editText, int type, View clearView) {
        this.editText = editText;
        this.type = type;
        this.clearView = clearView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (clearView != null) {
            clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Only type 5 is formatted; types 1 and 3 just show or hide the clear view.
        if (type == 5 && !formatting) {
            String styled = RegexUtils.setPhoneStyle(s.toString());
            // Text already in spaced form, such as "138 0000", is left alone, which ends the
            // cycle.
            if (!styled.equals(s.toString())) {
                formatting = true;
                editText.setText(styled);
                // The cursor goes to the end of the new text, so further digits keep appending.
                editText.setSelection(styled.length());
                formatting = false;
            }
        }
    }
}
