/*
 * Holds one alarm's current window: the survey and alarm ids copied from a SurveyAlarm, the open
 * time, and the start and end bounds. countCompletedResults calls SurveyUtils.getRepeatCount on
 * every call, keyed by survey, alarm and windowStart.
 */
package app.survey.alarm;

import android.content.Context;

import app.survey.SurveyUtils;

public final class AlarmWindowStatus
{
	public final long surveyId;
	public final int alarmId;
	public final long openTime;
	public final long windowStart;
	public final long windowEnd;
	
	public AlarmWindowStatus(SurveyAlarm alarm, long openTime, long startTime, long endTime)
	{
		this.surveyId = alarm.surveyId;
		this.alarmId = alarm.alarmId;
		this.openTime = openTime;
		this.windowStart = startTime;
		this.windowEnd = endTime;
	}
	
	public final int countCompletedResults(Context context) {
		return SurveyUtils.getRepeatCount(context, this.surveyId, this.alarmId, this.windowStart);
	}
}
