/*
 * Shows a location question, judges whether a fix answers it, and stores the fix as six answers.
 * onPrepare reads the question's settings, maps stored asset keys to six answer descriptors,
 * rebuilds a fix from earlier unsent answers when all six exist, and starts location workers only
 * if tracking was on. Live fixes reach onLocation, which replaces currentLocation and posts a view
 * task, while onPause and onResume detach and reattach the listener and display animation only
 * while animating is set. onValidate inserts or updates the six answers from lastLocation when
 * canSaveResult is set, and onRelease stops the workers.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

import app.admin.DialogClickListener;
import app.admin.DialogClickListener2;
import app.admin.ViewTaskRunnable;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.survey.export.SurveyException;
import app.dispatch.SurveyLocationHelper;
import app.survey.job.ProfileJobs;
import work.runtime.WorkSpecDao;
import app.survey.layout.BaseSurveyView;
import app.survey.widget.ClickActionListener;
import app.location.LocationController;
import app.location.LocationFix;
import app.location.LocationReceiver;
import app.location.TrackingInfo;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.LocationStatus;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyResponse;
import app.survey.SurveyUtils;
import app.font.CompatHelper;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.location2.LocationDisplayView;

/**
 * Survey screen that captures one location fix. It takes live updates through LocationReceiver and
 * restores a fix from previously stored answers.
 */
public final class LocationSurveyScreen extends BaseSurveyScreen implements LocationReceiver {
    /**
     * Fix checked by isAnswerValid. Live updates replace only this field.
     */
    public LocationFix currentLocation;

    /**
     * Widens requiredAccuracy to double, so isAnswerValid, onPrepare's restore step and onValidate
     * compare it directly with fix.accuracy.
     */
    @Override
    public double getAccuracyRequired() {
        return requiredAccuracy;
    }

    /**
     * Fix written by onValidate. In this class only the constructor and onPrepare assign it, so
     * live updates in currentLocation are not saved through it.
     */
    public LocationFix lastLocation;

    /**
     * Passes outright when the minimum-answers setting was not exactly 1. Otherwise it needs a
     * valid fix whose accuracy is at most the limit, so with a limit of 10 an accuracy of 10.0
     * passes and 10.5 fails, unless the user cancelled while the override setting is true.
     */
    @Override
    public final boolean isAnswerValid() {
        if (!minAnswersRequired) {
            return true;
        }
        if (currentLocation != null && currentLocation.valid && currentLocation.accuracy <= getAccuracyRequired()) {
            return true;
        }
        if (userCancelled && overrideQuestion != null && overrideQuestion.getBooleanValue()) {
            return true;
        }

        return false;
    }

    /**
     * Only currentLocation changes here. The posted ViewTaskRunnable with code 28 is the same task
     * that onPrepare posts after restoring or clearing the fix.
     */
    @Override
    public final void onLocation(LocationFix fix) {
        currentLocation = fix;

        post(new ViewTaskRunnable(28, this));
    }

    /**
     * Display whose updateTask and alphaIndex are stopped by onPause and restarted by onResume.
     */
    public final LocationDisplayView locationView;

    /**
     * Gates the listener and animation work in onPause and onResume; onPrepare clears it after its
     * restore step.
     */
    public boolean animating     = false;
    /**
     * Read by isAnswerValid for the override rule, and by onValidate to record a failed status and
     * the text "User cancelled"; onPrepare resets it.
     */
    public boolean userCancelled = false;

    /**
     * Clicks go to the ClickActionListener built with code 6 in the constructor.
     */
    public final SurveyEngineButton locationButton;
    public final SurveyEngineTextView     messageView;

    public       QuestionProperty accuracyQuestion;

    /**
     * Descriptors matched by exact key in onPrepare. Each one picks out its stored attachment
     * through belongsToSurvey and is the target of insert or update in onValidate. A key absent
     * from the assets leaves its field null.
     */
    public       ImageMetadata latitudeAnswer, longitudeAnswer, altitudeAnswer, accuracyAnswer, locationStatusAnswer, extraInformationAnswer;

