/*
 * One respondent's pass through a survey, holding start and completion times, the captured
 * location and its status code, sync, flag and owner state, and identifiers for the device and
 * session. The four-argument constructor starts a fresh response at the current time, and the full
 * constructor restores every field as stored. equals compares all fields, the server id included.
 * locationStatusByCode and toLocationCode convert between stored location codes and
 * LocationStatus.
 */
package app.survey.model;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.UUID;

import app.font.SurveyStore;

public class SurveyResponse {

	public Long serverId = null;

	public final long		recordId;
	public final long		surveyId;
	public boolean			complete;
	public Timestamp		startedAt;
	/**
	 * The short constructor sets this to new Timestamp(0), the epoch, rather than to null.
	 */
	public Timestamp		completedAt;
	public double		latitude;
	public double		longitude;
	public double		accuracy;
	public double		altitude;
	public int			locationCode;
	public boolean			synced;

	public String	notes;

	public boolean			flagged;

	public final String uuid;

	public Long ownerId;
	public final String deviceId;

	public String	hash;

	public String comment;
	public Integer attempts;
	public final String sessionId;

	public SurveyResponse(long recordId, long surveyId, String sessionId, String deviceIdentifier) {
		// Starts an incomplete, unsynced, unflagged response timed from
		// SurveyStore.currentTimestamp(), with zero coordinates and location code 0, which maps to
		// LocationNotRequired. The device identifier goes to deviceId, and ownerId, hash, comment
		// and attempts start null.
		this(recordId, surveyId, false, SurveyStore.currentTimestamp(), new Timestamp(0), 0, 0, 0, 0, 0, false, UUID.randomUUID().toString(), false, sessionId, null, deviceIdentifier, null, null, null, null);
	}

	public SurveyResponse(long recordId, long surveyId, boolean complete, Timestamp startedAt, Timestamp completedAt,
			double latitude, double longitude, double accuracy, double altitude, int locationCode, boolean synced,
			String notes, boolean flagged, String uuid, Long ownerId, String deviceId, String hash, String comment, Integer attempts, String sessionId) {
		this.recordId = recordId;
		this.surveyId = surveyId;
		this.complete = complete;
		this.startedAt = startedAt;
		this.completedAt = completedAt;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.locationCode = locationCode;
		this.synced = synced;
		this.notes = notes;
		this.flagged = flagged;
		this.uuid = uuid;
		this.ownerId = ownerId;
		this.deviceId = deviceId;
		this.hash = hash;
		this.comment = comment;
		this.attempts = attempts;
		this.sessionId = sessionId;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof SurveyResponse)) { return false; }
		SurveyResponse	r2 = (SurveyResponse) other;
		if (!SurveyStore.equalLongs(this.serverId, r2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(r2.recordId)) { return false; }
		if (!Long.valueOf(surveyId).equals(r2.surveyId)) { return false; }
		if (complete != r2.complete) { return false; }
		if (!SurveyStore.equalTimestamps(startedAt, r2.startedAt)) { return false; }
		if (!SurveyStore.equalTimestamps(completedAt, r2.completedAt)) { return false; }
		// Double.equals compares bit patterns, so NaN equals NaN, but 0.0 and -0.0 are unequal,
		// unlike with ==.
		if (!Double.valueOf(latitude).equals(r2.latitude)) { return false; }
		if (!Double.valueOf(longitude).equals(r2.longitude)) { return false; }
		if (!Double.valueOf(accuracy).equals(r2.accuracy)) { return false; }
		if (!Double.valueOf(altitude).equals(r2.altitude)) { return false; }
		if (!Integer.valueOf(locationCode).equals(r2.locationCode)) { return false; }
		if (synced != r2.synced) { return false; }
		if (!SurveyStore.equalStrings(notes, r2.notes)) { return false; }
		if (flagged != r2.flagged) { return false; }
		if (!SurveyStore.equalStrings(uuid, r2.uuid)) { return false; }
		if (!SurveyStore.equalLongs(ownerId, r2.ownerId)) { return false; }
		if (!SurveyStore.equalStrings(deviceId, r2.deviceId)) { return false; }
		if (!SurveyStore.equalStrings(hash, r2.hash)) { return false; }
		if (!SurveyStore.equalStrings(comment, r2.comment)) { return false; }
		// A null attempts value matches only null, so 2 against null is unequal, while two
		// non-null counts are compared by value.
		if ((this.attempts == null || r2.attempts == null) ? this.attempts != r2.attempts : !this.attempts.equals(r2.attempts)) { return false; }
		return true;
	}

	public static final HashMap<Integer, LocationStatus> locationStatusByCode = new HashMap<Integer, LocationStatus>();
    static {
        locationStatusByCode.put(0, LocationStatus.LocationNotRequired);
        locationStatusByCode.put(1, LocationStatus.LocationRequiredByDisabled);
        locationStatusByCode.put(2, LocationStatus.LocationAccuracyNotMet);
        locationStatusByCode.put(3, LocationStatus.LocationFailed);
        locationStatusByCode.put(4, LocationStatus.LocationOk);
    }
    /**
     * Does a reverse lookup through SurveyStore.findKeyByValue, and the result is cast to Integer
     * and unboxed into int. Only the five mapped statuses have codes, because Unimplemented has no
     * entry in the map.
     */
    public static int toLocationCode(LocationStatus value) { return (Integer) SurveyStore.findKeyByValue(locationStatusByCode, value); }
}
