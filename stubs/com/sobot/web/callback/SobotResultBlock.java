/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: the
 * result callback of its calls.
 */
package com.sobot.web.callback;

public interface SobotResultBlock {
    void resultBolok(SobotResultCode code, String message, Object result);
}
