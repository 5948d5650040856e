/*
 * Runs NettyClient against a plain loopback ServerSocket and checks its frame format byte by byte
 * in both directions. Each test gets a fresh connection: the subclassed client copies every
 * decoded message into a queue, and the accepted socket lets the test read raw frames the client
 * writes and write raw frames for it to decode. A frame's 32-bit header holds the total length,
 * header included, above bit 12, the type in bits 1 to 11 and the zip flag in bit 0.
 */
package com.evnotec.xiaomaiquan.im.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import io.netty.channel.ChannelHandlerContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM frame (1 bit zip flag, 11 bit type, 20 bit length) as NettyClient writes and reads it on a real socket. */
@RunWith(RobolectricTestRunner.class)
public class NettyClientFrameTest {

    private ServerSocket server;
    private Socket peer;
    /**
     * Filled from the client's receive path on its own thread, so the tests use a timed poll to
     * wait for each frame.
     */
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private NettyClient client;

    @Before
    public void connect() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 is enough for the single client.
        server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        client = new NettyClient() {
            @Override
            protected void onMessageReceived(ChannelHandlerContext ctx, Message msg) {
                super.onMessageReceived(ctx, msg);
                received.add(msg);
            }
        };
        client.connect("127.0.0.1", server.getLocalPort());
        peer = server.accept();
        // Waits up to 100 × 20 ms = 2 s for the client to be ready before checking its state.
        for (int i = 0; i < 100 && !client.isPrepared(); i++) {
            Thread.sleep(20);
        }
        assertEquals(NettyClient.STATE_CONNECTED, client.getState());
    }

    @After
    public void close() throws Exception {
        client.close();
        peer.close();
        server.close();
    }

    /**
     * Fills the payload with the repeating pattern 0..6, which compresses well.
     */
    private static byte[] payload(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i % 7);
        }
        return data;
    }

    @Test
    public void smallMessageIsSentPlainWithTypeAndLength() throws Exception {
        byte[] data = payload(10);
        client.sendMessage(new Message().setType(Message.TYPE_CHAT_S).setData(data));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int header = in.readInt();
        // The length field counts the 4-byte header, so 10 bytes of data give 14.
        assertEquals(10 + 4, header >>> 12);
        assertEquals(Message.TYPE_CHAT_S, (header & 0xFFF) >> 1);
        assertEquals(0, header & 1);
        byte[] body = new byte[10];
        in.readFully(body);
        assertArrayEquals(data, body);
    }

    @Test
    public void messageOver1024BytesIsCompressedAndRestored() throws Exception {
        byte[] data = payload(5000);
        client.sendMessage(new Message().setType(Message.TYPE_PING).setData(data));
        DataInputStream in = new DataInputStream(peer.getInputStream());
        int header = in.readInt();
        // 5000 bytes is over the 1024-byte limit, so the zip flag is set and the length field is
        // the deflated size plus 4.
        assertEquals(1, header & 1);
        assertEquals(Message.TYPE_PING, (header & 0xFFF) >> 1);
        byte[] body = new byte[(header >>> 12) - 4];
        in.readFully(body);
        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
        try (InflaterOutputStream out = new InflaterOutputStream(inflated)) {
            out.write(body);
        }
        assertArrayEquals(data, inflated.toByteArray());
    }

    @Test
    public void framesFromServerAreDecodedEvenWhenSplitAndZipped() throws Exception {
        byte[] big = payload(3000);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(big);
        }
        byte[] z = zipped.toByteArray();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frames);
        // Builds a zipped TYPE_CHAT_R frame; for example, if z were 100 bytes, the header would be
        // (104 << 12) + (TYPE_CHAT_R << 1) + 1.
        out.writeInt(((z.length + 4) << 12) + (Message.TYPE_CHAT_R << 1) + 1);
        out.write(z);
        out.writeInt(((3 + 4) << 12) + (Message.TYPE_RESULT << 1));
        out.write(new byte[]{1, 2, 3});
        byte[] all = frames.toByteArray();
        // The first write sends only the 4-byte header and 3 body bytes, so the decoder has to
        // hold a partial frame until the rest arrives.
        peer.getOutputStream().write(Arrays.copyOf(all, 7));
        peer.getOutputStream().flush();
        Thread.sleep(100);
        peer.getOutputStream().write(Arrays.copyOfRange(all, 7, all.length));
        peer.getOutputStream().flush();

        Message first = received.poll(5, TimeUnit.SECONDS);
        assertEquals(Message.TYPE_CHAT_R, first.type);
        assertArrayEquals(big, first.data);
        Message second = received.poll(5, TimeUnit.SECONDS);
        assertEquals(Message.TYPE_RESULT, second.type);
        assertArrayEquals(new byte[]{1, 2, 3}, second.data);
    }

    @Test
    public void emptyFrameFromServerIsDelivered() throws Exception {
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // A length of 4 is only the header, so the body is empty and must still be delivered as a
        // zero-length message.
        out.writeInt((4 << 12) + (Message.TYPE_RESULT << 1));
        out.flush();
        Message msg = received.poll(5, TimeUnit.SECONDS);
        assertEquals(Message.TYPE_RESULT, msg.type);
        assertEquals(0, msg.data.length);
    }
}
