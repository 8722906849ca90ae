/*
 * Holds one recent search: a keyword, a date and a param1 value, with getters for the keyword and
 * date only.
 */
package kr.co.zalsania.attalk.user.search;

public class RecentsSearchData {
	private String keyword;
	private String date;
	private String param1;
	
	public RecentsSearchData(String keyword, String date, String param1) {
		this.keyword = keyword;
		this.date = date;
		this.param1 = param1;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public String getDate() {
		return date;
	}
}
