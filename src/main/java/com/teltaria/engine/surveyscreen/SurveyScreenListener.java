package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.ScrollView;

import app.controller.IndexListener;

/**
 * Calls a survey screen makes on its host for navigation, index listeners, scrolling, layout type
 * and the keyboard.
 */
public interface SurveyScreenListener {
    public abstract void beginSurvey();

    public abstract void setIndexListener(IndexListener listener);

    public abstract void setChildIndexListener(View child, IndexListener listener);

    public abstract void showNextScreen();

    public abstract void showPreviousScreen();

    public abstract void closeSurvey();

    public abstract ScrollView getMainScrollView();

    public abstract SurveyScreenLayoutType getScreenLayoutType();

    public abstract void showKeyboard(View view);
}
