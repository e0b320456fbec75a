/*
 * Runs one of several deferred steps, chosen by type, on a payload whose runtime class must match
 * that case, or the cast throws ClassCastException. The cases finish or advance a survey, refresh
 * launch status text under a lock, settle a bottom sheet, show a toolbar overflow menu, refresh
 * drawables, step the ranking auto-scroll, and load answer images. Some cases chain: the ranking
 * image load posts a type 7 action to each item view, and the auto-scroll step reposts
 * drag.autoScroller until a stop check ends it. Any type outside 0 to 12 takes the default branch.
 */
package com.teltaria.engine.surveyscreen;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import app.controller.ActivityHolder2;
import app.controller.IndexListener;
import deferred.ThumbnailApplyTask;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.ActionDispatcher;
import app.survey.export.SurveyException;
import app.font.FileBitmapLoader;
import survey2.SurveyHelper;
import app.survey.model.ImageMetadata;
import app.survey.model.Question;
import app.survey.model.QuestionProperty;
import app.ranking.RankingDragState;
import app.survey.widget.ImageTextCheckBox;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.widget.ranking.RankingDragLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Runnable that performs one of several deferred actions, selected by type, on the given payload.
 */
public final class DeferredAction implements Runnable {

	public final int type;
	public final Object payload;

