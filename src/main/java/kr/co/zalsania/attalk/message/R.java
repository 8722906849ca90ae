package kr.co.zalsania.attalk.message;

public final class R {
    private R(){}
}
