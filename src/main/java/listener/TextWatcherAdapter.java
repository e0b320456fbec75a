package listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltaria.engine.surveyscreen.MultipleChoiceScreen;

/**
 * Watches the "other" free-text field of a MultipleChoiceScreen (kind 2): every edit revalidates
 * the screen, so the RegEx message and the host's Next state follow the typed text.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final int kind;
    public final MultipleChoiceScreen screen;

    public TextWatcherAdapter(MultipleChoiceScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        screen.validateAnswer();
    }
}
