/*
 * Compound row built from a layout that holds an icon, a title, a subtitle and a separator, each
 * found by tag and filled from XML attributes. The attribute constructor runs readAttributes
 * before initViews, so the stored values are in place when the children are set up. The
 * one-argument constructor skips attributes and leaves the layout's defaults. setTypeface later
 * restyles the two text views.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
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

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * A simple widget that displays an icon, a title, a subtitle and an optional separator.
 */
public class IconItem extends LinearLayout {
    /**
     * Kept so that setTypeface can load the subtitle font.
     */
    private AssetManager assets;
    /**
     * -1 means no appearance attribute was given; see readAttributes.
     */
    private int titleAppearance;
    private int subtitleAppearance;
    private int separatorColor;
    private boolean showSeparator;
    private String title;
    private String subtitle;
    private Drawable icon;

    private TextView titleView;
    private TextView subtitleView;

    public IconItem(Context context) {
        super(context);
        this.assets = context.getAssets();
        initViews(context);
    }

    public IconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.assets = context.getAssets();
        readAttributes(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        // Children are found by the tags 0 to 3 in the inflated layout.
        inflate(context, R.layout.icon_item, this);
        ImageView icon = (ImageView) findViewWithTag("0");

        // The icon view is made visible only when an icon attribute was set.
        if (this.icon != null) {
            icon.setImageDrawable(this.icon);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) findViewWithTag("1");

        if (title != null) {
            titleView.setText(title);

            // An appearance is applied only together with a title; a title without one keeps the
            // layout's text style.
            if (titleAppearance != -1) {
                // Below Android M only the form of setTextAppearance that takes a Context exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    titleView.setTextAppearance(context, titleAppearance);
                } else {
                    titleView.setTextAppearance(titleAppearance);
                }
            }
        }

        subtitleView = (TextView) findViewWithTag("2");

        if (subtitle != null) {
            subtitleView.setText(subtitle);

            if (subtitleAppearance != -1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    subtitleView.setTextAppearance(context, subtitleAppearance);
                } else {
                    subtitleView.setTextAppearance(subtitleAppearance);
                }
            }
        }

        View separator = findViewWithTag("3");

        // The separator is shown only when asked for, in the attribute colour or otherwise in the
        // separator_color resource.
        if (showSeparator) {
            separator.setVisibility(View.VISIBLE);
            separator.setBackgroundColor(separatorColor);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.IconItem, 0, 0);

        try {
            showSeparator = arr.getBoolean(R.styleable.IconItem_itemShowSeparator, false);
            title = arr.getString(R.styleable.IconItem_itemTitle);
            subtitle = arr.getString(R.styleable.IconItem_itemSubtitle);
            icon = arr.getDrawable(R.styleable.IconItem_itemIcon);
            titleAppearance = arr.getResourceId(R.styleable.IconItem_itemTitleAppearance, -1);
            subtitleAppearance = arr.getResourceId(R.styleable.IconItem_itemSubtitleAppearance, -1);
            separatorColor = arr.getColor(R.styleable.IconItem_itemSeparatorColor, getResources()
                    .getColor(R.color.separator_color));
        } finally {
            arr.recycle();
        }
    }

    /**
     * The given typeface goes to the title only; the subtitle always gets the regular font loaded
     * from assets, whatever is passed.
     */
    public void setTypeface(Typeface typeface) {
        if (titleView != null) {
            titleView.setTypeface(typeface);
        }

        if (subtitleView != null) {
            Typeface subTf = TypefaceUtils.load(assets, "fonts/gotham/GothaProReg.otf");
            subtitleView.setTypeface(subTf);
        }

        invalidate();
    }
}
