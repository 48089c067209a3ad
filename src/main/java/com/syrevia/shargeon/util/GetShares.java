/*
 * Mutable record used in two shapes that share shareIdFromServer. One is a share offer with type,
 * message, link, total and remaining counts, per-read and per-share amounts, earned, a status and
 * a read flag. The other is a per-contact result with contact name, number, an int result and its
 * own local id. Each constructor fills one shape and leaves the other's fields at Java defaults,
 * null or 0.
 */
package com.syrevia.shargeon.util;

public class GetShares {

	/**
	 * share_id is the offer's local id and myShareId is the per-contact record's local id; no
	 * constructor sets both.
	 */
	private int share_id;
	private String shareIdFromServer;
	private String shareType;
	private String shareMessage;
	private String shareLink;
	private int shareStatus;
	private String earned;
	/**
	 * Counts and amounts are kept as strings, so comparing or summing them needs parsing first.
	 */
	private String totalCount;
	private String remainingCount;
	private String perRead;
	private String perShare;
	private int readOrNot;
	
	private String contactName;
	private String contactNumber;
	private int shareResult;
	private int myShareId;

	public GetShares() {

	}

	/**
	 * Offer form with the local id. readOrNot comes before shareStatus, and both are ints, so
	 * swapping those two arguments still compiles but stores them in each other's field.
	 */
	public GetShares(int share_id, String shareIdFromServer, String shareType,
			String shareMessage, String shareLink, String totalCount,
			String remainingCount, int readOrNot, int shareStatus,
			String perRead, String perShare, String earned) {

		this.share_id = share_id;
		this.shareIdFromServer = shareIdFromServer;
		this.shareType = shareType;
		this.shareMessage = shareMessage;
		this.shareLink = shareLink;
		this.totalCount = totalCount;
		this.remainingCount = remainingCount;
		this.readOrNot = readOrNot;
		this.shareStatus = shareStatus;
		this.perRead = perRead;
		this.perShare = perShare;
		this.earned = earned;
	}

	/**
	 * Offer form without the local id, so share_id stays 0 until setShare_id is called.
	 */
	public GetShares(String shareIdFromServer, String shareType, String shareMessage,
			String shareLink, String totalCount, String remainingCount,
			int readOrNot, int shareStatus,
			String perRead, String perShare, String earned) {
		super();

		
		this.shareIdFromServer = shareIdFromServer;
		this.shareType = shareType;
		this.shareMessage = shareMessage;
		this.shareLink = shareLink;
		this.totalCount = totalCount;
		this.remainingCount = remainingCount;
		this.readOrNot = readOrNot;
		this.shareStatus = shareStatus;
		this.perRead = perRead;
		this.perShare = perShare;
		this.earned = earned;
	}

	/**
	 * Per-contact form with myShareId; all offer fields stay null or 0.
	 */
	public GetShares(int myShareId, String shareIdFromServer, String contactName,
			String contactNumber, int shareResult) {
		super();
		this.myShareId = myShareId;
		this.shareIdFromServer = shareIdFromServer;
		this.contactName = contactName;
		this.contactNumber = contactNumber;
		this.shareResult = shareResult;
	}
	
	/**
	 * Per-contact form without myShareId, which stays 0.
	 */
	public GetShares(String shareIdFromServer, String contactName,
			String contactNumber, int shareResult) {
		super();
		
		this.shareIdFromServer = shareIdFromServer;
		this.contactName = contactName;
		this.contactNumber = contactNumber;
		this.shareResult = shareResult;
	}

	public int getReadOrNot() {
		return readOrNot;
	}

	public void setReadOrNot(int readOrNot) {
		this.readOrNot = readOrNot;
	}

	public String getPerRead() {
		return perRead;
	}

	public void setPerRead(String perRead) {
		this.perRead = perRead;
	}

	public String getPerShare() {
		return perShare;
	}

	public void setPerShare(String perShare) {
		this.perShare = perShare;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getRemainingCount() {
		return remainingCount;
	}

	public void setRemainingCount(String remainingCount) {
		this.remainingCount = remainingCount;
	}

	public int getMyShareId() {
		return myShareId;
	}

	public void setMyShareId(int myShareId) {
		this.myShareId = myShareId;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public int getShareResult() {
		return shareResult;
	}

	public void setShareResult(int shareResult) {
		this.shareResult = shareResult;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public String getShareIdFromServer() {
		return shareIdFromServer;
	}

	public void setShareIdFromServer(String shareIdFromServer) {
		this.shareIdFromServer = shareIdFromServer;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	

	public int getShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(int shareStatus) {
		this.shareStatus = shareStatus;
	}

	public String getEarned() {
		return earned;
	}

	public void setEarned(String earned) {
		this.earned = earned;
	}

}
