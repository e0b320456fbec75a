/*
 * Mutating contract for survey data: setters for ids, label, token, status, sizes and page, plus
 * reset, clearSelection and commit, and access to a SurveyDataWriter.
 */
package app.view;

public interface SurveyDataEditor {
	void setLabel(String label);
	void setLocalId(long localId);
	void setScore(double score);
	void clearSelection();
	void setEnabled(boolean enabled);
	void setWidth(double width);
	void setToken(String token);
	void setPageIndex(int pageIndex);
	void setHeight(double height);
	void reset();
	void setStatus(String status);
	public SurveyDataWriter getSurveyDataWriter();
	void commit();
	void setOpacity(double opacity);
	void setSurveyId(long surveyId);
	void setDescription(String desc);
}
