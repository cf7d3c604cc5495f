/*
 * Draws one calendar month on a canvas: a month title and the day numbers in a seven-column grid,
 * with today's day circled. setMonthParams takes the month, the year and an optional height, and
 * from them fixes the start column, the days in the month and today's day. onMeasure sizes the
 * view to a header plus six rows, and onDraw paints the title and then the days. Paints are set up
 * once in the constructor. The dimension values are static, so every instance shares the ones read
 * last. setMonthParams must run before drawing, since rowHeight, the calendar date and the column
 * offset come from it.
 */
package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;

import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A simple view that draws one month: the month title and the day numbers, with today marked.
 */
public class MonthView extends View {

    /**
     * Static, so each constructor overwrites these for all instances, reading them again from the
     * same dimension resources.
     */
    private static int dayNumberSize;
    private static int selectRadius;

    private static int monthLabelTextSize;
    private static int monthHeaderSize;
    /**
     * Pixels by which drawDays raises the day baseline.
     */
    private static int baselineOffset = 1;

    /**
     * Set to the first of the shown month by setMonthParams; until then it holds the current time,
     * which getMonthString would format.
     */
    private final Calendar calendar;
    private Context context;
    private Resources resources;

    private Paint titlePaint;
    private Paint dayPaint;
    private Paint selectPaint;

    private int viewWidth;
    /**
     * The locale's first day of week as a Calendar constant, such as 1 for Sunday or 2 for Monday;
     * firstWeekDay below is the DAY_OF_WEEK of day 1.
     */
    private int firstDayOffset = 0;
    private int daysPerWeek = 7;
    private int daysInMonth = daysPerWeek;
    private int firstWeekDay = 0;
    private int month;
    private int year;
    /**
     * True only when the shown month and year match the current ones; todayDay is then the day of
     * month to circle.
     */
    private boolean hasToday = false;
    private int todayDay = -1;
    /**
     * Zero until setMonthParams gets a height; it drives both the measured height and the row
     * spacing.
     */
    private int rowHeight;
    private int titleX;

    public MonthView(Context context) {
        super(context);
        this.context = context;
        resources = context.getResources();
        calendar = Calendar.getInstance();

        dayNumberSize = resources.getDimensionPixelSize(R.dimen.year_day_number_size);
        monthLabelTextSize = resources.getDimensionPixelSize(R.dimen.year_month_label_text_size);
        monthHeaderSize = resources.getDimensionPixelSize(R.dimen.year_month_header_size);
        selectRadius = resources.getDimensionPixelSize(R.dimen.year_select_day_radius);

        initPaints();
    }

    private void drawTitle(Canvas canvas) {
        String monthText = getMonthString();
        Paint paint = new Paint();
        // This paint only measures the title, in the medium asset font; the text itself is drawn
        // with titlePaint.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gotham/GothaProMed.otf");
        paint.setTypeface(typeface);
        paint.setTextSize(monthLabelTextSize);
        // Width of every character but the last; with centred titlePaint and titleX of 0, the
        // title's centre lands at this width.
        int len = (int) paint.measureText(monthText, 0, monthText.length() - 1);
        canvas.drawText(getMonthString(), titleX + len, monthHeaderSize, titlePaint);
    }

    /**
     * Column of day 1, counted from the locale's week start and wrapped by daysPerWeek. For
     * example, a month starting on Sunday (1) in a Monday-first locale (2) gives 7 + 1 - 2 = 6,
     * the last column, while a Sunday-first locale gives 0.
     */
    private int getFirstColumn() {
        int firstWeekDayMatch = firstWeekDay;

        if (firstWeekDay < firstDayOffset) {
            firstWeekDayMatch = daysPerWeek + firstWeekDay;
        }

        return firstWeekDayMatch - firstDayOffset;
    }

