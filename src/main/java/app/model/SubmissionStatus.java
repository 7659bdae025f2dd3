/*
 * Describes the lifecycle states of a submission, each with an Android drawable resource for its
 * icon, a display label and a hex colour string. A static map keyed by label, filled once at class
 * initialisation, lets fromLabel turn a displayed label back into its status, and sortedLabels
 * supplies the labels in alphabetical order.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;

import za.co.rallator.renvivo.R;

public enum SubmissionStatus {
	CAPTURED(R.drawable.status_captured,"Captured", "#2E64FE"), 
	SUBMITTED(R.drawable.status_submitted,"Submitting", "#0040FF"), 
	RESUBMITTED(R.drawable.status_resubmitted,"Resubmitted", "#00BFFF"), 
	SUBMITTED_SUCCESSFUL(R.drawable.status_successful,"Successfully submitted", "#0B0B61"), 
	SUBMITTED_ERROR(R.drawable.status_error,"Submission error", "#0101DF"), 
	SUBMITTED_PENDING(R.drawable.status_pending,"Submitted pending", "#0101DF"), 
	REQUESTED(R.drawable.status_submitted,"Requested", "#0101DF"), 
	PERFORM_FAILURE(R.drawable.status_error, "Perform failure", "#045FB4"), 
	PERFORM_SUCCESS(R.drawable.status_performsuccess, "Perform success", "#5882FA"),
	EXPIRE(R.drawable.status_expire, "Expired", "#0B2161"),
	UNKNOWN(R.drawable.status_unknown, "Unknown", "#0B2161"),
	CANCELLED(R.drawable.status_cancel, "Cancelled", "#0B2161"),
	REVERSED(R.drawable.status_replaced, "Reversed", "#0B2161"),
	REPLACED(R.drawable.status_replaced, "Replaced", "#0B2161");

	public final String label;
    public final String colour;
    public final int iconRes;

	private SubmissionStatus(int iconRes, String label, String colour) {
		this.label = label;
		this.colour = colour;
		this.iconRes = iconRes;
	}
	/**
	 * Copies all fourteen labels into a list, sorts them in natural String order and returns them
	 * as an array, so "Cancelled" comes before "Captured".
	 */
	public static String[] sortedLabels() {
		ArrayList<String> list = new ArrayList<String>();
		for (SubmissionStatus e: SubmissionStatus.values()) {   
			list.add(e.label);    
		}   
		Collections.sort(list);
        String[] array = new String[list.size()];
        list.toArray(array);
        return array;
	}

	public final static HashMap<String, SubmissionStatus> byLabel = new HashMap<String, SubmissionStatus>();
	static {
		// Every label is distinct, so no entry overwrites another even where icons or colours
		// repeat.
		for (SubmissionStatus status: EnumSet.allOf(SubmissionStatus.class)) {
			byLabel.put(status.label, status);
		}
	}
	
	/**
	 * Returns null for a label that matches no status.
	 */
	public static SubmissionStatus fromLabel(String label){
		return byLabel.get(label);
	}
}
