/*
 * Plain holder for one priced subject row; the fields stay null until their setters run.
 */
package com.zallalio.apps.elearning.enrollment;

/**
 * One priced subject row from the server, held as the server's strings. status is stored but has
 * no getter.
 */
public class PricedSubject {

	private String subjectName;
	private String amount;
	private String status;


	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
