/*
 * Strips the suffix after the first "@^^@": "abc@^^@7" yields "abc", and a token without the
 * separator comes back unchanged.
 */
package kr.co.zalsania.attalk.resource.util;

public class ResourceUtil {
	public static String g_ConcurrentIdSeparator = "@^^@";

	public static String getConcurrentId(String token) {
		int index = token.indexOf(g_ConcurrentIdSeparator);
		if(index >= 0) {			
			return token.substring(0, index);		
		}

		return token;		
	}
	
}
