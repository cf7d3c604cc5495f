/*
 * Gives MaterialCalendarView one decorator per flag bit. For each day, the bit-0 decorator gets
 * the day's bit set from getFlags and caches it in flagsDay and flags. The other decorators test
 * their own bit against that cache, and decorate passes only that bit to apply, which picks
 * drawables and text spans. getFlags reads cycle length, period length, cycle start, tracking
 * state, selected date and stored days from the CalendarRepository singleton on every call. Days
 * after the cycle start get fertility and ovulation projected from the cycle length, while earlier
 * days use stored cycle stats. Period or predicted-period shading is added only when no fertility
 * or prediction marker was set.
 */
package com.dalvofen.periodcalendar.ui.widget.decorators;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;

import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.calendar.CalendarStore;
import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.model.CycleStatsClass;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an int of flag bits per calendar day, then maps the bits to drawables. 1/2/4/8 are period
 * start/mid/end/single from stored days; 0x10/0x20/0x40/0x80 predicted start/mid/end/single;
 * 0x100/0x200/0x400 fertility start/mid/end; 0x800 note or mood; 0x1000 today; 0x2000 ovulation.
 * The list holds one decorator for every day and one per bit, in drawing order.
 */
public class PeriodDayDecorator extends ArrayList<DayViewDecorator> {
    private final Context context;
    private List<Day> days;
    /**
     * Holds what CalendarRepository.getInstance() returns; getFlags uses both this field and fresh
     * getInstance() calls.
     */
    private CalendarStore repository;
    private Resources resources;
    /**
     * The day whose flags are cached in flags. It is shared by every Flag instance, so getFlags
     * runs once per day instead of once per decorator.
     */
    private CalendarDay flagsDay;
    private int flags;

    public PeriodDayDecorator(Context context, List<Day> days) {
        this.context = context;
        this.days = days;
        resources = context.getResources();
        repository = CalendarRepository.getInstance();
        // Bit 0 comes first so it fills the cache and sets the base selector; today (0x1000) comes
        // last, after ovulation (0x2000).
        for (int bit : new int[]{0, 0x800, 1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x2000, 0x1000}) {
            add(new Flag(bit));
        }
    }

    /**
     * A missing day counts as not a period day, so a neighbour lookup that returns null ends a
     * run.
     */
    private boolean isPeriodDay(Day day) {
        return day != null && day.getDayType() == Day.PERIOD;
    }

