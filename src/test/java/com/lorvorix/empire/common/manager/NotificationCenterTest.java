/*
 * Checks the shared NotificationCenter. Observers are registered by method name for a note name
 * and receive each object posted under that name. A repeated identical registration still delivers
 * only once, and removing an observer for a name stops its deliveries.
 */
package com.lorvorix.empire.common.manager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

	public static class Observer {
		final List<Object> received = new ArrayList<Object>();

		public void onNote(Object obj) {
			received.add(obj);
		}
	}

	@Test
	public void postReachesObserversOnceAndNotAfterRemoval() {
		NotificationCenter center = NotificationCenter.sharedNotifCenter();
		Observer stays = new Observer();
		Observer leaves = new Observer();
		center.addObserver(stays, "onNote", "test_note", null);
		// The identical second registration must not make stays receive each note twice.
		center.addObserver(stays, "onNote", "test_note", null);
		center.addObserver(leaves, "onNote", "test_note", null);

		center.postNotification("test_note", "first");
		center.removeObserver(leaves, "test_note");
		center.postNotification("test_note", "second");
		center.postNotification("other_note", "ignored");

		assertEquals(List.of("first", "second"), stays.received);
		assertEquals(List.of("first"), leaves.received);
		// The center is a shared singleton, so the remaining observer is removed and does not
		// carry into other tests.
		center.removeObserver(stays, "test_note");
	}
}
