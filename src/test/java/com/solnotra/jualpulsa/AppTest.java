/*
 * Shared base and helpers for the Robolectric tests that drive the app through its screens as a
 * user would. freshInstall() starts the replacements and clears static state before each test.
 * start() and next() launch activities from intents and keep their controllers, so finished ones
 * are torn down before the next launch. idle() and waitUntil() advance the main looper so posted
 * work and background results land, while click(), content() and row() reach the views.
 * setUpServer() and throughGates() carry a fresh install up to the main menu or server setup.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import replacements.Replacements;

/**
 * Runs the app under Robolectric against the replacements in stubs/server, started in-process.
 * Each test starts from a fresh install: the app's singletons are dropped with the old app data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so helpers and subclass lambdas can reach the running replacements, for example
     * MessengerTest reading its poll counts.
     */
    static Replacements replacements;

    @Before
    public void freshInstall() throws Exception {
        replacements = Replacements.start();
        // Forgets the previous test's controllers without destroying them, so they never reach a
        // later start().
        started.clear();
        // DBHelper keeps its helper in a static field; without clearing it, the next test would
        // reuse a helper built on the previous test's application.
        resetStatic(DBHelper.class, "singleton");
        // EventBus.getDefault() is cached in defaultInstance; nulling it drops subscribers left by
        // the previous test's activities, so posts such as setUpServer()'s ServerInsertEvent reach
        // only the current test's activities.
        resetStatic(EventBus.class, "defaultInstance");
    }

    private static void resetStatic(Class<?> owner, String name) throws Exception {
        // getDeclaredField throws if the field is renamed, which fails the setup instead of
        // silently keeping stale state.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 20 ms of simulated time; tasks delayed
        // beyond that stay queued for a later call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main thread run, as the device would, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The 15-second deadline is wall-clock time, because background threads run in real time
        // while the looper moves only through idle().
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // fail() throws an AssertionError, which is what ends the loop on timeout.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short real sleep gives background threads time to post their results before
                // the next idle().
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity; those that have finished are destroyed first, as Android does. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Iterates over a copy because finished controllers are removed from started inside the
        // loop.
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            if (controller.get().isFinishing()) {
                // pause, stop and destroy follow the lifecycle order a finished activity goes
                // through, so earlier screens finish their teardown before the next one starts.
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
        // setup() takes the new activity through create, start, post-create, resume and visible,
        // so its views exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The controller of an activity that start() started, to take it through pause and stop as Android would. */
    static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Fails for any activity obtained another way, such as one that Robolectric built
        // directly.
        throw new AssertionError(activity + " was not started by start()");
    }

    /** A user's password, PIN or email must not reach the device log. */
    static void notLogged(String text) {
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // Checks the message of every captured log entry; the tag and the message become the
            // failure text, so the offending line is shown.
            assertFalse(log.tag + ": " + log.msg, log.msg != null && log.msg.contains(text));
        }
    }

    static MainActivity launch() {
        // Builds the intent the home-screen launcher sends, with an explicit component so
        // Robolectric resolves it to MainActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.solnotra.jualpulsa", MainActivity.class.getName());
        return start(MainActivity.class, intent);
    }

    /** Starts the activity that {@code from} started last, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity() consumes the intent, so a second next() on the same activity
        // gets the following start or fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Only the target class is compared; the intent and its extras are passed to start()
        // unchanged.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static void addGoogleAccount(String name) {
        // The account is held by Robolectric's account manager shadow, so the app's account query
        // lists it with type com.google.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** A fresh install's launch, through the disclaimer and the account screen, to server setup. */
    static RegActivity throughGates() {
        // The account must exist before launch; otherwise EmailActivity toasts and opens
        // add-account instead, as noAccountToastsAndOpensAddAccount checks.
        addGoogleAccount("budi.santoso@gmail.com");
        DisclaimerActivity disclaimer = next(launch(), DisclaimerActivity.class);
        ((CheckBox) disclaimer.findViewById(R.id.checkBox1)).setChecked(true);
        click(disclaimer.getWindow().getDecorView(), "Lanjut");
        // Each gate hands control back to MainActivity, which routes to the next gate: first the
        // disclaimer, then main, then email, then main again, then RegActivity.
        EmailActivity email = next(next(disclaimer, MainActivity.class), EmailActivity.class);
        email.findViewById(R.id.buttonOk).performClick();
        return next(next(email, MainActivity.class), RegActivity.class);
    }

    /** Clicks the view that shows the given text, as the user would. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // isShown() skips views that are hidden or inside hidden parents; the depth-first order
        // returns the first visible match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View content(AppCompatActivity activity) {
        idle();
        // Expects the screen's fragment in R.id.content; if there is none, getView() throws a
        // NullPointerException here.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return fragment.getView();
    }

    static View row(RecyclerView rv, int position) {
        // Under Robolectric the list is never laid out by a real window, so it is measured and
        // laid out by hand at 480 by 4000 pixels to bind its view holders; a position beyond that
        // height or the adapter makes findViewHolderForAdapterPosition return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Downloads a server's menus as the server list's Next does, then takes Lanjut to the main menu. */
    static MainActivity setUpServer(int serverId, String serverName) {
        // Stores the disclaimer flag, email and nickname that the gates would have saved, so only
        // server setup remains.
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com")
                .putString("nickname", "budi.santoso").apply();
        RegActivity reg = start(RegActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
        ServerInsertEvent event = new ServerInsertEvent();
        event.serverId = serverId;
        event.serverName = serverName;
        // start() has already set up the activity, so its content view is in place when the event
        // arrives.
        EventBus.getDefault().post(event);
        final Button next = (Button) content(reg).findViewById(R.id.buttonNext);
        // The button reads "Lanjut >" only after the download finishes, so the click below cannot
        // leave before the menus are stored.
        waitUntil("menu download", () -> next.getText().toString().equals("Lanjut >"));
        next.performClick();
        return next(reg, MainActivity.class);
    }

    static int count(String table) {
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The table name is concatenated because SQL placeholders cannot bind identifiers; callers
        // pass fixed names such as trn_ym.
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        // A count(*) query always returns exactly one row, 0 for an empty table, so moveToFirst()
        // always succeeds.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
