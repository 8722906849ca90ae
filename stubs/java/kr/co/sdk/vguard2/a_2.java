/*
 * Stand-in for an exception of the V-Guard scan engine SDK (kr.co.sdk.vguard2), which g.a(Context) declares:
 * the device has no network connection.
 */
package kr.co.sdk.vguard2;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
