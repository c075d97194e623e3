package com.talrero.is.dynamicvariables;

/**
 * DynamicVariable class represents the actual values from Dynamic Variables configuration file.
 */
public class DynamicVariable
{
	private String	value;
	private String	newValue;
	private boolean	isModified;

	/**
	 * Constructor.
	 * 
	 * @param orgValue
	 *            - value for the property.
	 */
	public DynamicVariable(String orgValue)
	{
		// This form is never modified, so getValue returns orgValue.
		this.value = orgValue;
	}

	/**
	 * Constructor.
	 * 
	 * @param orgValue
	 *            - original value read from file.
	 * @param newValue
	 *            - modified value
	 * @param isModified
	 *            - whether modified externally.
	 */
	public DynamicVariable(String orgValue, String newValue, boolean isModified)
	{
		this.value = orgValue;
		this.newValue = newValue;
		this.isModified = isModified;
	}

	/**
	 * @return the original value
	 */
	public String getOriginalValue()
	{
		return value;
	}

	/**
	 * @return the modified or external value.
	 */
	public String getNewValue()
	{
		return newValue;
	}

	/**
	 * Get whether the original value is modified externally.
	 * 
	 * @return the isModified
	 */
	public boolean isModified()
	{
		return isModified;
	}

	/**
	 * @return the external or actual value to be used in configuration.
	 */
	public String getValue()
	{
		// A modified variable returns newValue even when that is null; the original value is then
		// ignored.
		if(this.isModified)
			return this.newValue;
		else
			return value;
	}
}
