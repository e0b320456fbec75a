/*
 * Routes touch events to one of nine handlers, chosen by the kind given at construction, and casts
 * target to the type that handler expects; kind and target must match or the cast throws. The
 * three list handlers show a pressed background on a row at ACTION_DOWN and restore its
 * alternating background on release. The header and result-screen handlers start a 4000 ms Timer
 * that runs SurveyTimerTask with this handler, cancelled on release. The remaining handlers
 * forward to a ranking listener, a video controller, a delayed popup post or a lock-guarded
 * two-finger hold.
 */
package app.admin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.ResultScreen;
import com.teltaria.engine.widget.LegacySurveyHeader;

import app.controller.SurveyHost;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.SurveyTimerTask;
import app.ranking.RankingItemListener;
import app.ranking.RankingItemView;
import app.survey.alarm.AlarmResultLoader;
import app.survey.widget.SurveyHeaderHost;
import surveyresult.AvailableSurveyListView;
import surveyresult.SavedSurveyListView;
import popup.ListPopupState;
import app.player.VideoContainer;
import app.player.VideoController;

import java.util.Timer;

public final class ScreenTouchHandler implements View.OnTouchListener {

	public final Object target;
	public final int kind;

	public ScreenTouchHandler(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Any kind outside 0 to 7 falls through to the LaunchActivity handler.
		switch (this.kind) {
		case 0:
			return onSurveyListTouch((SurveyListScreen) this.target, v, event);
		case 1:
			return onSavedListTouch((SavedSurveyListView) this.target, v, event);
		case 2:
			return onAvailableListTouch((AvailableSurveyListView) this.target, v, event);
		case 3:
			return onHeaderTouch((LegacySurveyHeader) this.target, v, event);
		case 4:
			return onSurveyScreenTouch((ResultScreen) this.target, v, event);
		case 5:
			return onRankingItemTouch((RankingItemView) this.target, v, event);
		case 6:
			return onVideoTouch((VideoContainer) this.target, v, event);
		case 7:
			return onPopupTouch((ListPopupState) this.target, v, event);
		default:
			return onLaunchTouch((LaunchActivity) this.target, v, event);
		}
	}

