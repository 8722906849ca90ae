package kr.co.zalsania.atsmart.basic.codec;

import kr.co.zalsania.attalk.base.codec.AmCodec;

/**
 * The older generation's frame codec: the text of a messenger frame encrypted with the current
 * program's AmCodec (keyed by BaseDefine.key), as AtTalkServiceJSocket writes and reads frames.
 */
public class LocalStore {

    private final AmCodec codec = new AmCodec();

    public String encode(String text) {
        return codec.EncryptSEED(text);
    }

    public String decode(String text) {
        return codec.DecryptSEED(text);
    }
}
