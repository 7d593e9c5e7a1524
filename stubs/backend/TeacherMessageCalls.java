/*
 * Part of the backend stand-in (see BackendServer): the teacher home and message calls (lessons of the day, message lists, details, read marks, receipts, publishing a class notice, the me tab).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The teacher app's calls (host app.classroom.example). The message lists read the shared "messages" table through
 * MessageCalls' helpers and map each record onto the field names the teacher screens read; paths the student app
 * calls too are answered here for the teacher host only. The update check (CourseCalls), the unread counts and the
 * user's own receipt (MessageCalls) are the student side's calls, which answer both hosts. Lessons come from "lessons"
 * (teacherId), points from "integral" (userId, integralNum, useType 1 earned / 2 spent) and the points shop from
 * "pointsShop" (schoolId, url).
 */
class TeacherMessageCalls {

    static final String HOST = "app.classroom.example";
    static final int PAGE = 10;

    /** Answers only a known sign-in (else relogin), under the server's lock. */
    static BackendServer.Call signed(final BackendServer s, final TeacherClassCalls.UserCall call) {
        return TeacherClassCalls.signed(s, call);
    }

    static void register(final BackendServer s) {
        // home page: the teacher's lessons from today to a week ahead
        s.on(HOST, "/mobile/httpGetMyCurriculumList", signed(s, (req, u) -> {
            String today = now().substring(0, 10);
            String week = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : lessons(s, u)) {
                String day = str(l, "beginTime");
                if (day.compareTo(today) >= 0 && day.compareTo(week) < 0) {
                    out.add(l);
                }
            }
            out.sort((a, b) -> str(a, "beginTime").compareTo(str(b, "beginTime")));
            return BackendServer.ok(out);
        }));

