/*
 * Mutable state that OrientationListener mode 0 reads, compares and overwrites on each change.
 */
package app.dialog;

import android.view.Display;

import app.survey.alarm.AlarmResultLoader;

public final class OrientationState {
   public Display display;
   public OrientationListener listener;
   public AlarmResultLoader holder;
   public float rotation;
   public float orientation;
   public boolean reversed;
}
