/*
 * Callback interface through which a new session id string is delivered.
 */
package kr.co.zalsania.attalk.service;

public interface OnSessionIdChangedListener
{
    public abstract void onSessionIdChanged(String sessionId);
}
