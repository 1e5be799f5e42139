package com.lorvefen.dm.ejb;

public class DMRuntimeException extends RuntimeException
{

	private String errCode;

	/**
	 * Constructs a DMRuntimeException
	 * 
	 * @param code
	 * @param message
	 */
	public DMRuntimeException(String code, String message)
	{
		super(message);
		this.errCode = code;
	}

	/**
	 * Constructs a DMRuntimeException
	 * 
	 * @param errCode
	 * @param message
	 * @param e
	 */
	public DMRuntimeException(String errCode, String message, Exception e)
	{
		super(message, e);
		this.errCode = errCode;
	}

	/**
	 * Returns the error code of this DMRuntimeException
	 * 
	 * @return errCode
	 */
	public String getErrorCode()
	{
		return this.errCode;
	}
}
