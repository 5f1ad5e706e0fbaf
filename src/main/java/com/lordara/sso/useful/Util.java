/*
 * Converts big-endian between ints and four bytes of an array, and checks a message header's error
 * code.
 */
package com.lordara.sso.useful;

import com.lordara.sso.admin.protocol.IniSSOMessage;

public class Util {
	public final static int byte2int(byte[] b, int offset) {
		// b[offset] is the most significant byte, so bytes 01 02 03 04 give 0x01020304; each mask
		// drops sign extension from negative bytes.
		return	(((b[offset+3] << 0 )& 0xFF) |
				((b[offset+2] << 8) & 0xFF00) |
				((b[offset+1] << 16) & 0xFF0000) | 
				((b[offset+0] << 24) & 0xFF000000)
				) ;
	}
	
	public static void int2byte(byte[] b, int offset, int n) {
		b[offset+3] = (byte)((n >>> 0) & 0xFF) ;
		b[offset+2] = (byte)((n >>> 8) & 0xFF) ;
		b[offset+1] = (byte)((n >>> 16) & 0xFF ) ;
		b[offset+0] = (byte)((n >>> 24) & 0xFF ) ;
	}
	
	public static boolean isIniSSOMessageError(IniSSOMessage msg) {
		byte[] errorcode = msg.getHeader().getErrorCode() ;
		// Only the first two error-code bytes are checked; either one being nonzero marks an
		// error.
		if(errorcode[0] != 0 || errorcode[1] != 0) {
			return true ;			
		} else {
			return false ;			
		}
	}		

}
