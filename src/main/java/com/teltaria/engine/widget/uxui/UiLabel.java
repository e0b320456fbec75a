package com.teltaria.engine.widget.uxui;

import android.content.Context;
import android.util.AttributeSet;

import com.teltaria.engine.widget.SurveyEngineTextView;

/**
 * Text label of the registration and settings pages, drawn in the survey engine's typefaces like
 * the buttons beside it.
 */
public class UiLabel extends SurveyEngineTextView {

    public UiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