    /**
     * True when onPrepare found no tracking source or a disabled one. It keeps the workers from
     * starting and makes onScreenShown check tracking again.
     */
    public boolean       needsDeviceCheck   = false;
    /**
     * onValidate writes nothing unless this is set.
     */
    public boolean       canSaveResult      = false;
    /**
     * Accuracy limit compared against fix.accuracy. onPrepare replaces it, passing 10 as the
     * fallback.
     */
    public       int     requiredAccuracy   = 10;
    /**
     * Set only when the minimum-answers setting equals exactly 1; isAnswerValid reads it.
     */
    public       boolean minAnswersRequired = false;

    public       QuestionProperty minAnswersQuestion;
    /**
     * When its boolean value is true, a cancelled user still passes isAnswerValid, and onPrepare
     * first shows and enables the button.
     */
    public       QuestionProperty overrideQuestion;

    public LocationSurveyScreen(SurveyActivity host, Question2 screen, SurveyScreenListener listener) {
        super(host, screen, listener);

        ClickActionListener l = new ClickActionListener(6, this);

        setContentView(2131493023);

        locationView = (LocationDisplayView) findViewById(2131296500);

        locationButton = (SurveyEngineButton) findViewById(2131296499);
        locationButton.setOnClickListener(l);

        messageView = (SurveyEngineTextView) findViewById(2131296501);
        // GONE, so the message takes no space until a state that needs it.
        messageView.setVisibility(View.GONE);

        // Empty fixes rather than null, so isAnswerValid and onValidate can read fields before
        // any update arrives.
        currentLocation = LocationFix.invalid();
        lastLocation = LocationFix.invalid();
    }

    @Override
    public final void onRelease() {
        // Stops the workers that onPrepare starts when tracking is enabled.
        CompatHelper.stopLocationWorkers(getContext());
    }

    @Override
    public final void onScreenShown() {
        // Set by onPrepare only when tracking was off or unknown at load time.
        if (!needsDeviceCheck) {
            return;
        }

        SurveyActivity activity = ((BaseSurveyView) screenHost).activity;
        SurveyLocationHelper helper = activity.gpsHelper;

        // Without a helper there is no activity to host the dialog, so the check is skipped.
        if (helper != null) {
            // Tracking state is read again at show time, so the dialog appears only if tracking is
            // still off; a null source counts as off.
            TrackingInfo info = LocationController.getInstance(helper.activity).gpsSource;

            // Ask the user to turn on location when tracking is not enabled.
            if (info == null ? true : !info.isEnabled()) {
                SurveyLocationHelper currentHelper = activity.gpsHelper;
                DialogClickListener settingsListener = new DialogClickListener(13, currentHelper);
                DialogClickListener2 cancelListener = new DialogClickListener2(11);
                AppUtils.showTwoButtonDialog(currentHelper.activity, 2131820945, 2131820944, 2131820948, settingsListener, 2131820798, cancelListener);
            }
        }
    }

    @Override
    public final void onFocusGained() {
    }

