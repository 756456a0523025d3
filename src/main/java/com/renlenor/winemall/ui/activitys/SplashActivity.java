/*
 * Shows the splash layout and brings its task to the front, then opens MainActivity with index 0
 * after a three-second countdown. When the launching or re-delivered intent is a VIEW intent with
 * a scheme, its URI's detailType and id query parameters are passed on as extras.
 */
package com.renlenor.winemall.ui.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.renlenor.winemall.utils.Utils;

public class SplashActivity extends AppCompatActivity {
    private CountDownTimer countDownTimer;
    /**
     * Empty unless a link supplied them; getQueryParameter yields null for an absent parameter,
     * and that null is what gets passed on.
     */
    private String id = "";
    private String detailType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
    }

    @SuppressLint("MissingPermission")
    private void startIntent(Intent intent) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Moves this activity's task to the foreground, with the home screen behind it, before any
        // link is read.
        am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        if (intent.getScheme() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            Log.i("Alex", "uri--:" + uri.toString());
            if (uri != null) {
                detailType = uri.getQueryParameter("detailType");
                id = uri.getQueryParameter("id");

            }
        }
        // Runs 3000 ms; the 1000 ms ticks do nothing, so the only effect is the launch in
        // onFinish.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("detailType", detailType);
                intent.putExtra("id", id);
                startNewActivity(intent);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startIntent(intent);
    }

    private void startNewActivity(Intent intent) {
        // Either branch finishes the splash. The second builds a back stack from MainActivity's
        // declared parent activities before starting it, so Back returns through them.
        if (Utils.isLaunchedActivity(this, SplashActivity.class)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            TaskStackBuilder.create(this)
                    .addParentStack(intent.getComponent())
                    .addNextIntent(intent)
                    .startActivities();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a countdown still running if the splash is destroyed early, so MainActivity is not
        // launched afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void initView() {
        startIntent(getIntent());
    }
}
