/*
 * Feeds hand-built SFSObjects to three static parsers and checks the fields they fill.
 * setServerList and mailList return lists, and both give an empty list for null input. setChatList
 * instead writes into the shared AppData city and its chat cursor, so its results are read back
 * from there.
 */
package com.lorvorix.empire.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server lists, mails and chat lines built from the objects the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ServerObjectParsingTest {

	/**
	 * One fixed local time, built in the default time zone, is shared by every mail and chat line
	 * so the formatted times can be compared exactly.
	 */
	private static final long MARCH_5_0709 = new GregorianCalendar(2026, Calendar.MARCH, 5, 7, 9).getTimeInMillis();

	@Test
	public void serverListKeepsOrderAndFillsOptionalKeys() {
		SFSArray array = new SFSArray();
		SFSObject a = new SFSObject();
		a.putInt("id", 3);
		a.putUtfString("name", "North");
		a.putUtfString("ip", "localhost");
		a.putInt("port", 9933);
		a.putUtfString("zone", "empire");
		a.putInt("status", 2);
		array.addSFSObject(a);
		SFSObject b = new SFSObject();
		b.putInt("id", 4);
		b.putUtfString("name", "South");
		b.putUtfString("ip", "localhost");
		b.putInt("port", 9933);
		b.putInt("port2", 8080);
		b.putUtfString("zone", "empire2");
		b.putInt("status", 1);
		b.putBool("is_new", true);
		array.addSFSObject(b);

		// North sends no port2 and no is_new, yet it reads port2 9933 and no new flag: a missing
		// port2 takes the port's value, and a missing is_new means false. South sends both and
		// keeps them.
		List<ServerItemData> list = ServerItemData.setServerList(array);
		assertEquals(2, list.size());
		assertEquals("North", list.get(0).getName());
		assertEquals(9933, list.get(0).getPort2());
		assertFalse(list.get(0).isNewServerFlag());
		assertEquals(4, list.get(1).getId());
		assertEquals(8080, list.get(1).getPort2());
		assertEquals("empire2", list.get(1).getZone());
		assertTrue(list.get(1).isNewServerFlag());
		// null input gives an empty list, not null.
		assertTrue(ServerItemData.setServerList(null).isEmpty());
	}

	@Test
	public void mailTakesTheListTypeUnlessItCarriesItsOwn() {
		SFSArray array = new SFSArray();
		array.addSFSObject(mail(7, null));
		array.addSFSObject(mail(8, 1));

		// mailList's list type, here 3, applies to mails without their own "type". Mail 8 carries
		// type 1 and action_type 2, and these win. owner becomes the sender id, topic the title,
		// message the content, and datetime the formatted mail time.
		List<MailData> mails = MailData.mailList(3, array);
		assertEquals(7, mails.get(0).getMailId());
		assertEquals(-1, mails.get(0).getSenderId());
		assertEquals("Hello", mails.get(0).getTitle());
		assertEquals("Come to the keep", mails.get(0).getContent());
		assertEquals("03-05 07:09", mails.get(0).getMailTime());
		assertEquals(3, mails.get(0).getType());
		assertEquals(1, mails.get(1).getType());
		assertEquals(2, mails.get(1).getActionType());
		assertTrue(MailData.mailList(3, null).isEmpty());
	}

	/**
	 * When type is null, both type and action_type are left out, so the first mail has neither.
	 */
	private static SFSObject mail(int id, Integer type) {
		SFSObject m = new SFSObject();
		m.putInt("id", id);
		m.putInt("owner", -1);
		m.putUtfString("owner_name", "System");
		m.putUtfString("topic", "Hello");
		m.putUtfString("message", "Come to the keep");
		m.putLong("datetime", MARCH_5_0709);
		if (type != null) {
			m.putInt("type", type);
			m.putInt("action_type", 2);
		}
		return m;
	}

	@Test
	public void worldChatAddsNewLinesOnceAndAdvancesTheCursor() {
		SFSArray first = new SFSArray();
		first.addSFSObject(chat(5, 0, "<b>hi</b>"));
		first.addSFSObject(chat(6, 1, "server restarts"));
		ChatItemData.setChatList(first);
		SFSArray again = new SFSArray();
		again.addSFSObject(chat(6, 1, "server restarts"));
		again.addSFSObject(chat(9, 0, "bye"));
		ChatItemData.setChatList(again);

		CityInfoData city = AppData.getInstance().getCityInfo();
		assertEquals(3, city.getChatList().size());
		assertEquals(9, city.getChatList().get(2).getId());
		assertEquals(1, city.getChatSystemList().size());
		assertEquals(6, city.getChatSystemList().get(0).getId());
		assertEquals(9, AppData.getInstance().getChatId());

		ChatItemData line = city.getChatList().get(0);
		// Markup tags are stripped from the content, and the time shows only hour and minute. A
		// vip value of 2 counts as vip. With no link the link type is -1, and with no receiver the
		// receiver name is null.
		assertEquals("hi", line.getChatText());
		assertEquals("07:09", line.getChatTime());
		assertEquals("Lord1", line.getUserName());
		assertTrue(line.isVip());
		assertEquals(-1, line.getLinkType());
		assertNull(line.getReceiverNickName());
	}

	/**
	 * Every chat line shares the same user, vip value, chat_type and time; only id, type and
	 * content vary.
	 */
	private static SFSObject chat(int id, int type, String content) {
		SFSObject c = new SFSObject();
		c.putInt("id", id);
		c.putInt("user_id", 1);
		c.putUtfString("username", "Lord1");
		c.putUtfString("content", content);
		c.putInt("chat_type", 0);
		c.putInt("type", type);
		c.putLong("datetime", MARCH_5_0709);
		c.putInt("vip", 2);
		return c;
	}
}
