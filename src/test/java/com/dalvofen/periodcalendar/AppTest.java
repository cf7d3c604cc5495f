/*
 * Base for Robolectric tests that drive the whole app through its screens: each test starts
 * BackendStandIn, then uses static helpers that build activities with Robolectric controllers,
 * follow the start requests the app records on the shadow application, and advance the main looper
 * until conditions hold. Every controller built is kept in a map keyed by its activity, so later
 * helpers can pause, stop, destroy or recreate the right one. After each test the map is cleared,
 * the ORMLite helper is closed, and static singleton fields of the app's compiled classes are
 * reset by reflection, so the next test constructs them anew.
 */
package com.dalvofen.periodcalendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.ui.activity.LauncherAnimationActivity;
import com.dalvofen.periodcalendar.ui.screen.SadFaceErrorFragment;
import com.dalvofen.periodcalendar.util.AnimationFrames;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertTrue;

/**
 * Runs a test in the app as the device would, with the backend stand-in serving, and gives each
 * test a fresh app: the app's singletons, its API client and the database helper are dropped
 * afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before every test: start, then reset, so BackendStandIn is serving and reset before the
     * app sends anything.
     */
    @Before
    public void startBackend() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
    }

    @After
    public void dropAppState() throws Exception {
        // Entries are only dropped, so activities still open when a test ends are never paused,
        // stopped or destroyed.
        controllers.clear();
        // The helper is read from OpenHelperManager's private static field by reflection so its
        // database can be closed before setHelper(null) drops the reference; the next call for a
        // helper then creates a new one.
        Field helperField = OpenHelperManager.class.getDeclaredField("helper");
        helperField.setAccessible(true);
        OrmLiteSqliteOpenHelper helper = (OrmLiteSqliteOpenHelper) helperField.get(null);
        if (helper != null) {
            helper.close();
        }
        OpenHelperManager.setHelper(null);
        // Cached DAOs are tied to the closed helper's connection source, so the cache is emptied
        // as well.
        DaoManager.clearCache();
        // A relative path, resolved against the working directory, which must be the module root
        // holding the compiled main classes.
        File root = new File("target/classes");
        for (String name : classNames(new File(root, "com/dalvofen/periodcalendar"), root)) {
            // initialize=false loads each class without running its static initializer, so classes
            // the test never used are not set up just to be cleared.
            for (Field field : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A field is cleared only when it is static, non-final and of reference type, and
                // either typed as its own declaring class, as singleton instances are, or declared
                // in Api; a CalendarRepository field inside CalendarRepository is nulled, while a
                // static List field there is kept.
                Class<?> owner = field.getDeclaringClass();
                // AnimationFrames stays: its lists are static and a second instance would add every frame again.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && (field.getType() == owner || owner == Api.class) && owner != AnimationFrames.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Walks the tree and turns each .class file into a binary name:
     * ".../com/dalvofen/periodcalendar/util/EmailValidator.class" relativized to the root is
     * "com/dalvofen/periodcalendar/util/EmailValidator.class", and cutting the six characters of
     * ".class" and turning slashes into dots gives
     * "com.dalvofen.periodcalendar.util.EmailValidator". Nested classes keep their "$" names,
     * which Class.forName accepts.
     */
    private static List<String> classNames(File dir, File root) {
        List<String> names = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                names.addAll(classNames(file, root));
            } else if (file.getName().endsWith(".class")) {
                String path = root.toURI().relativize(file.toURI()).getPath();
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
        return names;
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round moves the main looper's clock 100 ms
        // forward, running what falls due, then sleeps 20 ms of real time so worker threads can
        // progress; the final idle runs what the last round posted. A condition that holds at once
        // costs no round, so waitFor(() -> true) just idles the looper once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the launcher icon and follows the activities the start-up opens; returns the last one.
     */
    public static Activity launchApp() throws Exception {
        // The intent matches what a home-screen launcher tap sends, so LauncherAnimationActivity
        // sees ACTION_MAIN with CATEGORY_LAUNCHER.
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LauncherAnimationActivity.class.getName());
        // setup runs create, start, resume and visible; the start-up is then awaited until the
        // launcher asks for another activity.
        Activity activity = track(Robolectric.buildActivity(LauncherAnimationActivity.class, tap)).setup().get();
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return followStarts(activity);
    }

    /**
     * Starts each activity the app asks for, as Android would, until it asks for none; the activity
     * left behind is stopped, and destroyed if it finished.
     */
    @SuppressWarnings("unchecked")
    public static Activity followStarts(Activity current) throws Exception {
        // Mirrors Android's order on a switch: the old activity is paused, the new one set up,
        // then the old one stopped and, if it finished, destroyed. An activity not in the map gets
        // no lifecycle calls when left. The looper is idled after each switch so work the new
        // activity posts, including further start requests, is seen by the next check of the loop.
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> next = track(Robolectric.buildActivity(type, intent));
            ActivityController<?> left = controllers.remove(current);
            if (left != null) {
                left.pause();
            }
            current = next.setup().get();
            if (left != null) {
                left.stop();
                if (left.get().isFinishing()) {
                    left.destroy();
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return current;
    }

    /**
     * Holds the controller of every activity these helpers build, keyed by the activity instance;
     * an entry goes when its activity is left, destroyed or recreated, and all go after each test.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Destroys a finished activity, as Android does once it has left the screen. */
    public static void destroy(Activity activity) {
        // The activity must still be in the map; otherwise remove returns null and the chain
        // throws.
        controllers.remove(activity).pause().stop().destroy();
    }

    /**
     * Runs the steps while the backend stand-in holds its answers back, as a slow network would (it
     * answers under its class lock), then lets the app run for a second so the answers arrive.
     */
    public static <T> T whileServerWaits(Callable<T> steps) throws Exception {
        // The steps run on the test thread holding BackendStandIn's class monitor, so requests the
        // app sends meanwhile wait for it. After release, waitFor runs for one real second; at 100
        // ms of looper time and at least 20 ms of sleep per round, that is at most about 50
        // rounds, some 5 s of looper time.
        T result;
        synchronized (BackendStandIn.class) {
            result = steps.call();
        }
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        return result;
    }

    /** Lets the system recreate the activity from its saved state, as after a rotation; returns the new one. */
    public static Activity recreate(Activity activity) {
        // Robolectric's recreate saves the state, destroys the activity and builds a new one in
        // the same controller; the map entry is moved to the new instance so later helpers find
        // it.
        ActivityController<?> controller = track(controllers.remove(activity).recreate());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        // Keyed by the instance the controller holds now, which is why a controller reused by
        // recreate is tracked again.
        controllers.put(controller.get(), controller);
        return controller;
    }

    /** The fragment the activity shows in its frame_container. */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The sad-face error dialog the activity shows, or null. */
    public static Fragment sadFace(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(SadFaceErrorFragment.TAG);
    }

    /**
     * Accepts the licence as a user does (scrolls it to its end, ticks the box, accepts) and skips
     * the welcome slides; returns AuthActivity with the login screen.
     */
    public static Activity acceptLicence() throws Exception {
        // Launches afresh; the licence is accepted inside the launcher activity itself, and no new
        // activity starts until the slides are closed.
        Activity launcher = launchApp();
        launcher.findViewById(R.id.license_content).scrollTo(0, 400);
        ((CompoundButton) launcher.findViewById(R.id.agreement_checkBox)).setChecked(true);
        launcher.findViewById(R.id.accept_agreement_button).performClick();
        // The welcome slides come up in the same launcher after acceptance, and findViewById finds
        // close_button only once they have been added.
        waitFor(() -> launcher.findViewById(R.id.close_button) != null);
        launcher.findViewById(R.id.close_button).performClick();
        return followStarts(launcher);
    }

    /** Types into a text field as a user does. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Creates a confirmed account on the backend stand-in, its last period begun ten days ago, and
     * logs in with it on the login screen; returns the MainActivity the login opens.
     */
    public static Activity signIn() throws Exception {
        // The account is created before the app launches, since the login request goes to
        // BackendStandIn and must find it.
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        Activity auth = acceptLicence();
        logIn(auth, PASSWORD);
        return next(auth);
    }

    /** Logs in with EMAIL and the password on the login screen. */
    public static void logIn(Activity auth, String password) {
        // Only fills the fields and clicks; the request completes later, so callers wait, as
        // signIn does through next.
        type(auth, R.id.login_email_edit_text, EMAIL);
        type(auth, R.id.login_password_edit_text, password);
        auth.findViewById(R.id.login_button).performClick();
    }

    public static final String EMAIL = "anna@example.com";
    public static final String PASSWORD = "secret123";
    /**
     * Computed once when the class loads, from the JVM clock, in ISO "yyyy-MM-dd" form, the same
     * form the birthday is passed in.
     */
    public static final String LAST_PERIOD = java.time.LocalDate.now().minusDays(10).toString();

    /** Waits until the app asks for another activity, then follows it there. */
    public static Activity next(Activity current) throws Exception {
        // peek leaves the intent queued, so followStarts still finds and starts it.
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return followStarts(current);
    }

    /** The text of the text view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the drawer item with this identifier, scrolling the drawer list to it. */
    public static void tapDrawer(Activity main, long id) throws Exception {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.material_drawer_recycler_view);
        // Starts from the top, checks the rows currently bound and scrolls 100 px further after
        // each miss, for up to 20 rounds; waitFor(() -> true) idles the looper so the RecyclerView
        // lays out after a scroll and the click's effects run.
        drawer.scrollToPosition(0);
        for (int scrolls = 0; scrolls < 20; scrolls++, drawer.scrollBy(0, 100)) {
            waitFor(() -> true);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                // Each bound row carries its drawer item under the fastadapter_item tag, which is
                // where the identifier is read from.
                Object item = drawer.getChildAt(i).getTag(R.id.fastadapter_item);
                if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == id) {
                    drawer.getChildAt(i).performClick();
                    waitFor(() -> true);
                    return;
                }
            }
        }
        // Reached after 20 rounds, about 2000 px of scrolling, without a match.
        throw new AssertionError("no drawer item " + id);
    }

    /**
     * Runs the SyncService starts the app asked for, one after another on the service's worker as
     * Android does, and waits until the service stops itself; returns how many ran.
     */
    public static int runSyncs() throws Exception {
        // One service instance serves every start, as Android keeps a started service alive; start
        // ids count up from 1, so the last id is the number of starts. Example: three queued
        // starts get ids 1, 2 and 3, and the wait ends once the service calls stopSelf with id 3.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        int id = 0;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++id);
        }
        // Copied into an effectively final local for the lambda; with no starts, last is 0 and the
        // wait ends at once.
        int last = id;
        waitFor(() -> last == 0 || Shadows.shadowOf(service.get()).getStopSelfId() == last);
        service.destroy();
        return last;
    }

    /** The bundle as it comes back from a parcel, as Android hands back saved arguments and state. */
    public static Bundle parceled(Bundle bundle) {
        // Writing and reading back through a Parcel gives a separate copy; the position is rewound
        // to 0 before reading, and the test class loader resolves Parcelable classes in it.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle(AppTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        // Depth first, a view's own text before its children's; a view that is not VISIBLE hides
        // its whole subtree, and empty texts are skipped. Only the view and its descendants are
        // checked, not whether an ancestor is hidden.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
