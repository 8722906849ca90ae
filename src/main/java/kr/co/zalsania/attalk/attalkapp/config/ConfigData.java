/*
 * Holds one setting's key, display title, stored value and info text as public mutable fields.
 */
package kr.co.zalsania.attalk.attalkapp.config;

public class ConfigData {
	public String key;
	public String title;
	public String value;
	public String info;
	public ConfigData(String argKey, String argTitle, String argValue, String argInfo) {
		key = argKey;
		title = argTitle;
		value = argValue;
		info = argInfo;
	}
}
