/*
 * A settings row: readAttributes copies the styled XML attributes into fields, then initViews
 * inflates R.layout.setting_item into this LinearLayout and applies those fields to child views
 * found by tag. Both constructors call readAttributes before initViews, because initViews reads
 * the fields. Subclasses override these two hooks and call super first to add their own attributes
 * and child views. setIcon, setShowSeparator and setText update the child view at once.
 * setSeparatorColor and setTextAppearance only store the value.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class SettingItem extends LinearLayout {
    /**
     * Set by initViews; subclasses use it to build their own child views.
     */
    protected Context context;
    private boolean showSeparator;
    private String text;
    private Drawable icon;
    /**
     * Style resource id, or -1 when the XML gives none; -1 leaves the label's layout styling
     * unchanged.
     */
    private int textAppearance;
    private int separatorColor;
    /**
     * Backs the overridden isEnabled and setEnabled. It only drives the row's opacity and is never
     * passed to View.setEnabled.
     */
    private boolean enabled;
    private View contentView;

    public SettingItem(Context context) {
        super(context);
        // With no attribute set, every field takes the default readAttributes gives it.
        readAttributes(context, null);
        initViews(context);
    }


    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first because initViews builds the children from these fields.
        readAttributes(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        this.context = context;
        // With this as root, View.inflate attaches the layout's children to the item and returns
        // the item itself, so the alpha below fades the whole row.
        contentView = inflate(this.context, R.layout.setting_item, this);
        if (!enabled) {
            contentView.setAlpha(0.5f);
        } else {
            contentView.setAlpha(1f);
        }
        // Children are looked up by tag: "0" icon, "1" label, "3" separator. With no icon, the
        // image view keeps the visibility the layout gives it.
        ImageView iconView = (ImageView) findViewWithTag("0");
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) findViewWithTag("1");
        textView.setText(text);
        // setTextAppearance(int) exists only from API 23 (M); older devices need the overload that
        // takes a Context.
        if (textAppearance != -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(context, textAppearance);
            } else {
                textView.setTextAppearance(textAppearance);
            }
        }
        final View separatorView = findViewWithTag("3");
        // When the attribute is false nothing is touched here, and the separator stays as the
        // layout defines it.
        if (showSeparator) {
            separatorView.setVisibility(View.VISIBLE);
            separatorView.setBackgroundColor(separatorColor);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every getter below returns the
        // default it is given.
        final TypedArray readAttrs =
                context.getTheme()
                        .obtainStyledAttributes(attrs, R.styleable.SettingItem, 0, 0);
        try {
            showSeparator = readAttrs.getBoolean(R.styleable.SettingItem_settingShowSeparator, false);
            enabled = readAttrs.getBoolean(R.styleable.SettingItem_settingEnabled, true);
            text = readAttrs.getString(R.styleable.SettingItem_settingText);
            icon = readAttrs.getDrawable(R.styleable.SettingItem_settingIcon);
            textAppearance = readAttrs.getResourceId(R.styleable.SettingItem_settingTextAppearance, -1);
            separatorColor = readAttrs.getColor(R.styleable.SettingItem_settingSeparatorColor,
                    getResources().getColor(R.color.separator_color));
        } finally {
            // A TypedArray must be recycled after use; finally does that even if a getter throws.
            readAttrs.recycle();
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public String getText() {
        return text;
    }

    public int getTextAppearance() {
        return textAppearance;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            contentView.setAlpha(.5f);
        } else {
            contentView.setAlpha(1f);
        }
        invalidate();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // Shown as initViews shows it; with no icon the image view is gone, as in the layout.
        ImageView iconView = (ImageView) findViewWithTag("0");
        iconView.setImageDrawable(this.icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setVisibility(this.icon != null ? View.VISIBLE : View.GONE);
        invalidate();
    }

    /**
     * Only stored; the visible separator takes the new color on the next setShowSeparator call.
     */
    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
        invalidate();
    }

    public void setShowSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
        // Hidden again as in the layout, or shown in separatorColor as initViews shows it.
        View separatorView = findViewWithTag("3");
        separatorView.setVisibility(this.showSeparator ? View.VISIBLE : View.GONE);
        separatorView.setBackgroundColor(separatorColor);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        ((TextView) findViewWithTag("1")).setText(this.text);
        invalidate();
    }

    /**
     * Only stored and returned by getTextAppearance; the label is not restyled here.
     */
    public void setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
        invalidate();
    }

    /**
     * Applied straight to the label and not kept in a field, so nothing reapplies it later.
     */
    public void setTypeface(Typeface tf) {
        ((TextView) findViewWithTag("1")).setTypeface(tf);
        invalidate();
    }
}
