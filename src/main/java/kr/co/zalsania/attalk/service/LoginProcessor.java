/*
 * Abstract hook pairing a login routine with showing an account view.
 */
package kr.co.zalsania.attalk.service;

public abstract class LoginProcessor
{
    public abstract void LoginProcess();
    public abstract void showAccountView();
}
