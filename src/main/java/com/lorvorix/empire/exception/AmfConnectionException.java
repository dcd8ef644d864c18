/*
 * Checked exception carrying an optional message, adding no fields or behaviour beyond Exception.
 */
package com.lorvorix.empire.exception;

public class AmfConnectionException extends Exception {

  private static final long serialVersionUID = -4776506602613759975L;

  public AmfConnectionException() {
    super();
  }

  public AmfConnectionException(String msg) {
    super(msg);
  }
}
