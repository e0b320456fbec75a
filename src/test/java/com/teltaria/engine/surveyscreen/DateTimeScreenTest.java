package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeScreenTest {

    private static final String DATETIME = "ScreenTypeRefCode:'datetime',ScreenText:'When?',Attributes:["
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    @Test
    public void pickedDateAndTimeAreStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(DATETIME);
        DateTimeScreen screen = host.screen(DateTimeScreen.class);
        screen.timeView.setHour(14);
        screen.timeView.setMinute(30);
        screen.dateView.updateDate(2024, 0, 5);
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(DateTimeScreen.class);
        assertEquals(Collections.singletonList("2024-01-05T14:30"), host.stored(screen));
        assertEquals(2024, screen.dateView.getYear());
        assertEquals(5, screen.dateView.getDayOfMonth());
        assertEquals(14, screen.timeView.getHour());
    }

    @Test
    public void unsetRequiredDateIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(DATETIME);
        host.next();
        DateTimeScreen screen = host.screen(DateTimeScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }
}
