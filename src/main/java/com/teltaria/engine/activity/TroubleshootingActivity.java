/*
 * Shows the troubleshooting screen: a scrolling disclaimer, a version line, copy and send buttons
 * with click listeners, and share and hidden buttons driven by touch handlers. logReceiver, built
 * around logHelper, is registered with the WorkRequestBuilder singleton only while the activity is
 * resumed, and logHelper is visible only for that span. A pending permission request is completed
 * on resume by repeating the share long click once storage permission is granted.
 */
package com.teltaria.engine.activity;

import com.teltaria.engine.R;

import app.survey.SurveyUtils;

import app.survey.alarm.SurveyRunner;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.alarm.SurveyAlarmManager;

import app.support.DefaultCallbacks;

import app.dialog.DialogManager;

import app.controller.TouchHandler;
import app.controller.TroubleshootClickListener;
import app.controller.GradientShaderFactory;

import app.ranking.LongClickAction;

import app.survey.export.AppHelper;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TroubleshootingActivity extends Activity {

    public final static int DEFAULT_STATE = 0;


    public TextView infoText;
    public TextView versionText;

    public Button copyButton;
    public Button  sendButton;
    public Button shareButton;
    // Hidden button to clear log
    public Button hiddenButton;

    /**
     * Made in onCreate and shared with logReceiver; onPause and onResume toggle its visibility.
     */
    public DialogManager logHelper;
    public SurveyRunner           logReceiver;

    /**
     * When set, onResume clears it and repeats the share long click if storage permission is now
     * granted.
     */
    public boolean permissionRequested = false;


    public boolean busy = false;

    public long lastClick = 0;



    /**
     * Paints the window background gradient set up in onStart.
     */
    public final GradientShaderFactory shaderFactory = new GradientShaderFactory(this, 1);


    /**
     * Not final, so onDestroy can drop it.
     */
    public TroubleshootClickListener copyListener = new TroubleshootClickListener(this, 0);

    public TroubleshootClickListener sendListener = new TroubleshootClickListener(this, 1);

    public final TroubleshootClickListener shareListener = new TroubleshootClickListener(this, 2);

    public final LongClickAction hiddenListener = new LongClickAction(this, 1);


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.logHelper = new DialogManager();
        this.logReceiver = new SurveyRunner(this, this.logHelper,true, new DefaultCallbacks(22));



        this.setContentView(R.layout.activity_troubleshooting);
        this.copyButton = (Button) this.findViewById(R.id.trebtn2);
        this.copyButton.setOnClickListener(this.copyListener);
        this.infoText = (TextView) this.findViewById(R.id.trecopy_text);
        this.versionText = (TextView)findViewById(R.id.txt_version);
        this.sendButton     = (Button) findViewById(R.id.trebtn5);
        this.sendButton.setOnClickListener(this.sendListener);
        this.shareButton   = (Button) this.findViewById(R.id.trebtn4);
        // The share and hidden buttons react to touch rather than clicks; the hidden one starts
        // hidden and disabled.
        this.shareButton.setOnTouchListener(new TouchHandler(DEFAULT_STATE, this));
        this.hiddenButton   = (Button) this.findViewById(R.id.trebtn1);
        this.hiddenButton.setOnTouchListener(new TouchHandler(1, this));
        this.hiddenButton.setVisibility(View.GONE);
        this.hiddenButton.setEnabled(false);
    }

    @Override
    public final void onDestroy() {
        // After the base teardown, the copy and send listeners and buttons are detached and
        // dropped.
        super.onDestroy();
        this.copyButton.setOnClickListener(null);
        this.copyListener = null;
        this.copyButton = null;
        this.sendButton.setOnClickListener(null);
        this.sendListener = null;
        this.sendButton = null;
    }


    @Override
    public final void onPause() {
        try {
            // Failures to unregister are ignored, so pause always goes on to hide logHelper.
            WorkRequestBuilder.getInstance().removeCallback(this.logReceiver);
        } catch (Exception e) {
        }
        this.logHelper.setVisible(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        this.logHelper.setVisible(true);
        try {
            WorkRequestBuilder.getInstance().addCallback(this.logReceiver);
        } catch (Exception e) {
        }
        super.onResume();
        if (this.permissionRequested) {
            this.permissionRequested = false;
            // 0 is PackageManager.PERMISSION_GRANTED; only then is the share long click repeated.
            final int errostate = ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (errostate == 0) {
                this.shareButton.performLongClick();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        SurveyAlarmManager.getInstance().onActivityStarted(this);

            // A rectangular PaintDrawable shaded by shaderFactory becomes the window background,
            // replaced on each start.
            final PaintDrawable background = new PaintDrawable();
            background.setShape(new RectShape());
            background.setShaderFactory(this.shaderFactory);
            this.getWindow().setBackgroundDrawable(background);


        // With the brand flag, the version comes from the package manager and falls back to ?.?.?
        // if the package is not found. Otherwise a fixed label and the version from SurveyUtils
        // are used.
        if (this.getResources().getBoolean(R.bool.show_brand_name)) {
            String drAppVersion = "?.?.?";

            PackageManager pm = this.getPackageManager();

            try { drAppVersion = pm.getPackageInfo(this.getPackageName(), 0).versionName; } catch (PackageManager.NameNotFoundException e) {}

            String y = this.getResources().getString(R.string.activity_troubleshoot_app_name);
            this.versionText.setText(y + " Version " + drAppVersion);
        } else {


            String drAppVersion = survey.SurveyUtils.getAppVersion(this);
            this.versionText.setText("Pollmark Version " + drAppVersion);
        }
        this.infoText.setText(AppHelper.getString(this, R.string.troubleshooting_disclaimer));
        // Scrolling movement lets the long disclaimer scroll inside the TextView, with its
        // scrollbar kept visible.
        this.infoText.setMovementMethod(new ScrollingMovementMethod());
        this.infoText.setScrollbarFadingEnabled(false);
    }

    @Override
    public final void onStop() {
        // Paired with onActivityStarted in onStart.
        SurveyAlarmManager.getInstance().onActivityStopped();
        super.onStop();
    }
}
