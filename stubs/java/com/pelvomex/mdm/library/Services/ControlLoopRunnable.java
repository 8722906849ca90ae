/*
 * Stand-in for CurrentStatusCheckService's control loop (com.pelvomex.mdm.library.Services.ControlLoopRunnable),
 * run on the thread startControl2 starts and stopped by its interrupt: every few seconds it reads the status from
 * MDMLib and hands it to the service's applyStatus, which asks for a status check when it changed.
 */
package com.pelvomex.mdm.library.Services;

class ControlLoopRunnable implements Runnable
{
	private static final long INTERVAL_MS = 5000;

	private final CurrentStatusCheckService service;

	ControlLoopRunnable(CurrentStatusCheckService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			service.applyStatus(service.controlled, service.mdmLib.isControlled(service.getAppContext()));
			try
			{
				Thread.sleep(INTERVAL_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
