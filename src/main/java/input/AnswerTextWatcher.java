package input;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltaria.engine.surveyscreen.TextInputScreen;

/**
 * Watches the answer field of a text input screen (kind 3). Every edit marks input as attempted,
 * so validation messages may show from then on, and revalidates the screen so the host learns
 * whether the answer is now valid.
 */
public final class AnswerTextWatcher implements TextWatcher {
    public final int kind;
    public final TextInputScreen screen;

    public AnswerTextWatcher(TextInputScreen screen, int kind) {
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
        this.screen.hasInput = true;
        this.screen.validateAnswer();
    }
}
