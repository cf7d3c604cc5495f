/*
 * Combines a MaterialEditText and an error icon, inflated from a layout, into one field whose
 * icon, hint and input type come from XML attributes. readAttributes must run before initView,
 * which uses the values it stores. Text changes pass through an inner watcher that hides the error
 * icon and then forwards to the watcher set by setTextWatcher; setError shows the icon again. The
 * typed text survives state saving through SavedState.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ErrorEditText extends FrameLayout {
    protected Context context;
    protected MaterialEditText editText;
    protected ImageView errorIcon;
    protected Drawable icon;
    protected String hint;
    protected int inputType;
    private TextWatcher textWatcher;

    /**
     * This constructor reads no attributes and inflates nothing; only the constructors that take
     * an AttributeSet build editText and errorIcon.
     */
    public ErrorEditText(Context context) {
        super(context);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    protected void initView(Context context) {
        this.context = context;
        // The layout is inflated into this frame, and its children are found by the tags 0 and 1
        // rather than by id.
        inflate(this.context, R.layout.error_edit_text, this);
        editText = (MaterialEditText) findViewWithTag("0");
        errorIcon = (ImageView) findViewWithTag("1");

        if (icon != null) {
            errorIcon.setImageDrawable(icon);
        }

        // The hint serves as both placeholder and floating label; an empty or missing hint leaves
        // the layout's own.
        if (hint != null && !hint.isEmpty()) {
            editText.setHint(hint);
            editText.setFloatingLabelText(hint);
        }

        editText.setInputType(inputType);
        editText.setHelperText("");
        // The inner watcher stays registered, so setTextWatcher only swaps its target, and a null
        // target just stops the forwarding.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(editable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(charSequence, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit hides the error icon before the outer watcher is told, so a shown error
                // lasts only until the text changes.
                errorIcon.setVisibility(View.GONE);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(charSequence, start, before, count);
                }
            }
        });
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ErrorEditText, 0, 0);

        try {
            icon = arr.getDrawable(R.styleable.ErrorEditText_fieldIcon);
            hint = arr.getString(R.styleable.ErrorEditText_fieldHint);
            // The input type falls back to plain text when the attribute is absent.
            inputType = arr.getInt(R.styleable.ErrorEditText_fieldInputType, InputType.TYPE_CLASS_TEXT);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            arr.recycle();
        }
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Makes a new EditTextFilters on each call and applies its length filter to the inner field
     * before returning it.
     */
    public EditTextFilters getFilterUtils() {
        EditTextFilters utils = new EditTextFilters();
        utils.applyLengthFilter(editText);
        return utils;
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a SavedState goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Setting the text triggers the inner watcher, so the error icon is hidden and any outer
        // watcher set by then sees the restored text.
        editText.setText(ss.text);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the text is saved, as a plain String; the error and the icon visibility are not
        // kept.
        ss.text = editText.getText().toString();
        return ss;
    }

    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void setError(String error) {
        // The error goes to the MaterialEditText, and the icon stays visible until the next text
        // change.
        editText.setError(error);
        errorIcon.setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        String text;

        private SavedState(Parcel in) {
            // Reads the parent state first and the text after it, the same order in which
            // writeToParcel writes them.
            super(in);
            text = in.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }
    }
}
