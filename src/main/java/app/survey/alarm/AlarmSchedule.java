/*
 * Immutable result of computing a schedule: the wall-clock trigger time and the reminder id that
 * goes with it.
 */
package app.survey.alarm;

public final class AlarmSchedule 
{
	public final long triggerTime;
	public final int reminderId;
	
	public AlarmSchedule(int reminderId, long triggerTime) 
	{
		this.triggerTime = triggerTime;
		this.reminderId = reminderId;
	}
}
