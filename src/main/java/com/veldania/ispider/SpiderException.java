/*
 * Checked exception whose toString returns exactly the message it was built with.
 */
package com.veldania.ispider;

public class SpiderException extends Exception
{

	private static final long serialVersionUID = 1L;
	String message;

	public SpiderException(String msg)
	{
		message = msg;
	}

	public String toString()
	{
		return message;
	}
}
