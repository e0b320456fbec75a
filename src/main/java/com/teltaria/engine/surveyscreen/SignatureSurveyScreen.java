/*
 * Collects a hand-drawn signature as a survey answer and stores it as an image attachment. The
 * constructor inflates the layout and wires the main SignatureView and clear button; on linked
 * screens the main view is read-only and a separate panel with its own signature view, clear and
 * confirm buttons is built, which hideSignaturePanel shows through showDialog. onPrepare reads the
 * MinAnswers property and restores the first stored enabled image, and isAnswerValid enforces that
 * minimum. onValidate caches the drawn bitmap and then creates, rewrites, re-enables or disables
 * the stored attachment.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.survey.alarm.AlarmResultLoader;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.ActionDispatcher;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.dialog.CachedBitmap;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;
import app.survey.model.FileFormat;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyResponse;
import app.view.SurveyHelper;
import app.support.DefaultCallbacks;
import app.survey.SurveyUtils;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SignatureView;
import com.teltaria.engine.widget.SurveyEngineButton;

public final class SignatureSurveyScreen extends BaseSurveyScreen {

    // If set above 0 a signature is required before continuing
    public QuestionProperty minAnswers;

    // Set while the signature panel is showing
    public boolean saved = false;

    // Clear button
    public ButtonClickListener clearClickListener = new ButtonClickListener(this, 0);

    /**
     * Registered as the main view's sign listener in the constructor and detached in onRelease.
     */
    public ActionDispatcher signListener = new ActionDispatcher(24, this);

    /**
     * Tap listener for the main view, set only on linked screens where that view is read-only.
     */
    public AlarmResultLoader signatureClickListener = new AlarmResultLoader(21, this);

    /**
     * Passed along with the panel to showDialog when hideSignaturePanel opens it.
     */
    public final DefaultCallbacks hideRunner = new DefaultCallbacks(13);

    /**
     * Selector 1 wipes the panel's signature view.
     */
    public ButtonClickListener readonlyClearListener = new ButtonClickListener(this, 1);

    /**
     * Selector 2 copies the panel signature into signatureView, closes the panel and revalidates.
     */
    public ButtonClickListener readonlyConfirmListener = new ButtonClickListener(this, 2);

    // Signature signatureView
    public SignatureView signatureView;

    // Signature clear button
    public SurveyEngineButton clearButton;

    // Signature panel
    public View readonlyLayout;
    /**
     * The panel fields stay null unless the screen is linked, since only the constructor's linked
     * branch assigns them.
     */
    public SignatureView readonlySignatureView;
    public SurveyEngineButton readonlyClearButton;
    public SurveyEngineButton readonlyConfirmButton;

    /**
     * Opens readonlyLayout as a dialog and sets saved; while saved is already true the call
     * returns at once, so repeated taps never show the panel twice. ButtonClickListener selector 0
     * calls this on linked screens.
     */
    public static void hideSignaturePanel(SignatureSurveyScreen screen) {
        if(screen.saved) {
            return;
        }

        final View readonlyLayout1 = screen.readonlyLayout;
        // The panel is made invisible before it is handed to showDialog.
        readonlyLayout1.setVisibility(View.INVISIBLE);

        screen.showDialog(readonlyLayout1, screen.hideRunner);
        screen.saved = true;

        // The invalidate and the DeferredAction below are posted to the panel's queue, so they run
        // on the UI thread after the current work finishes.
        readonlyLayout1.postInvalidate();

        readonlyLayout1.post(new DeferredAction(4, screen));
    }

    /**
     * A tap on the main view may open the signature panel only while the screen is shown.
     */
    public final boolean isEditable() {
        return active;
    }

    /**
     * Called by the signature view when it gets its first stroke or a whole signature, so the
     * required-signature state is checked again.
     */
    public final void onSignatureChanged() {
        validateAnswer();
    }

    @Override
    public final boolean isAnswerValid() {

        // Trace: an absent minAnswers or a value of 0 gives true; a value of 1 with nothing drawn
        // gives false, and with any stroke gives true. Values above 1 act like 1, since only
        // emptiness is checked.
        boolean valueValid = true;

        // If choices passed then must ensure enough answers submitted
        if(minAnswers != null) {

            // Reads at 0 the value of the first answers attribute
            int minAnswersValue = minAnswers.getIntValue(0);

            if(minAnswersValue > 0) {

                // The drawn path must not be empty
                if(signatureView.isEmpty()) {

                    // Still waiting for response
                    return false;
                }

                return true;
            }
        }

        return valueValid;
    }

    @Override
    public final void onRelease() {

        // The panel views and the main view's tap listener exist only on linked screens, so they
        // are released only then; signatureView is nulled last because both parts use it.
        if(isLinkedBorder()) {

            readonlyConfirmButton.setOnClickListener(null);
            readonlyConfirmListener = null;
            readonlyConfirmButton = null;

            readonlyClearButton.setOnClickListener(null);
            readonlyClearListener = null;
            readonlyClearButton = null;
            readonlySignatureView = null;
            readonlyLayout = null;

            signatureView.setOnSignatureClickListener(null);
            signatureClickListener = null;
        }

        // Listeners are removed before the fields are nulled, so the views keep no reference back
        // to this screen.
        clearButton.setOnClickListener(null);
        clearClickListener = null;
        clearButton = null;

        signatureView.setOnSignListener(null);
        signListener = null;
        signatureView = null;
    }

    @Override
    public final void onFocusGained() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onPrepare() throws SurveyException {

        Question2 screen = this.getScreen();
        try {

            for(QuestionProperty value : SurveyUtils.loadQuestions(
                    this.getContext(), screen)) {

                // Check if this is a min answers property
                if(value.getSetting() == AnswerKind.MinAnswers) {
                    // Each MinAnswers property found overwrites the previous one, so the last one
                    // wins; other kinds are ignored.
                    minAnswers = value;
                }
            }

        } catch (SurveyException e) {
            // A property load failure ends preparation quietly: no texts are set and no stored
            // signature is restored.
            return;
        }

        this.setScreenText(screen.title);

        this.setHeaderText(screen.description);

        // Caps the title and header text views at half the available height.
        this.setTextMaxHeightPercentage(50);

        if(minAnswers != null) {

            // Reads at 0 the value of the first answers attribute
            int minAnswersValue = minAnswers.getIntValue(0);

            // Markers appear only for a positive minimum, the same rule isAnswerValid applies.
            if(minAnswersValue > 0) {
                this.showRequiredMarkers();
            }
        }

        AnswerRecord answerResponse = this.getOrCreateAnswerRecord(true);
        if(answerResponse == null) {
            // A missing answer record aborts preparation with code 8.
            throw new SurveyException("Failed to load result for screen.", 8);
        }

        final Attachment[] existingResults;
        try {
            existingResults = WorkSpecDao.queryUnsentResults(this.getContext(), answerResponse);
        } catch (SurveyException e) {
            // Query failures are rethrown wrapped with the same code 8.
            throw new SurveyException(8, e);
        }

        // Show the first stored signature
        if(existingResults.length > 0 && existingResults[0].enabled) {

            Context context = this.getContext();
            AttachmentFile attachmentFile = SurveyHelper.findSurveyRecord(context, existingResults[0]);

            final CachedBitmap cachedBitmap;
            // Without a file record for the attachment nothing is restored.
            if(attachmentFile == null) {
                cachedBitmap = null;
            }
            else {
                cachedBitmap = attachmentFile.readContents(context);
            }

            if(cachedBitmap != null) {

                try {
                    Bitmap bitmap = cachedBitmap.decodeBitmap();
                    this.signatureView.setDisplayBitmap(bitmap);
                } catch (Exception ex) {
                    // Decode or display errors are rethrown as code 10; after a successful decode
                    // the temporary copy is deleted.
                    throw new SurveyException(10, ex);
                }

                cachedBitmap.delete();
            }
        }

        // On linked screens the clear button's selector 0 opens the panel, so it gets the draw
        // label; like the confirm handler, it is shown only when the signature is non-empty.
        if(this.isLinkedBorder()) {

            this.clearButton.setText(
                    AppHelper.getString(this.getContext(), R.string.alarm_signature_draw));

            // If signature has been added then show the clear button...
            if(signatureView.isEmpty()) {
                clearButton.setVisibility(View.INVISIBLE);
            }
            else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onValidate() throws SurveyException {

        // Same loading rules as onPrepare: a missing record or a failed query ends with code 8.
        final AnswerRecord answerResponse = this.getOrCreateAnswerRecord(true);
        if(answerResponse == null) {
            throw new SurveyException("Failed to load result for screen.", 8);
        }

        final Attachment[] existingResults;
        try {
            existingResults = WorkSpecDao.queryUnsentResults(this.getContext(), answerResponse);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        // The current bitmap is cached first so any branch below can use it; a save failure is
        // rethrown as code 8.
        final CachedBitmap cachedBitmap = new CachedBitmap();
        try {
            // Save bitmap to cache...
            Bitmap bitmap = signatureView.getBitmap();
            cachedBitmap.saveBitmap(this.getContext(), bitmap);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        // No stored result yet: the result always counts as changed, and a new answer is saved
        // with the cached image when something is drawn, or with false and no image when empty.
        if(existingResults.length == 0) {

            this.setResultChanged(true);

            if(!signatureView.isEmpty()) {
                WorkSpecDao.saveAnswer(this.getContext(), this.getSurveyResult(), answerResponse, true, cachedBitmap);
            }
            else {
                WorkSpecDao.saveAnswer(this.getContext(), this.getSurveyResult(), answerResponse, false, null);
            }
        }
        else if(!signatureView.isEmpty()) {

            // A set signaturePath leaves the stored file untouched and only re-enables the
            // attachment, counting as a change only when it was disabled.
            if(signatureView.signaturePath != null) {

                if(!existingResults[0].enabled) {
                    this.setResultChanged(true);
                }

                // Enable the existing result
                Context context = this.getContext();
                Attachment attachment = existingResults[0];
                attachment.enabled = true;
                WorkSpecDao.updateResult(context, attachment);
            }
            else {
                // Without a path the stored image is rewritten from the cache, so the result
                // always counts as changed.
                this.setResultChanged(true);

                Context context = this.getContext();
                SurveyResponse surveyResult = this.getSurveyResult();
                Attachment attachment = existingResults[0];
                AttachmentFile attachmentFile = SurveyHelper.findSurveyRecord(context, attachment);
                attachment.enabled = true;
                FileFormat textFormat = FileFormat.TextPlain;

                if(cachedBitmap.file == null) {

                    // No image, store as text and drop any old file
                    attachment.setContentType(textFormat);
                    WorkSpecDao.updateResult(context, attachment);
                    if(attachmentFile != null) {
                        SurveyHelper.deleteSurveyRecord(context, attachmentFile);
                    }
                }
                else {
                    // The attachment is marked JPG before the file is written; a write failure
                    // below reverts it to text, deletes the file record and rethrows.
                    attachment.setContentType(FileFormat.ImageJPG);
                    WorkSpecDao.updateResult(context, attachment);

                    if(attachmentFile == null) {
                        // No file record yet: a new Image record is saved first and then filled
                        // with the cached bytes.
                        AttachmentFile newFile = new AttachmentFile(surveyResult, attachment);
                        newFile.kind = AttachmentKind.Image;
                        newFile.storedName = "TODO TAG";
                        SurveyHelper.saveSurveyRecord(context, newFile);
                        try {
                            newFile.writeContents(context, cachedBitmap);
                        } catch (SurveyException e) {
                            // Revert to text on failure
                            DiagnosticsLogger.logThrowable(WorkSpecDao.class, e);
                            attachment.setContentType(textFormat);
                            WorkSpecDao.updateResult(context, attachment);
                            SurveyHelper.deleteSurveyRecord(context, newFile);
                            throw e;
                        }
                    }
                    else {
                        try {
                            // An existing file record is overwritten with the cached bytes.
                            attachmentFile.writeContents(context, cachedBitmap);
                        } catch (SurveyException e) {
                            // Revert to text on failure
                            DiagnosticsLogger.logThrowable(WorkSpecDao.class, e);
                            attachment.setContentType(textFormat);
                            WorkSpecDao.updateResult(context, attachment);
                            SurveyHelper.deleteSurveyRecord(context, attachmentFile);
                            throw e;
                        }
                    }
                }
            }
        }
        else {

            // Disable the existing result
            Context context = this.getContext();
            // A stored result with nothing drawn is kept but marked disabled, and onPrepare skips
            // disabled results when restoring.
            Attachment attachment = existingResults[0];
            attachment.enabled = false;
            WorkSpecDao.updateResult(context, attachment);
        }

        // The temporary cache is removed once the stored answer has been updated.
        cachedBitmap.delete();
    }

    /**
     * onPrepare and onValidate use signatureView and clearButton, which are assigned only here.
     */
    public SignatureSurveyScreen(SurveyActivity context, Question2 screen, SurveyScreenListener screenListener) {
        super(context, screen, screenListener);

        // Add the layout
        this.setContentView(R.layout.signature_widget);

        // Build and attach all required listeners
        View view = findViewById(R.id.signature_view);
        this.signatureView = (SignatureView) view;
        // Both the main and panel signature views get a forced height of 320.
        this.signatureView.setForcedHeight(320);
        this.signatureView.setOnSignListener(this.signListener);

        View clearButtonView = findViewById(R.id.signature_clear_button);
        this.clearButton = (SurveyEngineButton) clearButtonView;

        // Add listener
        this.clearButton.setOnClickListener(this.clearClickListener);

        // Linked screens draw the signature in a separate panel
        if(this.isLinkedBorder()) {
            // Drawing on linked screens happens in the panel and reaches this view only through
            // the confirm button.
            this.signatureView.setReadonly(true);
            this.signatureView.setOnSignatureClickListener(this.signatureClickListener);

            // Inflated with no parent, the panel is not part of this screen's hierarchy until
            // hideSignaturePanel passes it to showDialog.
            View panel = getLayoutInflater().inflate(R.layout.signature_widget_content, null);
            this.readonlyLayout = panel;

            // Configure the panel signatureView
            View view3 = this.readonlyLayout.findViewById(R.id.signature_view);
            this.readonlySignatureView = (SignatureView) view3;
            SignatureView signatureView = this.readonlySignatureView;
            signatureView.setForcedHeight(320);

            // Panel clear button
            View button1 = this.readonlyLayout.findViewById(R.id.signature_clear_button);
            this.readonlyClearButton = (SurveyEngineButton) button1;
            SurveyEngineButton clearButton1 = this.readonlyClearButton;
            clearButton1.setOnClickListener(this.readonlyClearListener);

            // And the confirmation button (copies the drawn signature into the original view)
            View button2 = this.readonlyLayout.findViewById(R.id.signature_confirm_button);
            this.readonlyConfirmButton = (SurveyEngineButton) button2;
            SurveyEngineButton confirmButton1 = this.readonlyConfirmButton;
            confirmButton1.setOnClickListener(this.readonlyConfirmListener);
        }
    }
}
