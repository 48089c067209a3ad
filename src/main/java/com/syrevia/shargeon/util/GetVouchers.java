/*
 * Holds one voucher as plain fields. Either constructor fills only the text fields, and the
 * numeric id is set separately through setVoucher_id. No field is parsed or checked: amount and
 * dates stay in whatever string form the caller supplies.
 */
package com.syrevia.shargeon.util;

/**
 * Voucher record: name, code, pin, amount and the dates it is valid from and to, all as strings,
 * with the local id the vouchers table gives it.
 */
public class GetVouchers {

	/**
	 * Stays 0 until setVoucher_id is called, because neither constructor assigns it.
	 */
	private int voucher_id;
	private String voucherName;
	private String voucherCode;
	private String voucherPin;
	private String voucherAmount;
	private String voucherFrom;
	private String voucherTo;

	/**
	 * Leaves every string null and the id 0, so the caller must fill the fields through the
	 * setters.
	 */
	public GetVouchers() {

	}

	/**
	 * Takes no id; the six values are stored exactly as given, including nulls or empty strings.
	 */
	public GetVouchers(String voucherName, String voucherCode, String voucherPin, String voucherAmount,
			String voucherFrom, String voucherTo) {
		this.voucherName = voucherName;
		this.voucherCode = voucherCode;
		this.voucherPin = voucherPin;
		this.voucherAmount = voucherAmount;
		this.voucherFrom = voucherFrom;
		this.voucherTo = voucherTo;
	}

	public void setVoucher_id(int voucher_id) {
		this.voucher_id = voucher_id;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public String getVoucherPin() {
		return voucherPin;
	}

	public void setVoucherPin(String voucherPin) {
		this.voucherPin = voucherPin;
	}

	public String getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(String voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public String getVoucherFrom() {
		return voucherFrom;
	}

	public void setVoucherFrom(String voucherFrom) {
		this.voucherFrom = voucherFrom;
	}

	public String getVoucherTo() {
		return voucherTo;
	}

	public void setVoucherTo(String voucherTo) {
		this.voucherTo = voucherTo;
	}

}
