package app.tasks2;

/**
 * Ability to set a task handler.
 */
public interface HandlerSettable {
	/**
	 * Attach a handler to this {@link HandlerSettable}.
	 *
	 * @param handler A handler with which to attach to this task.
	 * @return This object.
	 */
	public abstract HandlerSettable setHandler(final TaskFuture handler);

}
