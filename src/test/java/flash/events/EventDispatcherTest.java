/*
 * Checks EventDispatcher with Recorder listeners that append their names to a shared log, then
 * compares the log with the expected call order. JUnit builds a new instance for each test method,
 * so each test starts with an empty dispatcher and log. The cases cover priority order,
 * stopPropagation and one-shot listeners, as well as removal, removeAllListener and destroy called
 * from inside a dispatch.
 */
package flash.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest
{
	private final EventDispatcher dispatcher = new EventDispatcher();
	private final List<String> log = new ArrayList<String>();

	/**
	 * Appends its name to the shared log, so calls from every listener and type land in one
	 * ordered list.
	 */
	private class Recorder implements IEventListener
	{
		private final String name;

		Recorder(String name)
		{
			this.name = name;
		}

		@Override
		public void onEvent(Event event)
		{
			log.add(name);
		}
	}

	private void dispatch(String type)
	{
		dispatcher.dispatchEvent(new Event(type));
	}

	@Test
	public void callsListenersOfTheTypeByPriorityThenRegistrationOrder()
	{
		Recorder a = new Recorder("a");
		dispatcher.addEventListener("t", a);
		dispatcher.addEventListener("t", new Recorder("b"), 5);
		dispatcher.addEventListener("t", new Recorder("c"));
		// Registering a again at 9 adds no second call and does not move it ahead of b, so a keeps
		// its first priority and runs between b and c.
		dispatcher.addEventListener("t", a, 9);
		dispatcher.addEventListener("other", new Recorder("d"));
		// The listener at MAX_VALUE runs before the one at -1, and dispatching type none, which
		// has no listeners, adds nothing to the log.
		dispatcher.addEventListener("p", new Recorder("first"), Integer.MAX_VALUE);
		dispatcher.addEventListener("p", new Recorder("last"), -1);
		dispatch("t");
		dispatch("p");
		dispatch("none");
		assertEquals(Arrays.asList("b", "a", "c", "first", "last"), log);
	}

	@Test
	public void stopPropagationKeepsTheEventFromLowerPriorities()
	{
		dispatcher.addEventListener("t", new Recorder("low"), 1);
		dispatcher.addEventListener("t", new Recorder("high")
		{
			@Override
			public void onEvent(Event event)
			{
				super.onEvent(event);
				event.stopPropagation();
			}
		}, 2);
		// High at priority 2 runs first and stops the event, so low at priority 1 is never called.
		dispatch("t");
		assertEquals(Arrays.asList("high"), log);
	}

	@Test
	public void oneShotListenerIsCalledOnceEvenAfterAGarbageCollection()
	{
		dispatcher.addEventListener("t", new Recorder("once"), 0, true);
		// Only the dispatcher refers to the listener, so it must still be called after the
		// collections.
		System.gc();
		System.gc();
		dispatch("t");
		dispatch("t");
		assertEquals(Arrays.asList("once"), log);
		assertFalse(dispatcher.hasEventListener("t"));
	}

	@Test
	public void removalDuringADispatchWaitsUntilItEnds()
	{
		final Recorder b = new Recorder("b");
		final Recorder c = new Recorder("c");
		Recorder removed = new Recorder("removed");
		dispatcher.removeEventListener("t", b);
		dispatcher.addEventListener("t", removed);
		dispatcher.removeEventListener("t", removed);
		dispatcher.addEventListener("t", b);
		dispatcher.addEventListener("u", c);
		dispatcher.addEventListener("t", new Recorder("a")
		{
			@Override
			public void onEvent(Event event)
			{
				super.onEvent(event);
				// a nested dispatch must not end the wait; a removal of another type must still apply
				dispatch("u");
				dispatcher.removeEventListener("t", b);
				dispatcher.removeEventListener("u", c);
			}
		}, 1);
		// The first dispatch logs a, then c from the nested u dispatch, then b, whose removal
		// waits for the t dispatch to end. The second dispatch logs only a, since b and c are gone
		// by then.
		dispatch("t");
		dispatch("t");
		assertEquals(Arrays.asList("a", "c", "b", "a"), log);
		assertFalse(dispatcher.hasEventListener("u"));
	}

	@Test
	public void hasEventListenerFollowsTheLastListenerOfAType()
	{
		Recorder a = new Recorder("a");
		dispatcher.addEventListener("t", a);
		assertTrue(dispatcher.hasEventListener("t"));
		assertFalse(dispatcher.hasEventListener("never"));
		dispatcher.removeEventListener("t", a);
		assertFalse(dispatcher.hasEventListener("t"));
	}

	@Test
	public void removeAllListenerLeavesNoListener()
	{
		dispatcher.addEventListener("t", new Recorder("a"));
		dispatcher.addEventListener("u", new Recorder("b"));
		dispatcher.removeAllListener();
		dispatch("t");
		dispatch("u");
		assertFalse(dispatcher.hasEventListener("t") || dispatcher.hasEventListener("u"));
		assertTrue(log.isEmpty());
		// a listener registered after a removeAllListener during a dispatch stays
		dispatcher.addEventListener("t", new IEventListener()
		{
			@Override
			public void onEvent(Event event)
			{
				dispatcher.removeAllListener();
				dispatcher.addEventListener("t", new Recorder("new"));
			}
		});
		// The first dispatch logs nothing, because the listener added during it is not called in
		// it. The second dispatch calls only new.
		dispatch("t");
		dispatch("t");
		assertEquals(Arrays.asList("new"), log);
	}

	@Test
	public void destroyDuringADispatchWaitsUntilItEnds()
	{
		dispatcher.addEventListener("t", new Recorder("a")
		{
			@Override
			public void onEvent(Event event)
			{
				super.onEvent(event);
				dispatcher.destroy();
			}
		}, 1);
		dispatcher.addEventListener("t", new Recorder("b"));
		dispatcher.addEventListener("u", new Recorder("c"));
		// b still runs in the dispatch that called destroy. After it, neither t nor u reaches any
		// listener.
		dispatch("t");
		dispatch("t");
		dispatch("u");
		assertEquals(Arrays.asList("a", "b"), log);
		dispatcher.addEventListener("t", new Recorder("d"));
		dispatcher.destroy();
		assertFalse(dispatcher.hasEventListener("t"));
	}
}
