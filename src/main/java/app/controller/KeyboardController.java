/*
 * Host type passed to SurveyDriver.runOnUi, which casts it to SurveyActivity.
 */
package app.controller;

import android.view.View;

public interface KeyboardController {
    void showKeyboard(View view);

    void hideKeyboard(View view);
}
