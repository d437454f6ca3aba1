package flash.events;

/**
 * An event of one type; a listener that calls stopPropagation() keeps it from the listeners after
 * it.
 */
public class Event
{
	private final String type;
	private boolean stopPropagation;

	public Event(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void stopPropagation()
	{
		stopPropagation = true;
	}

	public boolean isStopPropagation()
	{
		return stopPropagation;
	}
}
