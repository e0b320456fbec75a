package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.teltaria.engine.widget.ranking.RankingDragLayout;
import com.teltaria.engine.widget.ranking.RankingListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import app.ranking.RankingItemView;

/** Ranking (RankingScreen, app.ranking): answers are moved from the source list to the ranked list. */
@RunWith(RobolectricTestRunner.class)
public class RankingScreenTest {

    private static final String RANKING = "ScreenTypeRefCode:'ranking',ScreenText:'What counts most?',Answers:["
            + "{AnswerId:61,AnswerText:'Price',AnswerOrder:1},{AnswerId:62,AnswerText:'Quality',AnswerOrder:2},"
            + "{AnswerId:63,AnswerText:'Speed',AnswerOrder:3}],Attributes:[{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    private static RankingItemView item(RankingListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RankingItemView && label.equals(((RankingItemView) child).textView.getText().toString())) {
                return (RankingItemView) child;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static List<String> ranked(RankingScreen screen) {
        String[] labels = new String[screen.destinationList.getItemCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = screen.destinationList.getItemAt(i).answer.key;
        }
        return Arrays.asList(labels);
    }

    /**
     * Presses and holds the item, then moves it over the ranked list and lets go there: the drag
     * layout's own drag listener receives the system's location and drop events.
     */
    private static void drag(ScreenHost host, RankingScreen screen, RankingItemView item) {
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 5, 5, 0);
        item.dispatchTouchEvent(down);
        down.recycle();
        assertTrue(item.performLongClick());
        RankingDragLayout layout = screen.sourceList.dragLayout;
        View.OnDragListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(layout, "mListenerInfo"), "mOnDragListener");
        RankingListView target = screen.destinationList;
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + 1;
        for (int action : new int[] {DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            listener.onDrag(layout, DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                    .setLocalState(item).build());
        }
        host.settle();
    }

    @Test
    public void rankingIsStoredAndShownAgain() throws Exception {
        ScreenHost host = new ScreenHost(RANKING);
        RankingScreen screen = host.screen(RankingScreen.class);
        drag(host, screen, item(screen.sourceList, "Quality"));
        // A tap moves an answer to the end of the ranking.
        item(screen.sourceList, "Price").performClick();
        item(screen.sourceList, "Speed").performClick();
        host.settle();
        assertEquals(Arrays.asList("Quality", "Price", "Speed"), ranked(screen));
        assertEquals(0, screen.sourceList.getItemCount());
        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(RankingScreen.class);
        assertEquals(Arrays.asList("Quality", "Price", "Speed"), ranked(screen));
        List<String> stored = host.stored(screen);
        Collections.sort(stored);
        assertEquals(Arrays.asList("0", "1", "2"), stored);
    }

    @Test
    public void nothingRankedIsRefusedWhenRequired() throws Exception {
        ScreenHost host = new ScreenHost(RANKING);
        host.next();
        RankingScreen screen = host.screen(RankingScreen.class);
        assertFalse(host.activity.header.nextButton.isEnabled());
        assertTrue(host.stored(screen).isEmpty());
    }

    @Test
    public void partRankingIsRefused() throws Exception {
        ScreenHost host = new ScreenHost(RANKING);
        RankingScreen screen = host.screen(RankingScreen.class);
        item(screen.sourceList, "Price").performClick();
        item(screen.sourceList, "Speed").performClick();
        item(screen.sourceList, "Quality").performClick();
        host.settle();
        assertTrue(host.activity.header.nextButton.isEnabled());
        // A tap on a ranked answer takes it back out of the ranking.
        item(screen.destinationList, "Speed").performClick();
        host.settle();
        assertEquals(Arrays.asList("Price", "Quality"), ranked(screen));
        assertFalse(host.activity.header.nextButton.isEnabled());
        host.next();
        assertTrue(host.stored(host.screen(RankingScreen.class)).isEmpty());
    }
}
