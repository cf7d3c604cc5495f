/*
 * Adds input filters to EditText fields: one caps the length and one removes characters not
 * allowed in names. Both report rejected input to the single listener this instance holds. Each
 * filter is appended after the field's existing filters rather than replacing them.
 */
package com.dalvofen.periodcalendar.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input filters that drop what may not be typed and tell the listener, if one is set by then.
 */
public class EditTextFilters {
    private static final int MAX_EMAIL_LENGTH = 254;

    private InvalidInputListener listener;

    public interface InvalidInputListener {
        void onInvalidInput(EditText editText);
    }

    public void setListener(InvalidInputListener listener) {
        this.listener = listener;
    }

    /**
     * Caps the text at the longest e-mail address.
     */
    public void applyLengthFilter(final EditText editText) {
        addFilter(editText, new InputFilter.LengthFilter(MAX_EMAIL_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the whole input fits; any other result, even an
                // empty one, means input was cut, and only then is the listener told.
                CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
                if (kept != null) {
                    notifyInvalid(editText);
                }
                return kept;
            }
        });
    }

    /**
     * Drops characters that can't be part of a name (EmailValidator.isValidName).
     */
    public void applyNameFilter(final EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (EmailValidator.isNameCharacter(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null keeps the typed text unchanged; if "3" is not a name character,
                // typing "Ann3" returns "Ann" and notifies the listener.
                if (kept.length() == end - start) {
                    return null;
                }
                notifyInvalid(editText);
                return kept;
            }
        });
    }

    private void notifyInvalid(EditText editText) {
        if (listener != null) {
            listener.onInvalidInput(editText);
        }
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        // The copy is one slot longer, so the filters already on the field stay and the new one
        // goes last.
        InputFilter[] added = Arrays.copyOf(filters, filters.length + 1);
        added[filters.length] = filter;
        editText.setFilters(added);
    }
}
