/*
 * A generic outcome: a success flag, the data and an error message.
 */
package app.task;

public class TaskResults {
	public static class TaskResult<T> {
		public boolean success;
		public T data;
		public String errorMessage;
	}
}