    public int getFlags(CalendarDay calendarDay) {
        // set once a fertility or prediction marker was applied; period shading is then skipped
        boolean hasData = false;
        int calendarDecorationData = 0;

        // Read fresh on every call, so repository changes show on the next decoration pass.
        int cycleLength = CalendarRepository.getInstance().getCycleLength();
        CalendarDay today = CalendarDay.today();
        CalendarDay startingDate = DateUtil.toCalendarDay(CalendarRepository.getInstance().getCycleStart());
        int periodLength = CalendarRepository.getInstance().getPeriodLength();
        // get a Day instance for the day being decorated
        final Day dayValue = repository.getDayById(DateUtil.formatCalendarDay(calendarDay));
        final boolean trackingEnabled = CalendarRepository.getInstance().isTrackingEnabled();
        CalendarDay selectedDate = repository.getSelectedDate();
        // mark days that have a note or moods
        if (dayValue != null && (
                (dayValue.getNote() != null && !dayValue.getNote().isEmpty()) ||
                        (
                                dayValue.getAllMoods() != null && !(dayValue.getAllMoods().isEmpty())
                        )
        )) {
            calendarDecorationData |= 0x800;
        }

        // mark today
        if (calendarDay.equals(CalendarDay.today())) {
            calendarDecorationData |= 0x1000;
        }
        // Whole days from the cycle start to the decorated day, negative for earlier days.
        // cycleLength must not be 0, because the next line divides by it.
        int distance =
                Days.daysBetween(new DateTime(startingDate.getDate()), new DateTime(calendarDay.getDate())).getDays();
        // Whole cycles since the start; Java integer division truncates toward zero.
        int n = distance / cycleLength;
        String cycleName = CalendarRepository.getInstance().getCycleStart();
        // isAfter is strict, so the cycle start day itself and all earlier days take the
        // stored-stats branch below.
        if (calendarDay.isAfter(startingDate)
                && (cycleName != null && !cycleName.isEmpty())) {
            // Cycles of 20 days or more get a fertility window at fixed offsets before the next
            // start; shorter cycles only get an ovulation mark.
            if (cycleLength >= 20) {
                if (distance > 0) {
                    // days left until the next cycle starts
                    int daysToNextCycle = distance % cycleLength;
                    // For n == 0, distance % cycleLength equals distance, so both branches give
                    // cycleLength minus the day's offset in its cycle. E.g. cycleLength 28 and
                    // distance 40 give n 1, offset 12, and 16 days to go. An offset of 0 gives
                    // cycleLength, never 0.
                    daysToNextCycle = !(n == 0) ? cycleLength - daysToNextCycle : cycleLength - distance;
                    boolean fertilitySuppressed = false;
                    // In the first cycle only, a selected date at least cycleLength - 20 days past
                    // the start hides every fertility mark of that cycle; with cycleLength 28 that
                    // means 8 days or more.
                    if (n == 0 && selectedDate != null) {
                        int dist = Days.daysBetween(new DateTime(startingDate.getDate()), new DateTime(selectedDate.getDate())).getDays();
                        if (dist > 0 && dist >= cycleLength - 20) {
                            fertilitySuppressed = true;
                        }
                    }
                    // With cycleLength 28, offset 8 (20 days to go) is the window start, 9 to 13
                    // are mid, and 14 (14 days to go) is the end. Nothing is marked when
                    // periodLength exceeds cycleLength - 20.
                    if (!fertilitySuppressed && periodLength <= cycleLength - 20) {
                        if (daysToNextCycle == 14) {
                            calendarDecorationData |= 0x400;
                            hasData = true;
                        } else if (daysToNextCycle == 20) {
                            calendarDecorationData |= 0x100;
                            hasData = true;
                        } else if (daysToNextCycle < 20 && daysToNextCycle > 14) {
                            calendarDecorationData |= 0x200;
                            hasData = true;
                        }
                    }
                    // Ovulation is marked 15 days before the next start even when fertility is
                    // suppressed; for cycleLength 28 that is offset 13, a mid-window day.
                    if (daysToNextCycle == 15) {
                        calendarDecorationData |= 0x2000;
                    }
                }
            } else {
                if (n >= 0) {
                    // E.g. cycleLength 15: round(7.5) is 8, so offset 7 is ovulation. hasData
                    // stays false here, so period prediction below can still apply.
                    if (distance % cycleLength == Math.round(cycleLength/2.0) - 1) {
                        calendarDecorationData |= 0x2000;
                    }
                }
            }
        } else {
            // Stored cycles are tested in order. dist counts days from the cycle's first day, and
            // a day belongs to the cycle when 0 <= dist <= duration, both ends included.
            CycleStatsClass cycle = repository.getCycleStats();
            if (cycle != null && cycle.getAllCycles() != null && !cycle.getAllCycles().isEmpty()) {
                for (CycleClass cl : cycle.getAllCycles()) {
                    int dist = DateUtil.daysBetween(cl.getDay(), new Day(calendarDay.getDay(), calendarDay.getMonth(), calendarDay.getYear()));
                    if ((dist >= 0 && cl.getDuration() >= dist)) {
                        if (cl.isFertilityWindow) {
                            hasData = true;
                            // The window runs from ovulation - 5 to ovulation + 1 in dist; e.g.
                            // ovulation 14 gives the start at 9, mid 10 to 14, and the end at 15.
                            if (cl.getOvulation() - 5 == dist) {
                                calendarDecorationData |= 0x100;
                            } else if (cl.getOvulation() - 5 < dist && cl.getOvulation() + 1 > dist) {
                                calendarDecorationData |= 0x200;
                            } else if (cl.getOvulation() + 1 == dist) {
                                calendarDecorationData |= 0x400;
                            } else {
                                // A day inside a fertile cycle but outside its window clears
                                // hasData again, so period shading can still apply.
                                hasData = false;
                            }
                        }
                        // Ovulation is marked whether or not the cycle has a fertility window.
                        if (cl.getOvulation() == dist) {
                            calendarDecorationData |= 0x2000;
                        }
                        // only the first cycle containing the day is used
                        break;
                    }
                }
            }
        }

        if (!hasData) {
            // A stored period day's shape depends on whether the days before and after are stored
            // period days: neither gives single 8, only the next gives start 1, only the previous
            // gives end 4, and both give mid 2.
            if (dayValue != null && dayValue.getDayType() == Day.PERIOD) {
                Day prevPeriodDay = repository.getDayById(DateUtil.formatCalendarDay(DateUtil.getPreviousDay(dayValue)));
                Day nextPeriodDay = repository.getDayById(DateUtil.formatCalendarDay(DateUtil.getNextDay(dayValue)));
                if (!isPeriodDay(prevPeriodDay) && !isPeriodDay(nextPeriodDay)) {
                    calendarDecorationData |= 8;
                } else if (!isPeriodDay(prevPeriodDay) && isPeriodDay(nextPeriodDay)) {
                    calendarDecorationData |= 1;
                } else if (isPeriodDay(prevPeriodDay) && !isPeriodDay(nextPeriodDay)) {
                    calendarDecorationData |= 4;
                } else {
                    calendarDecorationData |= 2;
                }
            } else if (!(cycleName == null || cycleName.isEmpty())) {
                // Predictions begin after the selected date, or after today when nothing is
                // selected; today itself is included.
                CalendarDay check = selectedDate != null ? selectedDate : today;
                if (calendarDay.isAfter(startingDate)
                        && (check.isBefore(calendarDay) || DateUtil.isSameDay(today, calendarDay))) {
                    distance = Days.daysBetween(new DateTime(startingDate.getDate()), new DateTime(calendarDay.getDate())).getDays();
                    // In the first cycle (n == 0), predictions show only while tracking is
                    // enabled; later cycles always show them.
                    if ((n != 0 || trackingEnabled)) {
                        // The end test runs before the start test, so a one-day period
                        // (periodLength 1) at offset 0 gets 0x80, not 0x10. E.g. periodLength 5 with
                        // cycleLength 28, by distance % 28: 0 is the start, 1 to 3 are mid, 4 is
                        // the end.
                        if (distance == periodLength - 1 || (n > 0 && distance % cycleLength == periodLength - 1)) {
                            if (periodLength == 1) {
                                calendarDecorationData |= 0x80;
                                hasData = true;
                            } else {
                                calendarDecorationData |= 0x40;
                                hasData = true;
                            }
                        } else if ((distance == 0 || (n > 0 && distance % cycleLength == 0))) {
                            calendarDecorationData |= 0x10;
                            hasData = true;
                        } else if ((distance < periodLength - 1 || (n > 0 &&
                                (distance % cycleLength < periodLength - 1 && distance % cycleLength >= 1)))) {
                            calendarDecorationData |= 0x20;
                            hasData = true;
                        }
                    }
                }
            }
        }

        return calendarDecorationData;
    }

