package com.lorvorix.empire.common.constant;

/**
 * Type values of the game data.
 */
public class TypeConst {

	/**
	 * The four city-wall fortifications, in slot order: the product types that train them
	 * (FormulaUtil: 104..107, named facility_1..facility_4) and, at the same index, the keys of
	 * their counts in server objects (scout report "fortifications", city resources, mail).
	 */
	public static final int[] FACILITY_TYPES = {104, 105, 106, 107};

	public static final String[] FACILITY_KEYS = {"barrages", "spiked", "trap", "bowls"};
}
