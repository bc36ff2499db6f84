package mail139.umcsdk.framework.net.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mail139.umcsdk.framework.net.AEntity;
import standin.StandInHttpServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PostCommunication302Test {

    /**
     * The two specific failures must win over the general IOException case: a timeout gives
     * TIMEOUT and a refused connection gives ERROR_SERVER.
     */
    @Test
    public void failuresMapToTimeoutServerOrNetworkStatus() {
        assertEquals("TIMEOUT", statusFor(new SocketTimeoutException("Connection timed out")));
        assertEquals("ERROR_SERVER", statusFor(new ConnectException("Connection refused")));
        assertEquals("ERROR_NET", statusFor(new IOException("Network is unreachable")));
        // An IOException with no message still gives ERROR_NET, so the mapping cannot rely on the
        // message text.
        assertEquals("ERROR_NET", statusFor(new IOException()));
    }

    @Test
    public void aTruncatedGzipBodyOrAnUnreadableUploadFileIsANetworkErrorNotSuccess() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("{\"resultCode\":\"0\"}".getBytes("UTF-8"));
        }
        // Half the gzip bytes always drops at least the 8-byte trailer, so the body cannot be
        // inflated in full although the status is 200.
        byte[] truncated = Arrays.copyOf(gzip.toByteArray(), gzip.size() / 2);
        // on the stand-ins' loopback server, which the tests' settings name
        StandInHttpServer http = StandIns.http();
        http.route("/gzip", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            StandInHttpServer.reply(exchange, 200, "application/json", truncated);
        });
        http.route("/upload", exchange -> {
            StandInHttpServer.body(exchange);
            StandInHttpServer.reply(exchange, 200, "{}");
        });
        AEntity entity = entity();
        // Port 18080 is the one StandIns.http() listens on.
        entity.url = "http://127.0.0.1:18080/gzip";
        new PostCommunication302(entity).execute();
        assertEquals("ERROR_NET", entity.sentStatus);

        AEntity upload = entity();
        upload.url = "http://127.0.0.1:18080/upload";
        // No file exists at this path, so the upload fails before a 200 reply could count as
        // success.
        upload.upLoadFilePath = "/no/such/log.file";
        new PostCommnicationUpLoad(upload).execute();
        assertEquals("ERROR_NET", upload.sentStatus);
    }

    /**
     * Hands the failure straight to catchException, with no request made, and returns the status
     * that call leaves.
     */
    private static String statusFor(IOException failure) {
        AEntity entity = entity();
        new PostCommunication302(entity).catchException(failure);
        return entity.sentStatus;
    }

    private static AEntity entity() {
        // The request body is empty and reply decoding does nothing, so only the transport outcome
        // sets sentStatus.
        return new AEntity(null) {
            @Override
            public String getSendData() {
                return "";
            }

            @Override
            public void decodeReceiveData() {
            }
        };
    }
}
