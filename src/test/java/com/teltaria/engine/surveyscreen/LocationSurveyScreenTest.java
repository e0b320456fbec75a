package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.teltaria.engine.R;

import app.location.LocationController;

@RunWith(RobolectricTestRunner.class)
// The location display sizes its text by measuring it, which only real (native) text metrics allow.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationSurveyScreenTest {

    private static final String GPS = "ScreenTypeRefCode:'gps',ScreenText:'Where are you?',Answers:["
            + "{AnswerId:31,AnswerText:'Latitude',AnswerOrder:1},{AnswerId:32,AnswerText:'Longitude',AnswerOrder:2},"
            + "{AnswerId:33,AnswerText:'Altitude',AnswerOrder:3},{AnswerId:34,AnswerText:'Accuracy',AnswerOrder:4},"
            + "{AnswerId:35,AnswerText:'LocationStatus',AnswerOrder:5},{AnswerId:36,AnswerText:'ExtraInformation',AnswerOrder:6}],"
            + "Attributes:[{AttributeRefCode:'MinAnswers',AttributeValue:'1'},{AttributeRefCode:'Accuracy',AttributeValue:'10'}";

    private long fixTime;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The controller is a singleton holding the previous test's location manager.
        LocationController.reset();
        fixTime = SystemClock.elapsedRealtimeNanos();
    }

    /** A GPS fix from the device, a minute after the one before (so no update interval holds it back). */
    private void deliver(ScreenHost host, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setAltitude(30);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        fixTime += 60_000_000_000L;
        location.setElapsedRealtimeNanos(fixTime);
        // The manager the app's controller took from the activity.
        shadowOf(LocationController.getInstance(host.context).gpsSource.locationManager).simulateLocation(location);
        host.settle();
    }

    @Test
    public void accurateFixIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(GPS + "]");
        LocationSurveyScreen screen = host.screen(LocationSurveyScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        screen.locationButton.performClick();
        host.settle();
        assertTrue(screen.animating);
        deliver(host, 5f);
        assertFalse(screen.animating);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(LocationSurveyScreen.class);
        assertEquals(new HashSet<>(Arrays.asList("51.5", "-0.12", "30.0", "5.0", "4", "GPS")),
                new HashSet<>(host.stored(screen)));
        assertEquals(6, host.stored(screen).size());
        assertEquals("51.5", screen.locationView.latitudeValue);
        assertTrue(host.activity.header.nextButton.isEnabled());
    }

    @Test
    public void screenWithoutMinAnswersOrAccuracyIsShownAndOptional() throws Exception {
        ScreenHost host = new ScreenHost(GPS.substring(0, GPS.indexOf("{AttributeRefCode")) + "]");
        host.screen(LocationSurveyScreen.class);
        assertTrue(host.activity.header.nextButton.isEnabled());
    }

    @Test
    public void fixWorseThanRequiredAccuracyIsWaitedOn() throws Exception {
        ScreenHost host = new ScreenHost(GPS + "]");
        LocationSurveyScreen screen = host.screen(LocationSurveyScreen.class);
        screen.locationButton.performClick();
        host.settle();
        deliver(host, 25f);
        // Shown as "accuracy not met", still searching, and Next stays off.
        assertEquals(2, screen.locationView.displayMode);
        assertTrue(screen.animating);
        assertFalse(host.activity.header.nextButton.isEnabled());
        deliver(host, 8f);
        assertEquals(3, screen.locationView.displayMode);
        assertFalse(screen.animating);
        assertTrue(host.activity.header.nextButton.isEnabled());
    }

    @Test
    public void cancelledSearchPassesWhenOverrideIsAllowed() throws Exception {
        ScreenHost host = new ScreenHost(GPS + ",{AttributeRefCode:'OverrideAllowedOnDevice',AttributeValue:'true'}]");
        LocationSurveyScreen screen = host.screen(LocationSurveyScreen.class);
        screen.locationButton.performClick();
        host.settle();
        screen.locationButton.performClick();
        host.settle();
        assertTrue(screen.userCancelled);
        assertTrue(host.activity.header.nextButton.isEnabled());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(LocationSurveyScreen.class);
        assertTrue(host.stored(screen).containsAll(Arrays.asList("3", "User cancelled")));
    }

    @Test
    public void locationOffAsksToOpenTheSettingsInsteadOfSearching() throws Exception {
        ScreenHost host = new ScreenHost(GPS + "]", survey -> shadowOf(LocationController.getInstance(
                RuntimeEnvironment.getApplication()).gpsSource.locationManager).setLocationEnabled(false));
        LocationSurveyScreen screen = host.screen(LocationSurveyScreen.class);
        screen.locationButton.performClick();
        host.settle();
        assertFalse(screen.animating);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.context.getString(R.string.location_off_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(host.activity).getNextStartedActivity().getAction());
        assertFalse(host.activity.header.nextButton.isEnabled());
    }
}
