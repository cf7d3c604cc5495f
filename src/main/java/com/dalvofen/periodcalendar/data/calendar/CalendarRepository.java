/*
 * Keeps calendar days in a local database in step with a remote source, and derives period state
 * from those days. One lazily created instance holds both sources, the latest sync and
 * recalculation tasks, a listener list and one callback. It reads and writes the shared UserPrefs
 * session, period and auth values. syncFromRemote uploads unsynced days, pulls remote days and the
 * remote period status, then recalculates cycle stats; SyncTask runs it off the UI thread and then
 * runs a follow-up action. Remote work needs a REGISTERED user and a network, and RecalculateTask
 * merges edited days and refuses runs of 30 or more period days.
 */
package com.dalvofen.periodcalendar.data.calendar;

import android.os.AsyncTask;

import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.CycleStatsClass;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.PeriodStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.DayComparator;
import com.dalvofen.periodcalendar.util.NetworkUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

// Coordinates between the local and remote calendar sources.
public class CalendarRepository implements CalendarStore {

    public static final String TAG = CalendarRepository.class.getSimpleName();
    /**
     * The single shared instance, created on the first getInstance call; generateProjectedDays and
     * RecalculateTask reach the repository through it.
     */
    private static CalendarRepository instance = null;

    private final CalendarRemoteSource remote;
    private final CalendarDatabase local;

    /**
     * Only one callback is held, and saveDayDetails reads it when its sync finishes, so a callback
     * set or cleared in the meantime is the one that counts.
     */
    private StoreCallback callback;
    /**
     * Notified by RecalculateTask through notifyListeners; the constructor creates it, so it is
     * not null.
     */
    private List<StoreListener> listeners;

    /**
     * The latest sync started by syncWithRemote or replaceDays, kept so that the next such call or
     * cancelSync can cancel it. Syncs started by saveDayDetails and RecalculateTask are not stored
     * here.
     */
    private SyncTask syncTask;
    /**
     * The latest recalculation; a new recalculateCycles call or removeListener cancels it.
     */
    private RecalculateTask recalculateTask;

    private CalendarRepository(CalendarRemoteSource remote, CalendarDatabase local) {
        this.remote = remote;
        this.local = local;
        this.listeners = new ArrayList<>();
    }

    /**
     * synchronized, so concurrent first calls create one instance with a new remote source and a
     * new database.
     */
    public static synchronized CalendarRepository getInstance() {
        if (instance == null) {
            instance = new CalendarRepository(new CalendarRemoteSource(), new CalendarDatabase());
        }
        return instance;
    }

