/*
 * Robolectric base for the tests and the start runner. Before each test it starts SchoolServer on
 * data(), points the HTTP proxy at it, routes AsyncTask work to a paused executor and resets the
 * Play services status. After each test it stops the server and the executor. Tests drive the app
 * by launching it and then taking each started intent through next(), and start() settles each
 * activity so its list fetch has finished.
 */
package com.sylavik.emontserrat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The device's part for the tests and the start: the school server stand-in, the launcher, background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

    protected SchoolServer server;
    /**
     * Queued tasks run only when runAll is called, so background work happens only inside settle.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() throws IOException {
        server = new SchoolServer(data());
        server.proxy();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The field is static and RegistrationTest changes it, so it is reset here to keep one
        // test's value out of the next.
        ShadowGoogleApiAvailability.status = ConnectionResult.SUCCESS;
    }

    @After
    public void tearDown() {
        server.stop();
        background.shutdown();
    }

    protected Path data() {
        return Paths.get("src/test/resources/rows.txt");
    }

    /** Runs the app's background work and what it hands back to the main thread, until none is left. */
    protected void settle() {
        // Example with CarregaXML: the first idle finds nothing and runAll runs doInBackground
        // (count 1), the second idle delivers onPostExecute, and then runAll returns 0 and the
        // loop stops. The loop repeats while work ran because a finished task posts back to the
        // main looper, and that post may queue more work.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Starts the app as Android does: its launcher activity, with the extras registration hands on. */
    protected Activity launch(String nom, String telefon) {
        Context app = RuntimeEnvironment.getApplication();
        // This is the manifest's launcher activity. Extras are added only when nom is given, and
        // telefon is passed on as it is.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (nom != null) {
            intent.putExtra("nom", nom).putExtra("telefon", telefon);
        }
        return start(intent);
    }

    /** The app's next started activity, started and settled, or null. */
    protected Activity next() {
        // Robolectric removes the intent it returns, so each started activity is returned only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    protected Activity start(Intent intent) {
        try {
            // An intent without a component, such as a browser view, makes getComponent() return
            // null and throws here, so such intents must be checked first, as Start.follow does.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before
            // settling.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The registered user's menu, as the app opens it after registration. */
    protected Activity menu() {
        // Given the extras, the launcher starts the menu, and next() returns it.
        launch("Anna", "600111222");
        return next();
    }

    /** Presses the menu button with that label. */
    static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Fails with an index error if no view shows the label, and fails the assertion if the
        // view has no click listener, since performClick then returns false.
        assertTrue(label, found.get(0).performClick());
    }
}