    @Override
    public final void onPause() {
        // Pause and resume act only while animating, so listener removal and animation stop pair
        // with onResume.
        if (animating) {
            CompatHelper.removeLocationListener(getContext(), this);

            DiagnosticsLogger.logDebug(LocationDisplayView.class, "Stopping animator");
            // Removing the posted updateTask stops the animation loop, and resetting alphaIndex
            // returns it to its first step.
            locationView.removeCallbacks(locationView.updateTask);
            locationView.alphaIndex = 0;
            animating = false;
        }
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onPrepare() throws SurveyException {
        Question2 surveyScreen = getScreen();

        // Settings are picked by kind. A later property of the same kind replaces an earlier one,
        // and other kinds are ignored.
        try {
            for (QuestionProperty question : SurveyUtils.loadQuestions(getContext(), surveyScreen)) {
                if (question.getSetting() == AnswerKind.MinAnswers) {
                    minAnswersQuestion = question;
                } else if (question.getSetting() == AnswerKind.Accuracy) {
                    accuracyQuestion = question;
                } else if (question.getSetting() == AnswerKind.OverrideAllowedOnDevice) {
                    overrideQuestion = question;
                }
            }
        } catch (SurveyException e) {
            // A failed settings load ends preparation here. Defaults stay in place, no answer
            // descriptors are mapped and no workers are started.
            return;
        }

        LocationController controller = LocationController.getInstance(getContext());
        TrackingInfo info = controller.gpsSource;

        // A missing tracking source counts as disabled, so info == null gives needsDeviceCheck
        // true.
        needsDeviceCheck = !(info == null ? false : info.isEnabled());
        if (accuracyQuestion != null) {
            requiredAccuracy = accuracyQuestion.getIntValue(10);
        }

        // Only a value of exactly 1 makes the answer required, while the markers below appear for
        // any value above 0. A value of 2 therefore shows the markers but leaves isAnswerValid
        // passing every fix.
        if (minAnswersQuestion != null && minAnswersQuestion.getIntValue(0) == 1) {
            minAnswersRequired = true;
        }

        // Button state follows the override setting here; the restore branches below reassign it.
        if (overrideQuestion != null && overrideQuestion.getBooleanValue()) {
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setEnabled(true);
        } else {
            locationButton.setVisibility(View.INVISIBLE);
            locationButton.setEnabled(false);
        }

        setHeaderText(surveyScreen.description);
        setScreenText(surveyScreen.title);
        setTextMaxHeightPercentage(30);

        if (minAnswersQuestion != null && minAnswersQuestion.getIntValue(0) > 0) {
            showRequiredMarkers();
        }

        // compareTo == 0 is an exact, case-sensitive key match. Unmatched keys are ignored, and a
        // repeated key keeps the last descriptor.
        for (ImageMetadata data : ProfileJobs.loadSurveyAssets(getContext(), surveyScreen)) {
            if (0 == data.key.compareTo("Latitude")) {
                latitudeAnswer = data;
            } else if (0 == data.key.compareTo("Longitude")) {
                longitudeAnswer = data;
            } else if (0 == data.key.compareTo("Altitude")) {
                altitudeAnswer = data;
            } else if (0 == data.key.compareTo("Accuracy")) {
                accuracyAnswer = data;
            } else if (0 == data.key.compareTo("LocationStatus")) {
                locationStatusAnswer = data;
            } else if (0 == data.key.compareTo("ExtraInformation")) {
                extraInformationAnswer = data;
            }
        }

        // A null record aborts the load with error code 10.
        AnswerRecord surveyResult = getOrCreateAnswerRecord(true);

        if (surveyResult == null) {
            throw new SurveyException("Error in screen load. Screen has no result.", 10);
        }

        Attachment latitude = null, longitude = null, altitude = null, accuracy = null, locationStatus = null, extraInfo = null;

        // Each unsent attachment goes to the first descriptor it belongs to, and a later
        // attachment for the same descriptor replaces the earlier one.
        for (Attachment attachment : WorkSpecDao.queryUnsentResults(getContext(), surveyResult)) {
            if (attachment.belongsToSurvey(latitudeAnswer)) {
                latitude = attachment;
            } else if (attachment.belongsToSurvey(longitudeAnswer)) {
                longitude = attachment;
            } else if (attachment.belongsToSurvey(altitudeAnswer)) {
                altitude = attachment;
            } else if (attachment.belongsToSurvey(accuracyAnswer)) {
                accuracy = attachment;
            } else if (attachment.belongsToSurvey(locationStatusAnswer)) {
                locationStatus = attachment;
            } else if (attachment.belongsToSurvey(extraInformationAnswer)) {
                extraInfo = attachment;
            }
        }

        // A fix is restored only when all six answers exist. Otherwise currentLocation and
        // lastLocation keep their values, and the message is shown along with the button.
        if (latitude == null            || longitude == null  ||
            altitude == null            || accuracy == null   ||
            locationStatus == null      || extraInfo == null) {
            // We have some missing data, such as no Altitude but the rest are present.

            animating = false;

            post(new ViewTaskRunnable(28, this));

            locationButton.setText(getContext().getString(2131820829));
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setEnabled(true);

            messageView.setVisibility(View.VISIBLE);
        } else {
            // Stored answers keep numbers as text in title, so each one is parsed back.
            try {
                double accuracyVal = Double.parseDouble(accuracy.title);
                boolean valid = true;

                int code = Integer.valueOf(locationStatus.title);

                // A failed status rebuilds an invalid fix. An accuracy-not-met status replaces the
                // stored accuracy with the limit plus 1, so with a limit of 10 the fix gets 11,
                // fails isAnswerValid's accuracy check, and is recorded again as accuracy not met
                // by onValidate.
                if (code == SurveyResponse.toLocationCode(LocationStatus.LocationFailed)) {
                    valid = false;
                } else if (code == SurveyResponse.toLocationCode(LocationStatus.LocationAccuracyNotMet)) {
                    accuracyVal = getAccuracyRequired() + 1;
                }

                LocationFix fix = new LocationFix();
                fix.valid = valid;
                fix.latitude = Double.parseDouble(latitude.title);
                fix.longitude = Double.parseDouble(longitude.title);
                fix.altitude = Double.parseDouble(altitude.title);
                fix.accuracy = accuracyVal;
                // The restored fix takes the current time and the provider label "Manual" instead
                // of stored values.
                fix.time = System.currentTimeMillis();
                fix.provider = "Manual";

                currentLocation = fix;
                lastLocation = fix;

            } catch (Exception exception) {
                DiagnosticsLogger.logThrowable(LocationSurveyScreen.class, exception);
                currentLocation = LocationFix.invalid();
                lastLocation = LocationFix.invalid();
            }

            animating = false;

            post(new ViewTaskRunnable(28, this));

            locationButton.setText(getContext().getString(2131820829));
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setEnabled(true);
        }

        // Cleared on every prepare that gets past the settings load, so a previous value does not
        // carry into this load.
        userCancelled = false;

        // Workers start only when tracking was on at load. Otherwise the button and message are
        // shown, and onScreenShown offers the settings dialog.
        if (!needsDeviceCheck) {
            CompatHelper.startLocationWorkers(getContext());
        } else {
            animating = false;

            post(new ViewTaskRunnable(28, this));

            locationButton.setText(getContext().getString(2131820829));
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setEnabled(true);

            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onValidate() throws SurveyException {
        // A missing record and a failed query both surface as SurveyException code 8.
        AnswerRecord surveyResult = getOrCreateAnswerRecord(true);

        if (surveyResult == null) {
            throw new SurveyException("Failed to load result for screen.", 8);
        }

        Attachment[] answers;

        try {
            answers = WorkSpecDao.queryUnsentResults(getContext(), surveyResult);
        } catch (SurveyException sae) {
            throw new SurveyException(8, sae);
        }

        Attachment latitude = null, longitude = null, altitude = null, accuracy = null, locationStatus = null, extraInfo = null;

        // Uses the same first-match assignment as onPrepare, so an existing answer is updated and
        // a missing one is inserted.
        for (Attachment attachment : answers) {
            if (attachment.belongsToSurvey(latitudeAnswer)) {
                latitude = attachment;
            } else if (attachment.belongsToSurvey(longitudeAnswer)) {
                longitude = attachment;
            } else if (attachment.belongsToSurvey(altitudeAnswer)) {
                altitude = attachment;
            } else if (attachment.belongsToSurvey(accuracyAnswer)) {
                accuracy = attachment;
            } else if (attachment.belongsToSurvey(locationStatusAnswer)) {
                locationStatus = attachment;
            } else if (attachment.belongsToSurvey(extraInformationAnswer)) {
                extraInfo = attachment;
            }
        }

        if (canSaveResult) {
            // Each of the four numeric answers is skipped when its descriptor is null, inserted
            // when no stored attachment matched, and updated otherwise. The stored text comes from
            // String.valueOf on lastLocation, such as "12.5".
            if (latitudeAnswer != null) {
                if (latitude == null) {
                    WorkSpecDao.insertAnswer(getContext(), surveyResult, null, latitudeAnswer, true, String.valueOf(lastLocation.latitude));
                } else {
                    WorkSpecDao.updateAnswer(getContext(), latitude, null, latitudeAnswer, true, String.valueOf(lastLocation.latitude));
                }
            }

            if (longitudeAnswer != null) {
                if (longitude == null) {
                    WorkSpecDao.insertAnswer(getContext(), surveyResult, null, longitudeAnswer, true, String.valueOf(lastLocation.longitude));
                } else {
                    WorkSpecDao.updateAnswer(getContext(), longitude, null, longitudeAnswer, true, String.valueOf(lastLocation.longitude));
                }
            }

            if (altitudeAnswer != null) {
                if (altitude == null) {
                    WorkSpecDao.insertAnswer(getContext(), surveyResult, null, altitudeAnswer, true, String.valueOf(lastLocation.altitude));
                } else {
                    WorkSpecDao.updateAnswer(getContext(), altitude, null, altitudeAnswer, true, String.valueOf(lastLocation.altitude));
                }
            }

            if (accuracyAnswer != null) {
                if (accuracy == null) {
                    WorkSpecDao.insertAnswer(getContext(), surveyResult, null, accuracyAnswer, true, String.valueOf(lastLocation.accuracy));
                } else {
                    WorkSpecDao.updateAnswer(getContext(), accuracy, null, accuracyAnswer, true, String.valueOf(lastLocation.accuracy));
                }
            }

            int locationStatusCode;

            // The order sets precedence: a cancel wins over an invalid fix, which wins over
            // accuracy. The accuracy test is strict, so with a limit of 10 an accuracy of 10.0 is
            // LocationOk and 10.5 is LocationAccuracyNotMet, matching the inclusive bound in
            // isAnswerValid.
            if (userCancelled) {
                // On user cancel, always mark as FAILED.

                locationStatusCode = SurveyResponse.toLocationCode(LocationStatus.LocationFailed);
            } else if (!lastLocation.valid) {
                // On location failure, mark as FAILED.

                locationStatusCode = SurveyResponse.toLocationCode(LocationStatus.LocationFailed);
            } else if (lastLocation.accuracy > getAccuracyRequired()) {
                // On location success, with poor precision, we mark as ACCURACY.

                locationStatusCode = SurveyResponse.toLocationCode(LocationStatus.LocationAccuracyNotMet);
            } else {
                locationStatusCode = SurveyResponse.toLocationCode(LocationStatus.LocationOk);
            }

            if (locationStatus == null) {
                WorkSpecDao.insertAnswer(getContext(), surveyResult, null, locationStatusAnswer, true, String.valueOf(locationStatusCode));
            } else {
                WorkSpecDao.updateAnswer(getContext(), locationStatus, null, locationStatusAnswer, true, String.valueOf(locationStatusCode));
            }

            String extraInformation = "GPS";

            if (userCancelled) {
                extraInformation = "User cancelled";
            }

            if (extraInfo == null) {
                WorkSpecDao.insertAnswer(getContext(), surveyResult, null, extraInformationAnswer, true, extraInformation);
            } else {
                WorkSpecDao.updateAnswer(getContext(), extraInfo, null, extraInformationAnswer, true, extraInformation);
            }
        }
    }

    /**
     * Mirrors onPause: the animation restarts at its first step after 50 ms, the listener is added
     * again, and the controller is asked to update its sources.
     */
    @Override
    public final void onResume() {
        if (animating) {
            DiagnosticsLogger.logDebug(LocationDisplayView.class, "Starting animator");
            locationView.alphaIndex = 0;
            locationView.postDelayed(locationView.updateTask, 50L);

            CompatHelper.addLocationListener(getContext(), this);

            LocationController controller = LocationController.getInstance(getContext());
            controller.updateSources();
        }
    }
}
