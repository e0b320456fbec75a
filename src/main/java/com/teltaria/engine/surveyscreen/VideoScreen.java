/*
 * Plays a video resource inside a survey screen and collects no answer. onPrepare finds the file
 * from the screen title and starts asynchronous preparation on the controller's player, with the
 * controller as its prepared listener. onAttach puts the controller's container into its parent
 * layout and starts playback, and onDetach detaches and hides it. releaseVideo moves the
 * controller back from the session view to videoHolder, and onRelease tears down the player,
 * surface and views. videoController has to be set before onPrepare or onAttach run.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltaria.engine.R;
import com.teltaria.engine.widget.SurveyVideoHolder;

import app.survey.widget.ClickActionListener;
import app.survey.db.ThumbnailRecord;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.dispatch.ActionDispatcher;
import app.font.CompatHelper;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.player.SurveyVideoController;
import app.player.VideoContainer;
import app.player.VideoController;
import app.player.VideoSurface;

import java.io.File;
import java.io.IOException;

public final class VideoScreen extends BaseSurveyScreen {

	
	
	
	public SurveyVideoController videoSession;
	public SurveyVideoHolder videoHolder;
	public VideoController videoController;

	public ClickActionListener mediaSession;
	public ActionDispatcher loader;
	/**
	 * Marks that videoSession holds the controller; onRelease runs releaseVideo only then.
	 */
	public boolean playing;
	
	
	
	
	// *************************
	// lifecycle methods:
	// *************************
	    
	
	
	@Override
	public final void onAttach() {
		// The screen stays awake while attached; onDetach turns this off.
		applyKeepScreenOn(true);
		
		VideoController controller = videoController;
		String suffix = controller.attached ? " but already attached" : "";
		DiagnosticsLogger.logDebug(VideoController.class, "attach".concat(suffix));
		// The attached flag keeps the container from being added twice; a placeholder view, if
		// found, is removed first so the video fills the parent.
		if (!controller.attached) {
			// replace a placeholder view by the video frame
			View placeholder = controller.parentLayout.findViewById(R.id.video_placeholder);
			if (placeholder != null) {
				((ViewGroup) placeholder.getParent()).removeView(placeholder);
			}
			controller.parentLayout.addView(controller.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			controller.container.bringToFront();
			controller.parentLayout.requestLayout();
			controller.parentLayout.invalidate();
			controller.attached = true;
		}
		
		videoController.start();
	}

	
	
	@Override
	public final void onDetach() {
		applyKeepScreenOn(false);
		videoController.detach();
		videoController.hideController();
	}
	
	
	
	@Override
	public final void onResume() {}
	
	
	
	@Override
	public final void onPause() {}
	


	



	// *************************
	// BaseSurveyScreen methods:
	// *************************
	
	
	@Override
	public final void onRelease() {

		// The controller is handed back from an active session before its parts are cleared.
		if (playing) {
			releaseVideo();
		}
		
		videoHolder.setVideoController(null);
		
		VideoController controller = videoController;
		controller.actionListener = null;
		mediaSession = null;
		controller.hideController();
		controller.container.listener = null;
		controller.doubleTapListener = null;
		// The media controller is unhooked from its anchor and player before being dropped.
		controller.controller.setAnchorView(null);
		controller.controller.setMediaPlayer(null);
		controller.controller = null;
		
		// The texture view is removed before the player's surface is released, and the surface is
		// released only while it is still available.
		controller.container.frame.removeView(controller.surface.textureView);
		VideoSurface surface = controller.surface;
		if (surface.surfaceAvailable) {
			surface.surface.release();
			surface.surface = null;
		}
		surface.textureView = null;
		surface.player = null;
		controller.surface = null;
		
		// The player is reset and then released, after its surface is gone.
		controller.player.reset();
		controller.player.release();
		controller.player = null;
		
		VideoContainer frame = controller.container;
		frame.frame.setOnTouchListener(null);
		frame.touchHandler = null;
		frame.removeView(frame.frame);
		frame.frame = null;
		controller.container = null;
		controller.parentLayout = null;
		videoController = null;
		
		videoHolder = null;
	}



	@Override
	public final boolean isAnswerValid() {
		return true;
	}

	
	
	@Override
	public final void onFocusGained() {}
	
	

	@Override
	public final void onPrepare() {
		
		final Question survey = getSurvey();
		final Question2 screen = getScreen();

		// The getUrlPrefix part of the title names the resource; the getUrlSuffix part, minus one
		// leading newline, becomes the screen text.
		String instruction = AppUtils.getUrlPrefix(screen.title);
		String label = AppUtils.getUrlSuffix(screen.title);
		if (label.startsWith("\n")) {
			label = label.substring(1);
		}
		setScreenText(label);

		setTextMaxHeightPercentage(30);
		
		
		ThumbnailRecord record = ScreenFactory.findResource(getContext(), instruction, survey);
		// No matching resource leaves the player without a data source; setup errors are printed
		// and not reported further.
		if (record != null) {
			final File matchFile = CompatHelper.getSurveyResourceFile(getContext(), record);
			VideoController controller = videoController;
			DiagnosticsLogger.logDebug(VideoController.class, "setVideoFile");
			try {
				controller.player.setDataSource(matchFile.getPath());
				controller.player.setOnPreparedListener(controller);
				controller.player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		

	}
	
	
	
	@Override
	public final void onValidate() {}
	
	
	



	/**
	 * Hands the controller back from the fullscreen session to this screen's holder, stops
	 * orientation tracking, and releases and drops the session view. Release errors are only printed.
	 */
	public final void releaseVideo() {
		
		// The session's holder lets go of the controller before this screen's holder takes it
		// back.
		videoSession.getSurveyVideoHolder().setVideoController(null);
		showInfoPopup(null, null);
		
		videoHolder.setVideoController(videoController);
		
		// The orientation listener is disabled before the references to it are dropped.
		videoSession.orientationState.listener.disable();
		videoSession.orientationState.holder = null;
		videoSession.orientationCallback = null;
		videoSession.orientationState = null;
		try {
			AppUtils.releaseViewGroup(videoSession);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoSession = null;
		
		// Clearing playing last keeps onRelease from calling this again.
		videoController.showing = false;
		playing = false;
	}

	
	
	
	
	
	public VideoScreen(Context context, Question2 screen, SurveyScreenListener host) {
		super(context, screen, host);
	}




}
