// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// listeners per event type with set semantics; dispatch goes over a snapshot, so listeners may add or
// remove listeners while an event is being dispatched. A listener's exception is printed and the others still run.
package sfs2x.client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDispatcher {
	private final Map<String, Set<IEventListener>> listeners = new HashMap<String, Set<IEventListener>>();

	public synchronized void addEventListener(String eventType, IEventListener listener) {
		Set<IEventListener> set = listeners.get(eventType);
		if (set == null) {
			set = new LinkedHashSet<IEventListener>();
			listeners.put(eventType, set);
		}
		set.add(listener);
	}

	public synchronized void removeEventListener(String eventType, IEventListener listener) {
		Set<IEventListener> set = listeners.get(eventType);
		if (set != null) {
			set.remove(listener);
		}
	}

	public void dispatchEvent(BaseEvent event) {
		List<IEventListener> snapshot;
		synchronized (this) {
			Set<IEventListener> set = listeners.get(event.getType());
			if (set == null) {
				return;
			}
			snapshot = new ArrayList<IEventListener>(set);
		}
		for (IEventListener listener : snapshot) {
			try {
				listener.dispatch(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
