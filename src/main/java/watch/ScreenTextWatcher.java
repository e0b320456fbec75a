package watch;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.surveyscreen.LinkedDropDownScreen;

/**
 * Watches the filter input of a LinkedDropDownScreen's overlay (mode 1). Each edit filters the
 * overlay list and shows it again. The confirm button is enabled when the text equals an item of
 * the list, ignoring case, or when the field is empty and no answer is required.
 */
public final class ScreenTextWatcher implements TextWatcher {
    public final int mode;
    public final LinkedDropDownScreen screen;

    public ScreenTextWatcher(LinkedDropDownScreen screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (screen.overlayAdapter != null) {
            screen.overlayAdapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        boolean matched = false;
        if (screen.overlayAdapter != null) {
            for (Object item : screen.overlayAdapter.items) {
                if (text.equalsIgnoreCase(((LinkedDropDownItem) item).value)) {
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            matched = text.length() == 0
                    && (screen.minAnswers == null || screen.minAnswers.getIntValue(0) <= 0);
        }
        screen.overlayButton.setEnabled(matched);
        screen.showOverlay();
    }
}