	/* SurveyListScreen */
	private static boolean onSurveyListTouch(SurveyListScreen sl, View v, MotionEvent event) {
		// Touches on the selected row are ignored, so its highlight stays. ACTION_DOWN makes the
		// row pressedRow and hides its child frame (the one SurveyListScreen calls
		// deleteCurrentFrame). UP or CANCEL gives the row the background for its table index, dark
		// for even and light for odd, so child 2 turns dark and child 3 light. Returning false
		// lets the row still handle the click.
		TableRow currentRow = (TableRow) v;
		if (currentRow != sl.selectedRow) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sl.pressedRow = currentRow;
				sl.pressedRow.setBackgroundDrawable(sl.pressedRowBackground);
				LinearLayout ll = (LinearLayout) sl.pressedRow.findViewById(2131296331);
				ll.setVisibility(View.INVISIBLE);
				sl.pressedRow.postInvalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (sl.pressedRow != null) {
					int indexOfCurrentlyPressedRow = sl.surveyTable.indexOfChild(sl.pressedRow);
					sl.pressedRow
					.setBackgroundDrawable(((indexOfCurrentlyPressedRow % 2) == 0 ? sl.darkRowBackground
							: sl.lightRowBackground));
					LinearLayout ll = (LinearLayout) sl.pressedRow.findViewById(2131296331);
					ll.setVisibility(View.VISIBLE);
					sl.pressedRow.postInvalidate();
					sl.pressedRow = null;
				}
			}
		}
		return false;
	}

	/* SavedSurveyListView */
	private static boolean onSavedListTouch(SavedSurveyListView sl, View view, MotionEvent event) {
		// Unlike the other two lists, no row is exempt and any non-null row is tracked in
		// headerRow; on release an even index gets oddRowBackground and an odd index
		// evenRowBackground.
		TableRow currentRow = (TableRow) view;
		if (currentRow != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sl.headerRow = currentRow;
				sl.headerRow.setBackgroundDrawable(sl.selectedBackground);
				LinearLayout ll = (LinearLayout) sl.headerRow.findViewById(2131296511);
				ll.setVisibility(View.INVISIBLE);
				sl.headerRow.postInvalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (sl.headerRow != null) {
					int indexOfCurrentlyPressedRow = sl.table.indexOfChild(sl.headerRow);
					sl.headerRow
					.setBackgroundDrawable(((indexOfCurrentlyPressedRow % 2) == 0 ? sl.oddRowBackground
							: sl.evenRowBackground));
					LinearLayout ll = (LinearLayout) sl.headerRow.findViewById(2131296511);
					ll.setVisibility(View.VISIBLE);
					sl.headerRow.postInvalidate();
					sl.headerRow = null;
				}
			}
		}
		return false;
	}

	/* AvailableSurveyListView */
	private static boolean onAvailableListTouch(AvailableSurveyListView sl, View v, MotionEvent event) {
		// Works like the survey-list handler, but keeps the pressed row in emptyRow and shows
		// dimmedBackground while it is pressed.
		TableRow currentRow = (TableRow) v;
		if (currentRow != sl.selectedRow) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sl.emptyRow = currentRow;
				sl.emptyRow.setBackgroundDrawable(sl.dimmedBackground);
				LinearLayout ll = (LinearLayout) sl.emptyRow.findViewById(2131296331);
				ll.setVisibility(View.INVISIBLE);
				sl.emptyRow.postInvalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (sl.emptyRow != null) {
					int indexOfCurrentlyPressedRow = sl.table.indexOfChild(sl.emptyRow);
					sl.emptyRow
					.setBackgroundDrawable(((indexOfCurrentlyPressedRow % 2) == 0 ? sl.oddRowBackground
							: sl.evenRowBackground));
					LinearLayout ll = (LinearLayout) sl.emptyRow.findViewById(2131296331);
					ll.setVisibility(View.VISIBLE);
					sl.emptyRow.postInvalidate();
					sl.emptyRow = null;
				}
			}
		}
		return false;
	}

	/* LegacySurveyHeader */
	private boolean onHeaderTouch(LegacySurveyHeader header, View v, MotionEvent event) {
		// A press starts a 4000 ms timer running SurveyTimerTask 0x4 unless an up or cancel
		// arrives first. Every ACTION_UP, even after a long hold, adds a tap; taps one and two
		// leave counter at 1 and 2, and the third resets it to 0. That third tap calls
		// exitToMenu(false, false, false) when the header's listener, cast to SurveyHost, has an
		// activity with legacyFlag set. Down, up and cancel return true, so the header consumes
		// them.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			header.flashing = true;
			header.timer = new Timer();
			header.timer.schedule(new SurveyTimerTask(0x4, this), 4000L);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (header.flashing) {
				header.flashing = false;
				header.timer.cancel();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (header.flashing) {
				header.flashing = false;
				header.timer.cancel();
			}
			header.counter++;
			if (header.counter == 3) {
				header.counter = 0;
				SurveyHeaderHost listener = header.surveyHeaderListener;
				if (listener != null) {
					SurveyActivity sa = ((SurveyHost) listener).activity;
					if (sa.legacyFlag) {
						sa.exitToMenu(false, false, false);
					}
				}
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/* ResultScreen */
	private boolean onSurveyScreenTouch(ResultScreen task, View v, MotionEvent event) {
		// Same hold-timer pattern, using task 6 and the finished flag, but with no tap count; it
		// always returns false so the view still handles the event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			task.finished = true;
			task.refreshTimer = new Timer();
			task.refreshTimer.schedule(new SurveyTimerTask(6, this), 4000L);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (task.finished) {
				task.finished = false;
				task.refreshTimer.cancel();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (task.finished) {
				task.finished = false;
				task.refreshTimer.cancel();
			}
			break;
		}
		return false;
	}

	/* RankingItemView */
	private static boolean onRankingItemTouch(RankingItemView itemView, View v, MotionEvent event) {
		final int action = event.getAction();
		// Masking drops the pointer-index bits before comparing with ACTION_DOWN. A press on the
		// item itself records the point and arms dragging. A press on the thumbnail is shifted
		// into item coordinates by the thumbnail's offsets; if the listener, cast to
		// AlarmResultLoader, claims it, dragging is disarmed and the event consumed.
		final int actionMasked = action & MotionEvent.ACTION_MASK;

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			if (v == itemView) {
				itemView.touchX = (int) event.getX();
				itemView.touchY = (int) event.getY();
				itemView.readyToDrag = true;
			} else if (v == itemView.thumbnail) {
				/* First the position of the item */
				final int itemX = (int) event.getX() + itemView.getOffsetX(itemView.thumbnail);
				final int itemY = (int) event.getY() + itemView.getOffsetY(itemView.thumbnail);

				/* Is there a listener to trap the press? */
				RankingItemListener listener = itemView.actionListener;
				if (listener != null && ((AlarmResultLoader) listener).onThumbnailTouch(itemView, itemX, itemY)) {
					itemView.readyToDrag = false;
					return true;
				}
			}
		}
		return false;
	}

	/* VideoContainer */
	private static boolean onVideoTouch(VideoContainer videoView, View v, MotionEvent event) {
		// Every touch calls controller.show(3000) when a listener is set, and returns false so the
		// video view still gets the event.
		DiagnosticsLogger.logDebug(VideoContainer.class, "OnTouch");
		AlarmResultLoader videoListener = videoView.listener;
		if (videoListener != null) {
			DiagnosticsLogger.logDebug(VideoController.class, "onVideoViewTouch");
			((VideoController) videoListener.target).controller.show(3000);
		}
		return false;
	}

	/* Popup list */
	private static boolean onPopupTouch(ListPopupState menuHelper, View v, MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// A down inside the popup while it is showing, within 0 to width-1 and 0 to height-1 in
		// view-local coordinates, posts o on s after 250 ms. An ACTION_UP removes that post, so a
		// release within 250 ms keeps o from running.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			PopupWindow popup = menuHelper.w;
			if (popup != null && popup.isShowing()
					&& ((x >= 0) && (x < menuHelper.w.getWidth()) && (y >= 0) && (y < menuHelper.w.getHeight()))) {
				menuHelper.s.postDelayed(menuHelper.o, 250L);
			}
			break;
		case MotionEvent.ACTION_UP:
			menuHelper.s.removeCallbacks(menuHelper.o);
			break;
		}
		return false;
	}

	/* LaunchActivity */
	private static boolean onLaunchTouch(LaunchActivity launchActivity, View v, MotionEvent event) {
		// Every path unlocks before returning. The hold start goes to delayEndMillis when the count
		// becomes 2, and the release time to delayStartMillis when it leaves 2 (LaunchRunnable
		// kind 1 measures the hold and the launch wait from these).
		launchActivity.stateLock.lock();
		// Touches are consumed only while delayActive is set and no cancel is requested; moves
		// that keep the same pointer state change nothing. Example: a second finger landing at
		// 1000 ms sets delayEndMillis to 1000, and lifting one at 3500 ms sets delayStartMillis to
		// 3500.
		if (launchActivity.delayActive && !launchActivity.cancelRequested) {
			int pointerCount = event.getPointerCount();
			if (pointerCount == 2 && !launchActivity.twoFingerTouch) {
				launchActivity.twoFingerTouch = true;
				launchActivity.delayEndMillis = System.currentTimeMillis();
			} else if (pointerCount != 2 && launchActivity.twoFingerTouch) {
				launchActivity.twoFingerTouch = false;
				launchActivity.delayStartMillis = System.currentTimeMillis();
			}
			launchActivity.stateLock.unlock();

			return true;
		} else {
			launchActivity.stateLock.unlock();
			return false;
		}
	}
}
