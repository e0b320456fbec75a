package app.survey.db;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.ScreenHost;
import com.teltaria.engine.surveyscreen.TextInputScreen;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.font.BaselineStore;
import app.support.DefaultCallbacks;
import app.survey.SurveyUtils;
import app.survey.export.SurveyEngine;
import settings.Holder;

/**
 * Test host: serves one Web API (v2) survey (id 8) over HTTP, fetches and saves it with the app's
 * client and SurveyUtils.saveSurvey, makes it current and runs it in SurveyActivity, which skips
 * its start screen.
 */
public final class ApiV2SurveyHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public SurveyActivity activity;
    private final HttpServer http;
    private String survey;

    public ApiV2SurveyHost() throws Exception {
        // Static singletons outlive Robolectric's per-test application; start each test afresh.
        SurveyEngine.instance = null;
        SurveyEngine.sessionCount = 0;
        Holder.reset();
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/v2/survey/8", ex -> {
            byte[] body = survey.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
        if (SurveyDatabaseHelper.instance != null) SurveyDatabaseHelper.instance.close();
        SurveyDatabaseHelper.instance = null;
    }

    /** Fetches and saves the survey, makes it current and starts it past its start screen. */
    public void run(String surveyJson) throws Exception {
        survey = surveyJson;
        BaselineStore client = BaselineStore.createTask("http://127.0.0.1:" + http.getAddress().getPort() + "/api/v2", 2);
        SurveyEngine.getInstance(app).setSurvey(SurveyUtils.saveSurvey(app, client.createEntry(8, "device-1", null, new DefaultCallbacks())));
        activity = Robolectric.buildActivity(SurveyActivity.class, new Intent(app, SurveyActivity.class).putExtra("SKIPSTART", true))
                .setup().get();
        ScreenHost.settle(activity);
    }

    public void shows(String text) {
        assertNotNull("'" + text + "' not shown", find(activity.getWindow().getDecorView(), text));
    }

    public void click(String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view '" + text + "' on screen", v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ScreenHost.settle(activity);
    }

    public void next() {
        activity.header.nextButton.performClick();
        ScreenHost.settle(activity);
    }

    public void back() {
        activity.header.backButton.performClick();
        ScreenHost.settle(activity);
    }

    public void type(String text) {
        ((TextInputScreen) ScreenHost.find((View) activity.screenSwitcher.getCurrentView(), TextInputScreen.class)).inputField.setText(text);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
