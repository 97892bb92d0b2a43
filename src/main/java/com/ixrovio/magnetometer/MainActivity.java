/*
 * Shows the strength of the device's magnetic field as a number and a progress bar, with optional
 * per-axis readings. The activity listens to the magnetometer while in the foreground and
 * unregisters on pause, so onSensorChanged updates the views only between onResume and onPause. A
 * screen tap flips Mode and stores it under "mode" in the "save" preferences. onStart reads that
 * value back, and each sensor reading then shows or hides the X, Y and Z texts to match. Save and
 * Loading form the shared store for both the mode and the last acknowledged version code used by
 * update_check.
 */
package com.ixrovio.magnetometer;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity implements SensorEventListener {
    // When true, the individual X/Y/Z field components are shown as well
    boolean Mode;
    ProgressBar ProgressBar;
    TextView MagnetText, x_Text, y_Text, z_Text;
    SensorManager sensorManager;
    RelativeLayout layout;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the framework throws, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main );
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000" );

        mAdView = (AdView) findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd( adRequest );


        // Views can only be found after setContentView has inflated the main layout.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        layout = (RelativeLayout) findViewById(R.id.layout);
        ProgressBar = (ProgressBar) findViewById(R.id.progress_bar_id);
        MagnetText = (TextView) findViewById(R.id.text_id);
        x_Text = (TextView) findViewById(R.id.x_id);
        y_Text = (TextView) findViewById(R.id.y_id);
        z_Text = (TextView) findViewById(R.id.z_id);
        // Delivers readings at the normal rate to onSensorChanged on this activity.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        // Tapping the screen toggles the component display and remembers the choice
        layout.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gives an 80 ms vibration as tap feedback.
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(80);


                // Only the flag and the stored preference change here; the X/Y/Z views follow on
                // the next sensor reading, which checks Mode.
                if (Mode) {
                    Mode = false;
                    Save("mode", "false");
                } else {
                    Mode = true;
                    Save("mode", "true");
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        } );

        // Every ad callback is empty, so ad load results change nothing on screen.
        mAdView.setAdListener( new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        } );
}


    @Override
    protected void onStart() {
        // This runs on every start, so the update dialog comes back each time until its "Thank
        // you" button stores the current version.
        update_check();

        // A key that was never saved reads as "", which falls into the else branch, so the
        // components start hidden.
        if (Loading("mode").equals("true")) {
            Mode = true;
            x_Text.setVisibility( View.VISIBLE );
            y_Text.setVisibility( View.VISIBLE );
            z_Text.setVisibility( View.VISIBLE );
        } else {
            Mode = false;
            x_Text.setVisibility( View.GONE );
            y_Text.setVisibility( View.GONE );
            z_Text.setVisibility( View.GONE );
        }

        super.onStart();
    }

    @Override
    protected void onPause() {
        // Stops readings while the activity is not in front; onResume registers again.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (this) {
            // Events from any other sensor type are ignored.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Magnitude of the field vector in microtesla
                int value = (int) Math.sqrt(sensorEvent.values[0] * sensorEvent.values[0] + sensorEvent.values[1] * sensorEvent.values[1] + sensorEvent.values[2] * sensorEvent.values[2]);
                // The cast truncates, so 49.9 shows as "49 μT".
                MagnetText.setText(value + " \u03BCT");
                MagnetText.setVisibility(View.VISIBLE);

                if (Mode) {
                    // Each component is cast separately and truncates toward zero, so -12.7 shows
                    // as "X -12".
                    x_Text.setText("X " + (int) sensorEvent.values[0]);
                    y_Text.setText("Y " + (int) sensorEvent.values[1]);
                    z_Text.setText("Z " + (int) sensorEvent.values[2]);

                    x_Text.setVisibility(View.VISIBLE);
                    y_Text.setVisibility(View.VISIBLE);
                    z_Text.setVisibility(View.VISIBLE);
                } else {
                    x_Text.setVisibility(View.GONE);
                    y_Text.setVisibility(View.GONE);
                    z_Text.setVisibility(View.GONE);
                }

                // Scales the magnitude by 0.6 in integer arithmetic. For example, 50 μT gives
                // 60*50/100 = 30. Multiplying first keeps small values from dropping to zero.
                ProgressBar.setProgress(60 * value / 100);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Shows the update notes once when the installed version code is newer than the stored one
    public void update_check() {
        // The version code stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If no version is stored yet, the current one is saved. If the stored version is older,
        // for example "3" against installed 4, the dialog is shown and nothing is saved. Otherwise
        // the current code is saved.
        if (!Loading("version").equals("")) {
            if (Integer.parseInt(Loading("version")) < versionCode)
                ShowUpdateInfos();
            else
                Save("version", String.valueOf(versionCode));
        } else {
            Save("version", String.valueOf(versionCode));
        }
    }

    public void ShowUpdateInfos() {
        // This fallback is used as the dialog title if the lookup fails.
        String versionName = "0.0";
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder Builder = new AlertDialog.Builder(MainActivity.this);
        // With cancelling disabled, Back cannot close the dialog; it closes only through one of
        // its buttons.
        Builder.setCancelable(false);
        Builder.setIcon(R.drawable.ic_launcher);
        Builder.setTitle(versionName);
        Builder.setMessage(getString(R.string.update_infos));
        Builder.setPositiveButton("Thank you", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int versionCode = 0;
                try {
                    PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = packageinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Storing the installed code makes the stored and installed versions equal, so
                // update_check stops showing the dialog.
                Save("version", String.valueOf(versionCode));
            }
        });

        Builder.setNegativeButton("Rate us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This opens the app's store page without saving the version, so the dialog
                // appears again on the next start.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        Builder.show();
    }

    public void Save(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("save", MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to storage before returning and blocks the calling thread.
        editor.commit();
    }

    public String Loading(String key) {
        SharedPreferences preferences = getSharedPreferences("save", MODE_PRIVATE);
        // A key that was never saved returns "", which callers check for before parsing or
        // comparing.
        return preferences.getString(key, "");
    }
}
