/*
 * Holds the server's two-byte error codes as constants and converts one code to a negative
 * integer. The conversion checks the pairs one after another, byte by byte.
 */
package com.lordara.sso.useful;

public class LoginJAVAException extends Exception
{
	protected final static byte[] E_OK 		= {0, 0};	// 성공
	protected final static byte[] E_NOT_FOUND 		= {0, 1};
	protected final static byte[] E_SQL_ERROR		= {0, 2};
	protected final static byte[] E_DB_ERROR	 	= {0, 3};
	protected final static byte[] E_CODE_ERROR 	= {0, 4};
	protected final static byte[] E_EMPTY_FIELD	= {0, 5};
	protected final static byte[] E_INVALID_STATUS	= {0, 6};
	protected final static byte[] E_LOCK_STATUS		= {0, 7};
	protected final static byte[] E_PASSWD_NOTMATCH = {0, 8};
	protected final static byte[] E_VERIFYSIGN_FAIL = {0, 9};
	protected final static byte[] E_PROFILE_NOT_FOUND = {0, 10};
	protected final static byte[] E_PKCS12_NOT_FOUND = {0, 11};
	protected final static byte[] E_IDPW_NOT_ALLOWED = {0, 12};
	protected final static byte[] E_DUPLICATED_LOGIN = {0, 13};
	
	// 서버의 2byte 에러 코드를 정수 코드로 변환
	public static int getErrorCode(byte[] errorCode)
	{
		// Reads errorCode[0] and errorCode[1], so a shorter array throws
		// ArrayIndexOutOfBoundsException and null throws NullPointerException.
		if(E_OK[0] == errorCode[0] && E_OK[1] == errorCode[1]){
			return 0;
		} else if(E_NOT_FOUND[0] == errorCode[0] && E_NOT_FOUND[1] == errorCode[1]){
			return -301;
		} else if(E_SQL_ERROR[0] == errorCode[0] && E_SQL_ERROR[1] == errorCode[1]){
			return -302;
		} else if(E_CODE_ERROR[0] == errorCode[0] && E_CODE_ERROR[1] == errorCode[1]){
			return -303;
		} else if(E_EMPTY_FIELD[0] == errorCode[0] && E_EMPTY_FIELD[1] == errorCode[1]){
			// For example, {0, 5} matches E_EMPTY_FIELD and gives -304.
			return -304;
		} else if(E_INVALID_STATUS[0] == errorCode[0] && E_INVALID_STATUS[1] == errorCode[1]){
			return -305;
		} else if(E_LOCK_STATUS[0] == errorCode[0] && E_LOCK_STATUS[1] == errorCode[1]){
			return -306;
		} else {
			// Any pair not matched by the checks above gives -999.
			return -999;
		}
	}
}
