/*
 * Immutable pair of a DateTimeSurveyScreen and an integer index.
 */
package com.teltaria.engine.surveyscreen;

public final class IndexedRef {
	
	
	public final DateTimeSurveyScreen ref;
	public final int index;
	
	
	public IndexedRef(DateTimeSurveyScreen ref, int index) {
		this.index = index;
		this.ref = ref;
	}
	
	
	
}
