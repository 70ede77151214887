/*
 * Plays the splash animation and sound, then waits for the animation's total frame time before
 * checking the app version and connectivity. It then opens either MainActivity or the no-internet
 * screen. openMain starts the animation and schedules SplashTimerTask on a Timer, and the task
 * returns to the UI thread through runOnUiThread before it touches preferences or starts
 * activities. internetFail records a failed connectivity check so that onRestart does not replay
 * the splash while the no-internet screen is returning. Two preference files are used:
 * "VERSIONAPP" for the stored version code, and the one named by R.string.configs for the "slide"
 * flag.
 */
package bellavia.com.tvcancaonova.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.util.ConnectionsManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    Timer timer;
    SplashTimerTask splashTimerTask;
    /**
     * Set only when the connectivity check fails; onCreate resets it because recreate builds a new
     * instance.
     */
    Boolean internetFail = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //ativa o crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        internetFail = false;
        getSupportActionBar().hide();
        openMain();
    }

    public void onRestart() {

        super.onRestart();

        // Coming back without a failed check, for example from the background, replays the splash
        // and the timed check.
        if (!internetFail)
            openMain();

    }


    public void getMainScreen() {

        // On success, finish removes the splash from the back stack, so pressing Back in
        // MainActivity does not return to it.
        boolean flag = new ConnectionsManager().haveNetworkConnection(SplashActivity.this);

        if (flag) {
            Intent it = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        } else {
            internetFail = true;
            conectionFail();

        }

    }

    private void openMain() {

        // animação da pomba e som da splash
        final ImageView pombaAnimation = (ImageView) findViewById(R.id.pomba_animation);
        // The ImageView's background must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        final AnimationDrawable splashAnimation = (AnimationDrawable) pombaAnimation.getBackground();

        // inicia a animação e o som
        pombaAnimation.post(new Runnable() {
            public void run() {
                if (!splashAnimation.isRunning()) {
                    splashAnimation.start();
                    MediaPlayer sound = MediaPlayer.create(SplashActivity.this, R.raw.splashscreen);
                    // The sound's player is released once it has played.
                    sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    sound.start();
                }
            }
        });

        // total duracao da animação
        int totalDuration = 0;
        // The delay is the sum of the frame durations; for example, 10 frames of 100 ms give a
        // 1000 ms timer, so the next screen opens as the animation ends.
        int numbersFrame = splashAnimation.getNumberOfFrames();
        for (int frame = 0; frame < numbersFrame; frame++) {
            totalDuration += splashAnimation.getDuration(frame);
        }

        // Each call creates a new Timer, and the task cancels that timer after firing once.
        timer = new Timer();
        splashTimerTask = new SplashTimerTask();
        timer.schedule(splashTimerTask, totalDuration);
    }

    class SplashTimerTask extends TimerTask {
        public void run() {
            // run executes on the Timer's own thread, so the UI work is posted to the main thread.
            timer.cancel();
            runOnUiThread(new Runnable() {
                public void run() {
                    verifyVersionApp();
                    // Both branches of the slide check call getMainScreen, so the "slide" flag
                    // does not change the route here.
                    if (!activeSlide())
                        getMainScreen();
                    else
                        getMainScreen();
                }
            });
        }
    }



    public void conectionFail() {
        Intent inet = new Intent(SplashActivity.this, InternetNotFoundActivity.class);
        // Request code 1 is handled in onActivityResult by recreating this activity.
        startActivityForResult(inet, 1);
    }

    public void finishApplication() {
        // Posts finish to run 1000 ms later on the looper of the thread that creates the Handler.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() { // DELAY
            public void run() {
                SplashActivity.this.finish();
            }
        }, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 restarts the splash. Code 2 stores the slide flag as true and then goes straight
        // to the connectivity check.
        if (requestCode == 1) {
            this.recreate();
        }

        if (requestCode == 2) {
            createSlidePreference(true);
            getMainScreen();
        }
    }

    private void createSlidePreference(Boolean activeSlide) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.configs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("slide", activeSlide);
        // commit writes synchronously, so the value is stored before the next screen reads it.
        editor.commit();
    }

    /**
     * Compares the installed versionCode with the stored one, which reads as 0 on a first run. On
     * a first install or an upgrade, for example stored 3 and installed 4, it saves 4 and resets
     * the slide flag to false. A NameNotFoundException is ignored, leaving both preferences as
     * they were.
     */
    private void verifyVersionApp() {
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            int version = info.versionCode;
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("VERSIONAPP", Context.MODE_PRIVATE);
            int versionApp = prefs.getInt("versionApp", 0);

            if (version > versionApp) {
                createPreferenceVersionApp(version);
                createSlidePreference(false);
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void createPreferenceVersionApp(int version) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("VERSIONAPP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionApp", version);
        editor.commit();
    }

    private boolean activeSlide() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.configs), Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return prefs.getBoolean("slide", false);
    }

    private void callSlide() {
    }

}
