package flash.events;

/**
 * Receives the events dispatched for the types it is registered for.
 */
public interface IEventListener
{
	void onEvent(Event event);
}
