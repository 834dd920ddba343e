/*
 * Holds the splash screen for at most five seconds while the app-open ad loads, then opens
 * MainActivity in a fresh task. A CountDownTimer ticks every second and ends early once
 * SingleTonClass reports that the ad has loaded or failed. onFinish hands off to
 * MyApplication.showAdIfAvailable, whose completion callback starts the main screen; if the
 * application is of another type, the main screen is started directly.
 */
package com.melmerix.imageresizer.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.adsManager.MyApplication;
import com.melmerix.imageresizer.utils.SingleTonClass;

public class SplashScreenActivity extends AppCompatActivity {
    private long secondsRemaining;
    private static final long COUNTER_TIME = 5;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        createTimer(COUNTER_TIME);
    }

    private void createTimer(long time){
        // COUNTER_TIME of 5 gives 5000 ms in total, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(time*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 4300 ms left gives 4 + 1 = 5.
                secondsRemaining = ((millisUntilFinished / 1000) + 1);
                if(SingleTonClass.getInstance().openAdLoadedOrFail){
                    // A cancelled CountDownTimer does not call onFinish itself, so it is called by
                    // hand here to leave early. Cancelling first stops any further ticks from
                    // repeating this.
                    cancel();
                    onFinish();
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                Application application = getApplication();
                // If the application is not an instance of MyApplication, log a message and
                // start the MainActivity without showing the app open ad.
                if (!(application instanceof MyApplication)) {
                    Log.d("SplashScreen", "onFinish: ");
                    startMainActivity();
                    return;
                }

                // Show the app open ad.
                ((MyApplication) application).showAdIfAvailable(
                        SplashScreenActivity.this,
                        new MyApplication.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                Log.e("SplashScreen", "iam called");
                                startMainActivity();
                            }
                        });
            }
        }.start();
    }
    /**
     * A timer left running would still open the main screen after the user left, or a second
     * time after a rotation started a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    public void startMainActivity(){
        Log.d("SplashScreen", "startMainActivity: ");
        Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
        // Clearing the task removes the splash screen from the back stack, so back from the main
        // screen does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
