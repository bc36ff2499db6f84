package cn.evledex.pns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evledex.pns.connection.net.PacketCollector;
import cn.evledex.pns.connection.net.PacketParser;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;
import cn.evledex.pns.protocol.PnsRegisterProtocol;
import cn.evledex.pns.protocol.PnsStatusProtocol;
import cn.evledex.pns.protocol.PnsTopicProtocol;
import cn.evledex.pns.registration.UserListManager;
import cn.evledex.pns.util.DeviceIdentity;

@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    /** v3 COMPLEX push: appId APPID123, msgId m1, pkg mail139.launcher, module 2, topic title, {"k":1}. */
    private static final byte[] PUSH = bytes("00 43 00 03 00 00 00 07 00 00 00 00 04 41 50 50 49 44 31 32 33 00 00 00 00 02"
            + " 6d 31 00 00 00 10 6d 61 69 6c 31 33 39 2e 6c 61 75 6e 63 68 65 72 02 00 05 74 69 74 6c 65"
            + " 7b 22 6b 22 3a 31 7d 00 00 00 03");

    @After
    public void tearDown() throws Exception {
        PushTestSupport.reset();
    }

    @Test
    public void framesArePackedAndParsedAsTheWireProtocolSays() {
        // The parser picks the subclass from the frame, so a PUSH frame must come back as a
        // PnsMessageCtxProtocol or the cast fails.
        PnsMessageCtxProtocol push = (PnsMessageCtxProtocol) PacketParser.parse(PUSH);
        assertEquals("m1", push.getMsgId());
        assertEquals("APPID123", push.getAppId());
        assertEquals("mail139.launcher", push.getPkgName());
        assertEquals(2, push.getModuleNumber());
        assertEquals("title", push.getTopic());
        assertEquals("{\"k\":1}", new String(push.getCtx()));
        push.packMessage();
        // The first eight header bytes are left out; only the body from byte 8 on must repack byte
        // for byte.
        assertArrayEquals(Arrays.copyOfRange(PUSH, 8, PUSH.length), Arrays.copyOfRange(push.data, 8, push.data.length));

        Application app = RuntimeEnvironment.getApplication();
        PnsBaseProtocol auth = UserListManager.buildProtocol(app);
        auth.packMessage();
        String cid = DeviceIdentity.getDeviceCid(app);
        // The auth frame is 45 fixed bytes plus the cid, so an 18-character cid gives 63 bytes.
        assertEquals(45 + cid.length(), auth.data.length);
        // Bytes 0 and 1 are the big-endian length and must equal the real length of the packed
        // array.
        assertEquals(45 + cid.length(), ((auth.data[0] & 0xff) << 8) | (auth.data[1] & 0xff));
        assertEquals(8, auth.data[3]);
        assertEquals("APPID123", new String(auth.data, 8, 8));
        assertEquals(DeviceIdentity.getDeviceKey(app).substring(0, 20), new String(auth.data, 20, 20));
        // Byte 40 holds the cid's length and the cid follows from byte 41, leaving four bytes
        // after it.
        assertEquals(cid, new String(auth.data, 41, auth.data[40]));
    }

    @Test
    public void registerAndStatusPacketsPackAndParseBack() {
        PnsRegisterProtocol register = new PnsRegisterProtocol();
        register.appId = "APPID123";
        register.flag = 1;
        register.deviceId = "device-1";
        register.packMessage();
        // The register frame has a fixed length of 37 bytes for an eight-character appId and
        // deviceId.
        assertEquals(37, register.data.length);
        PnsRegisterProtocol registerParsed = (PnsRegisterProtocol) PacketParser.parse(register.data);
        assertEquals("device-1", registerParsed.deviceId);

        PnsStatusProtocol status = new PnsStatusProtocol();
        status.appId = "APPID123";
        status.status = 1;
        status.packMessage();
        PnsStatusProtocol statusParsed = (PnsStatusProtocol) PacketParser.parse(status.data);
        assertEquals("APPID123", statusParsed.appId);
        assertEquals(1, statusParsed.status);
    }

    @Test
    public void shortPacketsAndUnknownCommandsAreDropped() {
        byte[] cut = new byte[20];
        System.arraycopy(PUSH, 0, cut, 0, cut.length);
        // The length field agrees with the 20 bytes, so the null comes from a body too short for a
        // push, not from a length mismatch.
        cut[1] = 20;
        assertNull(PacketParser.parse(cut));
        // A bare eight-byte header with values no parser knows is dropped rather than failing.
        assertNull(PacketParser.parse(bytes("00 08 12 34 00 00 00 00")));
    }

    @Test
    public void aRepeatedMessageIdIsAckedButDeliveredOnce() {
        Application app = RuntimeEnvironment.getApplication();
        PacketCollector collector = new PacketCollector(app);
        // The same push twice still gives an ack each time, so the server stops resending.
        PnsTopicProtocol first = (PnsTopicProtocol) collector.collect(PacketParser.parse(PUSH));
        PnsTopicProtocol second = (PnsTopicProtocol) collector.collect(PacketParser.parse(PUSH));
        assertEquals("m1", first.payload);
        assertEquals("m1", second.payload);
        // Only the first copy is broadcast; the repeated msgId is not delivered again.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("cn.evledex.pns.intent.MESSAGE", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    private static byte[] bytes(String hex) {
        String[] parts = hex.trim().split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }
}
