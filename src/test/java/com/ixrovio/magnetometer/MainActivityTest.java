/*
 * Robolectric tests that start MainActivity and drive it through its lifecycle, with a fake
 * magnetometer placed on the application's shadow SensorManager before each test. Each test feeds
 * sensor events through that shadow, taps the root layout or clicks dialog buttons, and then
 * checks views, the "save" preferences, shown dialogs and started intents. The preferences under
 * the keys mode and version must be written before start(), because the activity reads them while
 * it is being set up. Robolectric gives each test a fresh application, so stored values and shown
 * dialogs from one test do not carry into the next.
 */
package com.ixrovio.magnetometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Sensor magnetometer;
    /**
     * Shadow of the application's SensorManager: it holds the fake sensors and the listeners the
     * activity registers, and it delivers the fake events.
     */
    ShadowSensorManager sensors;

    // The activity's SensorManager is the application's, so the magnetometer must be there before
    // the activity asks for it.
    @Before
    public void addMagnetometer() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The new sensor is not known to the manager until addSensor, so without the next line the
        // activity would find no magnetometer.
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetometer);
    }

    static MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so it is already
        // listening and any start-up dialog is already shown.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences save() {
        // The "save" preferences file, which the tests seed before start() and read after actions,
        // using the string keys mode and version.
        return RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE);
    }

    void read(Sensor sensor, float x, float y, float z) {
        // The event goes to the listeners held by the shadow; the timestamp is the current elapsed
        // time in nanoseconds.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    static void touch(MainActivity activity) {
        // Sends only an ACTION_DOWN at (10, 10) with no ACTION_UP, so these tests expect the
        // activity to act on the down event alone.
        activity.findViewById(R.id.layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchShowsLayoutMainFullScreenAndListens() {
        MainActivity activity = start();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.findViewById(R.id.layout) instanceof RelativeLayout);
        assertTrue(activity.findViewById(R.id.progress_bar_id) instanceof ProgressBar);
        assertTrue(activity.findViewById(R.id.text_id) instanceof TextView);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(sensors.hasListener(activity, magnetometer));
    }

    @Test
    public void readingShowsMagnitudeAndOtherSensorsChangeNothing() {
        MainActivity activity = start();

        // The magnitude is sqrt(30² + 0² + 40²) = sqrt(2500) = 50, shown as "50 μT", while the bar
        // is expected to read 30.
        read(magnetometer, 30, 0, 40);
        assertEquals("50 \u03BCT", text(activity, R.id.text_id));
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progress_bar_id)).getProgress());

        // Accelerometer values 3, 4, 0 would give a magnitude of 5; the unchanged text and bar
        // show that the event had no effect.
        read(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), 3, 4, 0);
        assertEquals("50 \u03BCT", text(activity, R.id.text_id));
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progress_bar_id)).getProgress());
    }

    @Test
    public void tapBuzzesFlipsAndStoresTheMode() {
        MainActivity activity = start();

        touch(activity);
        // The tap vibrates for 80 ms and stores the mode as the string "true", not as a boolean.
        assertEquals(80, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("true", save().getString("mode", ""));
        read(magnetometer, 30, 0, 40);
        // With the mode on, each axis value is shown as a whole number after its letter.
        assertEquals("X 30", text(activity, R.id.x_id));
        assertEquals("Y 0", text(activity, R.id.y_id));
        assertEquals("Z 40", text(activity, R.id.z_id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.z_id));

        touch(activity);
        assertEquals("false", save().getString("mode", ""));
        read(magnetometer, 30, 0, 40);
        // The second tap turns the mode off, and a later reading leaves all three axis views
        // hidden.
        assertEquals(View.GONE, visibility(activity, R.id.x_id));
        assertEquals(View.GONE, visibility(activity, R.id.y_id));
        assertEquals(View.GONE, visibility(activity, R.id.z_id));
    }

    @Test
    public void startRestoresTheStoredMode() {
        // With no stored mode, the axis views start hidden.
        assertEquals(View.GONE, visibility(start(), R.id.x_id));

        // commit() writes at once, so the next start() reads "true".
        save().edit().putString("mode", "true").commit();
        MainActivity activity = start();
        assertEquals(View.VISIBLE, visibility(activity, R.id.x_id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.y_id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.z_id));
    }

    @Test
    public void pauseStopsReadingsAndResumeRestartsThem() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        controller.pause();
        assertFalse(sensors.hasListener(activity));
        read(magnetometer, 30, 0, 40);
        // After pause the listener is gone, so the event changes nothing and the text is still the
        // empty string it started with.
        assertEquals("", text(activity, R.id.text_id));

        controller.resume();
        read(magnetometer, 30, 0, 40);
        assertEquals("50 \u03BCT", text(activity, R.id.text_id));
    }

    @Test
    public void newerVersionShowsUpdateNotesUntilThanked() {
        // A stored version of "0" is older than the app's version, which the test expects to be
        // "1", shown as "1.0" in the dialog title.
        save().edit().putString("version", "0").commit();
        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.0", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.update_infos), shadowOf(dialog).getMessage());
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
        // Back does not close the dialog, so only a button can close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the stored version is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", save().getString("version", ""));
        start();
        // Still one shown dialog: after thanks the stored "1" matches, so the second start shows
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstOrSameVersionStoresItWithoutNotes() {
        start();
        // With no stored version, the first start stores "1" and shows no dialog, and so does a
        // later start at the same version.
        assertEquals("1", save().getString("version", ""));
        start();
        assertEquals("1", save().getString("version", ""));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void rateUsOpensTheStorePageAndStoresNothing() {
        save().edit().putString("version", "0").commit();
        MainActivity activity = start();

        // The negative button opens the store page and leaves the version at "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixrovio.magnetometer", intent.getDataString());
        assertEquals("0", save().getString("version", ""));
        start();
        // Because the version is still "0", the next start shows the notes again, so two dialogs
        // have now been shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
