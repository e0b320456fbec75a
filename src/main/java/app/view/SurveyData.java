/*
 * Read-only contract for a survey record: ids, titles, language and locale, status, token, URL,
 * version, questions, answers, pages and owner details.
 */
package app.view;

import java.util.ArrayList;
import java.util.HashMap;

public interface SurveyData {
	long getLocalId();
	String getTitle();
	String getSubtitle();
	String getLanguage();
	String getLocale();
	Long getSurveyId();
	HashMap getExtraData();
	ArrayList getQuestions();
	String getStatus();
	ArrayList getAnswers();
	Long getBaselineId();
	String getUserId();
	long getCreatedAt();
	String getToken();
	String getUrl();
	long getVersion();
	ArrayList getPages();
	Long getParentId();
	boolean isComplete();
	String getEmail();
}
