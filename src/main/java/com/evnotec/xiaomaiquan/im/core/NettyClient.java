/*
 * Runs one Netty TCP connection that carries Message packets, each framed by a 4-byte big-endian
 * header. The header holds a 20-bit total length, an 11-bit type and a 1-bit zip flag, and
 * payloads over 1024 bytes are deflated. A lock-guarded state moves from STATE_IDLE to
 * STATE_CONNECTING through connect, then to STATE_CONNECTED when the channel becomes active, and
 * to STATE_CLOSED through closeNetty. Pipeline callbacks store the current channel context, which
 * sendMessage writes to. Subclasses observe changes through onStateChanged and can extend the
 * protected callbacks.
 */
package com.evnotec.xiaomaiquan.im.core;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.im.ZipUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * we use netty as network implement module.
 */
public class NettyClient implements Closeable {

    /**
     * No shown code sets the state back to STATE_IDLE, so once a client reaches STATE_CLOSED it
     * ignores further connect calls.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CLOSED = 3;

    public @interface State {
    }

    /**
     * Guards only mState. The callbacks write mChannelContext and mChannelFuture outside this
     * lock.
     */
    private final Object mStateLock = new Object();
    @State
    private int mState = STATE_IDLE;

    @Nullable
    private ChannelFuture mChannelFuture;
    /**
     * Set by every pipeline callback and cleared by closeNetty. sendMessage writes through it.
     */
    @Nullable
    private ChannelHandlerContext mChannelContext;
    private Bootstrap mBootstrap;
    private NioEventLoopGroup mEventLoopGroup;

    /**
     * Starts an asynchronous connect and returns before the connection exists. Only the first call
     * on a STATE_IDLE client does anything; the result arrives later through onConnected, or
     * through the failure listener.
     */
    public void connect(String host, int port) {
        synchronized (mStateLock) {
            if (mState != STATE_IDLE) {
                Timber.d("current state is not STATE_IDLE, ignore connect. %s", mState);
                return;
            }

            mState = STATE_CONNECTING;
        }

        // The notification runs outside the lock, so onStateChanged overrides can call getState
        // without blocking.
        notifyOnStateChanged();

        // Shuts down any event loop group left from earlier before a new one is created.
        releaseLastNettySources();

        mEventLoopGroup = new NioEventLoopGroup();

        mBootstrap = new Bootstrap();
        mBootstrap.group(mEventLoopGroup);
        mBootstrap.option(ChannelOption.TCP_NODELAY, true);
        mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000);
        mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        mBootstrap.channel(NioSocketChannel.class);

        mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                if (Debug.isDebugHttpBody()) {
                    ch.pipeline().addLast(new LoggingHandler(LogLevel.INFO));
                }
                // IdleStateHandler fires an all-idle event after 12 seconds with neither a read
                // nor a write. The encoder turns outgoing Message objects into frames, the decoder
                // turns frames back into Message objects, and the last handler forwards lifecycle
                // events to this client.
                ch.pipeline()
                        .addLast(new IdleStateHandler(0, 0, 12, TimeUnit.SECONDS))
                        .addLast(new MessageEncoder())
                        .addLast(new MessageDecoder())
                        .addLast(new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                                super.channelActive(ctx);
                                onConnected(ctx);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                                super.channelInactive(ctx);
                                onDisconnected(ctx);
                            }

