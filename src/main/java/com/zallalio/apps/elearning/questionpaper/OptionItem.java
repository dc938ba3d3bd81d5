/*
 * Holds one answer option's text and label, both empty strings until set, through plain getters
 * and setters.
 */
package com.zallalio.apps.elearning.questionpaper;

public class OptionItem
{
	
	private String text = "", label = "", count = "0", extra = "";
	
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
}
