package com.lanbelix.app.lib.model;

/**
 * Resultado de bajada de un archivo
 * 
 */
public class downloadResult
{
	/**
	 * token starts as "", while code and url start as null.
	 */
	public String token = "";
	public String code, url;
}
