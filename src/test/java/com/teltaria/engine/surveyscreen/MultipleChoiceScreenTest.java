package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import com.teltaria.engine.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.survey.model.ImageMetadata;
import app.survey.widget.ImageTextCheckBox;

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

    private static final String FOUR = "ScreenTypeRefCode:'select',ScreenText:'Which fruit?',Answers:["
            + "{AnswerId:31,AnswerText:'Apple',AnswerOrder:1},{AnswerId:32,AnswerText:'Pear',AnswerOrder:2},"
            + "{AnswerId:33,AnswerText:'Plum',AnswerOrder:3},{AnswerId:34,AnswerText:'None of these',AnswerOrder:4}],Attributes:["
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'},{AttributeRefCode:'MaxAnswers',AttributeValue:'2'}";

    private static void assertMaxAnswersDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no max-answers dialog", dialog != null && dialog.isShowing());
        assertEquals("You can select at most 2 answers.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void answerBeyondTheMaximumIsRefusedWithItsDialog() throws Exception {
        ScreenHost host = new ScreenHost(FOUR + "]");
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        row(screen, "Apple").performClick();
        row(screen, "Plum").performClick();
        row(screen, "Pear").performClick();
        assertMaxAnswersDialog();
        assertFalse(((CompoundButton) row(screen, "Pear").getTag(R.id.q_checkbox)).isChecked());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(MultipleChoiceScreen.class);
        assertTrue(((CompoundButton) row(screen, "Plum").getTag(R.id.q_checkbox)).isChecked());
        List<String> stored = host.stored(screen);
        Collections.sort(stored);
        assertEquals(Arrays.asList("Apple", "Plum"), stored);
    }

    @Test
    public void imageTilesTakeTheirMaximumAndAreShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(FOUR + ",{AttributeRefCode:'SelectableImages',AttributeValue:'true'}]");
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        assertEquals(4, screen.imageLayout.getChildCount());
        for (int i = 0; i < 3; i++) {
            screen.imageLayout.getChildAt(i).performClick();
        }
        assertMaxAnswersDialog();
        assertFalse(((ImageTextCheckBox) screen.imageLayout.getChildAt(2)).isChecked());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(MultipleChoiceScreen.class);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < screen.imageLayout.getChildCount(); i++) {
            ImageTextCheckBox tile = (ImageTextCheckBox) screen.imageLayout.getChildAt(i);
            if (tile.isChecked()) {
                checked.add(tile.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Apple", "Pear"), checked);
        List<String> stored = host.stored(screen);
        Collections.sort(stored);
        assertEquals(Arrays.asList("Apple", "Pear"), stored);
    }

    @Test
    public void randomOrderKeepsTheOtherAnswerLast() throws Exception {
        ScreenHost host = new ScreenHost(FOUR + ",{AttributeRefCode:'RandomOrder',AttributeValue:'true'},"
                + "{AttributeRefCode:'OtherAnswerID',AttributeValue:'34'}]");
        MultipleChoiceScreen screen = host.screen(MultipleChoiceScreen.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < screen.answerList.getChildCount(); i++) {
            Object tag = screen.answerList.getChildAt(i).getTag(R.id.q_tag);
            if (tag != null) {
                shown.add(((ImageMetadata) tag).key);
            }
        }
        assertEquals("None of these", shown.get(shown.size() - 1));
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("Apple", "None of these", "Pear", "Plum"), sorted);
    }
}
