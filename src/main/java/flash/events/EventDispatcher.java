package flash.events;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps listeners per event type in priority order. One-shot listeners are dropped after their
 * first dispatch, and removals and destroy requested during a dispatch wait until it ends.
 */
public class EventDispatcher implements IEventDispatcher
{
	private Map<String, List<Setting>> map = new ConcurrentHashMap<String, List<Setting>>();
	private final List<Setting> remove = new ArrayList<Setting>();
	private boolean dispatching;
	private boolean waitDestroyed;

	// higher priority first
	private Comparator<Setting> sortListener = new Comparator<Setting>()
	{
		@Override
		public int compare(Setting o1, Setting o2)
		{
			return Integer.compare(o2.priority, o1.priority);
		}
	};

	@Override
	public void removeAllListener()
	{
		for (List<Setting> list : map.values())
		{
			list.clear();
		}
		map.clear();
	}

	@Override
	public void addEventListener(String type, IEventListener listener, int priority, boolean once)
	{
		List<Setting> list = map.get(type);

		if (list == null)
		{
			list = new Vector<Setting>();
			map.put(type, list);
		}
		Setting setting;

		// ignore a listener that is already registered for this type
		for (Iterator<Setting> iterator = list.iterator(); iterator.hasNext();)
		{
			setting = iterator.next();
			if (setting.listener != null && setting.listener.get() == listener)
				return;
			if (setting.strongListener == listener)
				return;
		}
		setting = new Setting();
		setting.priority = priority;
		if (once)
		{
			// The weak reference marks a one-shot listener; the strong one below holds it until it
			// fires.
			setting.listener = new WeakReference<IEventListener>(listener);
		}
		setting.strongListener = listener;
		list.add(setting);
		// Collections.sort is stable, so listeners of equal priority keep their registration
		// order.
		Collections.sort(list, sortListener);
	}

	@Override
	public void addEventListener(String type, IEventListener listener, int priority)
	{
		addEventListener(type, listener, priority, false);
	}

	@Override
	public void addEventListener(String type, IEventListener listener)
	{
		addEventListener(type, listener, 0, false);
	}

	@Override
	public void dispatchEvent(Event event)
	{
		List<Setting> list = map.get(event.getType());
		if (list == null)
			return;
		boolean nested = dispatching;
		dispatching = true;
		for (int i = 0; i < list.size(); i++)
		{
			Setting setting = list.get(i);

			if (setting.listener != null)
			{
				IEventListener listener = setting.listener.get();
				if (listener != null)
				{
					listener.onEvent(event);
				}
				// one-shot listeners are dropped after their first dispatch
				remove.add(setting);
			}
			else if (setting.strongListener != null)
			{
				setting.strongListener.onEvent(event);
			}
			// a listener added during the call may have moved this one in the list
			i = list.indexOf(setting);
			if (event.isStopPropagation())
			{
				break;
			}
		}
		// a dispatch started by a listener leaves removals and destroy to the outer dispatch
		if (nested)
			return;
		// This also applies removals that removeEventListener queued during this dispatch, for every
		// type, and drops the lists they empty.
		if (remove.size() > 0)
		{
			for (Iterator<List<Setting>> iterator = map.values().iterator(); iterator.hasNext();)
			{
				List<Setting> other = iterator.next();
				other.removeAll(remove);
				if (other.size() == 0)
					iterator.remove();
			}
			remove.clear();
		}
		// Dropping the empty list makes hasEventListener report false for this type.
		if (list.size() == 0 && map.containsKey(event.getType()))
		{
			map.remove(event.getType(), list);
		}
		dispatching = false;
		// A destroy requested mid-dispatch runs only now, after the loop has finished with the
		// list.
		if (waitDestroyed)
		{
			waitDestroyed = false;
			clear();
		}
	}

	@Override
	public boolean hasEventListener(String type)
	{
		return map.containsKey(type);
	}

	@Override
	public void removeEventListener(String type, IEventListener listener)
	{
		List<Setting> list = map.get(type);

		if (list == null)
			return;

		for (int i = 0; i < list.size(); i++)
		{
			Setting setting = list.get(i);
			if (setting.listener != null && setting.listener.get() == listener)
			{
				remove.add(setting);
			}
			if (setting.strongListener == listener)
				remove.add(setting);
		}
		// while dispatching, the pending removals are applied by dispatchEvent
		if (dispatching)
			return;

		if (remove.size() > 0)
		{
			list.removeAll(remove);
			remove.clear();
		}
		if (list.size() == 0)
		{
			map.remove(type);
		}
	}

	@Override
	public void destroy()
	{
		if (dispatching)
		{
			waitDestroyed = true;
			return;
		}
		clear();
	}

	/**
	 * References are released before the lists are emptied, so no setting still holds a listener.
	 */
	private void clear()
	{
		List<Setting> list;
		for (Iterator<List<Setting>> iterator = map.values().iterator(); iterator.hasNext();)
		{
			list = iterator.next();
			if (list == null)
				continue;

			for (Iterator<Setting> iterator2 = list.iterator(); iterator2.hasNext();)
			{
				Setting setting = iterator2.next();
				if (setting.listener != null)
				{
					setting.listener.clear();
					setting.listener = null;
				}
				setting.strongListener = null;
			}
			list.clear();
		}
		map.clear();
	}

	private class Setting
	{
		public int priority;
		public WeakReference<IEventListener> listener;
		public IEventListener strongListener;
	}
}
