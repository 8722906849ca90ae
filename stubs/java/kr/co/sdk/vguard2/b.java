/*
 * Stand-in for an exception of the V-Guard scan engine SDK (kr.co.sdk.vguard2), which g.a(Context) declares:
 * the phone permission the engine needs (READ_PHONE_STATE) is not granted.
 */
package kr.co.sdk.vguard2;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
