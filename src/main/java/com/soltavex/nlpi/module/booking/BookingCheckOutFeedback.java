/*
 * Gson-mapped checkout reply with the same header fields as the other booking replies, plus lend
 * status, open_box, due date, title and barcode, all as strings.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingCheckOutFeedback implements Serializable {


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
	@SerializedName("lend_status")
	private String lend_status;
	/**
	 * open_box is kept as a string rather than a boolean.
	 */
	@SerializedName("open_box")
	private String open_box;
	/**
	 * This reply uses the key duedate, while the renew and status replies use due_date, so the
	 * annotations cannot be shared.
	 */
	@SerializedName("duedate")
	private String duedate;
	@SerializedName("title")
	private String title;
	@SerializedName("barcode")
	private String barcode;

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

	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		this.Time = time;
	}

	/**
	 * AF and LOG are read-only and keep whatever the reply sent.
	 */
	public String getAF() {
		return AF;
	}

	public String getLOG() {
		return LOG;
	}

	public String getOpen_box() {
		return open_box;
	}

	public void setOpen_box(String open_box) {
		this.open_box = open_box;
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

    /**
     * The only accessor for duedate; there is no setter, so the value comes solely from parsing.
     */
    public String geDuedate() {
        return duedate;
    }
}
