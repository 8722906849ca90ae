/*
 * Stand-in for the pelvomex MDM library's table of notification resources
 * (com.pelvomex.mdm.library.NotificationResources): the string ids CurrentStatusCheckService reads, kept in the
 * app's resources (res/values/strings_sdk.xml).
 */
package com.pelvomex.mdm.library;

import kr.co.zalsania.attalk.resource.R;

public class NotificationResources
{
	public static int default_notification_channel_id = R.string.default_notification_channel_id;
	public static int noti_message_app_was_running = R.string.noti_message_app_was_running;
}
