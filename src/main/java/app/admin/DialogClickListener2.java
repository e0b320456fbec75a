/*
 * A dialog button listener that carries a choice number fixed at construction;
 * SettingsClickListener passes one to each of its dialogs as the second listener, using the
 * numbers 0, 2 to 8 and 10. Its onClick ignores both the dialog and the pressed button, and for
 * every choice it returns without doing anything.
 */
package app.admin;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final int choice;

    public DialogClickListener2(int choice) {
        this.choice = choice;
    }

    @Override
    public final void onClick (DialogInterface dlg, int which) {

        // Values outside 0 to 17 reach default, which behaves the same as every listed case.
        switch (choice) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                return;
            }
            case 8: {
                return;
            }
            case 9: {
                return;
            }
            case 10: {
                return;
            }
            case 11: {
                return;
            }
            case 12: {
                return;
            }
            case 13: {
                return;
            }
            case 14: {
                return;
            }
            case 15: {
                return;
            }
            case 16: {
                return;
            }
            case 17: {
                return;
            }
            default: {
                return;
            }
        }
    }
}