    public void addListener(StoreListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing any listener also cancels a running recalculation; a cancelled AsyncTask skips
     * onPostExecute, so no remaining listener hears its result.
     */
    public void removeListener(StoreListener listener) {
        listeners.remove(listener);
        if (recalculateTask != null) {
            recalculateTask.cancel(true);
        }
    }

    public void setCallback(StoreCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * A true argument calls onFailure on every listener and false calls onSuccess; RecalculateTask
     * passes true for CANNOT_SAVE.
     */
    private void notifyListeners(boolean synced) {
        if (listeners == null || listeners.isEmpty()) return;
        for (StoreListener l : listeners) {
            if (synced) {
                l.onFailure();
            } else {
                l.onSuccess();
            }
        }
    }

    // Pushes unsynced days, then pulls fresh data from remote and applies it locally.
    public void syncFromRemote() {
        // Needs only a network, not an auth check; SyncTask is started only after a REGISTERED
        // check. Uploading comes before the pull so local edits reach the server before remote
        // days are saved, and markSynced runs only when uploadDays returns true.
        if (!NetworkUtils.isNetworkAvailable()) return;

        // Set when remote days or the remote period status were applied, so cycle stats are
        // recalculated once at the end.
        boolean dirty = false;

        List<Day> unsynced = local.getDaysNeedingSync();
        if (unsynced != null && !unsynced.isEmpty()) {
            if (remote.uploadDays(unsynced)) {
                local.markSynced();  // клиент синхронизировал данные с сервером
            }
        }

        List<Day> remoteDays = remote.loadRemoteDays();
        if (remoteDays != null && !remoteDays.isEmpty()) {
            local.saveDays(remoteDays, false);
            dirty = true;
        }

        // A fresh session id, the current UTC ISO timestamp, is stored on every sync that gets
        // past the network check.
        String sessionId = DateUtil.getCurrentIsoTimestampUtc();
        UserPrefs.getInstance().setSessionId(sessionId);

        PeriodStatus status = remote.fetchPeriodStatus();
        if (status != null) {
            // The last sync timestamp is converted to seconds since the epoch and compared
            // directly with status.mVersion. -1 marks a missing or empty timestamp, and in that
            // case the remote status is always taken.
            String localTimeStr = UserPrefs.getInstance().getSyncTimestamp();

            long localStamp = -1;
            if (localTimeStr != null && !localTimeStr.isEmpty()) {
                Calendar c = DateUtil.parseIsoDateTime(localTimeStr);
                localStamp = c.getTimeInMillis() / 1000;
            }

            // Если локальная версия новее — пушим на сервер (обычно вызывается из syncTask)
            if (localStamp != -1 && localStamp > status.mVersion) {
                remote.togglePeriod(UserPrefs.getInstance().isPeriodStarted());
            } else {
                // The remote status also wins on a tie: when localStamp equals mVersion, the
                // STARTED check decides periodStarted.
                int s = status.mStatus.intValue();
                boolean started = (s == PeriodStatus.STARTED);
                UserPrefs.getInstance().setPeriodStarted(started);
                dirty = true;
            }
        }

        // Stats are rebuilt only when something was pulled; an upload alone changes no stats here.
        if (dirty) {
            refreshCalendar();
        }
    }

    /**
     * userDays become the task's new days and remoteDays the days to take out. A running
     * recalculation is cancelled first, so only the latest edit is merged.
     */
    public void recalculateCycles(List<Day> userDays, List<Day> remoteDays) {
        if (recalculateTask != null) {
            recalculateTask.cancel(true);
        }
        recalculateTask = new RecalculateTask(this, userDays, remoteDays);
        recalculateTask.execute();
    }

    // Starts a background sync when online; otherwise runs the callback right away.
    public void syncWithRemote(StoreAction callback) {
        // Offline covers both a user who is not REGISTERED and a missing network; the callback
        // then runs synchronously on the caller's thread.
        boolean online = UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED
                && NetworkUtils.isNetworkAvailable();
        if (!online) {
            if (callback != null) {
                callback.execute();
            }
            return;
        }

        // Cancelling the previous task also drops its callback, because a cancelled AsyncTask
        // skips onPostExecute.
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        syncTask = new SyncTask(this, callback);
        syncTask.execute();
    }

    // Saves the details of a day and notifies the callback, after a sync when online.
    public void saveDayDetails(Day day, String emotions, String sexualBehaviour, String healthStatus,
                               Float weight, Float temperature, String note) {
        // The local write happens first and in every case, so the details are stored even when the
        // sync is skipped.
        local.updateDayDetails(day, emotions, sexualBehaviour, healthStatus, weight, temperature, note);
        boolean online = UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED
                && NetworkUtils.isNetworkAvailable();
        if (online) {
            // This SyncTask is not kept in syncTask, so neither cancelSync nor later syncs cancel
            // it. The callback field is read when the sync finishes, not when it starts.
            new SyncTask(this, new StoreAction() {
                @Override
                public void execute() {
                    if (CalendarRepository.this.callback != null) {
                        CalendarRepository.this.callback.onDone();
                    }
                }
            }).execute();
        } else if (callback != null) {
            callback.onDone();
        }
    }

    // Saves the given days and recalculates the cycle stats.
    public void updateDays(List<Day> remoteDays) {
        // The false flag matches the one syncFromRemote uses for remote days; replaceDays passes
        // true.
        local.saveDays(remoteDays, false);
        refreshCalendar();
    }

    // Walks ahead to mark projected period days based on the last known cycle.
    public void generateProjectedDays() {
        // Nothing happens without a stored first day or with a duration of zero or less.
        String firstDay = UserPrefs.getInstance().getFirstDayLastCycle();
        int duration = UserPrefs.getInstance().getPeriodDuration();
        if (firstDay != null && !firstDay.isEmpty() && duration > 0) {
            CalendarDay cursor = DateUtil.toCalendarDay(firstDay);
            List<Day> daysToShow = new ArrayList<>();
            int count = 0;
            // The walk stops after duration days or at the first date after today. Example: a
            // first day three days ago with duration 5 gives four days ending at today; with
            // duration 2 it gives only the first two days.
            while (count < duration && !cursor.isAfter(CalendarDay.today())) {
                Day projected = new Day(cursor, 1);
                daysToShow.add(projected);
                cursor = DateUtil.getFollowingDay(cursor);
                count++;
            }
            if (!daysToShow.isEmpty()) {
                // getInstance returns this same singleton, so replaceDays saves the projected days
                // and may sync them.
                CalendarRepository store = CalendarRepository.getInstance();
                store.replaceDays(daysToShow);
                Day last = daysToShow.get(daysToShow.size() - 1);
                Day today = new Day(CalendarDay.today(), 0);
                // Tracking is switched on only when the projection reaches today. In the
                // duration-5 example the last day is today, so updateCycleStart(true) runs; with
                // duration 2 it gets false.
                boolean isPeriodDay = DateUtil.daysBetween(last, today) == 0;
                store.updateCycleStart(isPeriodDay);
            }
        }
    }

    public void replaceDays(List<Day> remoteDays) {
        // The true flag sets replacement apart from the save in updateDays. When online, the
        // previous stored sync is cancelled and a new one starts with no follow-up action.
        local.saveDays(remoteDays, true);
        boolean online = UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED
                && NetworkUtils.isNetworkAvailable();
        if (online) {
            if (syncTask != null) {
                syncTask.cancel(true);
            }
            syncTask = new SyncTask(this, null);
            syncTask.execute();
        }
    }

    public List<Day> getSavedDays() {
        return local.getAllDays();
    }

    public List<Day> getPeriodDays() {
        return local.getPeriodDays();
    }

    public Day getToday() {
        return local.getToday();
    }

    public void clearLocalDays() {
        local.clearAll();
    }

    @Override
    public Day getDayById(String id) {
        return local.getDayById(id);
    }

    @Override
    public CalendarDay getSelectedDate() {
        return local.getSelectedDate();
    }

    /**
     * Offline, prediction runs at once. Online, it runs after the sync in SyncTask.onPostExecute,
     * so it sees the period status the sync pulled. Either way the callback runs after
     * refreshIfNeeded.
     */
    public void refresh(final StoreAction callback) {
        boolean online = UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED
                && NetworkUtils.isNetworkAvailable();
        if (!online) {
            refreshIfNeeded();
            if (callback != null) {
                callback.execute();
            }
            return;
        }

        syncWithRemote(new StoreAction() {
            @Override
            public void execute() {
                refreshIfNeeded();
                if (callback != null) {
                    callback.execute();
                }
            }
        });
    }

    /**
     * Prediction runs only for REGISTERED, GUEST or NEED_PARENT_CONFIRM users with periodStarted set.
     * Stats are recalculated only when predictCycles marked a day.
     */
    private void refreshIfNeeded() {
        AuthStatus status = UserPrefs.getInstance().getAuthStatus();
        boolean validated = status == AuthStatus.REGISTERED
                || status == AuthStatus.GUEST
                || status == AuthStatus.NEED_PARENT_CONFIRM;
        boolean periodStarted = UserPrefs.getInstance().isPeriodStarted();
        if (validated && periodStarted) {
            boolean generated = predictCycles();
            if (generated) {
                refreshCalendar();
            }
        }
    }

    /**
     * Cycle stats live in the local database; this asks it to recompute them so that getCycleStats
     * reflects the latest days.
     */
    public void refreshCalendar() {
        local.recalculateCycleStats();
    }

    /**
     * Tracking is the stored periodStarted flag, which updateCycleStart and syncFromRemote set.
     */
    public boolean isTrackingEnabled() {
        return UserPrefs.getInstance().isPeriodStarted();
    }

    /**
     * started=true stores the current UTC timestamp as the period start time and marks today as type
     * 1. started=false reverts today to type 0 only when hoursBetween against that timestamp gives
     * 0 to 11, then clears it so the revert cannot happen twice. Both paths set periodStarted to
     * started, which predictCycles checks first.
     */
    public void updateCycleStart(boolean started) {
        if (started) {
            // Stored as a UTC ISO string and parsed back on the false path to measure the 12-hour
            // window.
            String timestamp = DateUtil.getCurrentIsoTimestampUtc();
            UserPrefs.getInstance().setPeriodStartTime(timestamp);
            Day today = local.getToday();
            local.setDayType(today, 1);
        } else {
            String saved = UserPrefs.getInstance().getPeriodStartTime();
            if (saved != null && !saved.isEmpty()) {
                Calendar reference = DateUtil.parseIsoDateTime(saved);
                if (reference != null) {
                    long hours = DateUtil.hoursBetween(Calendar.getInstance(), reference);
                    if (hours < 12 && hours >= 0) {
                        Day today = local.getToday();
                        local.setDayType(today, 0);
                        UserPrefs.getInstance().setPeriodStartTime("");
                    }
                }
            }
        }
        // A calendar sync is requested for every REGISTERED user here without a network check, in
        // addition to the direct toggle in pushPeriodState.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            SyncService.requestCalendarSync();
        }
        pushPeriodState(started);  // надо онлайн
        refreshCalendar();
    }

    @Override
    public CycleStatsClass getCycleStats() {
        return local.getCycleStats();
    }

    public String getCycleStart() {
        return UserPrefs.getInstance().getCycleStart();
    }

    /**
     * Both lengths are the effective values from UserPrefs; predictCycles uses the same effective
     * period duration.
     */
    public int getCycleLength() {
        return UserPrefs.getInstance().getEffectiveCycleDuration();
    }

    public int getPeriodLength() {
        return UserPrefs.getInstance().getEffectivePeriodDuration();
    }

    public boolean predictCycles() {
        boolean updated = false;

        // Prediction needs an active period; with tracking off, no day is changed.
        if (!UserPrefs.getInstance().isPeriodStarted()) {
            return false;
        }

        List<Day> days = getPeriodDays();
        Collections.sort(days, new DayComparator());

        if (days == null || days.isEmpty()) {
            return false;
        }

        // Type 0 is enough here because this day serves only as the end date for daysBetween.
        Day todayMarker = new Day(CalendarDay.today(), 0);
        // Walks back from the latest period day while each earlier day is exactly one day before
        // the next, leaving previous at the start of the trailing run. Example: days on the 1st,
        // 2nd, 5th, 6th and 7th stop at the 5th, because the 2nd is three days before it.
        Day previous = days.get(days.size() - 1);

        int index = days.size();
        while (index > 1) {
            Day current = days.get(index - 2);
            if (DateUtil.daysBetween(current, previous) != 1) {
                break;
            }
            previous = current;
            index--;
        }

        int duration = UserPrefs.getInstance().getEffectivePeriodDuration();
        // shift is the position of the run start, so days.size() - shift is the run length; in the
        // example that is 5 - 2 = 3.
        int shift = days.indexOf(previous);

        // A run longer than the period duration is not extended; it ends the period instead.
        if (days.size() - shift <= duration) {
            CalendarDay cursor = CalendarDay.from(previous.getYear(), previous.getMonth(), previous.getDay());
            // spacing counts the days from the run start to today. With duration 5, a run starting
            // two days ago gives limit 2 and marks the start through today, three days. A run
            // starting seven days ago gives limit 4, marks five days and ends the period.
            int spacing = DateUtil.daysBetween(previous, todayMarker);
            int limit;
            if (spacing >= duration) {
                limit = duration - 1;
                updateCycleStart(false);
            } else {
                limit = spacing;
            }
            // A spacing of zero or less, meaning a run that starts today or later, marks nothing
            // and leaves updated false.
            if (spacing > 0) {
                int gap = 0;
                while (gap <= limit) {
                    // Days from the run start are set to type 1 again, including days already
                    // marked, so updated is true whenever this loop runs.
                    local.setDayType(new Day(cursor, 1), 1);
                    cursor = DateUtil.getFollowingDay(cursor);
                    gap++;
                    updated = true;
                }
            }
        } else {
            updateCycleStart(false);
        }

        return updated;
    }

    /**
     * Only the stored syncTask is cancelled; syncs started from saveDayDetails or RecalculateTask
     * keep running.
     */
    public void cancelSync() {
        if (syncTask != null) syncTask.cancel(true);
    }

    // Stores the period state and pushes it to remote when online.
    private void pushPeriodState(boolean enabled) {
        // The flag is stored before the network check, so local state changes even when the remote
        // toggle is skipped offline.
        UserPrefs.getInstance().setPeriodStarted(enabled);
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED && NetworkUtils.isNetworkAvailable()) {
            remote.togglePeriod(enabled);
        }
    }

