/*
 * Part of the backend stand-in (see BackendServer): the teacher class, file and settings calls (groups, contacts, cloud courseware, booked courses, profile, password, version, points).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The teacher's classes, contacts, cloud drive, booked courses and points (password, log out and the version
 * check are the account and teacher home calls). Kept in the tables:
 * "classes" (the groups a teacher makes: classType "2", teacherId, students, className absent),
 * "contacts" (teacherId, userId: students added by account and name, besides those of the classes in "teaching"),
 * "cloudFiles" (id, userId, fileName, fileType, fileSize; seed rows name a file under files/ as source),
 * "subjects" (baseCode, codeName), "lessons" (booked courses, see {@link #lesson}: the fields of CourseCalls' lessons,
 * in the course of the class and subject if there is one) and "integral" (the points).
 * A cloud file is served back as a zip (entry names in GB2312, as the app unpacks them) holding its picture as
 * page "name_0.png", built when the file is kept.
 */
class TeacherClassCalls {

    /** A fileLink starts with the server's 20-character upload folder, which the app cuts off. */
    static final String DISK = "/srv/backend/upload/";
    static final int PAGE = 10;

    interface UserCall {
        Object answer(BackendServer.Request req, JsonObject user) throws Exception;
    }

    /** Answers a known sign-in only (else relogin), under the server's lock. */
    static BackendServer.Call signed(final BackendServer s, final UserCall call) {
        return req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            synchronized (s.db) {
                return call.answer(req, u);
            }
        };
    }

    static void register(final BackendServer s) {
        for (JsonElement e : s.table("cloudFiles")) {
            JsonObject f = e.getAsJsonObject();
            File source = new File(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")).getParentFile(), "files/" + str(f, "source"));
            try {
                keepCloudFile(s, f, Files.readAllBytes(source.toPath()));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // contacts: students of the teacher's classes and those added by account and name
        s.on("/mobile/httpGetTeacherContact", signed(s, (req, u) -> students(contacts(s, u).values())));

        s.on("/mobile/httpAddStuToTeaContactByMobileAndName", signed(s, (req, u) -> {
            JsonObject a = s.find("accounts", "userCode", req.get("stuMobile"));
            String status;
            if (!req.get("stuMobile").matches("1\\d{10}")) {
                status = "2";
            } else if (a == null || !str(a, "userName").equals(req.get("stuName"))) {
                status = "3";
            } else if (!str(a, "roleType").equals(BackendServer.STUDENT)) {
                status = "0";
            } else if (contacts(s, u).containsKey(str(a, "userId"))) {
                status = "4";
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("teacherId", str(u, "userId"));
                c.addProperty("userId", str(a, "userId"));
                s.table("contacts").add(c);
                status = "1";
            }
            JsonObject r = new JsonObject();
            r.addProperty("requestStatus", status);
            r.addProperty("loginStatu", "0");
            r.addProperty("requestBody", "");
            return r;
        }));

        // a new group of chosen students
        s.on("/mobile/httpAddClassGroupWithStudents", signed(s, (req, u) -> {
            if (req.get("newName").isEmpty()) {
                return BackendServer.fail("请输入名称");
            }
            JsonObject g = new JsonObject();
            g.addProperty("classId", s.newId());
            g.addProperty("gradeName", req.get("newName"));
            g.addProperty("classType", "2");
            g.addProperty("teacherId", str(u, "userId"));
            g.add("students", new JsonArray());
            addStudents(s, g, req.get("userIds"));
            s.table("classes").add(g);
            return BackendServer.ok(str(g, "classId"));
        }));

        // the class list of the classes tab (the teacher home calls) gets the teacher's groups as well
        final BackendServer.Call classList = s.calls.get("/mobile/httpGetClassList");
        s.on("/mobile/httpGetClassList", signed(s, (req, u) -> {
            Object before = classList == null ? BackendServer.ok(new JsonArray()) : classList.answer(req);
            JsonObject r = before instanceof JsonObject ? (JsonObject) before : JsonParser.parseString(before.toString()).getAsJsonObject();
            if ("success".equals(str(r, "requestStatus"))) {
                for (JsonElement e : s.table("classes")) {
                    JsonObject g = e.getAsJsonObject();
                    boolean listed = r.getAsJsonArray("requestBody").toString().contains("\"id\":\"" + str(g, "classId") + "\"");
                    if (str(g, "teacherId").equals(str(u, "userId")) && !listed) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", str(g, "classId"));
                        row.addProperty("gradeName", str(g, "gradeName"));
                        row.add("className", g.has("className") ? g.get("className") : JsonNull.INSTANCE);
                        row.addProperty("classType", str(g, "classType"));
                        r.getAsJsonArray("requestBody").add(row);
                    }
                }
            }
            return r;
        }));

        // members of a class: remove one, add chosen ones
        s.on("/mobile/httpGetClassStudentList", signed(s, (req, u) -> {
            JsonObject c = s.find("classes", "classId", req.get("classId"));
            return students(c == null ? new ArrayList<JsonObject>() : members(s, c));
        }));

        s.on("/mobile/httpAddStudentsToGroup", signed(s, (req, u) -> {
            JsonObject c = s.find("classes", "classId", req.get("groupId"));
            if (c == null) {
                return BackendServer.fail("分组不存在");
            }
            addStudents(s, c, req.get("userIDList"));
            return BackendServer.ok("");
        }));

        s.on("/mobile/httpDelStudentFromGroupOrReception", signed(s, (req, u) -> {
            JsonObject c = s.find("classes", "classId", req.get("classId"));
            if (c == null) {
                return BackendServer.fail("班级不存在");
            }
            keepMembers(s, c);
            JsonArray left = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("students")) {
                if (!e.getAsString().equals(req.get("studentId"))) {
                    left.add(e);
                }
            }
            c.add("students", left);
            return BackendServer.ok("");
        }));

        // the courses booked for a class, latest first, a page at a time
        s.on("/mobile/httpGetLessonByClassId", signed(s, (req, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("lessons")) {
                JsonObject l = e.getAsJsonObject();
                if (str(l, "classId").equals(req.get("classId")) && time(str(l, "beginTime")) != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(l, "lessonId"));
                    r.addProperty("title", str(l, "lessonName"));
                    r.addProperty("describe", str(l, "lessonDescribe"));
                    r.addProperty("subjectType", str(l, "subjectType"));
                    r.addProperty("subjectName", str(l, "lessonSubject"));
                    r.addProperty("beginTime", time(str(l, "beginTime")).getTime());
                    r.addProperty("actualTime", str(l, "lessonDuration").replace("分钟", ""));
                    r.addProperty("userId", str(l, "teacherId"));
                    r.addProperty("userName", str(l, "teacherName"));
                    r.addProperty("ddate", str(l, "dDate"));
                    rows.add(r);
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("beginTime").getAsLong(), a.get("beginTime").getAsLong()));
            return BackendServer.ok(page(rows, req));
        }));

        // the cloud drive
        s.on("/mobile/getCloudFileList", signed(s, (req, u) -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : s.table("cloudFiles")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "userId").equals(str(u, "userId")) && s.files.containsKey(key(f))) {
                    JsonObject r = new JsonObject();
                    r.add("id", f.get("id"));
                    r.addProperty("fileName", str(f, "fileName"));
                    r.addProperty("fileLink", DISK + key(f).substring(0, key(f).lastIndexOf('/') + 1));
                    r.addProperty("fileSize", str(f, "fileSize"));
                    r.addProperty("fileType", str(f, "fileType"));
                    data.add(r);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("downUrl", "http://" + req.host + "/files/");
            body.add("data", data);
            return BackendServer.ok(body);
        }));

        s.on("/mobile/uploadCloudFile", signed(s, (req, u) -> {
            byte[] data = req.files.get("kcfmvid");
            if (data == null || data.length == 0) {
                return BackendServer.fail("请选择文件");
            }
            String name = req.get("kcfmvid");
            JsonObject f = new JsonObject();
            f.addProperty("id", Integer.parseInt(s.newId()));
            f.addProperty("userId", str(u, "userId"));
            f.addProperty("fileName", name);
            f.addProperty("fileType", name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            keepCloudFile(s, f, data);
            s.table("cloudFiles").add(f);
            return BackendServer.ok(f.get("id"));
        }));

        // booking a course
        s.on("/mobile/httpGetTeacherNowSubject", signed(s, (req, u) -> {
            JsonArray mine = new JsonArray();
            JsonArray all = new JsonArray();
            for (JsonElement e : s.table("subjects")) {
                all.add(e);
                for (JsonElement t : s.table("teaching")) {
                    JsonObject row = t.getAsJsonObject();
                    if (str(row, "userId").equals(str(u, "userId")) && str(row, "subjectName").equals(str(e.getAsJsonObject(), "codeName"))) {
                        mine.add(e);
                        break;
                    }
                }
            }
            return BackendServer.ok(mine.size() > 0 ? mine : all);
        }));

        s.on("/mobile/httpAddLesson", signed(s, (req, u) -> {
            Date begin = time(req.get("beginTime"));
            JsonObject c = s.find("classes", "classId", req.get("tClass"));
            JsonObject subject = s.find("subjects", "baseCode", req.get("subjectType"));
            if (begin == null || !req.get("actualTime").matches("\\d+")) {
                return BackendServer.fail("课程时间错误");
            }
            if (c == null || subject == null) {
                return BackendServer.fail(c == null ? "班级不存在" : "请选择科目");
            }
            JsonObject l = lesson(s, u, c, subject, req);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            l.addProperty("beginTime", format.format(begin));
            l.addProperty("endTime", format.format(new Date(begin.getTime() + 60000L * Integer.parseInt(req.get("actualTime")))));
            if (req.get("uploadType").equals("0") && req.files.containsKey("file")) {
                l.addProperty("fileUrl", s.keepFile(req.host, req.get("file"), req.files.get("file")));
                l.addProperty("fileName", req.get("file"));
            } else if (req.get("uploadType").equals("1")) {
                for (JsonElement e : s.table("cloudFiles")) {
                    JsonObject f = e.getAsJsonObject();
                    if (str(f, "id").equals(req.get("driverFileId")) && str(f, "userId").equals(str(u, "userId"))) {
                        l.addProperty("fileUrl", "http://" + req.host + "/files/" + key(f));
                        l.addProperty("fileName", str(f, "fileName"));
                        l.addProperty("driverFileId", str(f, "id"));
                    }
                }
            }
            s.table("lessons").add(l);
            return BackendServer.ok(str(l, "lessonId"));
        }));

        // points history, latest first
        s.on("/mobile/getIntegralDetails", signed(s, (req, u) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("integral")) {
                if (str(e.getAsJsonObject(), "userId").equals(str(u, "userId"))) {
                    rows.add(e.getAsJsonObject());
                }
            }
            rows.sort((a, b) -> str(b, "ddate").compareTo(str(a, "ddate")));
            return BackendServer.ok(page(rows, req));
        }));
    }

    /** A booked course, in the fields both apps read from "lessons". */
    static JsonObject lesson(BackendServer s, JsonObject u, JsonObject c, JsonObject subject, BackendServer.Request req) {
        JsonObject l = new JsonObject();
        l.addProperty("lessonId", s.newId());
        l.addProperty("lessonName", req.get("title"));
        l.addProperty("lessonDescribe", req.get("describe"));
        l.addProperty("subjectType", str(subject, "baseCode"));
        l.addProperty("lessonSubject", str(subject, "codeName"));
        l.addProperty("lessonType", "0");
        l.addProperty("classId", str(c, "classId"));
        l.addProperty("classCode", str(c, "classId"));
        l.addProperty("classType", req.get("classType"));
        l.addProperty("lessonGrade", str(c, "gradeName"));
        l.addProperty("lessonClass", str(c, "className"));
        l.addProperty("teacherId", str(u, "userId"));
        l.addProperty("teacherName", str(u, "userName"));
        l.addProperty("lessonDuration", req.get("actualTime") + "分钟");
        for (JsonElement e : s.table("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (str(course, "classId").equals(str(c, "classId")) && str(course, "teacherId").equals(str(u, "userId"))
                    && str(course, "subjectName").equals(str(subject, "codeName"))) {
                int sort = 1;
                for (JsonElement o : s.table("lessons")) {
                    sort += str(o.getAsJsonObject(), "courseId").equals(str(course, "id")) ? 1 : 0;
                }
                l.addProperty("courseId", str(course, "id"));
                l.addProperty("sort", String.valueOf(sort));
            }
        }
        l.addProperty("videoUrl", "");
        l.addProperty("fileUrl", "");
        l.addProperty("fileName", "");
        l.addProperty("dDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return l;
    }

    /** The teacher's contacts by userId. */
    static Map<String, JsonObject> contacts(BackendServer s, JsonObject u) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonElement e : s.table("teaching")) {
            JsonObject c = s.find("classes", "classId", str(e.getAsJsonObject(), "classId"));
            if (str(e.getAsJsonObject(), "userId").equals(str(u, "userId")) && c != null) {
                for (JsonObject a : members(s, c)) {
                    out.put(str(a, "userId"), a);
                }
            }
        }
        for (JsonElement e : s.table("contacts")) {
            JsonObject a = s.find("accounts", "userId", str(e.getAsJsonObject(), "userId"));
            if (str(e.getAsJsonObject(), "teacherId").equals(str(u, "userId")) && a != null) {
                out.put(str(a, "userId"), a);
            }
        }
        return out;
    }

    /** The students of a class: its own list (groups, or once changed), else the accounts in it. */
    static List<JsonObject> members(BackendServer s, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        if (c.has("students")) {
            for (JsonElement e : c.getAsJsonArray("students")) {
                JsonObject a = s.find("accounts", "userId", e.getAsString());
                if (a != null) {
                    out.add(a);
                }
            }
        } else {
            for (JsonElement e : s.table("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (student(a, str(c, "classId"))) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** A student's own account in the class; a parent's account has the child's class but isn't a member. */
    static boolean student(JsonObject a, String classId) {
        return str(a, "classId").equals(classId) && str(a, "roleType").equals(BackendServer.STUDENT)
                && str(a, "isSelfAccount").equals("1");
    }

    static void keepMembers(BackendServer s, JsonObject c) {
        if (!c.has("students")) {
            JsonArray ids = new JsonArray();
            for (JsonObject a : members(s, c)) {
                ids.add(str(a, "userId"));
            }
            c.add("students", ids);
        }
    }

    /** Adds the student accounts of a comma-separated id list that the class lacks. */
    static void addStudents(BackendServer s, JsonObject c, String ids) {
        keepMembers(s, c);
        JsonArray students = c.getAsJsonArray("students");
        for (String id : ids.split(",")) {
            JsonObject a = s.find("accounts", "userId", id.trim());
            if (a != null && str(a, "roleType").equals(BackendServer.STUDENT) && !students.contains(a.get("userId"))) {
                students.add(str(a, "userId"));
            }
        }
    }

    /** Student rows as the lists read them (userId a number). */
    static JsonObject students(Iterable<JsonObject> accounts) {
        JsonArray body = new JsonArray();
        for (JsonObject a : accounts) {
            JsonObject r = new JsonObject();
            r.addProperty("userId", Integer.parseInt(str(a, "userId")));
            r.addProperty("userName", str(a, "userName"));
            r.addProperty("userCode", str(a, "userCode"));
            r.addProperty("sexName", str(a, "sex"));
            body.add(r);
        }
        return BackendServer.ok(body);
    }

    /** Where a cloud file's zip is served under /files/. */
    static String key(JsonObject f) {
        return "cloud/" + str(f, "id") + "/" + str(f, "fileName");
    }

    /** Builds the zip of a cloud file's picture (page "name_0.png", GB2312 names) and serves it. */
    static void keepCloudFile(BackendServer s, JsonObject f, byte[] picture) throws IOException {
        String name = str(f, "fileName");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out, Charset.forName("GB2312"))) {
            z.putNextEntry(new ZipEntry(name.substring(0, Math.max(0, name.lastIndexOf('.'))) + "_0.png"));
            z.write(picture);
            z.closeEntry();
        }
        f.addProperty("fileSize", String.valueOf(out.size()));
        s.files.put(key(f), out.toByteArray());
    }

    /** "yyyy-M-d H:m:s" as the app sends it (24-hour), or null. */
    static Date time(String text) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:m:s").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static List<JsonObject> page(List<JsonObject> all, BackendServer.Request req) {
        int index = req.get("pageIndex").matches("\\d+") ? Math.max(1, Integer.parseInt(req.get("pageIndex"))) : 1;
        int from = Math.min((index - 1) * PAGE, all.size());
        return all.subList(from, Math.min(from + PAGE, all.size()));
    }

    static String str(JsonObject o, String key) {
        return BackendServer.str(o, key);
    }
}
