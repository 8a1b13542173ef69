/*
 * Holds a Date fixed at construction to the current time plus a number of seconds, letting a rule
 * session be given a chosen "now".
 */
package com.dorvitec.cep.embargo;

import java.util.Date;

public class CurrentDateAndTime {
	Date currentDateAndTime;

	// Default CTOR
	public CurrentDateAndTime() {
		this(0);
	}

	// CTOR
	public CurrentDateAndTime(int nSecondsOffset) {
		currentDateAndTime = Utils.getCurrentDatePlusOffset( nSecondsOffset );
	}

	// Accessor
	public Date getCurrentDateAndTime() {
		return currentDateAndTime;
	}

	// Mutator
	public void setCurrentDateAndTime(Date currentDateAndTime) {
		this.currentDateAndTime = currentDateAndTime;
	}

	// Main
	public static void main(String[] args) {
	}

}