    // Merges the changed days into the calendar in the background and checks that the result can be saved.
    private static class RecalculateTask extends AsyncTask<Void, Void, CalendarStates.SaveState> {

        /**
         * days are the edited days to add and otherDays the days to take out; both come from
         * recalculateCycles.
         */
        private CalendarRepository owner;
        private List<Day> days;
        private List<Day> otherDays;

        public RecalculateTask(CalendarRepository owner, List<Day> days, List<Day> otherDays) {
            this.owner = owner;
            this.days = days;
            this.otherDays = otherDays;
        }

        @Override
        protected CalendarStates.SaveState doInBackground(Void... params) {
            CalendarStates.SaveState state = CalendarStates.SaveState.NONE;

            // && binds tighter than ||, so work goes on when owner is set and days is non-empty,
            // or when otherDays is non-empty. Otherwise NONE is returned and onPostExecute reports
            // success.
            if (!(owner != null && days != null && !days.isEmpty()
                    || otherDays != null && !otherDays.isEmpty())) {
                return state;
            }

            List<Day> result = new ArrayList<>();
            List<Day> remote = new ArrayList<Day>();
            remote.addAll(otherDays);
            // allDays becomes the stored period days plus the new days, minus the days being taken
            // out as removeAll matches them, sorted by date.
            List<Day> allDays = CalendarRepository.getInstance().getPeriodDays();

            Collections.sort(days, new DayComparator());
            allDays.addAll(days);
            allDays.removeAll(remote);
            Collections.sort(allDays, new DayComparator());

            List<Day> last = new ArrayList<>();
            List<Day> moreGen = new ArrayList<>();

            // For each new day, a gap of 1 to 10 days to a sorted neighbour is filled with offset
            // type-1 days stepping away from the day. For example, a day on the 10th with the
            // previous entry on the 7th adds the 9th, 8th and 7th. The earlier neighbour is
            // checked whenever there is one, and the later gap is not made absolute, so only
            // positive values fill.
            for (int i = 0; i < days.size(); i++) {
                Day day = days.get(i);
                int index = allDays.indexOf(day);
                int offset;
                if (index - 1 >= 0) {
                    offset = Math.abs(DateUtil.daysBetween(day, allDays.get(index - 1)));
                    if (offset <= 10 && offset > 0) {
                        Day period = new Day(DateUtil.getPreviousDay(day), 1);
                        for (int k = 0; k < offset; k++) {
                            last.add(period);
                            period = new Day(DateUtil.getPreviousDay(period), 1);
                        }
                    }
                }

                if (index + 1 < allDays.size()) {
                    offset = DateUtil.daysBetween(day, allDays.get(index + 1));
                    if (offset <= 10 && offset > 0) {
                        Day period = new Day(DateUtil.getNextDay(day), 1);
                        for (int k = 0; k < offset; k++) {
                            last.add(period);
                            period = new Day(DateUtil.getNextDay(period), 1);
                        }
                    }
                }
            }

            result.addAll(days);
            result.addAll(last);

            // Fill days join allDays for the neighbour checks below. A day to be taken out that
            // was also just filled is dropped from that list and stays in as a fill day.
            allDays.addAll(last);
            remote.removeAll(last);  // if it been added above

            Collections.sort(remote, new DayComparator());

            allDays.addAll(remote);

            Collections.sort(allDays, new DayComparator());

            // Each remaining day is checked against its sorted neighbours. countUp is the gap to
            // the previous entry plus the distance to the nearest earlier type-1 day; countDown is
            // the distance to the nearest later type-1 day. If both are found and total at most
            // 10, the day goes to moreGen. Example: a 10th between type-1 days on the 8th and 12th
            // gives countUp 2 + 2 = 4 and countDown 2, total 6.
            for (int i = 0; i < remote.size(); i++) {
                Day remoteDay = remote.get(i);
                int idx = allDays.indexOf(remoteDay);
                boolean before = false;
                boolean after = false;
                int countUp = -1;
                int countDown = -1;

                if (idx - 1 >= 0) {
                    // count before search
                    countUp = Math.abs(DateUtil.daysBetween(remoteDay, allDays.get(idx - 1)));
                    // A gap over 10 days on either side leaves the day in remote, so it is passed
                    // on in result.
                    if (countUp > 10) {
                        // NO CHANGES
                        continue;
                    }
                    List<Day> beforeDays = allDays.subList(0, idx);
                    for (int k = beforeDays.size(); k > 0; k--) {
                        Day current = beforeDays.get(k - 1);
                        if (current.getDayType() == 0) {
                            continue;
                        } else {
                            before = true;
                            countUp += Math.abs(DateUtil.daysBetween(remoteDay, current));
                            break;
                        }
                    }
                }

                if (before && countUp != -1 && countUp <= 10) {
                    if (idx + 1 < allDays.size()) {
                        countDown = Math.abs(DateUtil.daysBetween(remoteDay, allDays.get(idx + 1)));
                        if (countDown > 10) {
                            // NO CHANGES
                            continue;
                        }
                        List<Day> afterDays = allDays.subList(idx + 1, allDays.size());
                        for (int k = 0; k < afterDays.size(); k++) {
                            Day current = afterDays.get(k);
                            if (current.getDayType() == 0) {
                                continue;
                            } else {
                                after = true;
                                countDown = Math.abs(DateUtil.daysBetween(remoteDay, current));
                                break;
                            }
                        }
                    }
                }

                if (before && after && countUp != -1 && countDown != -1 && countUp + countDown <= 10) {
                    moreGen.add(remoteDay);
                }
            }
            // Days in moreGen stay in allDays for the run check but are left out of result; the
            // other days in remote go into result.
            remote.removeAll(moreGen);
            allDays.addAll(moreGen);
            result.addAll(remote);

            Collections.sort(allDays, new DayComparator());

            // Only distinct type-1 days count toward the run length checked next.
            List<Day> unique = new ArrayList<>();
            for (Day day : allDays) {
                if (!unique.contains(day) && day.getDayType() == 1) {
                    unique.add(day);
                }
            }

            int cycles = 1;
            // Counts consecutive period days in unique. Starting from 1, thirty consecutive dates
            // at the head of the list reach cycles == 30 (1 plus 29 increments). Any run that
            // reaches 30 returns CANNOT_SAVE before mergeDays, so nothing is written. At a gap of
            // more than one day the count already includes the day after it, so a run of 30 gives
            // 31; the count then starts again at 1 for that day, and a run that ends at the last
            // day is caught by the check after the loop.
            for (int i = 1; i < unique.size(); i++) {
                int different = DateUtil.daysBetween(unique.get(i - 1), unique.get(i));
                cycles++;
                if (different > 1) {
                    if (cycles > 30) {
                        break;
                    }
                    cycles = 1;
                }
            }
            if (cycles >= 30) {
                return CalendarStates.SaveState.CANNOT_SAVE;
            }
            if (state == CalendarStates.SaveState.NONE) {
                if (result == null || result.isEmpty()) {
                    return state;
                } else {
                    // Merging and updateCycleStart run on this background thread; after the merge,
                    // tracking follows the type of today.
                    owner.local.mergeDays(result, true);
                    Day today = owner.local.getToday();
                    boolean tracking = today.getDayType() == 1;
                    owner.updateCycleStart(tracking);
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(CalendarStates.SaveState saveState) {
            // CANNOT_SAVE is reported through onFailure without a sync. Otherwise onSuccess
            // fires, after a sync when online.
            if (owner != null) {
                if (saveState == CalendarStates.SaveState.CANNOT_SAVE) {
                    owner.notifyListeners(true);
                } else {
                    boolean online = UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED
                            && NetworkUtils.isNetworkAvailable();
                    if (online) {
                        // This SyncTask is separate from the owner's stored syncTask, so
                        // cancelSync does not cancel it.
                        SyncTask task = new SyncTask(owner, new StoreAction() {
                            @Override
                            public void execute() {
                                if (owner != null) {
                                    // Уведомляем подписчиков о завершении синхронизации
                                    owner.notifyListeners(false);
                                }
                            }
                        });
                        task.execute();
                    } else {
                        owner.notifyListeners(false);
                    }
                }
            }
        }
    }

    // Runs a remote sync off the UI thread.
    private static class SyncTask extends AsyncTask<Void, Void, Void> {

        private CalendarRepository owner;
        private StoreAction callback;

        public SyncTask(CalendarRepository owner, StoreAction callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // syncFromRemote runs on the background thread. The callback then runs in
            // onPostExecute on the UI thread, and does not run at all if the task is cancelled.
            if (owner != null) {
                owner.syncFromRemote();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) {
                callback.execute();
            }
        }
    }

}
