/*
 * Supplies the shared message view, creating a MessageViewHit only while the static field is still
 * null.
 */
package kr.co.zalsania.atsmart.basic.fragments;

import kr.co.zalsania.attalk.message.MessageView;

public class MessageViewHit extends MessageView {

    public static MessageView instance() {
        if(messageView == null) {
            messageView = new MessageViewHit();
        }
        return messageView;
    }
}
