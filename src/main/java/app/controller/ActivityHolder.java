/*
 * An immutable pair of an Activity and an integer kind tag, both fields final.
 */
package app.controller;

import android.app.Activity;

public final class ActivityHolder {
    public final int kind;
    public final Activity activity;

    public ActivityHolder(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
