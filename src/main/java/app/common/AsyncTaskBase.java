/*
 * Runs a task's doInBackground on one shared queue thread and hands the result back to the main
 * thread. execute marks the task RUNNING, calls onPreExecute on the calling thread, queues the
 * background step, then posts onPostExecute to the main looper and marks the task FINISHED after
 * it returns. Subclasses override only the steps they need.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one shared background thread, one task after another, and the other
 * steps on the main thread.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {
	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	/**
	 * One daemon thread for every subclass: tasks run strictly in submission order, a slow
	 * doInBackground delays all later ones, and the thread does not keep the process alive.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "AsyncTaskBase");
		thread.setDaemon(true);
		return thread;
	});

	private volatile TaskStatus status = TaskStatus.PENDING;

	public final TaskStatus getStatus() {
		return status;
	}

	@SafeVarargs
	public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
		status = TaskStatus.RUNNING;
		// Bound to the main looper, so onPostExecute runs on the UI thread whatever thread called
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Runs synchronously before the task is queued, so it sees the state as it was at the
		// call.
		onPreExecute();
		EXECUTOR.execute(() -> {
			final Result result = doInBackground(params);
			handler.post(() -> {
				onPostExecute(result);
				// FINISHED is set only after onPostExecute returns, so a status check inside
				// onPostExecute still reads RUNNING.
				status = TaskStatus.FINISHED;
			});
		});
		return this;
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	@SuppressWarnings("unchecked")
	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}
}
