/*
 * Mutable record of one redeem entry: a locally assigned int id, an id string from the server, and
 * name, data and amount texts. The amount is held as a string, so any arithmetic needs parsing by
 * the caller.
 */
package com.syrevia.shargeon.util;

public class GetRedeem {

	private String redeem_id_from_server;
	private String redeemName;
	private String redeemData;
	private String redeemAmount;
	private int redeem_id;
	
	public GetRedeem() {
		
	}
	
	/**
	 * Full form that also sets the local id.
	 */
	public GetRedeem(int redeem_id, String redeem_id_from_server, String redeemName, String redeemData,
			String redeemAmount) {

		this.redeem_id = redeem_id;
		this.redeem_id_from_server = redeem_id_from_server;
		this.redeemName = redeemName;
		this.redeemData = redeemData;
		this.redeemAmount = redeemAmount;
		
	}

	/**
	 * Server-side form; redeem_id stays 0 until setRedeem_id is called.
	 */
	public GetRedeem(String redeem_id_from_server, String redeemName,
			String redeemData, String redeemAmount) {
		super();
		this.redeemName = redeemName;
		this.redeem_id_from_server = redeem_id_from_server;
		this.redeemData = redeemData;
		this.redeemAmount = redeemAmount; 
	}


	public int getRedeem_id() {
		return redeem_id;
	}

	public void setRedeem_id(int redeem_id) {
		this.redeem_id = redeem_id;
	}
	
	public String getRedeem_id_from_server() {
		return redeem_id_from_server;
	}

	public void setRedeem_id_from_server(String redeem_id_from_server) {
		this.redeem_id_from_server = redeem_id_from_server;
	}

	public String getRedeemName() {
		return redeemName;
	}

	public void setRedeemName(String redeemName) {
		this.redeemName = redeemName;
	}

	public String getRedeemData() {
		return redeemData;
	}

	public void setRedeemData(String redeemData) {
		this.redeemData = redeemData;
	}

	public String getRedeemAmount() {
		return redeemAmount;
	}

	public void setRedeemAmount(String redeemAmount) {
		this.redeemAmount = redeemAmount;
	}

}
