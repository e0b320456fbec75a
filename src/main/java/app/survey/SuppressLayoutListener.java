/*
 * Lifts layout suppression on the scene root when its transition is cancelled, paused or ended,
 * and turns it back on when the transition resumes. On end it also removes itself from the
 * transition.
 */
package app.survey;

import android.view.ViewGroup;

import app.view.SurveyHelper;

public final class SuppressLayoutListener extends TransitionListener {
    public final ViewGroup sceneRoot;
    public boolean suppressed;

    public SuppressLayoutListener(ViewGroup viewGroup) {
        sceneRoot = viewGroup;
        suppressed = false;
    }

    @Override
    public final void onTransitionCancel() {
        SurveyHelper.setSuppressLayout(sceneRoot, false);
        // Marks that cancel has already lifted suppression, so onTransitionEnd skips it.
        suppressed = true;
    }

    @Override
    public final void onTransitionPause() { SurveyHelper.setSuppressLayout(sceneRoot, false); }

    @Override
    public final void onTransitionEnd(Transition transition) {
        if (!suppressed) {
            SurveyHelper.setSuppressLayout(sceneRoot, false);
        }
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionResume() { SurveyHelper.setSuppressLayout(sceneRoot, true); }
}
