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
import player.SurveyVideoController;
import video.VideoFrame;
import video.VideoPlayerController;
import video.VideoSurface;

import java.io.File;
import java.io.IOException;

/**
 * Screen that plays a video resource named in the question label. It is always valid and stores no
 * answer.
 */
public final class VideoScreen extends BaseSurveyScreen {

	
	
	
	public SurveyVideoController videoSession;
	public SurveyVideoHolder videoHolder;
	public VideoPlayerController videoController;

	public ClickActionListener mediaSession;
	public ActionDispatcher loader;
	public boolean playing;
	
	
	
	
	// *************************
	// lifecycle methods:
	// *************************
	    
	
	
	@Override
	public final void onAttach() {
		// The screen is kept on only while attached; onDetach turns this off again.
		applyKeepScreenOn(true);
		
		VideoPlayerController controller = videoController;
		String suffix = controller.attached ? " but already attached" : "";
		DiagnosticsLogger.logDebug(VideoPlayerController.class, "attach".concat(suffix));
		// The attached flag keeps the video frame from being added to its container twice; the
		// placeholder view is swapped out the first time.
		if (!controller.attached) {
			// replace a placeholder view by the video frame
			View placeholder = controller.container.findViewById(R.id.video_placeholder);
			if (placeholder != null) {
				controller.container.removeView(placeholder);
			}
			controller.container.addView(controller.videoFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			controller.videoFrame.bringToFront();
			controller.container.requestLayout();
			controller.container.invalidate();
			controller.attached = true;
		}
		
		// Playback is started on every attach, even if the frame was already in place.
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

		// A running fullscreen session is released first so the controller returns to this
		// screen's holder before it is torn down.
		if (playing) {
			releaseVideo();
		}
		
		videoHolder.setVideoController(null);
		
		VideoPlayerController controller = videoController;
		controller.listener = null;
		mediaSession = null;
		controller.hideController();
		controller.videoFrame.playerControl = null;
		controller.callback = null;
		controller.mediaController.setAnchorView(null);
		controller.mediaController.setMediaPlayer(null);
		controller.mediaController = null;
		
		// The surface view is removed before its texture is released, and the texture is released
		// only when the surface owns it.
		controller.videoFrame.surfaceContainer.removeView(controller.surface.view);
		VideoSurface surface = controller.surface;
		if (surface.ownsTexture) {
			surface.texture.release();
			surface.texture = null;
		}
		surface.view = null;
		surface.owner = null;
		controller.surface = null;
		
		// The player is reset before release, after which it can no longer be used.
		controller.mediaPlayer.reset();
		controller.mediaPlayer.release();
		controller.mediaPlayer = null;
		
		VideoFrame frame = controller.videoFrame;
		frame.surfaceContainer.setOnTouchListener(null);
		frame.touchListener = null;
		frame.removeView(frame.surfaceContainer);
		frame.surfaceContainer = null;
		controller.videoFrame = null;
		controller.container = null;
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

		// The label holds the resource reference first and the displayed text after it; one
		// leading newline of the text is dropped.
		String instruction = AppUtils.getUrlPrefix(screen.title);
		String label = AppUtils.getUrlSuffix(screen.title);
		if (label.startsWith("\n")) {
			label = label.substring(1);
		}
		setScreenText(label);

		setTextMaxHeightPercentage(30);
		
		
		ThumbnailRecord record = ScreenFactory.findResource(getContext(), instruction, survey);
		// Without a matching resource nothing is prepared. Data-source errors are only printed,
		// leaving the player unprepared.
		if (record != null) {
			final File matchFile = CompatHelper.getSurveyResourceFile(getContext(), record);
			VideoPlayerController controller = videoController;
			DiagnosticsLogger.logDebug(VideoPlayerController.class, "setVideoFile");
			try {
				controller.mediaPlayer.setDataSource(matchFile.getPath());
				controller.mediaPlayer.setOnPreparedListener(controller);
				controller.mediaPlayer.prepareAsync();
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
		
		videoSession.getSurveyVideoHolder().setVideoController(null);
		showInfoPopup(null, null);
		
		videoHolder.setVideoController(videoController);
		
		videoSession.rotationHelper.orientationListener.disable();
		videoSession.rotationHelper.callback = null;
		videoSession.listener = null;
		videoSession.rotationHelper = null;
		try {
			AppUtils.releaseViewGroup(videoSession);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoSession = null;
		
		videoController.autoTimeout = false;
		playing = false;
	}

	
	
	
	
	
	public VideoScreen(Context context, Question2 screen, SurveyScreenListener host) {
		super(context, screen, host);
	}




}