    /**
     * Formats the calendar's date as an abbreviated month name only, with no day or year, then
     * uppercases it.
     */
    private String getMonthString() {
        final long millis = calendar.getTimeInMillis();
        String ret = DateUtils.formatDateRange(getContext(), millis, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY |
                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        return ret.toUpperCase();
    }

    protected void initPaints() {
        setClickable(true);

        titlePaint = new Paint();
        titlePaint.setFakeBoldText(true);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(monthLabelTextSize);
        titlePaint.setTypeface(Typeface.MONOSPACE);
        titlePaint.setColor(ThemeUtils.getThemeResourceId(context, R.attr.monthTitleColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setStyle(Paint.Style.FILL);

        selectPaint = new Paint();
        selectPaint.setFakeBoldText(true);
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(resources.getColor(R.color.titleColor));
        selectPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setStyle(Paint.Style.FILL);
        // Alpha 60 of 255, set after the colour, makes today's circle a faint tint of the title
        // colour.
        selectPaint.setAlpha(60);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayNumberSize);
        dayPaint.setStyle(Paint.Style.FILL);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/gotham/GothaProReg.otf");
        dayPaint.setTypeface(typeface);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(false);
    }

    protected void drawDays(Canvas canvas) {
        // Baseline of the first row: the row centre shifted down by half the text size, below the
        // header. For example, rowHeight 100, text 30 and header 60 give 65 - 1 + 60 = 124.
        int y = ((rowHeight + dayNumberSize) / 2) - baselineOffset + monthHeaderSize;
        // Half a column width, so paddingDay * (1 + 2 * column) is a column centre; with a width
        // of 700 that is 50 for column 0 and 650 for column 6.
        int paddingDay = viewWidth / (daysPerWeek * 2);
        int dayOffset = getFirstColumn();
        int day = 1;

        while (day <= daysInMonth) {
            int x = paddingDay * (1 + dayOffset * 2);
            // The circle centre is lifted by a third of the text size so it surrounds the digits
            // instead of sitting on the baseline.
            if (hasToday && todayDay == day) {
                canvas.drawCircle(x, y - dayNumberSize / 3, selectRadius, selectPaint);
            }

            dayPaint.setColor(resources.getColor(R.color.titleColor));
            canvas.drawText(String.format("%d", day), x, y, dayPaint);

            dayOffset += 1;

            // After the seventh column, wrap to the first column and move down one row.
            if (dayOffset == daysPerWeek) {
                dayOffset = 0;
                y += rowHeight;
            }

            day += 1;
        }
    }

    /**
     * Only asks for a new layout pass, so onMeasure picks up a changed rowHeight.
     */
    public void requestRelayout() {
        requestLayout();
    }

    public int getMonth() {
        return month;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTitle(canvas);
        drawDays(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Six rows fit any month: at worst day 1 is in column 6, and 6 + 31 = 37 cells stay within
        // 42.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * 6 + monthHeaderSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        // titleX stays 0 whatever the size, so the title always sits at len.
        this.titleX = 0;
    }

    /**
     * Throws InvalidParameterException without a month or year. The month uses Calendar's
     * numbering, since it is compared with Calendar.MONTH. The map is also kept as the view's tag.
     */
    public void setMonthParams(HashMap<String, Integer> params) {
        if (!params.containsKey("month") || !params.containsKey("year")) {
            throw new InvalidParameterException("You must specify month and year for this view");
        }

        setTag(params);

        if (params.containsKey("height")) {
            // The height minus the header, split into six rows, for example (660 - 60) / 6 = 100;
            // without a height the previous rowHeight stays.
            rowHeight = (params.get("height") - MonthView.monthHeaderSize) / 6;
        }

        month = params.get("month");
        year = params.get("year");
        // Reset so that a view reused for another month does not keep the old today mark.
        hasToday = false;

        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final int thisMonth = Calendar.getInstance().get(Calendar.MONTH);

        if (year == thisYear && month == thisMonth) {
            todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            hasToday = true;
        }

        // Moving to day 1 lets DAY_OF_WEEK below give the weekday the month starts on.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        firstDayOffset = calendar.getFirstDayOfWeek();

        daysInMonth = DateUtil.daysInMonth(month, year);
    }
}
