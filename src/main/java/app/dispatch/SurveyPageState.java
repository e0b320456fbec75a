/*
 * Mutable holder with no behaviour that groups a question view, its container, the activity, a
 * bitmap loader, a position and a timestamp.
 */
package app.dispatch;

import android.widget.RelativeLayout;

import app.font.FileBitmapLoader;
import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyPageState {
	public AutoRepeatImageView question;
	public RelativeLayout container;
	public SurveyActivity activity;
	public FileBitmapLoader result;
	public int position;
	public long timestamp;
}
