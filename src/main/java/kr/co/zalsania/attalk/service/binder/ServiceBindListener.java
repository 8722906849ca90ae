/*
 * Callbacks a ServiceBinder makes when its service connection opens or drops.
 */
package kr.co.zalsania.attalk.service.binder;

public interface ServiceBindListener {
    void onServiceConnected();
    void onServiceDisConnected();
}
