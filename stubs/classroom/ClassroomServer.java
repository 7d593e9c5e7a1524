/*
 * Stand-in for the classroom server (api.eclass.example / api.classroom.example, port 34126), which can't be had
 * here. Written from the app's own calls in student/classroom/SocketManager.java,
 * student/activity/LiveStreamingActivity.java and teacher/activity/TLiveBroadcastActivity.java.
 *
 * Wire: one message a line, fields split by tabs. The app writes GBK with PrintWriter.println of a text that
 * already ends in "\n" (so every message is followed by an empty line, skipped here); it reads UTF-8 lines.
 * The student keeps the "\n" on the last field, so replies end with a dummy "\t0" where a parser compares the
 * last real field (not for "4\t1", whose "1" flag must be last).
 *   0 user pw role          login      -> 0 user role 0 rtmpHost rtmpPort 0 0 rtcHost rtcPort 0
 *   0 id pw x 1             logout     -> 0 id 1, the member leaves (class told by "3\t1"), the connection is closed
 *   1 id                    heartbeat  -> 1 0 0
 *   6 id class k12          join (student: id = userId, or accountId for a parent)
 *   6 uid class name type gid  open the room (teacher)   -> 6 0 class
 *   3 userId                member list -> 3 [members] 0; the others get 3 0 [member] 0
 *   4 uid 0 0 | 4 uid 0 1 class  courseware of the class -> 4 0 fileName fileId url 0 (each)
 *   4 uid 1 fileId 1        file details -> 4 1 fileName fileId url 1
 *   4 tid 3 fileId 1 0 class  teacher opened a file -> the others get 4 3 fileId tid zipName class
 *   8 tid 0 class stream type 1  class up -> to the whole class (the teacher's own copy starts its push);
 *                           the teacher leaving a running class -> 8 tid 1 class 0 (class down)
 *   9 uid 1 ans YES|NO questioner id qid  -> to the questioner; other 9 and 29 lines -> to the class
 *   11 scope target payload kind -> 11 kind payload 0, to the class (scope 0, target = classCode, not back to
 *                           the sender) or to the connections that named themselves target (scope 1)
 * A disconnect is a leave. Member names and courseware come from {@link #records} (the backend's records, which the
 * real server shares as one database) or from addCourseware.
 */
