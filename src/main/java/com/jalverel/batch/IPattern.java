/*
 * Contract for one command-line option: pattern, description, and required, mask and switch flags.
 */
package com.jalverel.batch;

public interface IPattern<E> {

	E getPattern();
	
	String getDescription();
	
	boolean isRequired();
	
	boolean isValid();
	
	boolean mask();
	
	boolean isSwitch();
}
