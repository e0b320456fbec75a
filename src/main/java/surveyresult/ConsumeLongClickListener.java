/*
 * Returning true marks every long click as handled, ending further handling.
 */
package surveyresult;

import android.view.View;

/** Consumes every long click. */
public final class ConsumeLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
