// Stand-in for the push server (not rebuilt): the TCP side answers device auth (cmd 8) signed
// with its app id and key with 0x7008 and heartbeats (cmd 2) with 0x7002, records acks (0x7003)
// and sends the push messages it is handed (cmd 3); the HTTP side answers deviceBind,
// unDeviceBind and clientTag with <resultCode>S_OK</resultCode> for a well-formed, correctly
// signed request and an error code otherwise, keeping the uids bound to each device token and the
// tags set.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServerStandIn {
    private final ServerSocket serverSocket;
    private final String appId;
    private final String appKey;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    /** Commands received, in order. */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
    /** Message ids acked by the client, in order. */
    public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
    /** Device ids that authenticated. */
    public final List<String> authenticated = Collections.synchronizedList(new ArrayList<String>());
    /** uid list bound to each device token. */
    public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
    /** "uid/tagName" of each tag set. */
    public final List<String> tags = Collections.synchronizedList(new ArrayList<String>());
    /** HTTP operations answered, in order, as "op:resultCode". */
    public final List<String> httpCalls = Collections.synchronizedList(new ArrayList<String>());

    public PushServerStandIn(int port, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "push stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Mounts the bind and tag calls on the HTTP stand-in under path. */
    public void mount(StandInHttpServer http, String path) {
        http.route(path, this::handleHttp);
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread reader = new Thread(() -> readLoop(socket), "push stand-in client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
            // server stopped
        }
    }

    private void readLoop(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                byte[] packet = new byte[length];
                packet[0] = (byte) (length >> 8);
                packet[1] = (byte) length;
                in.readFully(packet, 2, length - 2);
                handle(socket, packet);
            }
        } catch (IOException closed) {
            clients.remove(socket);
        }
    }

    private void handle(Socket socket, byte[] packet) throws IOException {
        int command = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
        commands.add(command);
        if (command == 8 && packet.length >= 45 && packet.length == 45 + (packet[40] & 0xff)
                && fixed(packet, 8, 12).equals(appId)
                && fixed(packet, 20, 20).equals(sha1(appId + deviceOf(packet) + appKey).substring(0, 20))) {
            authenticated.add(deviceOf(packet));
            write(socket, new byte[] {0, 8, 0x70, 8, 0, 0, 0, 0});
        } else if (command == 2) {
            write(socket, new byte[] {0, 4, 0x70, 2});
        } else if (command == 0x7003 && packet.length >= 24) {
            acks.add(new String(packet, 20, packet.length - 24, StandardCharsets.UTF_8));
        }
    }

    private static String deviceOf(byte[] packet) {
        return new String(packet, 41, packet[40] & 0xff, StandardCharsets.UTF_8);
    }

    private static String fixed(byte[] packet, int offset, int width) {
        int end = offset;
        while (end < offset + width && packet[end] != 0) {
            end++;
        }
        return new String(packet, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static void write(Socket socket, byte[] packet) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(packet);
            out.flush();
        }
    }

    /**
     * Sends a push message (cmd 3, version 3, content not encrypted) to every connected client.
     *
     * @param pushMode 1 notice, 2 normal, 3 broadcast, 4 complex, 0x1F handled broadcast
     */
    public void push(int pushMode, String msgId, String uid, String pkgName, int moduleNumber,
                     String topic, String content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[] {0, 0, 0, 3, 0, 0, 0, 0}, 0, 8);
        body.write(new byte[4], 0, 4); // flags: plain content
        body.write(pushMode);
        byte[] id = new byte[12];
        byte[] appIdBytes = appId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(appIdBytes, 0, id, 0, Math.min(12, appIdBytes.length));
        body.write(id, 0, 12);
        writeShortField(body, msgId, 1);
        writeShortField(body, uid, 1);
        writeShortField(body, "", 2); // reserved
        writeShortField(body, pkgName, 1);
        body.write(moduleNumber);
        writeShortField(body, topic, 2);
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        body.write(contentBytes, 0, contentBytes.length);
        body.write(new byte[] {0, 0, 0, 3}, 0, 4);
        byte[] packet = body.toByteArray();
        packet[0] = (byte) (packet.length >> 8);
        packet[1] = (byte) packet.length;
        synchronized (clients) {
            for (Socket socket : clients) {
                write(socket, packet);
            }
        }
    }

    private static void writeShortField(ByteArrayOutputStream out, String text, int lengthBytes) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (lengthBytes == 2) {
            out.write(bytes.length >> 8);
        }
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Drops every client connection, as a lost network would. */
    public void dropClients() throws IOException {
        synchronized (clients) {
            for (Socket socket : new ArrayList<Socket>(clients)) {
                socket.close();
            }
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = StandInHttpServer.query(exchange);
        String body = StandInHttpServer.body(exchange);
        String code = "FA_INVALID_PARAMETER";
        if (!signed(query)) {
            code = "FA_INVALID_SIGN";
        } else if (op.equals("deviceBind") || op.equals("unDeviceBind")) {
            String token = element(body, "deviceToken");
            String uid = element(body, "uid");
            if (token != null && !token.isEmpty() && uid != null && body.contains("<" + op + ">")) {
                if (op.equals("deviceBind")) {
                    bindings.put(token, uid);
                } else {
                    bindings.remove(token);
                }
                code = "S_OK";
            }
        } else if (op.equals("clientTag")) {
            String opType = element(body, "opType");
            String tagName = element(body, "tagName");
            String uid = element(body, "uid");
            if (tagName != null && uid != null && ("0".equals(opType) || "1".equals(opType))) {
                if ("0".equals(opType)) {
                    tags.add(uid + "/" + tagName);
                } else {
                    tags.remove(uid + "/" + tagName);
                }
                code = "S_OK";
            }
        }
        httpCalls.add(op + ":" + code);
        StandInHttpServer.reply(exchange, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultCode>" + code
                        + "</resultCode></result>").getBytes(StandardCharsets.UTF_8));
    }

    /** appId is ours and sign is the SHA-1 hex of appId + t + appKey. */
    private boolean signed(Map<String, String> query) {
        String t = query.get("t");
        return appId.equals(query.get("appId")) && t != null
                && sha1(appId + t + appKey).equals(query.get("sign"));
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">|<" + name + " ?/>").matcher(xml);
        return m.find() ? (m.group(1) == null ? "" : m.group(1)) : null;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
