/*
 * Lets a user answer a question with one photo and keeps that photo in step with the stored
 * attachment. onPrepare reads the question's properties for a minimum-answer setting and sets the
 * texts. It then reloads the first stored attachment into imageCapture, but only if that
 * attachment is enabled and its file exists. isAnswerValid asks for a photo only when that minimum
 * is above zero. onValidate writes the current photo back by inserting, updating or re-enabling
 * the stored attachment, or by storing an empty image result. imageCapture must be set before
 * these methods run, and onRelease nulls it. performPendingSave runs an exit step recorded in
 * saveMode.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;

import app.survey.alarm.AlarmResultLoader;
import app.survey.db.ImageRecord;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.dispatch.ActionDispatcher;
import app.survey.export.SurveyException;
import app.font.CapturedImage;
import app.font.FileBitmapLoader;
import app.font.TypefaceProvider;
import work.runtime.WorkSpecDao;
import app.survey.layout.BaseSurveyView;
import mapping.JobTypeMapper;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;
import app.survey.model.FileFormat;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyResponse;
import app.photo.SurveyImageCaptureListener;
import app.survey.SurveyUtils;
import app.view.SurveyHelper;

import com.teltaria.engine.widget.media2.SurveyImageCapture;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This screen lets a user capture a photo answer.
 */
public final class PhotoSurveyScreen extends BaseSurveyScreen implements SurveyImageCaptureListener {


	/**
	 * Holds the last MinAnswers property found in onPrepare; it is null when there is none, which
	 * makes the answer optional.
	 */
	public QuestionProperty minAnswerQuestion;
	public SurveyImageCapture imageCapture;
	public AlarmResultLoader captureHandler;

	public boolean captureStarted;

	/* Saved state for exit operation */
	public int saveMode;
	/**
	 * pendingSave and saveMode together describe an exit step that performPendingSave runs later,
	 * clearing pendingSave afterwards.
	 */
	public boolean pendingSave;
	/**
	 * Passed to showDialogInfo on attach, unless the screen has a linked border.
	 */
	public ActionDispatcher pendingTask;
	
	/**
	 * @param context the activity and dialog context
	 * @param survey the question set data
	 * @param host the parent container
	 */
	public PhotoSurveyScreen(Context context, Question2 survey, SurveyScreenListener host) {
		super(context, survey, host);
	}
	
