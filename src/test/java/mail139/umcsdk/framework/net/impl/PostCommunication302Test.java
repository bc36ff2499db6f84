package mail139.umcsdk.framework.net.impl;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.junit.Test;

import mail139.umcsdk.framework.net.AEntity;

public class PostCommunication302Test {

    @Test
    public void failuresMapToTimeoutServerOrNetworkStatus() {
        assertEquals("TIMEOUT", statusFor(new SocketTimeoutException("Connection timed out")));
        assertEquals("ERROR_SERVER", statusFor(new ConnectException("Connection refused")));
        assertEquals("ERROR_NET", statusFor(new IOException("Network is unreachable")));
        assertEquals("ERROR_NET", statusFor(new IOException()));
    }

    private static String statusFor(IOException failure) {
        AEntity entity = new AEntity(null) {
            @Override
            public String getSendData() {
                return "";
            }

            @Override
            public void decodeReceiveData() {
            }
        };
        new PostCommunication302(entity).catchException(failure);
        return entity.sentStatus;
    }
}