    /**
     * Flag.decorate calls this with a single bit, so at most one branch of the chain below runs
     * per call; bit 0 only sets the base selector.
     */
    private void apply(DayViewFacade calendarDayView, int calendarDecorationData) {
        //all calendar days have background drawable to avoid the short bump on calendar date selection
        calendarDayView.setSelectionDrawable(resources.getDrawable(R.drawable.period_day_selector));

        if ((calendarDecorationData & 0x800)
                == 0x800) {
            final Drawable marker = context.getResources().getDrawable(R.drawable.period_event);
            // Draws the marker centred under the day number, with its top edge at the line's
            // bottom. E.g. left 0, right 40 and width 8 give x 16.
            calendarDayView.addSpan(new LineBackgroundSpan() {
                @Override
                public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
                    int x = (left + right - marker.getIntrinsicWidth()) / 2;
                    marker.setBounds(x, bottom, x + marker.getIntrinsicWidth(), bottom + marker.getIntrinsicHeight());
                    marker.draw(c);
                }
            });
        }

        if ((calendarDecorationData & 1)
                == 1) {
            calendarDayView.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_start_background));
            calendarDayView.setSelectionDrawable(
                    context.getResources().getDrawable(
                            R.drawable.period_start_selector));
        } else if ((calendarDecorationData & 2)
                == 2) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_mid_day));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_mid_selector));
        } else if ((calendarDecorationData & 4)
                == 4) {
            calendarDayView.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_end_background));
            calendarDayView.setSelectionDrawable(
                    context.getResources().getDrawable(
                            R.drawable.period_end_selector));
        } else if ((calendarDecorationData & 8)
                == 8) {
            calendarDayView.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
            calendarDayView.setSelectionDrawable(
                    context.getResources().getDrawable(
                            R.drawable.period_single_selector));
        } else if ((calendarDecorationData & 0x10)
                == 0x10) {
            calendarDayView.setBackgroundDrawable(
                    context.getResources().getDrawable(
                            R.drawable.period_start_prediction_background));
            calendarDayView.setSelectionDrawable(
                    context.getResources().getDrawable(R.drawable.period_start_prediction_selector));
        } else if ((calendarDecorationData & 0x20)
                == 0x20) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_prediction_day));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_prediction_selector));
        } else if ((calendarDecorationData & 0x40)
                == 0x40) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_prediction_end_background));
            calendarDayView.setSelectionDrawable(
                    context.getResources().getDrawable(R.drawable.period_prediction_end_selector));
        } else if ((calendarDecorationData & 0x80)
                == 0x80) {
            calendarDayView.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_single_prediction_selector));
        } else if ((calendarDecorationData & 0x100)
                == 0x100) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_start_fertility_background));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_start_fertility_selector));
        } else if ((calendarDecorationData & 0x200)
                == 0x200) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_fertility_day));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_fertility_selector));
        } else if ((calendarDecorationData & 0x400)
                == 0x400) {
            calendarDayView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.period_fertility_end_background));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_fertility_end_selector));
        }

        // ovulation day
        if ((calendarDecorationData & 0x2000)
                == 0x2000) {
            calendarDayView.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)));
            calendarDayView.setSelectionDrawable(context.getResources().getDrawable(R.drawable.period_ovulation_selector));
        }

        // if date is today
        if ((calendarDecorationData & 0x1000)
                == 0x1000) {
            calendarDayView.addSpan(new ForegroundColorSpan(Color.WHITE));
            calendarDayView.setSelectionDrawable(resources.getDrawable(R.drawable.today_selector));
        }
    }

    private class Flag implements DayViewDecorator {
        private final int bit;

        Flag(int bit) {
            this.bit = bit;
        }

        /**
         * Flag(0) comes first for every day, so it works out the day's flags once for the rest.
         * Of the bits 1 to 0x400 only the lowest set one counts, as in apply.
         */
        @Override
        public boolean shouldDecorate(CalendarDay calendarDay) {
            // Recomputed for bit 0 and whenever a different day arrives; flagsDay starts null, so
            // the first call always computes.
            if (bit == 0 || !calendarDay.equals(flagsDay)) {
                flagsDay = calendarDay;
                flags = getFlags(calendarDay);
            }
            // E.g. flags 0x1202: the masked bits 0x202 reduce to 2, so Flag(2) matches and
            // Flag(0x200) does not, while Flag(0x1000) matches through flags & bit.
            return bit == 0 || (bit <= 0x400 ? Integer.lowestOneBit(flags & 0x7FF) : flags & bit) == bit;
        }

        @Override
        public void decorate(DayViewFacade facade) {
            // Applies only this decorator's bit, not the whole cached set.
            apply(facade, bit);
        }
    }
}
