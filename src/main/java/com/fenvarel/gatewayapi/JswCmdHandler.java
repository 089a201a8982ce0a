/*
 * Runs queued commands one at a time on a background worker thread. Callers add commands to a
 * queue that holds at most five. The worker polls it with a one-second timeout, so it rechecks
 * isStart and can leave after stop().
 */
package com.fenvarel.gatewayapi;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class JswCmdHandler {
	private final int MAX_QUEUE_SIZE = 5;
	private final int QUEUE_TIMEOUT = 1000; // ms
	private volatile boolean isStart = false;

	private final BlockingQueue<JswGatewayCmd> cmdQueue;

	private volatile ThreadCmdHandler cmdHandlerThread = null;

	public JswCmdHandler() {
		this.cmdQueue = new ArrayBlockingQueue<JswGatewayCmd>(MAX_QUEUE_SIZE);
	}

	public void addToCmdQueue(JswGatewayCmd cmd) {
		try {
			// offer waits up to one second for room. If the queue stays full, the command is not
			// queued and no error is reported.
			this.cmdQueue.offer(cmd, QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void  clearQueue(){
		cmdQueue.clear();
	}

	public void start() {
		if (!isStart) {
			// Passing the old worker lets the new one join it first, so a stopped worker still
			// finishing a command does not overlap with the new one.
			cmdHandlerThread = new ThreadCmdHandler(cmdHandlerThread);
			isStart = true; // before the worker starts: it leaves at once when it reads false
			cmdHandlerThread.start();
		}
	}

	public void stop() {
		if (isStart) {
			isStart = false;
		}
	}

	private JswGatewayCmd getQueueItem() {
		JswGatewayCmd cmd = null;
		try {
			cmd = cmdQueue.poll(QUEUE_TIMEOUT,TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		return cmd;
	}

	class ThreadCmdHandler extends Thread {
		private Thread previous;

		ThreadCmdHandler(Thread previous) {
			this.previous = previous;
		}

		@Override
		public void run() {
			if (previous != null) {
				try {
					previous.join();
				} catch (InterruptedException e) {
					return;
				}
				previous = null;
			}
			// The identity check makes an older worker exit once a newer one has replaced it.
			while (isStart && cmdHandlerThread == this) {
				JswGatewayCmd cmd = getQueueItem();
				if (cmd != null) {
					cmd.run();
				}
			}
			super.run();
		}
	}
}
