package com.lorvorix.empire.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvorix.empire.main.GameActivity;
import com.lorvorix.empire.main.GameHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The password the game keeps after a login: stored encrypted, read back, older forms moved over. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountStorageTest {

	@Rule
	public final GameHarness game = new GameHarness();

	@Test
	public void storedPasswordIsEncryptedAndReadBack() throws Exception {
		game.enterMainCity();
		GameActivity activity = game.controller.get();
		AccountStorage storage = AccountStorage.getInstance();
		String password = storage.getPasswordMD5();
		assertFalse(password.isEmpty());

		SharedPreferences raw = activity.getSharedPreferences("account_store", Context.MODE_PRIVATE);
		String stored = raw.getString("account_password_sec", "");
		assertTrue(stored, stored.startsWith("sec:"));
		assertFalse(stored.contains(password));
		assertEquals(password, SecurityUtil.decrypt(stored.substring(4)));
		storage.setPassword_aoe2_md5("");
		storage.load(activity);
		assertEquals(password, storage.getPasswordMD5());

		// a plain password of the old version becomes its MD5, kept encrypted
		raw.edit().remove("account_password_sec").putString("account_password", "secret").commit();
		storage.load(activity);
		assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", storage.getPasswordMD5());
		assertFalse(raw.contains("account_password"));
		assertTrue(raw.getString("account_password_sec", "").startsWith("sec:"));

		// an MD5 kept in plain text by the older key moves to the encrypted key
		raw.edit().remove("account_password_sec").putString("account_passwordMD5", password).commit();
		storage.load(activity);
		assertEquals(password, storage.getPasswordMD5());
		assertFalse(raw.contains("account_passwordMD5"));
		assertTrue(raw.getString("account_password_sec", "").startsWith("sec:"));
	}
}
