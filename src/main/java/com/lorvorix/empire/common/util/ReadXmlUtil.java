/*
 * Loads building, troop, tech, oasis and general-upgrade tables from a base.xml in the app's
 * private files directory with an XmlPullParser. The tables go into AppData's ItemList through the
 * same setters ReadConfigData uses. readXml makes one pass over the file: the start tag of a known
 * element builds a value through setItem, setOasesList or readGeneralUpgradeConfig, and the
 * matching end tag files that pending value into its collection. The tag-name arrays are sorted in
 * place before each binary search. getBaseXmlBBV separately opens the bundled asset copy and
 * returns an attribute value from its first element.
 */
package com.lorvorix.empire.common.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.lorvorix.empire.common.manager.GameContext;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.xml.BufferData;
import com.lorvorix.empire.data.xml.ItemData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReadXmlUtil {
    /**
     * Element names are compared with equals, so they must match the XML exactly, including case.
     */
    public static final String WAREHOUSE = "warehouse";
    public static final String STONEMINE = "stone_mine";
    public static final String CROPLAND = "crop_land";
    public static final String IRONMINE = "iron_mine";
    public static final String LUMBERMILL = "lumber_mill";
    public static final String BARRACK = "barracks";
    public static final String CITYWALL = "citywall";
    public static final String SOLDIER = "troops";
    public static final String TECHCENTER = "tech_center";
    public static final String CTIYHALL = "main_building";
    public static final String OASES = "oases";
    public static final String GENERAL_UPGRADE = "general_upgrade";

	/**
	 * Every element setItem parses. TECHCENTER is here but not in TAGNAMES, so tech rows skip the
	 * common cost attributes; oases and general_upgrade rows are handled outside setItem.
	 */
	private static String[] ALLTAGS = new String[]{WAREHOUSE, STONEMINE, CROPLAND, IRONMINE,
            LUMBERMILL, BARRACK, CITYWALL, SOLDIER, TECHCENTER, CTIYHALL};
	
	// 带有通用建造消耗属性的标签
	private static String[] TAGNAMES = new String[]{WAREHOUSE, STONEMINE, CROPLAND, IRONMINE,
            LUMBERMILL, BARRACK, CITYWALL, SOLDIER, CTIYHALL};

	/**
	 * Returns false when the parser or the stream throws. A FileNotFoundException for a missing
	 * file is an IOException, so it gives false too. A NumberFormatException from Integer.parseInt
	 * is not caught here and goes to the caller after the finally block closes the stream.
	 */
	public static Boolean readXml() {
		String strNode;
		// item, interregionType and resMap hold the value built at the most recent start tag until
		// the matching end tag files it. This relies on no other recognised tag starting inside an
		// item element.
		ItemData item = new ItemData();
		new BufferData();
		Boolean result = true;

		int interregionType = 0;
		Map<String, Integer> resMap = new HashMap<String, Integer>();
		Map<Integer, ItemData> ItemDataWarehouse = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataCityhall = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataStonemine = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataCropland = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataIronmine = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataLumbermill = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataBarrack = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataCitywall = new HashMap<Integer, ItemData>();
		Map<Integer, ItemData> ItemDataSoldier = new HashMap<Integer, ItemData>();
		List<Integer> oases = new ArrayList<Integer>();
		List<Map<String, Integer>> guList = new ArrayList<Map<String, Integer>>();
		List<ItemData> techCenter = new ArrayList<ItemData>();

		InputStream is = null;
		try {
			is = GameContext.getActivityInstance().openFileInput("base.xml");//xml文件目录/data/data/项目包名/files/
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser mXpParser = factory.newPullParser();
			mXpParser.setInput(is, "utf-8");

			for (int eventType = mXpParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = mXpParser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					strNode = mXpParser.getName();
					// checkAllTags sorts ALLTAGS before searching; a non-negative index means the
					// name is in the array.
					if (checkAllTags(strNode, ALLTAGS) >= 0) {
						item = setItem(strNode, mXpParser);
					} else if (OASES.equals(strNode)) {
						interregionType = setOasesList(strNode, mXpParser);
					} else if (GENERAL_UPGRADE.equals(strNode)) {
						resMap = readGeneralUpgradeConfig(strNode, mXpParser);
					}
					break;
				case XmlPullParser.END_TAG:
					strNode = mXpParser.getName();
					if (WAREHOUSE.equals(strNode)) {
						// Level-keyed maps: a later row with a repeated level replaces the earlier
						// one.
						ItemDataWarehouse.put(item.getLevel(), item);
					} else if (STONEMINE.equals(strNode)) {
						ItemDataStonemine.put(item.getLevel(), item);
					} else if (CROPLAND.equals(strNode)) {
						ItemDataCropland.put(item.getLevel(), item);
					} else if (IRONMINE.equals(strNode)) {
						ItemDataIronmine.put(item.getLevel(), item);
					} else if (LUMBERMILL.equals(strNode)) {
						ItemDataLumbermill.put(item.getLevel(), item);
					} else if (BARRACK.equals(strNode)) {
						ItemDataBarrack.put(item.getLevel(), item);
					} else if (CITYWALL.equals(strNode)) {
						ItemDataCitywall.put(item.getLevel(), item);
					} else if (SOLDIER.equals(strNode)) {
						// Soldiers are keyed by id rather than level.
						ItemDataSoldier.put(item.getId(), item);
					} else if (CTIYHALL.equals(strNode)) {
						ItemDataCityhall.put(item.getLevel(), item);
					} else if (OASES.equals(strNode)) {
						// Oasis rates are appended in document order, so a rate's list index is
						// its position among the oases elements.
						oases.add(interregionType);
					} else if (GENERAL_UPGRADE.equals(strNode)) {
						guList.add(resMap);
					} else if (TECHCENTER.equals(strNode)) {
						// Tech rows are kept as a list, so order and duplicate levels are
						// preserved.
						techCenter.add(item);
					}
					break;
				default:
					break;
				}
			}

			// The collections are published only after the whole document is parsed. If an
			// exception is thrown, none of these setters run and the data stored earlier stays.
			AppData.getInstance().getItemList().setWarehouses(ItemDataWarehouse);
			AppData.getInstance().getItemList().setCityhalls(ItemDataCityhall);
			AppData.getInstance().getItemList().setStonemines(ItemDataStonemine);
			AppData.getInstance().getItemList().setCroplands(ItemDataCropland);
			AppData.getInstance().getItemList().setIronmines(ItemDataIronmine);
			AppData.getInstance().getItemList().setLumbermills(ItemDataLumbermill);
			AppData.getInstance().getItemList().setBarracks(ItemDataBarrack);
			AppData.getInstance().getItemList().setCitywalls(ItemDataCitywall);
			AppData.getInstance().getItemList().setSoldiers(ItemDataSoldier);
			AppData.getInstance().getItemList().setOases(oases);
			AppData.getInstance().getItemList().setGeneralUpgradeList(guList);
			AppData.getInstance().getItemList().setTechCenters(techCenter);
		} catch (XmlPullParserException e) {
			result = false;
			Log.d("XML", "XmlPullParserException");
		} catch (IOException e) {
			result = false;
			Log.d("XML", "IOException");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}


	private static ItemData setItem(String strNode, XmlPullParser mXpParser) {
		ItemData item = new ItemData();
		// Every recognised row needs an id attribute: getAttributeValue returns null for a missing
		// attribute, and Integer.parseInt then throws NumberFormatException.
		item.setId(Integer.parseInt(mXpParser.getAttributeValue(null, "id")));

		// The shared cost attributes are read only for names found in TAGNAMES.
		if (checkTagName(strNode) >= 0) {
			item.setCrop(Integer.parseInt(mXpParser.getAttributeValue(null, "crop")));
			item.setStone(Integer.parseInt(mXpParser.getAttributeValue(null, "stone")));
			item.setLevel(Integer.parseInt(mXpParser.getAttributeValue(null, "level")));
			item.setTime(Integer.parseInt(mXpParser.getAttributeValue(null, "time")));
			item.setWood(Integer.parseInt(mXpParser.getAttributeValue(null, "wood")));
			item.setPerson(Integer.parseInt(mXpParser.getAttributeValue(null, "person")));
			item.setIntiron(Integer.parseInt(mXpParser.getAttributeValue(null, "iron")));
		}

		if (WAREHOUSE.equals(strNode)) {
			item.setCapacity(Integer.parseInt(mXpParser.getAttributeValue(null, "capacity")));
			item.setPrestige(Integer.parseInt(mXpParser.getAttributeValue(null, "prestige")));
		} else if (CTIYHALL.equals(strNode)) {
			item.setRate(Integer.parseInt(mXpParser.getAttributeValue(null, "rate")));
			item.setCapacity(Integer.parseInt(mXpParser.getAttributeValue(null, "capacity")));
		} else if (BARRACK.equals(strNode)) {
			item.setPrestige(Integer.parseInt(mXpParser.getAttributeValue(null, "prestige")));
			item.setDiscount(Integer.parseInt(mXpParser.getAttributeValue(null, "discount")));
			item.setCapacity(Integer.parseInt(mXpParser.getAttributeValue(null, "capacity")));
		} else if (CITYWALL.equals(strNode)) {
			item.setHeal(Integer.parseInt(mXpParser.getAttributeValue(null, "heal")));
			item.setDefense(Integer.parseInt(mXpParser.getAttributeValue(null, "defence")));
		} else if (CROPLAND.equals(strNode)) {
			item.setRate(Integer.parseInt(mXpParser.getAttributeValue(null, "rate")));
		} else if (STONEMINE.equals(strNode)) {
			item.setRate(Integer.parseInt(mXpParser.getAttributeValue(null, "rate")));
		} else if (IRONMINE.equals(strNode)) {
			item.setRate(Integer.parseInt(mXpParser.getAttributeValue(null, "rate")));
		} else if (LUMBERMILL.equals(strNode)) {
			item.setRate(Integer.parseInt(mXpParser.getAttributeValue(null, "rate")));
		} else if (SOLDIER.equals(strNode)) {
			item.setCropCst(Integer.parseInt(mXpParser.getAttributeValue(null, "crop_consumption")));
			item.setHealth(Integer.parseInt(mXpParser.getAttributeValue(null, "health")));
			item.setDefense(Integer.parseInt(mXpParser.getAttributeValue(null, "defence")));
			item.setAttack(Integer.parseInt(mXpParser.getAttributeValue(null, "attack")));
		} else if (TECHCENTER.equals(strNode)) {
			// Tech rows are not in TAGNAMES, so level and time are read here instead of in the
			// common block.
			item.setLevel(Integer.parseInt(mXpParser.getAttributeValue(null, "level")));
			item.setTime(Integer.parseInt(mXpParser.getAttributeValue(null, "time")));
			item.setMoney(Integer.parseInt(mXpParser.getAttributeValue(null, "money")));
			item.setSkill(mXpParser.getAttributeValue(null, "skill"));
			item.setPerson(Integer.parseInt(mXpParser.getAttributeValue(null, "prestige")));
			item.setIncrease(Integer.parseInt(mXpParser.getAttributeValue(null,"increase")));
			item.setGoldCost(Integer.parseInt(mXpParser.getAttributeValue(null,"gold")));
		}

		return item;
	}

	private static int setOasesList(String strNode, XmlPullParser mXpParser) {
		// Only the rate attribute is read; readXml stores the value when the closing oases tag
		// arrives.
		return Integer.parseInt(mXpParser.getAttributeValue(null, "rate"));
	}

	private static Map<String, Integer> readGeneralUpgradeConfig(String strNode, XmlPullParser mXpParser) {
		Map<String, Integer> m = new HashMap<String, Integer>();
		// The keys match CL_OASIS and CL_FORT in ReadConfigData, so the XML loader and the server
		// loader produce maps of the same shape.
		m.put("oasis", Integer.parseInt(mXpParser.getAttributeValue(null, "oasis")));
		m.put("fort", Integer.parseInt(mXpParser.getAttributeValue(null, "fort")));
		return m;
	}

	private static int checkTagName(String name) {
		// binarySearch needs a sorted array, so the shared static array is sorted in place on
		// every call; after the first call its order is alphabetical rather than the declared
		// order.
		Arrays.sort(TAGNAMES);
		return Arrays.binarySearch(TAGNAMES, name);

	}
	private static int checkAllTags(String name, String[] list) {
		// The passed array is sorted in place, which mutates the caller's array (ALLTAGS in
		// readXml).
		Arrays.sort(list);
		return Arrays.binarySearch(list, name);
	}
	
	/**
	 * Reads the copy bundled in the assets rather than the private-files copy that readXml parses,
	 * and stops at the first start tag.
	 */
	public static String getBaseXmlBBV() {
		String value = "";
		AssetManager am = GameContext.getActivityInstance().getAssets();
		InputStream is = null;
		try {
			is = am.open("file/base.xml");//file:///android_asset/file/base.xml
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser mXpParser = factory.newPullParser();
			mXpParser.setInput(is, "utf-8");
			for (int eventType = mXpParser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = mXpParser
					.next()) {
				// The first START_TAG the loop meets is the document's root element, so only the
				// root's attributes are examined.
				if (eventType == XmlPullParser.START_TAG) {
					int n = mXpParser.getAttributeCount();
					Log.d("Empire", "base.xml start document attribute count="+n);
					// Each attribute overwrites value, so only the last value is returned; the
					// earlier ones are only logged.
					for(int i=0;i<n;i++) {
						value = mXpParser.getAttributeValue(i);
						Log.d("Empire", "attribute "+i +" ="+ value);
					}
					
					// Returning from inside the try still runs the finally block, so the stream is
					// closed on this path too.
					return value;
				}
			}
			return value;
		} catch (FileNotFoundException e) {
			Log.e("Empire","base.xml is not found in /assets/file/");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached only after one of the caught exceptions, returning value as it stood when the
		// exception was thrown.
		return value;
	}
}
