/*
 * Builds a SetPin command carrying invokeId, userId, secretId and userPin, with Lombok generating
 * builder, getters, toString and constructors.
 */
package kr.co.zalsania.attalk.base.data;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SetPin {
	final String command = "SetPin";

	/* Setter  */
	@Setter
	String invokeId;
	@Setter
	String userId;
	@Setter
	String secretId;
	@Setter
	String userPin;
}
