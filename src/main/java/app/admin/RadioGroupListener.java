/*
 * Keeps the radio options of the two- and three-option settings pages mutually exclusive. Mode 0
 * casts the screen to TwoOptionSettingsPage and any other mode to ThreeOptionSettingsPage, so the
 * mode must match the screen the listener was built with.
 */
package app.admin;

import android.widget.CompoundButton;

public final class RadioGroupListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final BaseScreen group;

    public RadioGroupListener(BaseScreen group, int mode) {
        this.mode = mode;
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                TwoOptionSettingsPage pg = (TwoOptionSettingsPage) group;
                // Two options: checking either box unchecks the other. The nested
                // setChecked(false) re-enters this listener with isChecked false, which changes
                // nothing.
                if (buttonView == pg.optionOne) {
                    if (isChecked) {
                        pg.optionTwo.setChecked(false);
                    }
                } else if (isChecked) {
                    pg.optionOne.setChecked(false);
                }
                
                return;
            
            default:
                // Three options: only a check reacts. It re-checks the tapped box and clears the
                // other two. The nested calls re-enter this listener, but false values are
                // ignored, and CompoundButton reports no change when a box is set to the state it
                // already has.
                if (isChecked) {
                    ThreeOptionSettingsPage tsp = (ThreeOptionSettingsPage) group;
                    if (buttonView == tsp.optionOne) {
                        tsp.optionOne.setChecked(true);
                        tsp.optionTwo.setChecked(false);
                        tsp.optionThree.setChecked(false);
                    } else if (buttonView == tsp.optionTwo) {
                        tsp.optionOne.setChecked(false);
                        tsp.optionTwo.setChecked(true);
                        tsp.optionThree.setChecked(false);
                    } else {
                        tsp.optionOne.setChecked(false);
                        tsp.optionTwo.setChecked(false);
                        tsp.optionThree.setChecked(true);
                    }
                }
                return;
        }
    }
}
