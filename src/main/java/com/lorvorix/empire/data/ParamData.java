package com.lorvorix.empire.data;

/**
 * Parameter holder kept by AppData; nothing reads a member of it yet.
 */
public class ParamData {
}
