/*
 * Setter-only contract for a survey's title, ids, description, creation time, token and version.
 */
package app.view;

public interface SurveyDataWriter {
	void setTitle(String title);
	void setSurveyId(Integer id);
	void setDescription(String desc);
	void setBaselineId(Long id);
	void setCreatedAt(long x);
	void setToken(String token);
	void setVersion(Long version);
}
