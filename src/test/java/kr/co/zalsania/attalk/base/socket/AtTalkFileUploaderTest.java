package kr.co.zalsania.attalk.base.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import stubserver.StubServer;

/** An attachment uploaded through the proxy (JNISocket, PUTA) comes back over TLS (ProxySSLSocket, GETA). */
@RunWith(RobolectricTestRunner.class)
public class AtTalkFileUploaderTest {

    @Test
    public void uploadedFileIsDownloadedAgain() throws Exception {
        StubServer.shared();
        DatabaseReset.loginAs("tester1");
        byte[] data = "첨부 파일 내용".getBytes(StandardCharsets.UTF_8);
        File file = new File(BaseDefine.context.getCacheDir(), "attach.txt");
        Files.write(file.toPath(), data);

        assertTrue(AtTalkFileUploader.upload(file, "chat1", "chat1", null));

        ProxySSLSocket socket = new ProxySSLSocket(BaseDefine.context, 8192);
        assertTrue(socket.connect(BaseDefine.getProxyIp(), Integer.parseInt(BaseDefine.getProxyPort())));
        socket.send("GETA\tchat1\tchat1\tM");
        byte[] buffer = new byte[8192];
        String ready = new String(buffer, 0, socket.receive(buffer, 0, buffer.length), "EUC-KR");
        assertTrue(ready, ready.startsWith("ready\t"));
        socket.send("ok\t0\f");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int n; (n = socket.receive(buffer, 0, buffer.length)) > 0; ) {
            received.write(buffer, 0, n);
        }
        socket.close();
        assertArrayEquals(data, received.toByteArray());
    }

    @Test
    public void fileThatFailsToReadFailsTheUpload() throws Exception {
        StubServer.shared();
        DatabaseReset.loginAs("tester1");
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        assertFalse(AtTalkFileUploader.upload(new InputStream[] {failing}, new String[] {"chat2"}, new Long[] {10L}, "chat2", null));
    }
}
