/*
 * Carries one notification's fields for Jackson, which ignores unknown incoming properties and
 * skips the command field. Lombok generates the builder, getters, toString and both constructors.
 */
package kr.co.zalsania.attalk.base.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@Getter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class NotificationEvent {
	/**
	 * Because this final field is initialized here, Lombok's constructors and builder leave it
	 * out, so it always reads NotificationEvent.
	 */
	@JsonIgnore
	final String command = "NotificationEvent";

	/* Setter  */
	@Setter
	String invokeId;
	@Setter
	String notiCode;
	@Setter
	String senderName;
	@Setter
	String systemName;
	@Setter
	String notiTitle;
	@Setter
	String notiContents;
	@Setter
	String linkUrl;
	@Setter
	String sendDate;
	@Setter
	String alertType;
	@Setter
	String readDate;
	@Setter
	boolean persistence;

	/* Getter  */

	public String getDate() {
		return sendDate;
	}

}
