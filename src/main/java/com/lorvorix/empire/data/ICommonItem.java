/*
 * Lets callers read any item's id, count and type through one type.
 */
package com.lorvorix.empire.data;

public interface ICommonItem {

	public int getId();
	public int getCount();
	public int getType();
	
}
