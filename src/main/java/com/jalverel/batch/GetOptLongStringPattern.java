package com.jalverel.batch;

import org.apache.log4j.Logger;

/**
 * Class Details for GetOptLongStringPattern containing initial information to:
 * <ul>
 * <li>what the commandline looks like --blah
 * <li>what it is describing this value does
 * <li>whether the option is required
 * <li>functional programming use case telling the user what this value is, or does
 * 
 */
public class GetOptLongStringPattern implements IPattern<String>
{
	/**
	 * The option text as typed, for example "--blah"; getPattern returns it and isValid checks it.
	 */
	private String value;
	private String description;
	boolean required;
	private String commandlineValue;
	private boolean mask ;
	private String envName;
	private boolean isswitch;

	/**
	 * Create an optional General Long Option
	 * 
	 * @param value
	 * @param description
	 */
	public GetOptLongStringPattern(String value, String description)
	{
		this(value, description, false); 
	}

	/**
	 * Create a General Long Option
	 * @param value
	 * @param description
	 * @param required - required parser fail if not set
	 */
	public GetOptLongStringPattern(String value, String description, boolean required)
	{
		this(value, description, required, false); 
	}

	/**
	 * Create a General Long Option
	 * @param value
	 * @param description
	 * @param required - required parser fail if not set
	 * @param mask - mask value , not displayed on usage
	 */
	public GetOptLongStringPattern(String value, String description, boolean required, boolean mask)
	{
		this(value, description, required, mask, null); 
	}

	/**
	 * Create a General Long Option
	 * @param value
	 * @param description
	 * @param required - required parser fail if not set
	 * @param mask - mask value , not displayed on usage
	 * @param envname
	 */
	public GetOptLongStringPattern(String value, String description, boolean required, boolean mask, String envname)
	{
		this.value = value;
		this.description = description;
		this.required = required;
		this.mask = mask;
		this.isswitch = false;
		// Goes through the public setter, so a subclass override of setEnvName also runs during
		// construction; null means no environment name.
		this.setEnvName(envname) ;
	}

	/**
	 * Joins option and value in usage lines, giving "--blah=[description]"; subclasses may
	 * override.
	 */
	protected String getSeparator()
	{
		return "=";
	}

	public String getDescription()
	{

		return description;
	}

	public String getPattern()
	{
		return value;
	}

	public boolean isRequired()
	{
		return required;
	}

	/**
	 * True when the pattern starts with one or two dashes; "-x" and "--x" pass, "x" does not. A
	 * null pattern throws NullPointerException.
	 */
	public boolean isValid()
	{
		if (getPattern().matches("-{1,2}.*"))
		{
			return true;
		}
		return false;
	}

	public String getCommandlineValue()
	{
		return commandlineValue;
	}

	protected void setCommandlineValue(String commandlineValue)
	{
		this.commandlineValue = commandlineValue;
	}

	public boolean mask() {
		return mask;
	}

	/**
	 * With mask set, or debug logging off, the value field prints as the mask flag instead of the
	 * option text; only debug logging with mask off shows the real value. With mask set, each
	 * character of the command-line value prints as '*'.
	 */
	public String toString() {
		if (this.mask()) {
			return "GetOptLongStringPattern [value=" + mask + ", description=" + description
					+ ", required=" + required + ", commandlineValue=" + ((commandlineValue == null) ? null : commandlineValue.replaceAll(".", "*"))
					+ ", mask=" + mask + ", envName=" + envName  + "]";
		}

		
		if (Logger.getRootLogger().isDebugEnabled()) {
			return "GetOptLongStringPattern [value=" + value + ", description=" + description
					+ ", required=" + required + ", commandlineValue=" + commandlineValue
					+ ", mask=" + mask + ", envName=" + envName  + "]";
		}
		
		
		return "GetOptLongStringPattern [value=" + mask + ", description=" + description
				+ ", required=" + required + ", commandlineValue=" + commandlineValue
				+ ", mask=" + mask + ", envName=" + envName  + "]";

	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	@Override
	public boolean isSwitch() {
		return this.isswitch;
	}
	
	/**
	 * Package-private so only classes in this package can turn an option into a switch; every
	 * constructor starts it as false.
	 */
	void isSwitch(boolean tf) {
		this.isswitch = tf;
	}

	/**
	 * Uses the same fields as equals, so equal objects share a hash; isswitch is left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((commandlineValue == null) ? 0 : commandlineValue.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((envName == null) ? 0 : envName.hashCode());
		result = prime * result + (mask ? 1231 : 1237);
		result = prime * result + (required ? 1231 : 1237);
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance equal a base instance when the compared fields
		// match.
		if (!(obj instanceof GetOptLongStringPattern))
			return false;
		GetOptLongStringPattern other = (GetOptLongStringPattern) obj;
		if (commandlineValue == null) {
			if (other.commandlineValue != null)
				return false;
		} else if (!commandlineValue.equals(other.commandlineValue))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (envName == null) {
			if (other.envName != null)
				return false;
		} else if (!envName.equals(other.envName))
			return false;
		if (mask != other.mask)
			return false;
		if (required != other.required)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
