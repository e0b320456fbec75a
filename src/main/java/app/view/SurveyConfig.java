/*
 * Read-only contract for a survey's configuration: ids, title, locale, state flags, questions,
 * answers, pages, counts, creation time and extra data.
 */
package app.view;

import java.util.ArrayList;
import java.util.HashMap;

public interface SurveyConfig {
	long getLocalId();
	long getBaselineId();
	String getTitle();
	boolean isActive();
	String getSurveyLocale();
	Integer getSurveyId();
	HashMap getExtraData();
	ArrayList getQuestions();
	String getStatus();
	String getToken();
	boolean isFinished();
	ArrayList getAnswers();
	ArrayList getPages();
	int getPageCount();
	boolean isAdminMode();
	boolean isPublished();
	int getQuestionCount();
	long getCreatedAt();
	String getDescription();
	boolean isRequired();
}