	public DeferredAction(int type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	@Override
	public void run() {
        switch (type) {
            default: {
                // Every type without its own case lands here, so the payload must then be an
                // ActivityHolder2.
                ActivityHolder2 state = ((ActivityHolder2) payload);
                state.activity.completeSurvey();
                break;
            }
            case 12: {
                ActivityHolder2 stateB = ((ActivityHolder2) payload);
                IndexListener listener = stateB.activity.backHandler;
                // A registered back handler takes precedence and is told index 3; without one the
                // activity checks whether the survey is finished.
                if (listener != null) {
                    stateB.activity.backHandler.onIndexChanged(3);
                }
                else {
                    stateB.activity.checkSurveyFinished();
                }
                break;
            }
			case 11: {
				DiagnosticsLogger state = ((DiagnosticsLogger) payload);
				LaunchActivity activity = ((LaunchActivity) state.state);
				// resumed is read and the text is set while stateLock is held, so the status text
				// changes only while the launch screen counts as resumed.
				activity.stateLock.lock();
				if (activity.resumed == true) {
					activity.statusText.setText(activity.statusMessage);
				}
				activity.stateLock.unlock();
				break;
			}
			case 10: {
				A1.h_2 holder2 = ((A1.h_2) payload);
				holder2.b = false;
				BottomSheetBehavior behavior = holder2.e;
				// The drag helper that continues the settling is internal to the library, so a
				// sheet still settling is moved to its target state through the public API.
				if (behavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
					behavior.setState(holder2.c);
				}
				break;
			}
			case 9: {
				Toolbar toolbar = ((Toolbar) payload);
				// Shows the overflow menu through the menu view's presenter, when both exist.
				toolbar.showOverflowMenu();
				break;
			}
			case 8: {
				View view2 = ((View) payload);
				view2.refreshDrawableState();
				break;
			}
			case 7: {
				RankingDragState state = ((RankingDragState) payload);
				state.item.setScreenRankingItemImage(state.shadowImage);
				break;
			}
			case 6: {
				RankingDragLayout drag = ((RankingDragLayout) payload);
				if (drag.dragEnabled) {
					//Handle completion of scroller
					if (drag.autoScrollState > 0) {
						// The downward target is the layout height plus scrollOffset, minus the
						// visible scroll view height, plus 30. For example, a 1000 px layout,
						// offset 50 and a 600 px viewport give 480; at scrollY 470 with a step of
						// 20, the remaining 10 is less than the step, so the view snaps to 480 and
						// scrolling stops.
						int abs = drag.getHeight() + drag.scrollOffset - drag.scrollView.getHeight() + 30;
						if (drag.scrollView.getScrollY() >= abs) {
							drag.dragEnabled = false;
							break;
						}
						
						int remain = abs - drag.scrollView.getScrollY();
						if (remain < drag.autoScrollState) {
							drag.scrollView.scrollTo(0, abs);
							drag.dragEnabled = false;
							break;
						}
					}
					else {
						// A zero or negative step takes this branch, which stops once scrollY has
						// dropped below scrollOffset.
						int abs = 30 + drag.scrollOffset;
						if (drag.scrollView.getScrollY() < drag.scrollOffset) {
							drag.dragEnabled = false;
							break;
						}
						
						int remain = drag.scrollView.getScrollY() - drag.scrollOffset;
						if (remain < drag.autoScrollState) {
							drag.scrollView.scrollTo(0, abs);
							drag.dragEnabled = false;
							break;
						}
					}
					
					//Continue scrolling view
					drag.scrollView.scrollBy(0, drag.autoScrollState);
					// Each pass scrolls by autoScrollState and reposts the scroller, so the loop
					// continues until a stop check clears dragEnabled.
					drag.post(drag.autoScroller);
				}
				break;
			}
			case 5: {
				Drawable drawable = ((Drawable) payload);
				drawable.invalidateSelf();
				break;
			}
			case 4: {
				// The signature panel was added invisible; it is shown once laid out.
				SignatureSurveyScreen holderB = ((SignatureSurveyScreen) payload);
				holderB.readonlyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				MultipleChoiceScreen choice = ((MultipleChoiceScreen) payload);
				// asyncPending stops a second pass. Returning early on cancel leaves it set.
				if (choice.asyncPending == true && choice.imageLayout != null) {
					int imageCount = choice.imageLayout.getChildCount();
					Question survey = choice.getSurvey();
					FileBitmapLoader load;
					for (int i = 0; i < imageCount; i++) {
						if (choice.detached)
							return;
						
						// Exceptions for one child are swallowed, so a single bad entry does not
						// stop the rest of the pass.
						try {
							ViewGroup check = choice.imageLayout;
							if (check == null)
								return;
							
							ImageTextCheckBox answer = ((ImageTextCheckBox) check.getChildAt(i));
							ImageMetadata meta = (ImageMetadata) answer.getTag(R.id.q_tag);
							
							load = null;
							try {
								QuestionProperty setting = choice.smallImages;
								// When smallImages is set and true, images are loaded at 140 by
								// 140 instead of 200 by 200. A load failure leaves load null, and
								// the item is skipped.
								if (setting != null && setting.getBooleanValue()) {
									load = SurveyHelper.loadResizedImage(choice.getContext(), survey, meta.label, 140, 140);
								}
								else {
									load = SurveyHelper.loadResizedImage(choice.getContext(), survey, meta.label, 200, 200);
								}
								
							} catch (SurveyException e) {}
							
							if (choice.detached)
								return;
							
							// The loaded image is handed to a ThumbnailApplyTask posted to the
							// checkbox with a 1 ms delay, rather than set here.
							if (load != null)
								answer.postDelayed(new ThumbnailApplyTask(this, answer, load), 1);
						}
						catch (Exception e) {}
					}
					choice.asyncPending = false;
				}
				break;
			}
			case 2: {
				RankingScreen ranking = ((RankingScreen) payload);
				if (ranking.imageLoadRunning == true) {
					Question survey = ranking.getSurvey();
					DisplayMetrics metrics = ranking.getResources().getDisplayMetrics();
					int dpi = metrics.densityDpi;
					FileBitmapLoader load;
					for (RankingDragState t1 : ranking.rankedItems) {
						if (ranking.screenPaused)
							return; //quit if screen closed
						
						load = null;
						try {
							load = SurveyHelper.loadResizedImage(ranking.getContext(), survey, t1.answer.label, 200, 200);
						} catch (SurveyException e) {}
						if (ranking.screenPaused)
							return; //quit if screen closed
						
						//Store image and flip style
						if (load != null) {
							try {
								t1.shadowImage = load.decodeDrawable(dpi);
								View view = t1.item;
								if (view != null) {
									// The drawable is kept in shadowImage, and a type 7 action
									// posted to the item view passes it to
									// setScreenRankingItemImage. Items without a view only keep it
									// in shadowImage.
									view.post(new DeferredAction(7, t1));
								}
							} catch (SurveyException e) {
								DiagnosticsLogger.logAppException(RankingScreen.class, e);
							}
						}
					}
					ranking.imageLoadRunning = false;
				}
				break;
			}
			case 1: {
				// For type 1 the payload is an ActionDispatcher whose target is the photo screen,
				// not the screen itself.
				PhotoSurveyScreen screen = ((PhotoSurveyScreen) ((ActionDispatcher) payload).target);
				screen.imageCapture.releaseCamera();
				break;
			}
			case 0: {
				// Type 0 passes the screen directly; performPendingSave does nothing unless a save
				// is pending.
				PhotoSurveyScreen.performPendingSave(((PhotoSurveyScreen) payload));
				break;
			}
        }
	}
}
