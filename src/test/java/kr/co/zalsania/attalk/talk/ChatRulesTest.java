package kr.co.zalsania.attalk.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.zalsania.atsmart.basic.fragments.TalkWindowHit;
import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.base.util.StringUtil;

/** Rules the chat screens rest on: reading a chat line's headers, and naming a room after its other members. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private static TalkData line(TalkWindow room, String sender, String content) {
        return new TalkData(sender + "_20240301090000000", "GROUP_1", sender, "이서연", "", "20240301090000000", content, 0, true, "", "N", room);
    }

    @Test
    public void importantMarkAndReplyHeaderAreReadOffTheContent() throws Exception {
        DatabaseReset.loginAs("tester1");
        TalkWindow room = Robolectric.buildActivity(TalkWindowHit.class).get();
        TalkData reply = line(room, "tester2", "[IMPORTANT]<REPLY tester1_1|tester1|20240301080000000^김민수^회의는 몇 시?!#%>세 시요");
        assertTrue(reply.isImportant && reply.isReply);
        assertEquals("세 시요", reply.talkContent);
        assertEquals("tester1_1", reply.replyToId);
        assertEquals("김민수", reply.replyToName);
        assertEquals("회의는 몇 시?", reply.replyToContent);
        assertFalse(reply.isMyTalk);

        TalkData broken = line(room, "tester1", "<REPLY tester1_1^김민수!#%>답");
        assertFalse(broken.isReply || broken.isImportant);
        assertEquals("답", broken.talkContent);
        assertTrue(broken.isMyTalk);
    }

    @Test
    public void roomIsNamedAfterTheOtherMembers() throws Exception {
        DatabaseReset.loginAs("tester1");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("이서연", StringUtil.getChatRoomName(context, "김민수,이서연", "tester1,tester2").trim());
        String group = StringUtil.arrange(StringUtil.getChatRoomName(context, "김민수,이서연,박지훈", "tester1,tester2,park").trim());
        assertEquals("박지훈,이서연", group);
        assertEquals("박지훈 외 (3명)", StringUtil.getParseJoinersName(BaseDefine.context, group));
        // the room list pairs these names with getOtherIds, which sorts by id: choi, park
        assertArrayEquals(new String[] {"최유진", "박지훈"}, StringUtil.getOtherNames("tester1,choi,park", "김민수,최유진,박지훈", "tester1"));
    }
}
