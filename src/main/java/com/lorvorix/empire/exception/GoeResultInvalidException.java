/*
 * Checked exception with an optional message and no state or behaviour beyond Exception's.
 */
package com.lorvorix.empire.exception;

public class GoeResultInvalidException extends Exception {

  private static final long serialVersionUID = 6934713213565277768L;

  public GoeResultInvalidException() {
    super();
  }

  public GoeResultInvalidException(String msg) {
    super(msg);
  }
}
