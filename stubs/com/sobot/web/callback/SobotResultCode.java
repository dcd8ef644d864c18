/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: the
 * result codes of its calls.
 */
package com.sobot.web.callback;

public enum SobotResultCode {
    CODE_SUCCEEDED,
    CODE_FAILED
}
