/*
 * Callback for an FCM token; refresh is true only when onNewToken calls it.
 */
package kr.co.zalsania.attalk.service.push;

public interface OnGmsTokenListener {
    public void OnGmsToken(String token, boolean refresh);
}
