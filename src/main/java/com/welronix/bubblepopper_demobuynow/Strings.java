/*
 * Static string lookups that pass each key unchanged to one of two StringFetcher instances, both
 * created once when the class loads. Plain and array lookups go to the "message" fetcher, while
 * the instruction variants go to the "instruction" fetcher.
 */
package com.welronix.bubblepopper_demobuynow;

import com.welronix.system.StringFetcher;

public class Strings
{
	private static final boolean RETURN_STRING_KEY = true;
	private static final boolean ASSERT_MESSAGE_EXISTS = false;
	private static final StringFetcher messages = StringFetcher.getStringFetcher("message");
	private static final StringFetcher instructions = StringFetcher.getStringFetcher("instruction");
	
	public static String getString(String key)
	{
		return messages.getString(key);
	}
	
	public static String[] getStringArray(String key)
	{
		return messages.getStringArray(key);
	}
		
	public static String getInstructionsString(String key)
	{
		return instructions.getString(key);
	}
	
	public static String[] getInstructionsStringArray(String key)
	{
		return instructions.getStringArray(key);
	}
}
