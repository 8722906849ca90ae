/*
 * Stand-in for an exception of the V-Guard scan engine SDK (kr.co.sdk.vguard2), which g.a(Context) declares:
 * the licence's number of apps is used up.
 */
package kr.co.sdk.vguard2;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
