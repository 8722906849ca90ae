/*
 * Stand-in for the pelvomex MDM library's status-check callback
 * (com.pelvomex.mdm.library.Services.StatusCheckListener): MDMLib.requestStatusCheck reports the checked status here.
 */
package com.pelvomex.mdm.library.Services;

public interface StatusCheckListener
{
	void onStatusChecked(boolean controlled);
}
