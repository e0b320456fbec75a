package tasks;

import app.controller.Action;
import app.survey.layout.LinkedBorderLayout;

/**
 * The last step of showing a linked layout, after each of its screens was attached: the page
 * opens scrolled to its first screen.
 */
public final class CodedTask implements Action {
    public final int code;
    public final Object target;

    public CodedTask(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void perform() {
        LinkedBorderLayout layout = (LinkedBorderLayout) this.target;
        // Code 5 is the only one in use. A layout released in the meantime has no scroll view.
        if (layout.scrollView != null) {
            layout.scrollView.scrollTo(0, 0);
        }
    }
}
