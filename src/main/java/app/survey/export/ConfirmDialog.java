package app.survey.export;

import android.view.View;

/**
 * A confirmation whose button runs clickListener when one is set. DialogClickListener action 15
 * reads it.
 */
public final class ConfirmDialog {
    public View.OnClickListener clickListener;
}
