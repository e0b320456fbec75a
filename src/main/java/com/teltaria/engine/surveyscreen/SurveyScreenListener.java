/*
 * Callbacks through which a survey screen tells its host it is ready, validated, updated,
 * cancelled, finished or in error. The host also supplies a scroll view, a layout type and
 * keyboard display through it.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.ScrollView;

import app.controller.IndexListener;

public interface SurveyScreenListener {
    public abstract void onScreenReady();

    public abstract void onScreenValidated(IndexListener listener);

    public abstract void onScreenUpdated(View child, IndexListener listener);

    public abstract void onScreenCancelled();

    public abstract void onScreenFinished();

    public abstract void onScreenError();

    public abstract ScrollView getMainScrollView();

    public abstract SurveyScreenLayoutType getScreenLayoutType();

    public abstract void showKeyboard(View view);
}
