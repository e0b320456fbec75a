package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.teltaria.engine.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.survey.model.ImageMetadata;

@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceScreenTest {

    private static final String ANSWERS = "ScreenTypeRefCode:'select',ScreenText:'Heard of us?',Answers:["
            + "{AnswerId:11,AnswerText:'From a friend',AnswerOrder:1},{AnswerId:12,AnswerText:'On the web',AnswerOrder:2},"
            + "{AnswerId:13,AnswerText:'Other',AnswerOrder:3}],Attributes:[{AttributeRefCode:'MinAnswers',AttributeValue:'1'},"
            + "{AttributeRefCode:'MaxAnswers',AttributeValue:'1'}";

    private static View row(MultipleChoiceScreen screen, String label) {
        for (int i = 0; i < screen.answerList.getChildCount(); i++) {
            View v = screen.answerList.getChildAt(i);
            if (v.getTag(R.id.q_tag) != null && label.equals(((ImageMetadata) v.getTag(R.id.q_tag)).key)) {
                return v;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void pickedAnswerIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(ANSWERS + "]");
        row(host.screen(MultipleChoiceScreen.class), "On the web").performClick();
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        assertTrue(((CompoundButton) row(screen, "On the web").getTag(R.id.q_checkbox)).isChecked());
        assertFalse(((CompoundButton) row(screen, "From a friend").getTag(R.id.q_checkbox)).isChecked());
        assertEquals(Collections.singletonList("On the web"), host.stored(screen));
    }

    @Test
    public void emptyRequiredSelectionIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(ANSWERS + "]");
        host.next();
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void otherNumberFailingItsPatternIsRefusedWithItsMessage() throws Exception {
        ScreenHost host = new ScreenHost(ANSWERS + ",{AttributeRefCode:'OtherAnswerID',AttributeValue:'13'},"
                + "{AttributeRefCode:'KeyboardType',AttributeValue:'Numeric'},{AttributeRefCode:'RegEx',AttributeValue:'^[0-9]+$'},"
                + "{AttributeRefCode:'RegExFailMessage',AttributeValue:'Numbers only'}]");
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        row(screen, "Other").performClick();
        screen.otherEditText.setText("abc");
        host.next();
        screen = host.screen(MultipleChoiceScreen.class);
        assertEquals("Numbers only", screen.errorText.getText().toString());
        assertTrue(host.stored(screen).isEmpty());
    }
}
