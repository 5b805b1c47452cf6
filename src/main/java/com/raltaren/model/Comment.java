/*
 * Plain holder of one comment's id, time, author and note text, all kept as strings. The fields
 * are package-private, so code in the same package can set them directly.
 */
package com.raltaren.model;

/**
 * One comment of an issue's trail, as the issue history reply gives it.
 */
public class Comment {
	String commentId, time, by, notes;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
