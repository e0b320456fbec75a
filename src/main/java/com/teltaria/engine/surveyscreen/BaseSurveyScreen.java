/*
 * A FrameLayout base for one survey question screen, which subclasses complete through abstract
 * hooks. initViews picks the base layout from the host's layout type, sets up two question text
 * views and a content frame, and later calls look those views up. attachScreen and detachScreen
 * bracket the screen's active period: they run the subclass hooks, validate the answer and add or
 * remove the screen in the speech controller's view list. Most host calls cast screenHost to
 * BaseSurveyView, so the host must be that type until release clears it. During layout, either an
 * anchor view's height or a stored percentage becomes a maximum text height, which is posted
 * through MaxHeightRunnable.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.TTSQuestionTextView;
import app.controller.IndexListener;
import app.controller.Releasable;
import app.dispatch.SpeechController;
import app.dispatch.SurveyTimer;
import app.dispatch.SpeechReadyListener;
import app.survey.export.SurveyException;
import app.http.TaggedHolder;
import app.survey.layout.BaseSurveyView;
import app.survey.layout.LinkedBorderLayout;
import lombok.SneakyThrows;
import app.survey.model.Answer;
import app.survey.model.AnswerRecord;
import app.survey.model.SurveyResponse;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.font.SurveyStore;
import survey.SurveyUtils;
import app.dialog.AppUtils;
import app.survey.widget.ClickActionListener;

public abstract class BaseSurveyScreen extends FrameLayout implements SpeechReadyListener {

    /**
     * Created before initViews runs in both constructors, because initViews attaches it to both
     * text views; assigning it later would attach null.
     */
    public final ClickActionListener clickListener;
    public Question2 screen;
    public LinearLayout baseLayout = null;
    public TTSQuestionTextView primaryTextView;
    public TTSQuestionTextView secondaryTextView;
    public FrameLayout contentFrame; // Content frame for inflated screen layouts


    // Screen text height management
    public int textHeightPercent = 100;
    /**
     * onLayout runs the percentage pass only when this differs from textHeightPercent. Both start
     * at 100, so nothing runs until applyTextHeightPercent stores another value.
     */
    public int lastAppliedPercent = 100;

    // Anchor-based layout support
    public View anchorView;
    /**
     * Added to padding values in onLayout, so it counts as pixels.
     */
    public final int minBottomSpace = 100; // Minimum text height when reserveMinSpace is set
    public boolean reserveMinSpace = false; // Whether to reserve minimum bottom space
    /**
     * Last bottom space posted from anchor mode, so repeated layout passes with the same value
     * post nothing new.
     */
    public int lastBottomOffset = 0;
    /**
     * Largest anchor height seen so far. It only grows, and a layout pass with a smaller anchor
     * height skips the anchor calculation entirely.
     */
    public int viewHeightMax = 0;
    /**
     * Cached result of the last validateAnswer call.
     */
    public boolean answerValid = false;
	/**
	 * Set by focusAndShowKeyboard and cleared by hideKeyboard. Another screen's touch interception
	 * reads it to decide whether to hide the keyboard.
	 */
	public boolean keyboardShown = false;
	public boolean focusGranted = false;
	/**
	 * True between attachScreen and detachScreen; validateAnswer notifies the host only while this
	 * is set.
	 */
	public boolean active = false;
	/**
	 * Decides which base layout case 2 inflates in initViews.
	 */
	public final boolean hostedInActivity;
	/**
	 * Kept even while unfocused, and pushed to the host when this screen gains focus.
	 */
	public String headerText = "";

    /**
     * Cleared by release, after which every method that dereferences it throws
     * NullPointerException.
     */
    public SurveyScreenListener screenHost;
    public AnswerRecord answerRecord;

    /**
     * Must be a TaggedHolder whose target is a LinkedBorderLayout, as onInterceptTouchEvent casts
     * it. While it is null, touches grant no focus.
     */
    public SurveyScreenListener2 focusRequestListener = null;
	public VerticalAlignment screenTextMode = VerticalAlignment.AlignTop;
    public boolean triggeredForAutomation = false;
    /**
     * Read by saveResult to decide whether the record's timestamp is refreshed.
     */
    public boolean resultChanged = false;

    /**
     * Overload for a plain Context; hostedInActivity is false, so layout type 2 inflates
     * external_base.
     */
    public BaseSurveyScreen(Context context, Question2 screen, SurveyScreenListener screenHost) {
        super(context);
        hostedInActivity = false;
		clickListener = new ClickActionListener(3,
				this);
        initViews(screen, screenHost);
    }

    public BaseSurveyScreen(SurveyActivity context, Question2 screen, SurveyScreenListener screenHost) {
        super(context);
		clickListener = new ClickActionListener(3,
				this);
        // Assigned before initViews because case 2 reads it there.
        hostedInActivity = true;
        initViews(screen, screenHost);
    }

    /**
     * Order matters: a layout must be inflated before the findViewById lookups, and both text
     * views must exist before setScreenTextMode runs at the end. Only ordinals 0 to 2 inflate
     * anything.
     */
    public final void initViews(Question2 scr, SurveyScreenListener screenHost2) {
		setFocusableInTouchMode(true);
        screenHost = screenHost2;
        screen = scr;
        answerRecord = null;

		// Base layout chosen by the ordinal of the host's layout type
		switch (screenHost2.getScreenLayoutType().ordinal()) {
		// Only the case 1 layout sets baseLayout, so setBaseBackgroundResource does nothing for
		// the other layouts.
		case 0:
			View.inflate(getContext(), R.layout.survey_v_base, this);
			break;
		case 1: {
			View.inflate(getContext(), R.layout.survey_h_base, this);
			baseLayout = (LinearLayout) findViewById(R.id.baseSurveyRoot);
			break;
		}
		case 2: {
			if (hostedInActivity) {
				View.inflate(getContext(), R.layout.survey_v_base, this);
			} else {
				View.inflate(getContext(), R.layout.external_base, this);
			}
			break;
		}
		default:
			break;
		}

        // Every base layout must contain both text views and the content frame. Both views get the
        // same scrolling, scrollbar and click setup.
        primaryTextView = (TTSQuestionTextView) findViewById(R.id.baseSurveyQuestionTextT);
        primaryTextView.setMovementMethod(new ScrollingMovementMethod());
        primaryTextView.setScrollbarFadingEnabled(false);
        primaryTextView.setOnClickListener(clickListener);

        secondaryTextView = (TTSQuestionTextView) findViewById(R.id.baseSurveyQuestionTextT2);
        secondaryTextView.setMovementMethod(new ScrollingMovementMethod());
        secondaryTextView.setScrollbarFadingEnabled(false);
        secondaryTextView.setOnClickListener(clickListener);

        // Web links are detected only when the resource flag enables it.
        if (getResources().getBoolean(R.bool.survey_content_supports_links)) {
            primaryTextView.setAutoLinkMask(Linkify.WEB_URLS);
            secondaryTextView.setAutoLinkMask(Linkify.WEB_URLS);
        }

        if (screenHost.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder) {
            primaryTextView.enableAltColor();
            secondaryTextView.enableAltColor();
        }

        // Set up content frame for inflated screen layouts
        contentFrame = (FrameLayout) findViewById(R.id.baseSurveyContentFrame);

        // Applies the stored mode so that at most one text view is visible from the start.
        setScreenTextMode(screenTextMode);
    }

    /**
     * Creates the record through the survey controller on first request only. With false, it
     * returns null until a record exists; initViews resets the field to null.
     */
    public final AnswerRecord getOrCreateAnswerRecord(boolean createIfNotPresent) {
        if (answerRecord == null && createIfNotPresent) {
            answerRecord = ((BaseSurveyView) screenHost).activity.surveyController.createResultEntry(getContext(), screen);
        }
        return answerRecord;
    }

    /**
     * These accessors delegate to the host, cast to BaseSurveyView; a host of another type raises
     * ClassCastException.
     */
    public int getScreenDensityDpi() {
        return ((BaseSurveyView) screenHost).getScreenDensityDpi();
    }

    public LayoutInflater getLayoutInflater() {
        return ((BaseSurveyView) screenHost).getLayoutInflater();
    }

    public Question getSurvey() {
        return ((BaseSurveyView) screenHost).getCurrentSurvey();
    }

    public SurveyResponse getSurveyResult() {
        return ((BaseSurveyView) screenHost).getSurveyController().result;
    }

	/**
	 * May return null; hasResultBaseline checks for that.
	 */
	public Answer getResultBaseline() {
		return ((BaseSurveyView) screenHost).getSurveyController().baseline;
	}

	public final boolean hasResultBaseline() {
		return ((BaseSurveyView) screenHost).getSurveyController().baseline != null;
	}

    public Question2 getScreen() {
        return screen;
    }

	public ViewGroup getSurveyMainLayout() {
		return ((BaseSurveyView) screenHost).getSurveyMainLayout();
	}

	/**
	 * Uses the listener interface directly, so unlike its neighbours it needs no cast.
	 */
	public ScrollView getMainScrollView() {
		return screenHost.getMainScrollView();
	}

	public int getStatusBarHeight() {
		return ((BaseSurveyView) screenHost).getStatusBarHeight();
	}

	public int getSurveyViewHeight() {
		return ((BaseSurveyView) screenHost).getSurveyViewHeight();
	}

	public int getHeaderHeight() {
		return ((BaseSurveyView) screenHost).getHeaderHeight();
	}

    /**
     * Get the content frame view for inflating custom screen layouts.
     *
     * @return The FrameLayout where content views are added
     */
    public FrameLayout getContentFrame() {
        return contentFrame;
    }

	/**
	 * Does nothing when no record was created. Each save marks the record complete, but the
	 * timestamp changes only while resultChanged is set, and this method does not clear that flag.
	 */
	public final void saveResult() throws SurveyException {
		if (answerRecord != null) {
			answerRecord.complete = true;
			if (resultChanged) {
				answerRecord.timestamp = SurveyStore.currentTimestamp();
			}
			SurveyUtils.updateRow(getContext(), answerRecord);
		}
	}

	/**
	 * Recomputes validity and caches it. The host hears onScreenCancelled for a valid answer and
	 * onScreenFinished for an invalid one, but only while active and with a host present.
	 */
	public final boolean validateAnswer() {
		answerValid = isAnswerValid();
		if (active) {
			if (screenHost != null) {
				if (answerValid) {
					screenHost.onScreenCancelled();
				} else {
					screenHost.onScreenFinished();
				}
			}
		}
		return answerValid;
	}

	/**
	 * Turns the markers on in both views regardless of which one is visible.
	 */
	public final void showRequiredMarkers() {
		primaryTextView.setmRequiredVisible(true);
		secondaryTextView.setmRequiredVisible(true);
	}

	/**
	 * Subclasses should implement validation of screen data.
	 *
	 * @return boolean true if screen is valid
	 */
	public abstract boolean isAnswerValid ();

	public abstract void onValidate () throws SurveyException;

	/**
	 * Lombok's SneakyThrows lets this throw the checked SurveyException, code 9, wrapping anything
	 * onValidate throws, without declaring it.
	 */
	@SneakyThrows
	public final void validate() {
		try {
			onValidate();
		} catch (Exception e) {
			throw new SurveyException (9, e);
		}
	}

	public abstract void onPrepare () throws SurveyException;


	public abstract void onAttach();

	/**
	 * Default does nothing; subclasses may override it.
	 */
	public void onScreenShown () {}

	public abstract void onFocusGained();

	/**
	 * If onAttach throws, the screen stays inactive and is not added to the speech list. active is
	 * set before validateAnswer so that the host gets notified.
	 */
	@SneakyThrows
	public final void attachScreen() {
		try {
			onAttach();
		} catch (Exception e) {
			throw new SurveyException(9, e);
		}
		active = true;
		validateAnswer();

		if (((BaseSurveyView) screenHost).isTtsActive()) {
			SpeechController speech = ((BaseSurveyView) screenHost).getTTSHelper();
			// Locks the speech controller, as detachScreen does, while changing its view list.
			synchronized(speech) {
				speech.views.add(BaseSurveyScreen.this);
			}
			updateSpeakButtons();
		}
	}

	/**
	 * Attaches the screen and gives it the focus, as the first screen of a linked layout. The
	 * header text moves to the host along with the focus.
	 */
	public final void activate() {
		// Unlike the touch path, this does not clear a previously focused screen or update the
		// linked layout's currentScreen.
		attachScreen();
		focusGranted = true;
		requestFocus();
		onFocusGained();
		((BaseSurveyView) screenHost).setHeaderText(headerText);
	}

	public abstract void onDetach();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onRelease();

	/**
	 * Releases the screen's views and references.
	 */
	public final void release() {
		// Runs first, while the subclass can still reach its views and the host.
		onRelease();

        // After these fields are cleared the screen cannot be reused; methods touching the host or
        // text views will throw.
        contentFrame = null;
        baseLayout = null;
		if (secondaryTextView != null) {
			secondaryTextView.setMovementMethod(null);
            secondaryTextView = null;
		}

		if (primaryTextView != null) {
			primaryTextView.setMovementMethod(null);
            primaryTextView = null;
		}
        screen = null;
        screenHost = null;
		// A failure while releasing child views is printed and not propagated.
		try {
			AppUtils.releaseViewGroup(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SneakyThrows
	public final void detachScreen() {
		// Cleared first, so any validateAnswer call made from onDetach no longer notifies the
		// host.
		active = false;
		if (((BaseSurveyView) screenHost).isTtsActive()) {
			SpeechController speech = ((BaseSurveyView) screenHost).getTTSHelper();
			synchronized(speech) {
				speech.views.remove(BaseSurveyScreen.this);
			}
		}
		// Exceptions from onDetach are wrapped as code 9 after the speech list has already dropped
		// this screen.
		try {
			onDetach();
		} catch (Exception e) {
			throw new SurveyException(9, e);
		}
	}

    /**
     * When the resource flag is set, the screen is always kept on whatever the argument says;
     * otherwise the argument adds or clears the flag. Any exception is ignored.
     */
    public final void applyKeepScreenOn(boolean actionKeepOn) {
        SurveyActivity a = ((BaseSurveyView) screenHost).activity;

        try {
			if (a.getResources().getBoolean(R.bool.initial_keep_screen_on)) {
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				if (actionKeepOn) {
					a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
        } catch (Exception e) {

		}
    }

    /**
     * Shows nothing if the host or its activity is missing.
     */
    public final void showInfoPopup(View info, Releasable rl) {
		if (screenHost != null) {
			SurveyActivity activity = ((BaseSurveyView) screenHost).activity;

			if (activity != null) {
				activity.setOverlayView(info, rl);
			}
		}
	}

    /**
     * Clears the flag and asks the host through onScreenError.
     */
    public final void hideKeyboard() {
		keyboardShown = false;
		screenHost.onScreenError();
    }

	public void focusAndShowKeyboard(View view) {
		keyboardShown = true;

		screenHost.showKeyboard(view);
	}

	/**
	 * Passes fixed flags to finishSurvey and does nothing without a host.
	 */
	public final void notifyActivityInteraction() {
		if (screenHost != null) {
			((BaseSurveyView) screenHost).activity.finishSurvey(true, false, false, false);
		}
	}

	/**
	 * Has no null check, so calling it after release throws.
	 */
	public final void dispatchUserInteraction() {
		SurveyActivity activity = ((BaseSurveyView) screenHost).activity;
		activity.onUserInteraction();
	}

	public final void showDialogInfo(IndexListener dialog) {
		screenHost.onScreenValidated(dialog);
	}

    public final void showDialog(View dialog, IndexListener dialogListener) {
        screenHost.onScreenUpdated(dialog, dialogListener);
    }

	/**
	 * Stops the activity's inactivity timer only when a timer object currently exists.
	 */
	public final void pauseAudio() {
		SurveyTimer inactivityTimer = ((BaseSurveyView) screenHost).activity.inactivityTimer;
		if (inactivityTimer != null) {
			if (inactivityTimer.timer != null) {
				inactivityTimer.stopTimer();
			}
		}
	}

	/**
	 * Restarts the timer only when it is marked running but has no timer object, so a running
	 * timer is never started twice.
	 */
	public final void resumeAudio() {
		SurveyTimer inactivityTimer = ((BaseSurveyView) screenHost).activity.inactivityTimer;
		if (inactivityTimer != null) {
			if (inactivityTimer.running) {
				if (inactivityTimer.timer == null) {
					inactivityTimer.startTimer();
				}
			}
		}
	}

	/**
	 * Return true if the screen is interactive. When focus moves to a
	 * non-interactive screen while the keyboard is shown, the keyboard is hidden.
	 */
	public boolean isInteractive() {
		// Default for non-interactive screens; interactive subclasses override this.
		return false;
	}

	/**
	 * Both speak buttons show only when speech is enabled and the locale is available. Without TTS
	 * or a host, visibility is left unchanged.
	 */
	public final void updateSpeakButtons() {
		if (screenHost != null) {
			if (((BaseSurveyView) screenHost).isTtsActive()) {
				SpeechController speech = ((BaseSurveyView) screenHost).getTTSHelper();

				if (speech.enabled && speech.localeAvailable) {
					primaryTextView.setSpeakVisible(true);
					secondaryTextView.setSpeakVisible(true);
				} else {
					primaryTextView.setSpeakVisible(false);
					secondaryTextView.setSpeakVisible(false);
				}
			}
		}
	}

	public void setOnSurveyScreenFocusRequestListener (SurveyScreenListener2 listener) {
		focusRequestListener = listener;
	}

	// Grants focus to this screen on first touch, taking it from the previously focused screen
	@Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs on each touch until this screen holds focus. After that, touches pass straight
		// through.
		if (!focusGranted) {
			if (focusRequestListener != null) {
				LinkedBorderLayout hostRef = (LinkedBorderLayout) ((TaggedHolder) focusRequestListener).target;

				// The previous screen loses focus. Its keyboard is hidden through the host only
				// when this screen is not interactive.
				if (hostRef.currentScreen != null) {
					hostRef.currentScreen.focusGranted = false;
					hostRef.currentScreen.clearFocus();
					if (hostRef.currentScreen.keyboardShown) {
						if (!isInteractive()) {
							hostRef.onScreenError();
						}
					}
				}
				// currentScreen is updated last, so the checks above still see the previous
				// screen.
				focusGranted = true;
				requestFocus();
				onFocusGained();
				((BaseSurveyView) screenHost).setHeaderText(headerText);
				hostRef.currentScreen = this;
			}
		}
		// The touch itself is still handled as the FrameLayout would handle it.
		return super.onInterceptTouchEvent(ev);
	}

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Anchor mode: dynamically adjust max height based on anchor position
        if (anchorView != null) {
            // Worked example: screen height 1000, anchor height 600, text padding 10 + 10, frame
            // padding 0 (setAnchorView zeroes it) gives 1000 - 600 - 20 - 0 = 380.
            int anchorHeight = anchorView.getMeasuredHeight();
            if (anchorHeight >= viewHeightMax) {
                viewHeightMax = anchorHeight;
                anchorView.setMinimumHeight(viewHeightMax);

                int measuredHeight = bottom - top;

                int bottomSpace =
                        (measuredHeight - anchorHeight)
                        - (primaryTextView.getPaddingTop() + primaryTextView.getPaddingBottom())
                        - (contentFrame.getPaddingTop() + contentFrame.getPaddingBottom());

                // Example: with an anchor height of 950 the space is 30, below 100 + 20 + 0 = 120,
                // so 120 is used.
                if (reserveMinSpace) {
                    int minAvailable =
                            minBottomSpace
                            + primaryTextView.getPaddingTop() + primaryTextView.getPaddingBottom()
                            + contentFrame.getPaddingTop() + contentFrame.getPaddingBottom();
                    if (bottomSpace < minAvailable) {
                        bottomSpace = minAvailable;
                    }
                }

                if (lastBottomOffset != bottomSpace) {
                    lastBottomOffset = bottomSpace;
                    // Posting defers the height change until after this layout pass. The last
                    // argument is 0 here and 1 in the percentage pass.
                    post(new MaxHeightRunnable(this, bottomSpace, 0));
                }
            }
        } else {
            // Percentage mode: adjust text height as percentage of parent
            if (textHeightPercent != lastAppliedPercent) {
                // While an anchor is set this pass never runs. Example: a height of 800 at 40
                // percent gives 800 / 100.0 * 40 = 320, computed in float before truncation.
                int parentHeight = bottom - top;
                int maxHeight = (int) (parentHeight / 100.0f * textHeightPercent);
                post(new MaxHeightRunnable(this, maxHeight, 1));
                // Recorded so the same percentage is applied only once.
                lastAppliedPercent = textHeightPercent;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }


	public final boolean isLandscape () {
		return (screenHost.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLandscape);
	}

	public final boolean isLinkedBorder () {
		return (screenHost.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder);
	}

    /**
     * Set the anchor view from which the max height of text view will be calculated.
     * While an anchor is set, the percentage set by setTextMaxHeightPercentage is not applied.
     *
     * @param view The anchor view, or null
     */
    public final void setAnchorView(View view) {
        // Removes the frame's top and bottom padding, so onLayout subtracts zero for it; clearing
        // the anchor later does not restore that padding.
        this.anchorView = view;
        contentFrame.setPadding(contentFrame.getPaddingLeft(), 0,
                contentFrame.getPaddingRight(), 0);
    }

    /**
	 * Set the maximum height of the screen text as a percentage of this screen's height.
	 * Used when no anchor view is set.
	 *
	 * @param percent:
	 *            Maximum height from 0 to 100
	 */
	public void setTextMaxHeightPercentage(int percent) {
		// Passes false, so landscape and linked-border layouts ignore this call.
		applyTextHeightPercent(percent, false);
	}

	/**
	 * Affects only the primary view; the END ellipsis is set for both single and multi-line.
	 * Single line uses a top padding of 2 and bottom of 0, and multi-line uses the scroll margin
	 * on both sides.
	 */
	public void setScreenTextSingleLine(boolean isSingleLine) {
        primaryTextView.setSingleLine(isSingleLine);
        primaryTextView.setEllipsize(TextUtils.TruncateAt.END);

        if (isSingleLine) {
            primaryTextView.setPadding(primaryTextView.getPaddingLeft(),
                    2,
                    primaryTextView.getPaddingRight(), 0);
        } else {
            int scrollMargin = getContext().getResources().getDimensionPixelSize(
                    R.dimen.text_scroll_margin);
            primaryTextView.setPadding(primaryTextView.getPaddingLeft(),
                    scrollMargin,
                    primaryTextView.getPaddingRight(),
                    scrollMargin);
        }
	}

    public void setScreenTextMode(VerticalAlignment verticalAlignment) {
		screenTextMode = verticalAlignment;
		// Ordinal 2 hides both views, 1 shows only the secondary view and 0 only the primary.
		// Other ordinals just store the mode.
		switch (verticalAlignment.ordinal()) {
		case 2: {
            primaryTextView.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);
			break;
		}
		case 1: {
            primaryTextView.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.VISIBLE);
			break;
		}
		case 0: {
            primaryTextView.setVisibility(View.VISIBLE);
            secondaryTextView.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

    public void setScreenText(String text) {
        // Both views hold the text, so a later mode change needs no new text.
        primaryTextView.setText(text);
        secondaryTextView.setText(text);

        // Requires non-null text. Empty text hides both views; non-empty text reapplies the mode,
        // which restores views hidden by an earlier empty text.
        if (text.length() == 0) {
            primaryTextView.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);
        } else {
            setScreenTextMode(screenTextMode);
        }
    }

    public void setContentView(int resId) {
        // Adds to whatever the content frame already holds, and needs the frame, so it fails after
        // release.
        View.inflate(getContext(), resId, contentFrame);
    }

    /**
     * Set the background resource of the screen base layout, if there is one.
     *
     * @param resId Drawable resource ID to set as background
     */
    public void setBaseBackgroundResource(int resId) {
        if (baseLayout != null) {
            baseLayout.setBackgroundResource(resId);
        }
    }

    /**
     * Apply a text height percentage, resetting padding and scheduling
     * a layout update. Landscape layouts are skipped unless skipPermissionCheck
     * is set; linked-border layouts are always skipped.
     */
    public final void applyTextHeightPercent(int percent, boolean skipPermissionCheck) {
        if (isLandscape() && !skipPermissionCheck) return;
        if (isLinkedBorder()) return;

        // Only a value different from lastAppliedPercent leads to a percentage pass in onLayout;
        // setting the same value again posts nothing.
        textHeightPercent = percent;
        // Zeroes the primary view's bottom padding and the secondary view's top padding before the
        // new height applies.
        primaryTextView.setPadding(primaryTextView.getPaddingLeft(),
                primaryTextView.getPaddingTop(),
                primaryTextView.getPaddingRight(), 0);
        secondaryTextView.setPadding(secondaryTextView.getPaddingLeft(), 0,
                secondaryTextView.getPaddingRight(),
                secondaryTextView.getPaddingBottom());
        // requestLayout runs onLayout again with the new percentage.
        requestLayout();
    }

    /**
     * Stored in all cases but pushed to the host only while focused. Otherwise it reaches the host
     * when activate or a touch grants focus.
     */
    public void setHeaderText(String text) {
        headerText = text;
        if (focusGranted) {
            ((BaseSurveyView) screenHost).setHeaderText(text);
        }
    }

    public void setHasTrggeredForAutomation(boolean flag){
        triggeredForAutomation = flag;
    }

    /**
     * Read by saveResult, which refreshes the timestamp while this is true.
     */
    public void setResultChanged(boolean resultChanged) {
        this.resultChanged = resultChanged;
    }

}
