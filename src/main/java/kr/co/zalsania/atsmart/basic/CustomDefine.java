package kr.co.zalsania.atsmart.basic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HitTalk 전용 값<br/>
 *
 */
public class CustomDefine {

    /** 상담 분류 코드와 이름. AtTalkServiceHit가 CONSULT_CODE_URL의 응답으로 채우고 SendCounsel이 메뉴로 보여준다. */
    public static Map<String, String> mapCounsel = new LinkedHashMap<>();

    /** 일회용 비밀번호(StonePass) 확인 서버: 이 기기(127.0.0.1)의 서버 */
    public static String STONE_PASS_URL = "http://127.0.0.1:8801/";
}