        // more lessons: timeBandType 1 not ended (soonest first), 0 ended, classState "0" (latest first), a page at a time
        s.on("/mobile/httpGetMoreLessonForTeacher", signed(s, (req, u) -> {
            boolean coming = req.get("timeBandType").equals("1");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject l : lessons(s, u)) {
                if (!str(l, "classState").equals("0") == coming) {
                    all.add(l);
                }
            }
            all.sort((a, b) -> (coming ? 1 : -1) * str(a, "beginTime").compareTo(str(b, "beginTime")));
            return BackendServer.ok(page(all, req));
        }));

        // classes tab: the classes the teacher teaches (classType 0, administrative class)
        s.on("/mobile/httpGetClassList", signed(s, (req, u) -> {
            JsonArray body = new JsonArray();
            for (JsonElement e : s.table("teaching")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject c = s.find("classes", "classId", str(t, "classId"));
                if (str(t, "userId").equals(id(u)) && c != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(c, "classId"));
                    r.addProperty("gradeName", str(c, "gradeName"));
                    r.addProperty("className", str(c, "className"));
                    r.addProperty("classType", "0");
                    body.add(r);
                }
            }
            return BackendServer.ok(body);
        }));

        s.on(HOST, "/mobile/httpGetClassNoticeList", list(s, "3", (m, u, r) -> {
            r.addProperty("releaseContent", str(m, "content"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("releaseTime", str(m, "dDate"));
            r.addProperty("releaseClassName", str(m, "attendantUserName"));
            r.addProperty("receipt", MessageCalls.receipt(m));
            r.addProperty("receiptSituation", "已回执" + m.getAsJsonArray("receipts").size() + "/" + m.getAsJsonArray("receivers").size());
            r.addProperty("sReceiptTime", mine(m, u, "dDate"));
            r.addProperty("enclosure", str(m, "fileUrl"));
            r.addProperty("enclosureName", str(m, "fileName"));
        }));

        s.on(HOST, "/mobile/httpGetParentsMettingList", list(s, "1", (m, u, r) -> {
            r.addProperty("content", str(m, "content"));
            r.addProperty("compereName", str(m, "compereName"));
            r.addProperty("beginTime", str(m, "beginTime"));
            r.addProperty("dDate", str(m, "dDate"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("receipt", MessageCalls.receipt(m));
            r.addProperty("sReceiptTime", mine(m, u, "dDate"));
            r.addProperty("httpEnclosure", str(m, "fileUrl"));
            r.addProperty("enclosureName", str(m, "fileName"));
        }));

        s.on("/mobile/httpGetOfficeNoticeList", list(s, "6", TeacherMessageCalls::notice));
        s.on(HOST, "/mobile/httpGetSchoolNoticeList", list(s, "2", TeacherMessageCalls::notice));

        s.on(HOST, "/mobile/httpGetSchoolCouncilList", list(s, "4", (m, u, r) -> {
            r.addProperty("content", str(m, "content"));
            r.addProperty("compereName", str(m, "compereName"));
            r.addProperty("beginTime", str(m, "beginTime"));
            r.addProperty("dDate", str(m, "dDate"));
            r.addProperty("userName", str(m, "senderName"));
            r.addProperty("council_receipt", MessageCalls.receipt(m));
            r.addProperty("receiptSituation", mine(m, u, "dDate"));
            r.addProperty("httpEnclosure", str(m, "fileUrl"));
            r.addProperty("enclosureName", str(m, "fileName"));
        }));

        // the teacher app asks for the system messages only (newsType "sys")
        s.on(HOST, "/mobile/httpGetMySystemOrCourseNews", list(s, "0", (m, u, r) -> {
            r.addProperty("readSign", MessageCalls.read(m, u));
            r.addProperty("messageType", str(m, "messageType"));
            r.addProperty("messageContent", str(m, "content"));
            r.addProperty("dDate", str(m, "dDate"));
        }));

        // read mark by the message's id (the screens' messageType differs from the stored one for some lists)
        s.on(HOST, "/mobile/httpUpdateClassNoticeReleaseReadSign", signed(s, (req, u) -> {
            JsonObject m = s.find("messages", "messageId", req.get("id"));
            if (m == null) {
                return BackendServer.fail("消息不存在");
            }
            MessageCalls.add(m.getAsJsonArray("readBy"), id(u));
            return BackendServer.ok(new JsonArray());
        }));

        // the receipts of a class notice: one row per receiver; a row's id is messageId * 1000 + the receiver's place
        s.on("/mobile/httpGetNoticeReleaseList", signed(s, (req, u) -> {
            JsonObject m = s.find("messages", "messageId", req.get("classNoticeId"));
            if (m == null || !str(m, "senderId").equals(id(u))) {
                return BackendServer.fail("通知不存在");
            }
            JsonArray body = new JsonArray();
            JsonArray receivers = m.getAsJsonArray("receivers");
            for (int i = 0; i < receivers.size(); i++) {
                JsonObject a = s.find("accounts", "userId", receivers.get(i).getAsString());
                JsonObject r = new JsonObject();
                r.addProperty("id", num(m, "messageId") * 1000 + i);
                r.addProperty("classNoticeId", num(m, "messageId"));
                r.addProperty("studentId", receivers.get(i).getAsString());
                r.addProperty("studentName", a == null ? "" : str(a, "userName"));
                r.addProperty("receiptContent", MessageCalls.receiptOf(m, receivers.get(i).getAsString(), "content"));
                r.addProperty("receiptTime", MessageCalls.receiptOf(m, receivers.get(i).getAsString(), "dDate"));
                body.add(r);
            }
            return BackendServer.ok(body);
        }));

        // the photo of one receipt row
        s.on("/mobile/httpScanReceiptImg", signed(s, (req, u) -> {
            int wbId = Integer.parseInt(req.get("wbId"));
            JsonObject m = s.find("messages", "messageId", String.valueOf(wbId / 1000));
            String img = m == null || wbId % 1000 >= m.getAsJsonArray("receivers").size() ? ""
                    : MessageCalls.receiptOf(m, m.getAsJsonArray("receivers").get(wbId % 1000).getAsString(), "imageUrl");
            if (img.isEmpty()) {
                return BackendServer.fail("没有回执图片");
            }
            JsonObject body = new JsonObject();
            body.addProperty("imgPath", img);
            return BackendServer.ok(body);
        }));

        // publish a class notice to the students of the class, with an optional photo (also kept as a one-page zip,
        // the attachment form the detail screens download)
        s.on("/mobile/httpAddClassNotice", signed(s, (req, u) -> {
            JsonObject c = s.find("classes", "classId", req.get("tClass"));
            if (c == null || req.get("title").isEmpty()) {
                return BackendServer.fail("发布失败");
            }
            JsonArray classIds = new JsonArray();
            classIds.add(req.get("tClass"));
            JsonArray receivers = new JsonArray();
            for (JsonElement e : s.table("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (TeacherClassCalls.student(a, req.get("tClass"))) {
                    receivers.add(id(a));
                }
            }
            JsonArray readBy = new JsonArray();
            readBy.add(id(u));
            JsonObject m = new JsonObject();
            m.addProperty("messageType", "3");
            m.addProperty("title", req.get("title"));
            m.addProperty("content", req.get("content"));
            m.addProperty("receipt", req.get("receipt").equals("1") ? "1" : "0");
            m.addProperty("senderName", str(u, "userName"));
            m.addProperty("attendantUserName", str(c, "gradeName") + str(c, "className"));
            MessageCalls.keep(s, m, u, classIds, receivers, readBy);
            if (req.get("hasFile").equals("1") && req.files.containsKey("file")) {
                String url = s.keepFile(req.host, req.form.get("file"), req.files.get("file"));
                String key = url.substring(url.lastIndexOf('/') + 1);
                String base = key.substring(0, key.lastIndexOf('.'));
                s.files.put(base + ".zip", zip(base + "_1" + key.substring(key.lastIndexOf('.')), req.files.get("file")));
                m.addProperty("fileUrl", url);
                m.addProperty("fileName", req.form.get("file"));
                m.addProperty("imageUrl", url);
            }
            return BackendServer.ok(str(m, "messageId"));
        }));

        // a receipt (text and photo) on the message with that id, from one of its receivers; uploadType 0 (the avatar)
        // goes to the account calls
        final BackendServer.Call avatar = s.calls.get("/mobile/httpUploadUserFile");
        final BackendServer.Call receipt = signed(s, (req, u) -> {
            JsonObject m = s.find("messages", "messageId", req.get("id"));
            if (!req.files.containsKey("file") || m == null || !MessageCalls.has(m, "receivers", id(u))) {
                JsonObject r = BackendServer.fail("上传失败");
                r.addProperty("filePath", "null");
                return r;
            }
            MessageCalls.add(m.getAsJsonArray("readBy"), id(u));
            return MessageCalls.keepReceipt(s, req, m, u);
        });
        s.on(HOST, "/mobile/httpUploadUserFile", req -> (req.get("uploadType").equals("0") ? avatar : receipt).answer(req));

        // the points shop page of the user's school ("" when the school has none)
        s.on("/mobile/getIntegral", signed(s, (req, u) -> {
            JsonObject shop = s.find("pointsShop", "schoolId", str(u, "schoolId"));
            JsonObject body = new JsonObject();
            body.addProperty("url", shop == null ? "" : str(shop, "url"));
            return BackendServer.ok(body);
        }));

        // the point balance: earned less spent
        s.on("/mobile/getUserInfo", signed(s, (req, u) -> {
            int sum = 0;
            for (JsonElement e : s.table("integral")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "userId").equals(id(u))) {
                    sum += (str(p, "useType").equals("2") ? -1 : 1) * num(p, "integralNum");
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("userName", str(u, "userName"));
            body.addProperty("integral", String.valueOf(sum));
            return BackendServer.ok(body);
        }));
    }

    /** Rows of the office notices and school bulletins (same fields). */
    static void notice(JsonObject m, JsonObject u, JsonObject r) {
        r.addProperty("id", num(m, "messageId"));
        r.addProperty("notice_id", num(m, "messageId"));
        r.addProperty("notice_title", str(m, "title"));
        r.addProperty("notice_content", str(m, "content"));
        r.addProperty("notice_editor", str(m, "senderName"));
        r.addProperty("notice_date", str(m, "dDate"));
        r.addProperty("notice_receipt", num(m, "receipt"));
        r.addProperty("receipt_date", mine(m, u, "dDate").isEmpty() ? null : mine(m, u, "dDate"));
        r.addProperty("notice_file", str(m, "fileUrl"));
        r.addProperty("notice_fileName", str(m, "fileName"));
    }

    /** A list call: one page of the user's messages of a type, rows with id, title and sReadSign plus what fill adds. */
    static BackendServer.Call list(final BackendServer s, final String type, final MessageCalls.Row fill) {
        return signed(s, (req, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : MessageCalls.list(s, u, type)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", num(m, "messageId"));
                r.addProperty("title", str(m, "title"));
                r.addProperty("sReadSign", MessageCalls.read(m, u));
                fill.fill(m, u, r);
                rows.add(r);
            }
            return BackendServer.ok(page(rows, req));
        });
    }

    static List<JsonObject> page(List<JsonObject> all, BackendServer.Request req) {
        int from = (Math.max(1, req.get("pageIndex").isEmpty() ? 1 : Integer.parseInt(req.get("pageIndex"))) - 1) * PAGE;
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    /** The teacher's lessons, each with the server's time (systemTime), its classState (CourseCalls.state) and isHost. */
    static List<JsonObject> lessons(BackendServer s, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "teacherId").equals(id(u))) {
                JsonObject r = l.deepCopy();
                r.addProperty("systemTime", now());
                r.addProperty("classState", CourseCalls.state(l));
                r.addProperty("isHost", str(l, "isHost").isEmpty() ? "0" : str(l, "isHost"));
                out.add(r);
            }
        }
        return out;
    }

    /** A field of the user's own receipt on the message, "" when there is none. */
    static String mine(JsonObject m, JsonObject u, String key) {
        return MessageCalls.receiptOf(m, id(u), key);
    }

    static byte[] zip(String entry, byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(data);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : Integer.parseInt(str(o, key));
    }

    static String id(JsonObject account) {
        return str(account, "userId");
    }

    static String str(JsonObject o, String key) {
        return BackendServer.str(o, key);
    }

    static String now() {
        return MessageCalls.now();
    }
}
