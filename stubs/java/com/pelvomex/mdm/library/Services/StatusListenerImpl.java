/*
 * Stand-in for CurrentStatusCheckService's status-check callback
 * (com.pelvomex.mdm.library.Services.StatusListenerImpl): logs each status MDMLib reports, against the state the
 * service holds.
 */
package com.pelvomex.mdm.library.Services;

import android.util.Log;

class StatusListenerImpl implements StatusCheckListener
{
	private final CurrentStatusCheckService service;

	StatusListenerImpl(CurrentStatusCheckService service)
	{
		this.service = service;
	}

	@Override
	public void onStatusChecked(boolean controlled)
	{
		Log.i(CurrentStatusCheckService.TAG, "status checked: controlled " + controlled + ", service holds " + service.controlled);
	}
}
