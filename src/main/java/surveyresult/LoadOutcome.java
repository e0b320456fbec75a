/*
 * Outcome of a ResultLoadTask run, choosing what onPostExecute does.
 */
package surveyresult;

public enum LoadOutcome {
    Success,
    Failure,
    Abort
}
