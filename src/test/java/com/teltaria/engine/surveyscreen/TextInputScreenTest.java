package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import androidx.test.platform.app.InstrumentationRegistry;

import webv5.SurveyConfigWrapper;

@RunWith(RobolectricTestRunner.class)
public class TextInputScreenTest {

    private static final String TEXT = "ScreenTypeRefCode:'text',ScreenText:'Your name?',Attributes:["
            + "{AttributeRefCode:'KeyboardType',AttributeValue:'Text'},{AttributeRefCode:'MinAnswers',AttributeValue:'1'},"
            + "{AttributeRefCode:'MaxCharacters',AttributeValue:'100'}]";

    @Test
    public void typedTextIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(TEXT);
        host.screen(TextInputScreen.class).inputField.setText("Ada");
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        TextInputScreen screen = host.screen(TextInputScreen.class);
        assertEquals("Ada", screen.inputField.getText().toString());
        assertEquals(Collections.singletonList("Ada"), host.stored(screen));
    }

    @Test
    public void emptyRequiredTextIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(TEXT);
        host.next();
        TextInputScreen screen = host.screen(TextInputScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void numberFailingItsPatternIsRefusedWithItsMessage() throws Exception {
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'text',ScreenText:'Age?',Attributes:["
                + "{AttributeRefCode:'KeyboardType',AttributeValue:'Numeric'},{AttributeRefCode:'MinAnswers',AttributeValue:'1'},"
                + "{AttributeRefCode:'RegEx',AttributeValue:'^[0-9]{1,3}$'},"
                + "{AttributeRefCode:'RegExFailMessage',AttributeValue:'Digits only'}]");
        host.screen(TextInputScreen.class).inputField.setText("4a");
        host.next();
        TextInputScreen screen = host.screen(TextInputScreen.class);
        assertEquals("Digits only", screen.messageView.getText().toString());
        assertTrue(host.stored(screen).isEmpty());
    }

    /** With the survey's EnableTextToSpeech on, a tap on the question reads it aloud; Next stops it. */
    @Test
    public void tappedQuestionIsReadAloud() throws Exception {
        SurveyConfigWrapper survey = (SurveyConfigWrapper) ScreenHost.webV5(TEXT, "[]");
        survey.surveyAttributes.put("EnableTextToSpeech", "true");
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ScreenHost host = new ScreenHost(survey);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine reports itself ready; the shown screen then offers its speak icon.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        host.settle();
        TextInputScreen screen = host.screen(TextInputScreen.class);
        assertTrue(screen.primaryTextView.speakVisible);
        screen.primaryTextView.performClick();
        assertEquals("Your name?", shadowOf(tts).getLastSpokenText());
        assertFalse(shadowOf(tts).isStopped());
        screen.inputField.setText("Ada");
        host.next();
        assertTrue(shadowOf(tts).isStopped());
    }

    /** Leaving the survey before the engine reports ready shuts it down; its late report is ignored. */
    @Test
    public void engineReadyAfterTheSurveyIsPausedIsIgnored() throws Exception {
        SurveyConfigWrapper survey = (SurveyConfigWrapper) ScreenHost.webV5(TEXT, "[]");
        survey.surveyAttributes.put("EnableTextToSpeech", "true");
        ScreenHost host = new ScreenHost(survey);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(host.activity.speechController.initialized);
    }
}