	@Override
	public void onPrepare() {
		try {
			Question2 survey = getScreen();
			
			//Retrieve required settings
			try {
				List<QuestionProperty> list = Arrays.asList(SurveyUtils.loadQuestions(getContext(), survey));
				Iterator<QuestionProperty> iterator = list.iterator();
				// The loop does not stop at the first match, so the last MinAnswers property wins.
				while (iterator.hasNext()) {
					QuestionProperty property = iterator.next();
					if (property.getSetting() == AnswerKind.MinAnswers) {
						minAnswerQuestion = property;
					}
				}
			}
			catch (SurveyException e) {
				// If the properties cannot be loaded, preparation ends here with no title, header
				// or stored photo shown.
				return;
			}
			
			setScreenText(survey.title);
			setHeaderText(survey.description);
			setTextMaxHeightPercentage(30);
			
			if (minAnswerQuestion != null && minAnswerQuestion.getIntValue(0) > 0) {
				showRequiredMarkers();
			}
			
			AnswerRecord result = getOrCreateAnswerRecord(true);
			if (result == null) {
				throw new SurveyException("Failed to load result for screen.", 8);
			}
			
			//Load answer if available
			Attachment[] items;
			try {
				items = WorkSpecDao.queryUnsentResults(getContext(), result);
			}
			catch (SurveyException e) {
				throw new SurveyException(8, e);
			}
			// Only the first unsent attachment is considered, and only while it is enabled.
			if (items.length > 0 && items[0].enabled == true) {
					
				//Load and display full image as is
				ImageRecord record = SurveyHelper.findSurveyRecord(getContext(), items[0]);
				// Nothing is shown when the record is missing or its file no longer exists, since
				// decoder then stays null.
				FileBitmapLoader decoder = null;
				if (record != null) {
					File abs = TypefaceProvider.getResourceFile(getContext(), record);
					if (abs.exists()) {
						decoder = new FileBitmapLoader(abs);
					}
				}
				
				Context context = getContext();
				CapturedImage image = new CapturedImage();
				if (decoder != null) {
					// The stored file is copied into the file prepared by the new CapturedImage,
					// and that image, not the stored file, is handed to imageCapture.
					File file = image.prepareFile(context);
					try {
						AppUtils.copyFile(decoder.file, file);
					} catch (IOException e) {
						throw new SurveyException(11, e);
					}
				}
						
				//Load survey image
				if (decoder != null) {
					imageCapture.setPhoto(image);
				}
			}
		}
		catch (Throwable e) {
			// Every Throwable, including the checked SurveyException, leaves onPrepare unchecked
			// through sneakyThrow.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onFocusGained() {
		
	}

	@Override
	public void onRelease() {
		// The listener is cleared first, and the camera is released only if capture was started.
		// imageCapture is null afterwards, so no other method of this screen may use it after
		// release.
		imageCapture.setSurveyImageCaptureListener(null);
		if (captureStarted) {
			imageCapture.releaseCamera();
		}
		
		imageCapture = null;
	}

	@Override
	public boolean isAnswerValid() {
		// A missing or non-positive minimum makes the photo optional; otherwise any photo held by
		// imageCapture counts.
		if (minAnswerQuestion == null || minAnswerQuestion.getIntValue(0) <= 0) {
			return true;
		}
		else {
			return imageCapture.getPhoto() != null;
		}
	}

	@Override
	public void onDetach() {
		
		// On detach the dialog info is cleared, and on attach it is shown again for pendingTask,
		// both only when the border is not linked.
		if (isLinkedBorder() == false) {
			showDialogInfo(null);
		}
		
		//Detach camera
		if (captureStarted) {
			imageCapture.releaseCamera();
		}
	}

	@Override
	public void onAttach() {
		
		if (isLinkedBorder() == false) {
			showDialogInfo(pendingTask);
		}
	}

	@Override
	public void onValidate() throws SurveyException {
		AnswerRecord result = getOrCreateAnswerRecord(true);
		if (result == null) {
			throw new SurveyException("Failed to load result for screen.", 8);
		}
		
		Attachment[] items;
		try {
			items = WorkSpecDao.queryUnsentResults(getContext(), result);
		}
		catch (SurveyException e) {
			throw new SurveyException(8, e);
		}
		// There are four outcomes. A newly taken photo with no stored attachment is inserted, and
		// a newly taken photo with one updates it. An untaken photo with one re-enables it, and no
		// photo with one stores an empty image result.
		if (imageCapture.getPhoto() != null) {
			if (imageCapture.photoTaken) {
				CapturedImage camera = imageCapture.getPhoto();
				if (items.length == 0) {
					// A new attachment is written only when the photo has positive width and
					// height; otherwise nothing is stored.
					if (camera != null && camera.getWidth() > 0 && camera.getHeight() > 0) {
						setResultChanged(true);	
						Context context = getContext();
						SurveyResponse surveyResult = getSurveyResult();
						
						Attachment item = new Attachment(result);
						item.parentId = null;
						item.surveyId = null;
						item.caption = null;
						item.path = null;
						item.checksum = null;
						item.text = null;
						item.source = null;
						item.reference = null;
						item.enabled = true;
						FileFormat type = FileFormat.TextPlain;
						
						//Write file to survey storage bundle as image
						if (camera == null || camera.getWidth() <= 0 || camera.getHeight() <= 0) {
							item.setContentType(type);
							WorkSpecDao.insertResult(context, item);
						}
						else {
							//Insert the attachment and its file record into storage
							item.setContentType(FileFormat.ImageJPG);
							// The JPG attachment is inserted before its file record is saved and
							// filled. If copying the image fails, the attachment becomes plain
							// text again, the file record is deleted, and the error is rethrown to
							// the caller.
							WorkSpecDao.insertResult(context, item);								
							AttachmentFile record = new AttachmentFile(surveyResult, item);
							record.kind = AttachmentKind.Image;
							record.storedName = "TODO TAG";
							SurveyHelper.saveSurveyRecord(context, record);
							
							try {
								record.copyFrom(context, camera);
							} catch (SurveyException e) {
								//Log, revert to a text result and delete the file record
								DiagnosticsLogger.logAppException(WorkSpecDao.class, e);
								item.setContentType(type);
								WorkSpecDao.updateResult(context, item);	
								SurveyHelper.deleteSurveyRecord(context, record);
								
								throw e;
							}
						}
					}
				}
				else {
					//Update existing item
					setResultChanged(true);
					WorkSpecDao.storeImageResult(getContext(), getSurveyResult(), items[0], true, camera);
				}
			}
			else if (items.length > 0) {
				//Restore disabled photo answer
				Context context = getContext();
				Attachment iter = items[0];
				iter.enabled = true;
				WorkSpecDao.updateResult(context, iter);
			}
		}
		else if (items.length > 0) {
			WorkSpecDao.storeImageResult(getContext(), getSurveyResult(), items[0], false, null);
		}
	}

	/**
	 * Runs the exit operation saved for the given screen, if one is pending.
	 * 
	 * @param screen the photo screen
	 */
	public static void performPendingSave(PhotoSurveyScreen screen) {
		if (!screen.pendingSave)
			return;

		// saveMode is mapped to an index from 0 to 5 that picks the activity call, and every
		// branch reaches the activity through a BaseSurveyView cast of screenHost. Any other index
		// does nothing, and pendingSave is cleared either way.
		switch (JobTypeMapper.indexOf(screen.saveMode)) {
			default:
				break;
			case 5:
				((BaseSurveyView) screen.screenHost).activity.exitToMenu(true, true, false);
				break;
			case 4:
				((BaseSurveyView) screen.screenHost).activity.finishSurvey(true, true, false, false);
				break;
			case 3:
				((BaseSurveyView) screen.screenHost).activity.finishSurvey(false, false, false, false);
				break;
			case 2:
				((BaseSurveyView) screen.screenHost).activity.checkSurveyFinished();
				break;
			case 1:
				((BaseSurveyView) screen.screenHost).activity.saveAndExit();
				break;
			case 0:
				((BaseSurveyView) screen.screenHost).activity.completeSurvey();
				break;
		}
		screen.pendingSave = false;
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so a checked exception passes
		// without being declared. The RuntimeException return type lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}
}
