/*
 * Holds one issue id string, which is null until setIssue_id is called.
 */
package com.raltaren.model;

public class Issue {
	
	private String issue_id;
	
	
	public String getIssue_id() {
		return issue_id;
	}
	public void setIssue_id(String issue_id) {
		this.issue_id = issue_id;
	}

}
