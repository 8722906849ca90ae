/*
 * Stand-in for an exception of the V-Guard scan engine SDK (kr.co.sdk.vguard2), which g.a(Context) declares:
 * the engine's licence has expired.
 */
package kr.co.sdk.vguard2;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
