/*
 * Owns one background thread running WorkerLoop; callers and the loop share task, the lock and its
 * two conditions to hand work over one task at a time.
 */
package app.game;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Simple worker thread that runs one scheduled task at a time.
 */
public final class WorkerThread {

	Runnable task = null;

	final Lock lock = new ReentrantLock();
	final Condition taskFinished = lock.newCondition();
	final Condition taskReady = lock.newCondition();
	final AtomicBoolean stopRequested = new AtomicBoolean(false);
	private Thread thread = new Thread(new WorkerLoop(this));

	public final synchronized void start() {
		if (stopRequested.get() || thread.isAlive()) {
			throw new IllegalStateException();
		}
		thread.start();
	}

	public final synchronized void stop() {
		if (!thread.isAlive()) {
			throw new IllegalStateException();
		}
		// Setting the flag before the interrupt lets the loop end even when the interrupt arrives
		// while a task runs rather than during await.
		stopRequested.set(true);
		thread.interrupt();
		thread = null;
	}
}
