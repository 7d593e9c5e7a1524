/*
 * Part of the backend stand-in (see BackendServer): the student message calls (class notices, campus bulletins, course messages, parents' meetings, school council, system messages, receipts, read marks, unread counts).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The student app's message calls over the shared "messages" table (fields: see keep). Lists hold the messages of one
 * messageType sent to the user (or by the user), newest first, PAGE a page; each reply maps the record onto the
 * field names its screen reads. Paths the teacher app calls too are answered here for the student host only.
 */
class MessageCalls {

    static final String HOST = "app.eclass.example";
    static final int PAGE = 10;

    static void register(final BackendServer s) {
        s.on(HOST, "/mobile/httpGetGroupNewsCount", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonArray body = new JsonArray();
            synchronized (s.db) {
                for (int type = 0; type <= 6; type++) {
                    int n = 0;
                    for (JsonObject m : list(s, u, String.valueOf(type))) {
                        n += has(m, "receivers", id(u)) && !has(m, "readBy", id(u)) ? 1 : 0;
                    }
                    JsonObject c = new JsonObject();
                    c.addProperty("messageType", String.valueOf(type));
                    c.addProperty("newsCount", n);
                    body.add(c);
                }
            }
            return BackendServer.ok(body);
        });

        s.on(HOST, "/mobile/httpGetClassNoticeList", req -> page(s, req, "3", (m, u, r) -> {
            r.addProperty("releaseClassName", str(m, "attendantUserName"));
            r.addProperty("releaseContent", str(m, "content"));
            r.addProperty("receipt", receipt(m));
            r.addProperty("releaseTime", str(m, "dDate"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("sReceiptTime", receiptOf(m, id(u), "dDate"));
            r.addProperty("sReadSign", read(m, u));
            r.addProperty("enclosure", str(m, "fileUrl"));
            r.addProperty("enclosureName", str(m, "fileName"));
        }));

        s.on("/mobile//httpGetSchoolNoticeList", req -> page(s, req, "2", (m, u, r) -> {
            r.addProperty("notice_id", str(m, "messageId"));
            r.addProperty("notice_title", str(m, "title"));
            r.addProperty("notice_content", str(m, "content"));
            r.addProperty("notice_date", str(m, "dDate"));
            r.addProperty("notice_editor", str(m, "senderName"));
            r.addProperty("notice_editorid", str(m, "senderId"));
            r.addProperty("notice_file", str(m, "fileUrl"));
            r.addProperty("notice_fileName", str(m, "fileName"));
            r.addProperty("notice_receipt", receipt(m));
            r.addProperty("receipt_date", receiptOf(m, id(u), "dDate"));
            r.addProperty("sReadSign", read(m, u));
        }));

        s.on(HOST, "/mobile/httpGetParentsMettingList", req -> page(s, req, "1", (m, u, r) -> {
            r.addProperty("compereName", str(m, "compereName"));
            r.addProperty("content", str(m, "content"));
            r.addProperty("beginTime", str(m, "beginTime"));
            r.addProperty("duration", str(m, "duration"));
            r.addProperty("httpTitlePic", str(m, "imageUrl"));
            r.addProperty("enclosureName", str(m, "fileName"));
            r.addProperty("httpEnclosure", str(m, "fileUrl"));
            r.addProperty("receipt", receipt(m));
            r.addProperty("receiptSituation", String.valueOf(m.getAsJsonArray("receipts").size()));
            r.addProperty("sReceiptTime", receiptOf(m, id(u), "dDate"));
            r.addProperty("dDate", str(m, "dDate"));
            r.addProperty("userId", str(m, "senderId"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("sReadSign", read(m, u));
            r.addProperty("attendantUserName", str(m, "attendantUserName"));
        }));

        s.on(HOST, "/mobile/httpGetSchoolCouncilList", req -> page(s, req, "4", (m, u, r) -> {
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("userId", str(m, "senderId"));
            r.addProperty("compereName", str(m, "compereName"));
            r.addProperty("content", str(m, "content"));
            r.addProperty("dDate", str(m, "dDate"));
            r.addProperty("beginTime", str(m, "beginTime"));
            r.addProperty("sReadSign", read(m, u));
        }));

        s.on(HOST, "/mobile/httpGetMySystemOrCourseNews", req -> page(s, req,
                req.get("newsType").equals("course") ? "5" : "0", (m, u, r) -> {
            r.addProperty("receUserId", id(u));
            r.addProperty("readSign", read(m, u));
            r.addProperty("messageType", str(m, "messageType"));
            r.addProperty("messageContent", str(m, "content"));
            r.addProperty("dDate", str(m, "dDate"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("userId", str(m, "senderId"));
            r.addProperty("lessonType", str(m, "lessonType"));
            r.addProperty("classCode", str(m, "classCode"));
            r.addProperty("classState", str(m, "classState"));
            r.addProperty("beginTime", str(m, "beginTime"));
            r.addProperty("isMember", CourseCalls.isMember(s, id(u)));
            r.addProperty("stuIsOnLine", LiveCalls.stuIsOnLine(u, str(m, "classCode")));
        }));

        // id "" marks every message of the type read (the course list does that on opening)
        s.on(HOST, "/mobile/httpUpdateClassNoticeReleaseReadSign", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            synchronized (s.db) {
                for (JsonObject m : list(s, u, req.get("messageType"))) {
                    if ((req.get("id").isEmpty() || str(m, "messageId").equals(req.get("id"))) && !has(m, "readBy", id(u))) {
                        m.getAsJsonArray("readBy").add(id(u));
                    }
                }
            }
            return BackendServer.ok(new JsonArray());
        });

        // the sender deletes the message; a receiver only drops it from their own list
        s.on(HOST, "/mobile/httpDelClassNoticeReleaseReadSign", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            synchronized (s.db) {
                JsonObject m = s.find("messages", "messageId", req.get("id"));
                if (m == null) {
                    return BackendServer.fail("消息不存在");
                }
                if (str(m, "senderId").equals(id(u))) {
                    s.table("messages").remove(m);
                } else {
                    remove(m.getAsJsonArray("receivers"), id(u));
                }
            }
            return BackendServer.ok(new JsonArray());
        });

        // messageType 3 (class notice) and 1 (parents' meeting): the classes the teacher teaches; 4: the school's classes
        s.on("/mobile/httpGetAddClassNoticeNeedClassList", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            List<String> mine = new ArrayList<>();
            for (JsonElement e : s.table("teaching")) {
                if (str(e.getAsJsonObject(), "userId").equals(id(u))) {
                    mine.add(str(e.getAsJsonObject(), "classId"));
                }
            }
            JsonArray body = new JsonArray();
            for (JsonElement e : s.table("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (req.get("messageType").equals("4") ? str(c, "schoolId").equals(str(u, "schoolId")) : mine.contains(str(c, "classId"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("classCode", str(c, "classId"));
                    r.addProperty("className", str(c, "gradeName") + str(c, "className"));
                    r.addProperty("classType", "0");
                    body.add(r);
                }
            }
            return BackendServer.ok(body);
        });

        // hosts for a meeting: the teachers of the school
        s.on("/mobile/httpGetAddNoticeCompereList", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonArray body = new JsonArray();
            for (JsonElement e : s.table("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "roleType").equals(BackendServer.TEACHER) && str(a, "schoolId").equals(str(u, "schoolId"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("userId", id(a));
                    r.addProperty("userName", str(a, "userName"));
                    body.add(r);
                }
            }
            return BackendServer.ok(body);
        });

        // 3 class notice (MessageSendActivity), 2 campus bulletin (CMMSendActivity), 4 school council (SCMSendActivity)
        s.on("/mobile/httpDoAddClassOrParentsOrSchoolNotice", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            String type = req.get("messageType");
            if (!str(u, "roleType").equals(BackendServer.TEACHER) || !type.equals("3") && !type.equals("1") && !str(u, "schoolManager").equals("1")) {
                return BackendServer.fail("没有发布权限");
            }
            JsonObject m = new JsonObject();
            m.addProperty("messageType", type);
            m.addProperty("title", req.get("title"));
            m.addProperty("content", type.equals("3") ? req.get("releaseContent") : req.get("content"));
            m.addProperty("receipt", req.get("receipt").isEmpty() ? "0" : req.get("receipt"));
            m.addProperty("senderName", type.equals("2") && !req.get("notice_editor").isEmpty() ? req.get("notice_editor") : str(u, "userName"));
            JsonArray classIds = new JsonArray();
            String classes = type.equals("3") ? req.get("releaseClass") : req.get("attendantUserIdClass");
            for (String c : classes.split(",")) {
                if (!c.trim().isEmpty()) {
                    classIds.add(c.trim());
                }
            }
            JsonArray receivers = new JsonArray();
            synchronized (s.db) {
                if (type.equals("2")) {
                    for (JsonElement e : s.table("accounts")) {
                        if (str(e.getAsJsonObject(), "schoolId").equals(str(u, "schoolId"))) {
                            add(receivers, id(e.getAsJsonObject()));
                        }
                    }
                } else if (classIds.size() == 0) {
                    return BackendServer.fail("请选择接收班级");
                } else {
                    for (JsonElement e : s.table("accounts")) {
                        if (classIds.contains(e.getAsJsonObject().get("classId"))) {
                            add(receivers, id(e.getAsJsonObject()));
                        }
                    }
                    for (JsonElement e : s.table("teaching")) {
                        if (classIds.contains(e.getAsJsonObject().get("classId"))) {
                            add(receivers, str(e.getAsJsonObject(), "userId"));
                        }
                    }
                }
                remove(receivers, id(u));
                if (type.equals("4") || type.equals("1")) {
                    if (!req.get("compere").isEmpty()) {
                        add(receivers, req.get("compere"));
                    }
                    m.addProperty("compere", req.get("compere"));
                    m.addProperty("compereName", req.get("compereName"));
                    m.addProperty("beginTime", req.get("beginTime"));
                }
                m.addProperty("attendantUserName", type.equals("3") ? names(s, classIds) : req.get("attendantUserName"));
                JsonArray readBy = new JsonArray();
                readBy.add(id(u));
                keep(s, m, u, classIds, receivers, readBy);
            }
            return BackendServer.ok(new JsonArray());
        });

        // receipts (uploadType = the message type, id = the message): text and photo; uploadType 0 is the avatar
        final BackendServer.Call before = s.calls.get("/mobile/httpUploadUserFile");
        s.on(HOST, "/mobile/httpUploadUserFile", req -> {
            if (req.get("uploadType").equals("0") && before != null) {
                return before.answer(req);
            }
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            synchronized (s.db) {
                JsonObject m = s.find("messages", "messageId", req.get("id"));
                if (m == null || !req.files.containsKey("file")) {
                    return BackendServer.fail("回执失败");
                }
                return keepReceipt(s, req, m, u);
            }
        });

        // the user's own receipt on a message: its text and photo
        s.on(HOST, "/mobile/getReceiptByIdAndType", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonObject m = s.find("messages", "messageId", req.get("id"));
            if (m == null || receiptOf(m, id(u), "dDate").isEmpty()) {
                return BackendServer.fail("没有回执");
            }
            JsonObject r = new JsonObject();
            r.addProperty("content", receiptOf(m, id(u), "content"));
            r.addProperty("filePath", receiptOf(m, id(u), "imageUrl"));
            return BackendServer.ok(r);
        });
    }

    /** Writes one list row from a message, for the user. */
    interface Row {
        void fill(JsonObject message, JsonObject user, JsonObject row);
    }

    /** One page (pageIndex from 1) of the user's messages of a type, each row with id and title plus what fill adds. */
    static Object page(BackendServer s, BackendServer.Request req, String type, Row fill) {
        JsonObject u = s.user(req);
        if (u == null) {
            return BackendServer.relogin();
        }
        int from = (Math.max(1, Integer.parseInt(req.get("pageIndex").isEmpty() ? "1" : req.get("pageIndex"))) - 1) * PAGE;
        JsonArray body = new JsonArray();
        synchronized (s.db) {
            List<JsonObject> all = list(s, u, type);
            for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
                JsonObject r = new JsonObject();
                r.addProperty("id", str(all.get(i), "messageId"));
                r.addProperty("title", str(all.get(i), "title"));
                fill.fill(all.get(i), u, r);
                body.add(r);
            }
        }
        return BackendServer.ok(body);
    }

    /** The messages of a type sent to or by the user, newest first. */
    static List<JsonObject> list(BackendServer s, JsonObject u, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "messageType").equals(type) && (has(m, "receivers", id(u)) || str(m, "senderId").equals(id(u)))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> str(b, "dDate").compareTo(str(a, "dDate")));
        return out;
    }

    static void keep(BackendServer s, JsonObject m, JsonObject u, JsonArray classIds, JsonArray receivers, JsonArray readBy) {
        m.addProperty("messageId", s.newId());
        m.addProperty("senderId", id(u));
        m.addProperty("dDate", now());
        m.addProperty("fileUrl", "");
        m.addProperty("fileName", "");
        m.addProperty("imageUrl", "");
        m.add("classIds", classIds);
        m.add("receivers", receivers);
        m.add("readBy", readBy);
        m.add("receipts", new JsonArray());
        s.table("messages").add(m);
    }

    static String names(BackendServer s, JsonArray classIds) {
        StringBuilder b = new StringBuilder();
        for (JsonElement id : classIds) {
            JsonObject c = s.find("classes", "classId", id.getAsString());
            if (c != null) {
                b.append(b.length() > 0 ? "," : "").append(str(c, "gradeName")).append(str(c, "className"));
            }
        }
        return b.toString();
    }

    static String read(JsonObject m, JsonObject u) {
        return has(m, "readBy", id(u)) || str(m, "senderId").equals(id(u)) ? "1" : "0";
    }

    static String receipt(JsonObject m) {
        return str(m, "receipt").isEmpty() ? "0" : str(m, "receipt");
    }

    /** Keeps the user's receipt (text and photo) on the message, in place of any earlier one, and answers with it. */
    static JsonObject keepReceipt(BackendServer s, BackendServer.Request req, JsonObject m, JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", id(u));
        r.addProperty("userName", str(u, "userName"));
        r.addProperty("content", req.get("receiptContent"));
        r.addProperty("imageUrl", s.keepFile(req.host, req.form.get("file"), req.files.get("file")));
        r.addProperty("dDate", now());
        JsonArray receipts = m.getAsJsonArray("receipts");
        for (int i = receipts.size() - 1; i >= 0; i--) {
            if (str(receipts.get(i).getAsJsonObject(), "userId").equals(id(u))) {
                receipts.remove(i);
            }
        }
        receipts.add(r);
        JsonObject reply = BackendServer.ok(r);
        reply.addProperty("filePath", str(r, "imageUrl"));
        return reply;
    }

    /** A field of the user's receipt on the message, "" when there is none. */
    static String receiptOf(JsonObject m, String userId, String key) {
        if (m.has("receipts")) {
            for (JsonElement e : m.getAsJsonArray("receipts")) {
                if (str(e.getAsJsonObject(), "userId").equals(userId)) {
                    return str(e.getAsJsonObject(), key);
                }
            }
        }
        return "";
    }

    static boolean has(JsonObject m, String key, String value) {
        if (m.has(key)) {
            for (JsonElement e : m.getAsJsonArray(key)) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void add(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(value)) {
                return;
            }
        }
        a.add(value);
    }

    static void remove(JsonArray a, String value) {
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.get(i).getAsString().equals(value)) {
                a.remove(i);
            }
        }
    }

    static String id(JsonObject account) {
        return str(account, "userId");
    }

    static String str(JsonObject o, String key) {
        return BackendServer.str(o, key);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
