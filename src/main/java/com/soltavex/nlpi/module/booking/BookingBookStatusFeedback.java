/*
 * Gson-mapped reply for a single item's status. It combines header fields (Status, ErrorMessage,
 * Date, Time, AF, LOG) with hold, due date, location and book status values, all kept as strings.
 * Every field except AF and LOG has a setter.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/* User_bookStatus Response */
public class BookingBookStatusFeedback implements Serializable {


	/**
	 * These keys are capitalised and Gson matches them case-sensitively, so Status and
	 * ErrorMessage must keep their exact spelling while the later keys use snake case.
	 */
	@SerializedName("Status")
	private String Status;
	@SerializedName("ErrorMessage")
	private String ErrorMessage;
	/**
	 * Date and Time stay as raw strings; nothing here parses them, and the field named Date is a
	 * String, not java.util.Date.
	 */
	@SerializedName("Date")
	private String Date;
	@SerializedName("Time")
	private String Time;
	@SerializedName("AF")
	private String AF;
	@SerializedName("LOG")
	private String LOG;
	@SerializedName("hold_queue")
	private String hold_queue;
	@SerializedName("due_date")
	private String due_date;
	@SerializedName("hold_pickup")
	private String hold_pickup;
	@SerializedName("item_identifier")
	private String item_identifier;
	@SerializedName("title")
	private String title;
	@SerializedName("media_type")
	private String media_type;
	@SerializedName("location")
	private String location;
	@SerializedName("book_status")
	private String book_status;
	@SerializedName("irn")
	private String irn;

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Exposed as getError_message although the field and key are ErrorMessage.
	 */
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
	 * The parameter shares the field's name, so this. is required; without it the value would be
	 * assigned to itself. setStatus avoids that only because its parameter differs in case.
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

	public String getAF() {
		return AF;
	}

	public String getLOG() {
		return LOG;
	}

	public String getHold_queue() {
		return hold_queue;
	}

	public void setHold_queue(String hold_queue) {
		this.hold_queue = hold_queue;
	}

	public String getDue_date() {
		return due_date;
	}

	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}

	public String getHold_pickup() {
		return hold_pickup;
	}

	public void setHold_pickup(String hold_pickup) {
		this.hold_pickup = hold_pickup;
	}

	public String getItem_identifier() {
		return item_identifier;
	}

	public void setItem_identifier(String item_identifier) {
		this.item_identifier = item_identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBook_status() {
		return book_status;
	}

	public void setBook_status(String book_status) {
		this.book_status = book_status;
	}

	public String getIrn() {
		return irn;
	}

	public void setIrn(String irn) {
		this.irn = irn;
	}
}
