/*
 * Stand-in for an exception of the V-Guard scan engine SDK (kr.co.sdk.vguard2), which g.a(Context) declares:
 * the engine's integrity server can't be reached.
 */
package kr.co.sdk.vguard2;

public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
