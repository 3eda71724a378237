/*
 * Gson-mapped recommendation record for one book, with plain getters and setters for every field
 * so instances can also be built or edited in code. BookRecommendFeedback and
 * BookRecommendIrnResponse carry arrays of it.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookRecommendData implements Serializable {


	@SerializedName("status")
	private String status;
	@SerializedName("barcode")
	private String barcode;
	@SerializedName("book_id")
	private String book_id;
	@SerializedName("brief")
	private String brief;
	/**
	 * categories arrives as a string array; the getter returns this same array, so a caller's
	 * edits change this object.
	 */
	@SerializedName("categories")
	private String[] categories;
	@SerializedName("irn")
	private String irn;
	/**
	 * A primitive boolean, so an absent key or a JSON null both leave it false rather than null.
	 */
	@SerializedName("ignore")
	private boolean ignore;
	@SerializedName("monster")
	private String monster;
	/**
	 * class is a Java keyword, so the field is named claSS and only this annotation ties it to the
	 * JSON key; the accessors keep that spelling.
	 */
	@SerializedName("class")
	private String claSS;
	@SerializedName("sfx")
	private String sfx;
	@SerializedName("col")
	private String col;
	@SerializedName("title")
	private String title;
	@SerializedName("text")
	private String text;
	@SerializedName("imprint")
	private String imprint;
	@SerializedName("dsc")
	private String dsc;
	/**
	 * Parsed into a nested BookRecommendShelfInfo and left null when the key is missing;
	 * bookshelf_msg below is a separate string.
	 */
	@SerializedName("bookshelf")
	private BookRecommendShelfInfo bookshelf;
	@SerializedName("bookcover")
	private String bookcover;
	@SerializedName("bookshelf_msg")
	private String bookshelf_msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	public String getIrn() {
		return irn;
	}

	public void setIrn(String irn) {
		this.irn = irn;
	}

	/**
	 * Named getIgnore rather than isIgnore; Gson reads fields directly, so accessor names do not
	 * affect parsing.
	 */
	public boolean getIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public String getMonster() {
		return monster;
	}

	public void setMonster(String monster) {
		this.monster = monster;
	}

	public String getClaSS() {
		return claSS;
	}

	public void setClaSS(String claSS) {
		this.claSS = claSS;
	}

	public String getSfx() {
		return sfx;
	}

	public void setSfx(String sfx) {
		this.sfx = sfx;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImprint() {
		return imprint;
	}

	public void setImprint(String imprint) {
		this.imprint = imprint;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public BookRecommendShelfInfo getBookshelf() {
		return bookshelf;
	}

	public void setBookshelf(BookRecommendShelfInfo bookshelf) {
		this.bookshelf = bookshelf;
	}

	public String getBookcover() {
		return bookcover;
	}

	public void setBookcover(String bookcover) {
		this.bookcover = bookcover;
	}

	public String getBookshelf_msg() {
		return bookshelf_msg;
	}

	public void setBookshelf_msg(String bookshelf_msg) {
		this.bookshelf_msg = bookshelf_msg;
	}
}
