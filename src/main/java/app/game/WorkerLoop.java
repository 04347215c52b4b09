/*
 * Body of the worker thread: holding the lock, it waits on taskReady, runs task, clears it and
 * signals taskFinished, until stopRequested is set or the wait is interrupted.
 */
package app.game;

final class WorkerLoop implements Runnable {

	private WorkerThread runner;

	WorkerLoop(WorkerThread worker) {
		runner = worker;
	}

	@Override
	public final void run() {
		try {
			runner.lock.lock();
			while (!runner.stopRequested.get()) {
				runner.taskReady.await();
				try {
					runner.task.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				runner.task = null;
				runner.taskFinished.signal();
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			runner.lock.unlock();
		}
	}
}
