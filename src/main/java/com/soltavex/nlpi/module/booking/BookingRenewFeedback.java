/*
 * Gson-mapped renew reply with the shared header fields plus message, due date, lend status,
 * title, barcode and AA, all kept as strings and mostly settable.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingRenewFeedback implements Serializable {


	@SerializedName("Status")
	private String Status;
	@SerializedName("ErrorMessage")
	private String ErrorMessage;
	@SerializedName("Date")
	private String Date;
	@SerializedName("Time")
	private String Time;
	@SerializedName("AF")
	private String AF;
	@SerializedName("LOG")
	private String LOG;
	/**
	 * message comes from its own key and is separate from ErrorMessage; it is read and written
	 * through getmMssage and setmMssage.
	 */
	@SerializedName("message")
	private String message;
	/**
	 * Mapped from due_date, not the duedate key used by BookingCheckOutFeedback.
	 */
	@SerializedName("due_date")
	private String due_date;
	@SerializedName("lend_status")
	private String lend_status;
	@SerializedName("title")
	private String title;
	@SerializedName("barcode")
	private String barcode;
	/**
	 * AA has both a getter and a setter, unlike AF and LOG, which have only getters here.
	 */
	@SerializedName("AA")
	private String AA;

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getError_message() {
		return ErrorMessage;
	}

	public void setError_message(String message) {
		this.ErrorMessage = message;
	}

	public String getDate() {
		return Date;
	}

	/**
	 * As in the other replies, this. is needed because the parameter is also named Date.
	 */
	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		this.Time = time;
	}

	public String getLend_status() {
		return lend_status;
	}

	public void setLend_status(String lend_status) {
		this.lend_status = lend_status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getAA() {
		return AA;
	}

	public void setAA(String AA) {
		this.AA = AA;
	}

	public String getAF() {
		return AF;
	}

	public String getLOG() {
		return LOG;
	}

	public String getDue_date() {
		return due_date;
	}

	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}

	public String getmMssage() {
		return message;
	}

	public void setmMssage(String message) {
		this.message = message;
	}
}
