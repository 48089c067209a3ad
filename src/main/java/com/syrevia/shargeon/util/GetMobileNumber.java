/*
 * Mutable data holder for one contact: display name and mobile number, plus an optional local int
 * id, a points text, a group text and two int status flags. Each constructor fills a different
 * subset, and the rest keep Java defaults, null for strings and 0 for ints. gcmId is set only
 * through its setter. Getters and setters read and write the fields directly, with no checks.
 */
package com.syrevia.shargeon.util;

public class GetMobileNumber {

	private String contactName;
	private int contact_id;
	private String mobileNumber;
	private String gcmId;
	private String pointsEarned;
	private String inTheGroupOf;
	private int inviteSentOrNot;
	private int sentOrNot;


	public GetMobileNumber() {

	}
	
	/**
	 * This and the next constructor take the same first three arguments, and the type of the
	 * fourth picks between them: an int sets sentOrNot, a String sets inTheGroupOf.
	 */
	public GetMobileNumber(int contact_id, String contactName,
			String mobileNumber, int sentOrNot, int inviteSentOrNot) {
		super();
		this.contact_id = contact_id;
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.sentOrNot = sentOrNot;
		this.inviteSentOrNot = inviteSentOrNot;
	}
	
	public GetMobileNumber(int contact_id, String contactName,
			String mobileNumber, String inTheGroupOf, int inviteSentOrNot) {
		super();
		this.contact_id = contact_id;
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.inTheGroupOf = inTheGroupOf;
		this.inviteSentOrNot = inviteSentOrNot;
	}
	
	/**
	 * The same int-or-String pairing as above without the id, which stays 0.
	 */
	public GetMobileNumber(String contactName, String mobileNumber, int sentOrNot, int inviteSentOrNot) {
		super();
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.sentOrNot = sentOrNot;
		this.inviteSentOrNot = inviteSentOrNot;
	}
	
	public GetMobileNumber(String contactName, String mobileNumber, String inTheGroupOf, int inviteSentOrNot) {
		super();
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.inTheGroupOf = inTheGroupOf;
		this.inviteSentOrNot = inviteSentOrNot;
	}
	
	/**
	 * Only id, name and number; both flags stay 0 and the other text fields stay null.
	 */
	public GetMobileNumber(int contact_id, String contactName,
			String mobileNumber) {
		super();
		this.contact_id = contact_id;
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
	}

	public GetMobileNumber(String contactName, String mobileNumber) {
		super();
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
	}

	/**
	 * A String fourth argument with no fifth argument lands here and sets pointsEarned; adding an
	 * int fifth argument selects the inTheGroupOf form instead.
	 */
	public GetMobileNumber(int contact_id, String contactName,
			String mobileNumber, String pointsEarned) {
		super();
		this.contact_id = contact_id;
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.pointsEarned = pointsEarned;
	}

	/**
	 * Name, number and points only; contact_id and both flags stay 0.
	 */
	public GetMobileNumber(String contactName,
			String mobileNumber, String pointsEarned) {
		super();
		this.contactName = contactName;
		this.mobileNumber = mobileNumber;
		this.pointsEarned = pointsEarned;
	}

	public int getInviteSentOrNot() {
		return inviteSentOrNot;
	}

	public void setInviteSentOrNot(int inviteSentOrNot) {
		this.inviteSentOrNot = inviteSentOrNot;
	}

	public int getSentOrNot() {
		return sentOrNot;
	}

	public void setSentOrNot(int sentOrNot) {
		this.sentOrNot = sentOrNot;
	}

	public String getPointsEarned() {
		return pointsEarned;
	}

	public void setPointsEarned(String pointsEarned) {
		this.pointsEarned = pointsEarned;
	}

	public String getInTheGroupOf() {
		return inTheGroupOf;
	}

	public void setInTheGroupOf(String inTheGroupOf) {
		this.inTheGroupOf = inTheGroupOf;
	}

	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getGcmId() {
		return gcmId;
	}

	public void setGcmId(String gcmId) {
		this.gcmId = gcmId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

}