package classroom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ClassroomServer {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String CLOSE = "\u0000close";

    private final ServerSocket serverSocket;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Conn> conns = new ArrayList<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, String[]> coursewares = new HashMap<>();
    private final String[] rtmp = hostPort(System.getProperty("classroom.rtmp", "127.0.0.1:1935"));
    private final String[] rtc = hostPort(System.getProperty("classroom.rtc", "127.0.0.1:8082"));
    private int onlineIndex;

    /** What the real server reads from the database it shares with the backend. */
    public interface Records {
        /** userName, userSex ("1" male) and isMember ("1" a paid member) of the account with this accountId, or null. */
        String[] member(String accountId);

        /** The file's name (its type as extension) and the URL of its zip, or null. */
        String[] courseware(String fileId);
    }

    /** Set by the backend stand-in when it starts (backend.LiveCalls); null when the server runs alone. */
    public static volatile Records records;

    /** The server started last in this JVM, which the backend stand-in asks who is in class; null when none runs. */
    public static volatile ClassroomServer running;

    /** A class (room), keyed by classCode. */
    private static class Room {
        final String classCode;
        final List<Conn> members = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        String className = "";
        boolean started;

        Room(String classCode) {
            this.classCode = classCode;
        }
    }

    /** One client connection, with the identity its messages carried. */
    private static class Conn {
        final Socket socket;
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        String id;          // the id it names itself by in 1 and 6 (userId, or accountId for a parent)
        String userId;      // the userId it sends in 3 and 4 (a parent's is its child's)
        String userCode = "";
        String role = "";
        boolean teacher;
        boolean listed;
        int index;
        Room room;

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    private ClassroomServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static ClassroomServer start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        final ClassroomServer server = new ClassroomServer(ss);
        running = server;
        daemon(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "classroom-accept");
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) {
                close(c);
            }
            conns.clear();
            rooms.clear();
        }
        if (running == this) {
            running = null;
        }
    }

    /** Whether a student who named itself by this id (a userId; a parent names itself by its accountId) is in the class. */
    public synchronized boolean isIn(String classCode, String id) {
        Room room = rooms.get(classCode);
        if (room == null) {
            return false;
        }
        for (Conn c : room.members) {
            if (!c.teacher && id.equals(c.id)) {
                return true;
            }
        }
        return false;
    }

    /** Courseware the server knows: fileId -> the file's name (with its type's extension) and download URL. */
    public synchronized void addCourseware(String fileId, String fileName, String url) {
        coursewares.put(fileId, new String[]{fileName, url});
    }

    public static void main(String[] args) throws Exception {
        ClassroomServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 34126);
        System.out.println("classroom server listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Conn c = new Conn(serverSocket.accept());
                synchronized (this) {
                    conns.add(c);
                }
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(c);
                    }
                }, "classroom-read");
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        writeLoop(c);
                    }
                }, "classroom-write");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), GBK));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) {
                    synchronized (this) {
                        handle(c, line);
                    }
                }
            }
        } catch (IOException ignored) {
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            leave(c);
            conns.remove(c);
            close(c);
        }
    }

    private void writeLoop(Conn c) {
        try {
            Writer out = new OutputStreamWriter(c.socket.getOutputStream(), StandardCharsets.UTF_8);
            while (true) {
                String line = c.queue.take();
                if (line == CLOSE) {
                    c.socket.close();
                    return;
                }
                out.write(line + "\n");
                out.flush();
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void handle(Conn c, String line) {
        String[] f = line.split("\t", -1);
        switch (f[0]) {
            case "0":
                if (f.length >= 5) {
                    leave(c);
                    send(c, "0\t" + f[1] + "\t1");
                    c.queue.offer(CLOSE);
                } else {
                    c.userCode = f.length > 1 ? f[1] : "";
                    c.role = f.length > 3 ? f[3] : "";
                    send(c, "0\t" + c.userCode + "\t" + c.role + "\t0\t" + rtmp[0] + "\t" + rtmp[1]
                            + "\t0\t0\t" + rtc[0] + "\t" + rtc[1] + "\t0");
                }
                break;
            case "1":
                if (c.id == null && f.length > 1) {
                    c.id = f[1];
                }
                send(c, "1\t0\t0");
                break;
            case "6":
                if (f.length > 2) {
                    join(c, f);
                }
                break;
            case "3":
                if (f.length > 1) {
                    memberList(c, f[1]);
                }
                break;
            case "4":
                if (f.length > 3) {
                    courseware(c, f);
                }
                break;
            case "8":
                if (f.length > 3) {
                    Room room = rooms.containsKey(f[3]) ? rooms.get(f[3]) : c.room;
                    if (room != null) {
                        room.started = "0".equals(f[2]);
                        toRoom(room, null, trimTail(f));
                    }
                }
                break;
            case "9":
                if (f.length > 5 && "1".equals(f[2])) {
                    toId(f[5], trimTail(f));
                } else if (c.room != null) {
                    toRoom(c.room, c, trimTail(f));
                }
                break;
            case "29":
                if (c.room != null) {
                    toRoom(c.room, c, trimTail(f));
                }
                break;
            case "11":
                if (f.length > 4) {
                    String out = "11\t" + f[4] + "\t" + f[3] + "\t0";
                    if ("0".equals(f[1])) {
                        Room room = rooms.get(f[2]);
                        if (room != null) {
                            toRoom(room, c, out);
                        }
                    } else {
                        toId(f[2], out);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void join(Conn c, String[] f) {
        if (c.room != null) {
            leave(c);
        }
        Room room = rooms.get(f[2]);
        if (room == null) {
            room = new Room(f[2]);
            rooms.put(f[2], room);
        }
        c.id = f[1];
        c.userId = f[1];
        c.teacher = f.length > 4;
        if (c.teacher) {
            room.className = f[3];
        }
        c.index = ++onlineIndex;
        c.room = room;
        room.members.add(c);
        send(c, "6\t0\t" + room.classCode);
    }

    /** The list request carries the userId, so a parent (joined by accountId) is known here; it is announced now. */
    private void memberList(Conn c, String userId) {
        Room room = c.room;
        if (room == null) {
            send(c, "3\t[]\t0");
            return;
        }
        if (!c.listed) {
            c.userId = userId;
            c.listed = true;
            List<Object> one = new ArrayList<>();
            one.add(member(c));
            toRoom(room, c, "3\t0\t" + gson.toJson(one) + "\t0");
        }
        List<Object> all = new ArrayList<>();
        for (Conn m : room.members) {
            if (m.listed) {
                all.add(member(m));
            }
        }
        send(c, "3\t" + gson.toJson(all) + "\t0");
    }

    private void courseware(Conn c, String[] f) {
        if (c.room != null && !c.listed) {
            c.userId = f[1];
        }
        if ("0".equals(f[2])) {
            Room room = "1".equals(f[3]) && f.length > 4 && rooms.containsKey(f[4]) ? rooms.get(f[4]) : c.room;
            if (room != null) {
                for (String fileId : room.files) {
                    String[] cw = courseware(fileId);
                    if (cw != null) {
                        send(c, "4\t0\t" + cw[0] + "\t" + fileId + "\t" + cw[1] + "\t0");
                    }
                }
            }
        } else if ("1".equals(f[2])) {
            String[] cw = courseware(f[3]);
            if (cw != null) {
                send(c, "4\t1\t" + cw[0] + "\t" + f[3] + "\t" + cw[1] + "\t1");
            }
        } else if ("3".equals(f[2])) {
            Room room = f.length > 6 && rooms.containsKey(f[6]) ? rooms.get(f[6]) : c.room;
            String[] cw = courseware(f[3]);
            if (room != null && cw != null) {
                if (!room.files.contains(f[3])) {
                    room.files.add(f[3]);
                }
                String zipName = cw[1].substring(cw[1].lastIndexOf('/') + 1);
                toRoom(room, c, "4\t3\t" + f[3] + "\t" + f[1] + "\t" + zipName + "\t" + room.classCode);
            }
        }
    }

    private String[] courseware(String fileId) {
        String[] cw = records == null ? null : records.courseware(fileId);
        return cw != null ? cw : coursewares.get(fileId);
    }

    /** Takes c out of its class and tells the others: class down first if it was the teacher of a running class. */
    private void leave(Conn c) {
        Room room = c.room;
        if (room == null) {
            return;
        }
        room.members.remove(c);
        c.room = null;
        if (c.teacher && room.started) {
            room.started = false;
            toRoom(room, null, "8\t" + c.userId + "\t1\t" + room.classCode + "\t0");
        }
        if (c.listed) {
            Map<String, Object> off = new LinkedHashMap<>();
            off.put("accountId", c.id);
            off.put("userId", c.userId);
            List<Object> one = new ArrayList<>();
            one.add(off);
            toRoom(room, null, "3\t1\t" + gson.toJson(one) + "\t0");
        }
        c.listed = false;
        if (room.members.isEmpty()) {
            rooms.remove(room.classCode);
        }
    }

    /** A member as both sides read it (LiveStreamingActivity.memberOnLine, TLiveBroadcastActivity.jsonUserList). */
    private Map<String, Object> member(Conn c) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean parent = !c.teacher && !c.id.equals(c.userId);
        String[] account = records == null ? null : records.member(c.id);
        String name = account != null ? account[0] : c.userCode.length() == 0 || "null".equals(c.userCode) ? c.id : c.userCode;
        m.put("userId", c.userId);
        m.put("accountId", c.id);
        m.put("userName", name);
        m.put("userType", c.teacher ? "0" : "2".equals(c.role) ? "5" : "1");
        m.put("isMainAccount", parent ? "0" : "1");
        m.put("isMember", account != null ? account[2] : "0");
        m.put("userSex", account != null ? account[1] : "0");
        m.put("classCode", c.room.classCode);
        m.put("className", c.room.className);
        m.put("userOnlineIndex", c.index);
        m.put("loginDevice", "android");
        m.put("ipType", "0");
        m.put("outNetIp", c.socket.getInetAddress().getHostAddress());
        return m;
    }

    private void toRoom(Room room, Conn except, String line) {
        for (Conn m : room.members) {
            if (m != except) {
                send(m, line);
            }
        }
    }

    private void toId(String id, String line) {
        for (Conn m : conns) {
            if (id.equals(m.id)) {
                send(m, line);
            }
        }
    }

    private void send(Conn c, String line) {
        c.queue.offer(line);
    }

    private void close(Conn c) {
        c.queue.offer(CLOSE);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The fields again, without the empty ones a trailing tab leaves. */
    private static String trimTail(String[] f) {
        int n = f.length;
        while (n > 1 && f[n - 1].isEmpty()) {
            n--;
        }
        StringBuilder sb = new StringBuilder(f[0]);
        for (int i = 1; i < n; i++) {
            sb.append('\t').append(f[i]);
        }
        return sb.toString();
    }

    private static String[] hostPort(String s) {
        int i = s.lastIndexOf(':');
        return new String[]{s.substring(0, i), s.substring(i + 1)};
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
