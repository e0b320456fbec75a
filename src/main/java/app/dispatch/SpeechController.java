/*
 * Wraps Android TextToSpeech so survey screens can read text aloud. setActive creates or shuts
 * down the engine; onInit then marks it initialized, applies the stored locale and posts a task to
 * each registered screen. Nothing is spoken until the engine is enabled and initialized and the
 * locale is reported as supported.
 */
package app.dispatch;

import android.speech.tts.TextToSpeech;
import android.view.View;

import app.admin.ViewTaskRunnable;
import app.diagnostics.DiagnosticsLogger;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SpeechController implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
    public SurveyActivity activity;
    public boolean enabled;
    public TextToSpeech tts;
    public boolean initialized;
    public String locale;
    public boolean localeAvailable;
    public View speakingView;
    /**
     * Each entry is cast to BaseSurveyScreen in onInit, and the list is iterated under this
     * object's lock.
     */
    public ArrayList<SpeechReadyListener> views;

    public final void setActive(boolean enabled)
    {
        if (enabled && !this.enabled)
        {
            this.tts = new TextToSpeech(activity, this);
            this.enabled = true;

        } else if (!enabled && this.enabled)
        {
            this.enabled = false;
            // initialized is cleared before shutdown, so speak ignores any call while no engine
            // exists.
            this.initialized = false;

            this.tts.stop();
            this.tts.shutdown();
            this.tts.setOnUtteranceCompletedListener(null);
            this.tts = null;
        }
    }

    public final void setLocale(String locale)
    {
        if (this.enabled)
        {
			DiagnosticsLogger.logDebug(SpeechController.class, "Locale set to " + locale);

            this.locale = locale;
            // Before onInit the locale is only stored; onInit applies it later.
            if (this.initialized)
            {
                Locale locale1 = new Locale(this.locale);
                this.localeAvailable = (this.tts.isLanguageAvailable(locale1) != TextToSpeech.LANG_NOT_SUPPORTED);
                this.tts.setLanguage(locale1);
            }
        }
    }

    public final void speak(View view, String message)
    {
        if (this.enabled && this.initialized && this.localeAvailable)
	    {
            if (this.tts.isSpeaking())
            {
                // A request from the view that is already speaking is ignored, so repeated calls
                // don't restart it; a different view interrupts it.
                if (this.speakingView == view)
                {
                    return;
                }

                this.tts.stop();
            }

            this.speakingView = view;
            this.tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public final void onInit(int status) {
		DiagnosticsLogger.logDebug(SpeechController.class, "TTS Init: " + status);
        // A callback arriving after setActive(false) is ignored because tts was set to null there.
        if (!this.enabled || this.tts == null)
        {
            return;
        }
        this.initialized = true;

        Locale locale = new Locale(this.locale);
        this.localeAvailable = (this.tts.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED);
        this.tts.setOnUtteranceCompletedListener(this);
        this.tts.setLanguage(locale);

        synchronized (this)
        {
            Iterator<SpeechReadyListener> iterator = this.views.iterator();
            while (iterator.hasNext())
            {
                BaseSurveyScreen view = (BaseSurveyScreen)iterator.next();
                // post runs each ViewTaskRunnable on the screen's UI thread.
                view.post(new ViewTaskRunnable(25, view));
            }
        }
    }

    @Override
    public final void onUtteranceCompleted(String utteranceId) {
        // Clearing speakingView lets the same view start speaking again.
        this.speakingView = null;
    }
}
