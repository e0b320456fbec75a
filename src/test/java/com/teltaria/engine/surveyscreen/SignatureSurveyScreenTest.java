package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.survey.model.Attachment;
import app.view.SurveyHelper;
import work.runtime.WorkSpecDao;

@RunWith(RobolectricTestRunner.class)
public class SignatureSurveyScreenTest {

    private static final String SIGNATURE = "ScreenTypeRefCode:'signature',ScreenText:'Sign here',Attributes:["
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawnSignatureIsStoredAsFileAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(SIGNATURE);
        SignatureSurveyScreen screen = host.screen(SignatureSurveyScreen.class);
        touch(screen.signatureView, MotionEvent.ACTION_DOWN, 20, 40);
        touch(screen.signatureView, MotionEvent.ACTION_MOVE, 80, 90);
        touch(screen.signatureView, MotionEvent.ACTION_UP, 140, 60);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(SignatureSurveyScreen.class);
        assertFalse(screen.signatureView.isEmpty());
        Attachment[] rows = WorkSpecDao.queryUnsentResults(host.context, screen.answerRecord);
        assertEquals(1, rows.length);
        assertTrue(rows[0].enabled);
        assertNotNull(SurveyHelper.findSurveyRecord(host.context, rows[0]));
    }

    @Test
    public void missingRequiredSignatureIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(SIGNATURE);
        host.next();
        SignatureSurveyScreen screen = host.screen(SignatureSurveyScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }
}