                            // channelInactive and channelUnregistered both reach onDisconnected.
                            // The second call finds STATE_CLOSED, so setStateOrClose runs
                            // closeNetty again, but no second notification is sent because the
                            // state is already closed.
                            @Override
                            public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
                                super.channelUnregistered(ctx);
                                onDisconnected(ctx);
                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                                super.userEventTriggered(ctx, evt);
                                if (evt instanceof IdleStateEvent) {
                                    onHeartbeat(ctx);
                                }
                            }

                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                                // The super call passes the message on down the pipeline before
                                // this client handles it.
                                super.channelRead(ctx, msg);
                                if (msg instanceof Message) {
                                    onMessageReceived(ctx, (Message) msg);
                                }
                            }
                        });
            }
        });

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        mBootstrap.remoteAddress(remoteAddress);

        mChannelFuture = mBootstrap.connect();
        // On failure, for example the 10-second connect timeout, closeNetty moves the client to
        // STATE_CLOSED and releases the event loop group. The channel is then also closed through
        // the future.
        mChannelFuture.addListener((ChannelFutureListener) future -> {
            try {
                if (!future.isSuccess()) {
                    closeNetty();
                    future.channel().close();
                }
            } catch (Throwable e) {
                Timber.e(e);
            }
        });
    }

    /**
     * shutdownGracefully does not wait for the loop to end. The field is cleared so later calls do
     * not shut down the same group twice.
     */
    private void releaseLastNettySources() {
        try {
            if (mEventLoopGroup != null) {
                mEventLoopGroup.shutdownGracefully();
                mEventLoopGroup = null;
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Hook for subclasses, called after each real state change. It may run on a Netty event-loop
     * thread or on the caller's thread.
     */
    protected void onStateChanged() {
    }

    protected void onConnected(ChannelHandlerContext ctx) {
        mChannelContext = ctx;
        // STATE_CONNECTED is accepted as a starting state too, so a repeated activation still
        // succeeds without sending a notification. Any other state, such as STATE_CLOSED after
        // close, closes the new channel instead.
        if (setStateOrClose(new int[]{STATE_CONNECTING, STATE_CONNECTED}, STATE_CONNECTED)) {
            Timber.v("netty client connected now, can send msg.");
        }
    }

    protected void onDisconnected(ChannelHandlerContext ctx) {
        mChannelContext = ctx;
        // When the state is anything other than STATE_CONNECTED, setStateOrClose has already
        // called closeNetty before returning false.
        if (setStateOrClose(new int[]{STATE_CONNECTED}, STATE_CLOSED)) {
            closeNetty();
        }
    }

    /**
     * Receives the 12-second idle event. It sends no ping itself; it only tears the connection
     * down when the state is no longer STATE_CONNECTED.
     */
    protected void onHeartbeat(ChannelHandlerContext ctx) {
        mChannelContext = ctx;
        if (getState() != STATE_CONNECTED) {
            closeNetty();
        }
    }

    /**
     * The base version only checks the state, and any state other than STATE_CONNECTED closes the
     * connection. Subclasses handle the payload.
     */
    protected void onMessageReceived(ChannelHandlerContext ctx, Message msg) {
        mChannelContext = ctx;
        if (getState() != STATE_CONNECTED) {
            closeNetty();
        }
    }

    /**
     * Moves to newState only when the current state is one of expects, and returns true in that
     * case. Otherwise it calls closeNetty and returns false. A notification is sent only when the
     * value actually changed, and it is sent after the lock is released.
     */
    private boolean setStateOrClose(int[] expects, int newState) {
        boolean changed = false;
        boolean unexpected = true;
        synchronized (mStateLock) {
            for (int s : expects) {
                if (mState == s) {
                    unexpected = false;
                    break;
                }
            }
            if (!unexpected) {
                if (mState != newState) {
                    changed = true;
                }
                mState = newState;
            }
        }
        if (!unexpected) {
            if (changed) {
                notifyOnStateChanged();
            }
            return true;
        } else {
            closeNetty();
            return false;
        }
    }

    private void notifyOnStateChanged() {
        onStateChanged();
    }

    /**
     * Returns true only when the message was handed to Netty. writeAndFlush is asynchronous, so
     * true does not mean the bytes were delivered. The method returns false when the client is not
     * connected or the context is missing.
     */
    public boolean sendMessage(Message msg) {
        try {
            if (getState() == STATE_CONNECTED) {
                if (mChannelContext != null) {
                    mChannelContext.writeAndFlush(msg);
                    return true;
                } else {
                    Timber.e("current state is STATE_CONNECTED, but channel context is null.");
                }
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        return false;
    }

    @State
    public int getState() {
        synchronized (mStateLock) {
            return mState;
        }
    }

    public String getStateHumanRead() {
        int state = getState();
        switch (state) {
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_CONNECTING:
                return "STATE_CONNECTING";
            case STATE_CONNECTED:
                return "STATE_CONNECTED";
            case STATE_CLOSED:
                return "STATE_CLOSED";
        }

        return "[UNKNOWN " + state + "]";
    }

    public boolean isClosed() {
        return getState() == STATE_CLOSED;
    }

    /**
     * @return True if current state is STATE_CONNECTED and mChannelContext is not null, else False
     */
    public boolean isPrepared() {
        // The state and the context are read separately, and only the state read is taken under
        // the lock.
        return getState() == STATE_CONNECTED && mChannelContext != null;
    }

    @Override
    public void close() {
        closeNetty();
    }

    /**
     * Can be called more than once and from any callback. Each step is wrapped on its own so that
     * a failure in one step does not skip the later cleanup. A notification goes out only on the
     * first transition to STATE_CLOSED.
     */
    private void closeNetty() {
        boolean stateChanged = false;
        synchronized (mStateLock) {
            if (mState != STATE_CLOSED) {
                stateChanged = true;
            }
            mState = STATE_CLOSED;
        }

        try {
            if (mChannelFuture != null) {
                mChannelFuture.channel().disconnect();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        try {
            if (mChannelFuture != null) {
                mChannelFuture.channel().close();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        mChannelFuture = null;


        try {
            if (mChannelContext != null) {
                mChannelContext.close();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        mChannelContext = null;

        releaseLastNettySources();

        if (stateChanged) {
            notifyOnStateChanged();
        }
    }

    /**
     * ByteToMessageDecoder collects incoming bytes across reads, so bytesToMessage can leave a
     * partial frame in the buffer and see it again together with more data.
     */
    private static class MessageDecoder extends ByteToMessageDecoder {

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            Timber.v("MessageDecoder");
            bytesToMessage(in, out);
        }
    }


    private static class MessageEncoder extends MessageToByteEncoder<Message> {

        @Override
        protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
            Timber.v("MessageEncoder %s", msg);
            out.writeBytes(messageToBytes(msg));
        }
    }

    /**
     * Example: a 10-byte payload with type 1 is not compressed. Its packet length is 14, so the
     * header is (14<<12)+(1<<1)+0 = 57346, and the result is those 4 header bytes followed by the
     * 10 payload bytes.
     */
    private static byte[] messageToBytes(Message msg) {
        byte[] data = msg.data;
        int type = msg.type;
        // 1bit zip flag, 11bit type, 20bit length
        boolean zip = false;
        // A null payload makes this line throw inside the encoder.
        int length = data.length;
        if (length > 1024) {
            byte[] zippedData = ZipUtil.deflate(data);
            Timber.v("msg data encode, length: %s -> %s", length, zippedData.length);
            data = zippedData;
            zip = true;
        }
        int packetLength = data.length;
        // The length field counts the 4 header bytes as well as the payload, so the decoder
        // subtracts 4.
        packetLength += 4;
        byte packetZip = (byte) (zip ? 1 : 0);
        int packetType = type;

        // Bits 12 to 31 hold the length, bits 1 to 11 hold the type, and bit 0 holds the zip flag.
        byte[] lenAndFlagBytes = int2Bytes((packetLength << 12) + (packetType << 1) + packetZip);

        byte[] out = new byte[lenAndFlagBytes.length + data.length];

        System.arraycopy(lenAndFlagBytes, 0, out, 0, lenAndFlagBytes.length);
        System.arraycopy(data, 0, out, lenAndFlagBytes.length, data.length);

        return out;
    }


    /**
     * Emits one Message for each complete frame in the buffer. It stops at the first incomplete
     * frame, leaving its bytes unread for the next call.
     */
    private static void bytesToMessage(ByteBuf in, List<Object> out) {

        while (in.readableBytes() >= 4) {

            // 读取不到一个包直接退出
            in.markReaderIndex();

            // The reader index was marked just before this, so an incomplete frame can be rewound
            // to its header.
            byte[] lenArr = new byte[4];
            in.readBytes(lenArr);

            int header = bytes2Int(lenArr);

            // The unsigned shift keeps the 20-bit length non-negative. For the header 57346 this
            // gives 14 - 4 = 10 payload bytes, type (2 >> 1) = 1, and zip flag 0.
            int packetLength = (header >>> 12) - 4;
            byte packetType = (byte) ((header & 0xFFF) >> 1);
            byte packetZip = (byte) (header & 1);

            Timber.v("bytesToMessage packetLength:%s, packetType:%s, zip:%s", packetLength, packetType, packetZip);

            // A length field below 4 cannot describe a valid frame. All buffered bytes are
            // discarded so decoding does not retry the same bytes, and then Netty reports the
            // error through the pipeline.
            if (packetLength < 0) {
                in.skipBytes(in.readableBytes());
                throw new CorruptedFrameException("invalid packet length: " + packetLength);
            }

            // The body has not fully arrived yet, so the header is rewound and the method waits
            // for more data.
            if (in.readableBytes() < packetLength) {
                in.resetReaderIndex();
                return;
            }

            // readSlice advances past the frame, and the bytes are then copied into their own
            // array so the Message does not keep a reference to Netty's buffer.
            ByteBuf packet = in.readSlice(packetLength);

            byte[] packetBytes = new byte[packet.readableBytes()];
            packet.getBytes(packet.readerIndex(), packetBytes, 0, packetBytes.length);

            boolean zip = packetZip == 1;

            Message msg = new Message();
            msg.setType(packetType).setData(zip ? ZipUtil.inflate(packetBytes) : packetBytes);
            out.add(msg);

        }


    }


    /**
     * Reads the 4 header bytes as one big-endian int, matching int2Bytes.
     */
    private static int bytes2Int(byte[] intBytes) {
        ByteBuffer wrap = ByteBuffer.wrap(intBytes);
        wrap.order(ByteOrder.BIG_ENDIAN);
        int res = wrap.getInt();

        return res;
    }

    /**
     * Writes the header as 4 big-endian bytes, so the length field is sent first.
     */
    private static byte[] int2Bytes(int res) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(res);
        return bb.array();
    }

}
