/*
 * Callback told why a registration failed; PBRegister calls it from its worker thread.
 */
package com.jalvatia;

public interface PBRegisterNotifier {
    public void getAddRegisterFailed(String errString);
}
