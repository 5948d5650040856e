// Stand-in for the app's backend (HTTP API, file store, IM server), written from the app's calls: the IM TCP server.
package backend;

import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import timber.log.Timber;

/**
 * Speaks im/core/NettyClient's framing: a 4-byte big-endian header
 * ((payload length + 4) << 12 | type << 1 | zip) and a protobuf payload, deflated when over 1024
 * bytes. Frames: 0 Initial, 1 ChatS, 2 ChatR, 7 Ping, 15 Result. Each user has a mailbox of the
 * messages sent to (and by) them; unacknowledged ones are delivered on every login, all of them
 * when the Initial asks for history.
 */
final class ImServer {

    private static final AttributeKey<Long> UID = AttributeKey.valueOf("backend.im.uid");
    private static final AttributeKey<String> TOKEN = AttributeKey.valueOf("backend.im.token");

    private static final class Frame {
        final int type;
        final byte[] data;

        Frame(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final class Box {
        final ProtoMessages.ChatR msg;
        boolean acked, deleted;

        Box(ProtoMessages.ChatR msg, boolean acked) {
            this.msg = msg;
            this.acked = acked;
        }
    }

    private final Store st;
    private final Map<Long, List<Box>> boxes = new HashMap<>();
    private final Map<Long, Channel> online = new HashMap<>();
    private EventLoopGroup boss, workers;
    private Channel server;

    ImServer(Store store) {
        st = store;
    }

    int start(int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        server = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new IdleStateHandler(60, 0, 0, TimeUnit.SECONDS),
                                new Decoder(), new Encoder(), new Handler());
                    }
                })
                .bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    void stop() {
        if (server != null) {
            server.close().syncUninterruptibly();
            boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            server = null;
        }
    }

    /**
     * Stores a message for its receiver (and a chat message, as already read, for its sender as
     * history), pushes it if the receiver is online and returns its server id (send_time).
     */
    long deliver(Store.User from, long to, int type, ProtoMessages.MsgData.Builder data) {
        synchronized (st) {
            long id = st.nextMsgId();
            ProtoMessages.ChatR.Builder r = ProtoMessages.ChatR.newBuilder().setType(type).setToUid(to).setSendTime(id);
            if (from != null) {
                r.setFromUid(from.id).setFromModTime(from.modTime).setFromAvatar(nullToEmpty(from.avatar))
                        .setFromNickName(nullToEmpty(from.nick)).setFromGender(from.gender);
                data.setFromUserInfo(ProtoMessages.UserInfo.newBuilder().setUserId(from.id).setAvatar(nullToEmpty(from.avatar))
                        .setNickName(nullToEmpty(from.nick)).setGender(from.gender).setBirthday(nullToEmpty(from.birthday))
                        .setCollegeId(from.collegeId).setCollegeName(nullToEmpty(from.collegeName)).setHeight(from.height));
            }
            ProtoMessages.ChatR msg = r.setData(data).build();
            box(to).add(new Box(msg, false));
            if (from != null && from.id != to && (type <= 4 || type == 7)) {
                box(from.id).add(new Box(msg, true));
            }
            Channel ch = online.get(to);
            if (ch != null) {
                write(ch, 2, msg);
            }
            return id;
        }
    }

    /** Tells the connection still using oldToken that its account signed in elsewhere (type 107). */
    void kick(long uid, String oldToken, String text) {
        synchronized (st) {
            Channel ch = online.get(uid);
            if (ch != null && oldToken.equals(ch.attr(TOKEN).get())) {
                online.remove(uid);
                ProtoMessages.ChatR msg = ProtoMessages.ChatR.newBuilder().setType(107).setToUid(uid).setSendTime(st.nextMsgId())
                        .setData(ProtoMessages.MsgData.newBuilder().setTitle("下线通知").setMsg(text)).build();
                ch.writeAndFlush(new Frame(2, msg.toByteArray())).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    /** Closes the connection of a token that has logged out. */
    void close(long uid, String token) {
        synchronized (st) {
            Channel ch = online.get(uid);
            if (ch != null && token.equals(ch.attr(TOKEN).get())) {
                online.remove(uid);
                ch.close();
            }
        }
    }

    /** A user's stored messages (not deleted), oldest first; only the unacknowledged ones if asked. */
    List<ProtoMessages.ChatR> messages(long uid, boolean unackedOnly) {
        synchronized (st) {
            List<ProtoMessages.ChatR> list = new ArrayList<>();
            for (Box b : box(uid)) {
                if (!b.deleted && !(unackedOnly && b.acked)) {
                    list.add(b.msg);
                }
            }
            return list;
        }
    }

    boolean isOnline(long uid) {
        synchronized (st) {
            return online.containsKey(uid);
        }
    }

    List<String> messages(long uid) {
        synchronized (st) {
            List<String> out = new ArrayList<>();
            for (Box b : box(uid)) {
                out.add(b.msg.getType() + ":" + b.msg.getData().getMsg() + String.join(" ", b.msg.getData().getMsgsList()));
            }
            return out;
        }
    }

    private List<Box> box(long uid) {
        return boxes.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void write(Channel ch, int type, MessageLite msg) {
        ch.writeAndFlush(new Frame(type, msg.toByteArray()));
    }

    private static ProtoMessages.Result result(long sign, long code, String msg, long time) {
        return ProtoMessages.Result.newBuilder().setSign(sign).setCode(code).setMsg(msg).setNowTime(time).build();
    }

    private void onInitial(Channel ch, ProtoMessages.Initial init) {
        synchronized (st) {
            Long uid = st.tokens.get(init.getToken());
            if (uid == null) {
                write(ch, 15, result(init.getSign(), 2005, "登录已失效，请重新登录", System.currentTimeMillis()));
                return;
            }
            ch.attr(UID).set(uid);
            ch.attr(TOKEN).set(init.getToken());
            Channel old = online.put(uid, ch);
            if (old != null && old != ch) {
                old.close();
            }
            write(ch, 15, result(init.getSign(), 0, "ok", System.currentTimeMillis()));
            for (Box b : box(uid)) {
                if (!b.deleted && (init.getIsPullMsg() == 1 || !b.acked)) {
                    write(ch, 2, b.msg);
                }
            }
        }
    }

    private void onChat(Channel ch, ProtoMessages.ChatS s) {
        synchronized (st) {
            Long uid = ch.attr(UID).get();
            if (uid == null || !st.tokens.containsKey(ch.attr(TOKEN).get())) {
                ch.close();
                return;
            }
            int type = (int) s.getType();
            if (type == 11 || type == 12) {
                Set<Long> ids = new HashSet<>(s.getData().getMsgIdsList());
                for (Box b : box(uid)) {
                    if (ids.contains(b.msg.getSendTime())) {
                        if (type == 12) {
                            b.acked = true;
                        } else {
                            b.deleted = true;
                        }
                    }
                }
                return;
            }
            Store.User to = st.users.get(s.getToUid());
            long code = 0;
            String text = "";
            if (to == null) {
                code = 1005;
                text = "用户不存在";
            } else if (st.blocked(uid, to.id)) {
                code = 2012;
                text = "你已将对方拉黑，消息未发出";
            } else if (st.blocked(to.id, uid)) {
                code = 2013;
                text = "对方已将你拉黑，消息未发出";
            } else if (type < 0 || (type > 4 && type != 7)) {
                code = 1015;
                text = "不支持的消息类型";
            }
            long id = code == 0 ? deliver(st.users.get(uid), to.id, type, s.getData().toBuilder()) : System.currentTimeMillis();
            write(ch, 15, result(s.getSign(), code, text, id));
        }
    }

    private void onClosed(Channel ch) {
        synchronized (st) {
            Long uid = ch.attr(UID).get();
            if (uid != null && online.get(uid) == ch) {
                online.remove(uid);
            }
        }
    }

    private class Handler extends SimpleChannelInboundHandler<Frame> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Frame f) throws Exception {
            switch (f.type) {
                case 0:
                    onInitial(ctx.channel(), ProtoMessages.Initial.parseFrom(f.data));
                    break;
                case 1:
                    onChat(ctx.channel(), ProtoMessages.ChatS.parseFrom(f.data));
                    break;
                case 7:
                    break;
                default:
                    Timber.v("im: ignored frame type %s", f.type);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            if (evt instanceof IdleStateEvent) {
                ctx.close();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            onClosed(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Timber.e(cause);
            ctx.close();
        }
    }

    private static class Decoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            while (in.readableBytes() >= 4) {
                int header = in.getInt(in.readerIndex());
                int length = (header >>> 12) - 4;
                if (length < 0) {
                    in.skipBytes(in.readableBytes());
                    throw new CorruptedFrameException("invalid packet length: " + length);
                }
                if (in.readableBytes() < 4 + length) {
                    return;
                }
                in.skipBytes(4);
                byte[] data = new byte[length];
                in.readBytes(data);
                if ((header & 1) == 1) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InflaterOutputStream z = new InflaterOutputStream(bytes)) {
                        z.write(data);
                    }
                    data = bytes.toByteArray();
                }
                out.add(new Frame((header & 0xFFF) >> 1, data));
            }
        }
    }

    private static class Encoder extends MessageToByteEncoder<Frame> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Frame f, ByteBuf out) throws IOException {
            byte[] data = f.data;
            int zip = 0;
            if (data.length > 1024) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) {
                    z.write(data);
                }
                data = bytes.toByteArray();
                zip = 1;
            }
            out.writeInt(((data.length + 4) << 12) | (f.type << 1) | zip);
            out.writeBytes(data);
        }
    }
}
