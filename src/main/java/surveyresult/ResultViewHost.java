package surveyresult;

/**
 * Told when a saved result view is closed. reload asks the drawer's result list to load again.
 */
public interface ResultViewHost {
    void closeResultView(boolean reload);
}
