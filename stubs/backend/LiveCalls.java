/*
 * Part of the backend stand-in (see BackendServer): the live classroom calls of both sides (classes to start, courseware for the classroom).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import classroom.ClassroomServer;

/**
 * The teacher's classes to start a live class in (the classes taught, from "teaching", and the teacher's own groups
 * in "classes"), the photos students send in class (kept in "livePhotos"), and the seeded courseware decks of
 * "liveCourseware" (a zip of pages "name_0.png", "name_1.png" ... under files/), which join the teacher's
 * "cloudFiles". It also tells the classroom server (the real one shares this database) the names of the accounts
 * and where each courseware's zip is.
 */
class LiveCalls {

    static void register(final BackendServer s) {
        for (JsonElement e : s.table("liveCourseware")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            try {
                byte[] zip = Files.readAllBytes(new File(new File(System.getProperty("backend.seed", "stubs/backend/seed.json"))
                        .getParentFile(), "files/" + BackendServer.str(f, "source")).toPath());
                f.addProperty("fileSize", String.valueOf(zip.length));
                s.files.put(TeacherClassCalls.key(f), zip);
                s.table("cloudFiles").add(f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        s.on("/mobile/httpGetTeacherClass", TeacherClassCalls.signed(s, (req, u) -> {
            JsonArray body = new JsonArray();
            for (JsonElement e : s.table("classes")) {
                JsonObject c = e.getAsJsonObject();
                String classId = BackendServer.str(c, "classId");
                boolean taught = BackendServer.str(c, "teacherId").equals(BackendServer.str(u, "userId"));
                for (JsonElement t : s.table("teaching")) {
                    taught |= BackendServer.str(t.getAsJsonObject(), "userId").equals(BackendServer.str(u, "userId"))
                            && BackendServer.str(t.getAsJsonObject(), "classId").equals(classId);
                }
                if (!taught) {
                    continue;
                }
                int students = c.has("students") ? c.getAsJsonArray("students").size() : 0;
                String headmaster = "";
                for (JsonElement a : s.table("accounts")) {
                    JsonObject o = a.getAsJsonObject();
                    if (BackendServer.str(o, "classId").equals(classId) && !c.has("students")) {
                        if (BackendServer.str(o, "roleType").equals(BackendServer.TEACHER)) {
                            headmaster = BackendServer.str(o, "userName");
                        } else if (TeacherClassCalls.student(o, classId)) {
                            students++;
                        }
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", classId);
                row.addProperty("classCode", classId);
                row.addProperty("className", BackendServer.str(c, "className"));
                row.addProperty("classType", c.has("classType") ? BackendServer.str(c, "classType") : "0");
                row.addProperty("gradeName", BackendServer.str(c, "gradeName"));
                row.addProperty("headmaster", headmaster);
                row.addProperty("personnelNum", String.valueOf(students));
                body.add(row);
            }
            return BackendServer.ok(body);
        }));

        // a photo a student sends to the teacher in class
        s.on("/mobile/httpUploadCourseware", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            if (!req.files.containsKey("file")) {
                return BackendServer.fail("上传失败");
            }
            JsonObject p = new JsonObject();
            p.addProperty("userId", req.get("userId"));
            p.addProperty("accountId", req.get("accountId"));
            p.addProperty("classId", req.get("classId"));
            p.addProperty("originalGraph", s.keepFile(req.host, req.form.get("file"), req.files.get("file")));
            p.addProperty("dDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            synchronized (s.db) {
                s.table("livePhotos").add(p);
            }
            JsonObject body = new JsonObject();
            body.addProperty("originalGraph", BackendServer.str(p, "originalGraph"));
            return BackendServer.ok(body);
        });

        ClassroomServer.records = new ClassroomServer.Records() {
            @Override
            public String[] member(String accountId) {
                JsonObject a = s.find("accounts", "accountId", accountId);
                return a == null ? null : new String[]{BackendServer.str(a, "userName"), "男".equals(BackendServer.str(a, "sex")) ? "1" : "0",
                        CourseCalls.isMember(s, BackendServer.str(a, "userId"))};
            }

            /** The cloud file's zip, served for the classroom also under the name "<name>.zip" that students unpack. */
            @Override
            public String[] courseware(String fileId) {
                synchronized (s.db) {
                    JsonObject f = s.find("cloudFiles", "id", fileId);
                    byte[] zip = f == null ? null : s.files.get(TeacherClassCalls.key(f));
                    if (zip == null) {
                        return null;
                    }
                    String key = TeacherClassCalls.key(f).replaceAll("\\.[^./]*$", "") + ".zip";
                    s.files.put(key, zip);
                    return new String[]{BackendServer.str(f, "fileName"), "http://" + TeacherMessageCalls.HOST + "/files/" + key};
                }
            }
        };
    }

    /** stuIsOnLine: "1" while the account's student (its userId) is in the class on the classroom server run in this JVM. */
    static String stuIsOnLine(JsonObject u, String classCode) {
        ClassroomServer c = ClassroomServer.running;
        return c != null && c.isIn(classCode, BackendServer.str(u, "userId")) ? "1" : "0";
    }
}
