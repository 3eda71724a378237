/*
 * Gson-mapped reply about a patron, pairing the shared header fields with patron status, language,
 * institution, identifier, name and two validity values. All values are strings, and every field
 * except AF and LOG has a setter.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/* User_status Response */
public class BookingUserStatusFeedback implements Serializable {


	/**
	 * The header keys Status, ErrorMessage, Date, Time, AF and LOG match those of the other
	 * booking replies and are matched case-sensitively.
	 */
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
	@SerializedName("patron_status")
	private String patron_status;
	@SerializedName("language")
	private String language;
	@SerializedName("institution_id")
	private String institution_id;
	@SerializedName("patron_identifier")
	private String patron_identifier;
	/**
	 * personal_name holds the name as sent; nothing here trims or formats it.
	 */
	@SerializedName("personal_name")
	private String personal_name;
	/**
	 * valid_patron and valid_password are strings, not booleans, so their raw text is kept and
	 * they are null when absent.
	 */
	@SerializedName("valid_patron")
	private String valid_patron;
	@SerializedName("valid_password")
	private String valid_password;

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * getError_message and setError_message read and write the ErrorMessage field.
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
	 * this. is required because the parameter is also named Date; setStatus works without it only
	 * because its parameter is lower-case.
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

	public String getPatron_status() {
		return patron_status;
	}

	public void setPatron_status(String patron_status) {
		this.patron_status = patron_status;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getInstitution_id() {
		return institution_id;
	}

	public void setInstitution_id(String institution_id) {
		this.institution_id = institution_id;
	}

	public String getPatron_identifier() {
		return patron_identifier;
	}

	public void setPatron_identifier(String patron_identifier) {
		this.patron_identifier = patron_identifier;
	}

	public String getPersonal_name() {
		return personal_name;
	}

	public void setPersonal_name(String personal_name) {
		this.personal_name = personal_name;
	}

	public String getValid_patron() {
		return valid_patron;
	}

	public void setValid_patron(String valid_patron) {
		this.valid_patron = valid_patron;
	}

	public String getValid_password() {
		return valid_password;
	}

	public void setValid_password(String valid_password) {
		this.valid_password = valid_password;
	}
}
