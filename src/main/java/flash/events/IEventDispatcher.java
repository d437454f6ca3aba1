/*
 * Declares how listeners are registered per event type, with an optional priority and one-shot
 * flag, and how events are dispatched to them, looked up, removed and torn down.
 */
package flash.events;

/**
 * Registers listeners per event type and dispatches events to them.
 */
public interface IEventDispatcher
{
	void removeAllListener();

	void addEventListener(String type, IEventListener listener, int priority, boolean once);

	void addEventListener(String type, IEventListener listener, int priority);

	void addEventListener(String type, IEventListener listener);

	void dispatchEvent(Event event);

	boolean hasEventListener(String type);

	void removeEventListener(String type, IEventListener listener);

	void destroy();
}
