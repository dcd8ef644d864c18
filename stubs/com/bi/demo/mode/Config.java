/*
 * Small replacement for the in-house BI SDK (com.bi.demo), written for this project: its config,
 * holding the advertising id (gpid) once found.
 */
package com.bi.demo.mode;

public class Config {
    public static String gpid;
}
