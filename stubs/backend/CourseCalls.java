/*
 * Part of the backend stand-in (see BackendServer): the student home and course calls (lessons, courses, teachers, banners, schedule, discover, update check).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tables: "lessons" (shared with the teacher side: lessonId, lessonName, lessonType, lessonSubject, lessonGrade,
 * teacherId, teacherName, classId - empty for a lesson open to every class -, classCode, classState "0" ended / "1" not
 * started / "2" in class / "3" preparing - a booked lesson keeps none, see state -, beginTime, lessonDescribe,
 * videoUrl; and here courseId, sort, endTime, lessonDuration; stuIsOnLine is asked of the classroom server, see LiveCalls), "courses" (id, planTitle, planBeginTime, planEndTime,
 * subjectName, teacherId, teacherName, classId, gradeName, lessonType, teachIntroduction), "banners" (type "6" home,
 * "3" discover with moduleSecondCode; title, img, link, ddate), "findModules", "gradeLevels", "versions". A student
 * sees the lessons and courses of their class and the open ones; a member has a record in "members" (userId).
 */
class CourseCalls {

    static final String HOST = "app.eclass.example";
    static final int PAGE = 10;

    interface Answer {
        Object answer(BackendServer.Request req, JsonObject user);
    }

    static void register(final BackendServer s) {
        on(s, "/mobile/httpGetAndroidUpadate", (req, u) -> {
            JsonObject v = null;
            for (JsonObject o : rows(s.table("versions"))) {
                if (v == null || Integer.parseInt(str(o, "versionCode")) > Integer.parseInt(str(v, "versionCode"))) {
                    v = o;
                }
            }
            JsonArray body = new JsonArray();
            body.add(v);
            return BackendServer.ok(body);
        });
        on(s, "/mobile/getGradeList", (req, u) -> BackendServer.ok(s.table("gradeLevels")));
        on(s, "/mobile/bindGrade", (req, u) -> {
            JsonObject r = new JsonObject();
            r.addProperty("result", "fail");
            for (JsonObject level : rows(s.table("gradeLevels"))) {
                for (JsonObject g : rows(level.getAsJsonArray("grades"))) {
                    if (str(g, "baseCode").equals(req.get("baseCode"))) {
                        u.addProperty("gradeName", str(g, "codeName"));
                        r.addProperty("result", "success");
                    }
                }
            }
            return BackendServer.ok(r);
        });

        // home banners are read from data[], not requestBody
        on(s, "/mobile/getActivetyList", (req, u) -> {
            JsonArray data = new JsonArray();
            for (JsonObject b : rows(s.table("banners"))) {
                if (str(b, "type").equals(req.get("type"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("mobileImgUrl", str(b, "img"));
                    o.addProperty("mobileUrl", str(b, "link"));
                    data.add(o);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("requestStatus", "success");
            r.add("data", data);
            return r;
        });
        on(s, "/mobile/getFind", (req, u) -> {
            JsonObject body = new JsonObject();
            body.add("module", s.table("findModules"));
            return BackendServer.ok(body);
        });
        on(s, "/mobile/getBannerList", (req, u) -> {
            JsonArray body = new JsonArray();
            for (JsonObject b : rows(s.table("banners"))) {
                if (str(b, "type").equals(req.get("type")) && str(b, "moduleSecondCode").equals(req.get("moduleSecondCode"))) {
                    body.add(b);
                }
            }
            return BackendServer.ok(body);
        });

        on(s, "/mobile/httpGetMyCourse", (req, u) -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : rows(s.table("courses"))) {
                if (!visible(u, c)) {
                    continue;
                }
                // the course row carries its current lesson: the first not ended, else the last one
                JsonObject r = row(s, u, new JsonObject());
                for (JsonObject l : lessons(s, u, l -> str(l, "courseId").equals(str(c, "id")))) {
                    if (str(r, "lessonId").isEmpty() || str(r, "classState").equals("0")) {
                        r = l;
                    }
                }
                for (String k : new String[]{"id", "planTitle", "planBeginTime", "planEndTime", "subjectName",
                        "teacherId", "teacherName", "gradeName", "lessonType"}) {
                    r.addProperty(k, str(c, k));
                }
                all.add(r);
            }
            return page(req, all, PAGE);
        });
        on(s, "/mobile/httpGetMyLiveBroadcast", (req, u) ->
                page(req, lessons(s, u, l -> !str(l, "classState").equals("0")), PAGE));
        on(s, "/mobile/httpGetMyLesson", (req, u) -> {
            List<JsonObject> all = lessons(s, u, l -> str(l, "courseId").equals(req.get("courseId")));
            return page(req, req.get("sortByTimes").equals("1") ? all : reversed(all), Integer.MAX_VALUE);
        });
        on(s, "/mobile/recentlyLessonList", (req, u) -> page(req, reversed(lessons(s, u,
                l -> str(l, "classState").equals("0") || str(l, "classState").equals("2"))), PAGE));
        on(s, "/mobile/httpGetMyCurriculumList", (req, u) -> page(req, lessons(s, u, l -> type(req, l)), PAGE));
        on(s, "/mobile/httpGetMyReviewCourse", (req, u) -> {
            String q = req.get("searchName");
            return page(req, reversed(lessons(s, u, l -> str(l, "classState").equals("0") && type(req, l)
                    && (str(l, "lessonName").contains(q) || str(l, "teacherName").contains(q)
                    || str(l, "subjectName").contains(q) || str(l, "planTitle").contains(q)))), PAGE);
        });
        on(s, "/mobile/getReviewByvideoId", (req, u) -> {
            JsonObject l = s.find("lessons", "lessonId", req.get("videoId"));
            JsonObject r = new JsonObject();
            if (l != null && !str(l, "videoUrl").isEmpty()) {
                r.addProperty("code", "000");
                r.addProperty("url", str(l, "videoUrl"));
            } else {
                r.addProperty("code", "001");
                r.addProperty("errorMsg", "该课节没有回放");
            }
            return BackendServer.ok(r);
        });
        on(s, "/mobile/httpGetMyCourseCalendar", (req, u) -> page(req, lessons(s, u, l -> {
            String day = str(l, "beginTime").length() >= 10 ? str(l, "beginTime").substring(0, 10) : "";
            return day.compareTo(req.get("beginTime")) >= 0 && day.compareTo(req.get("endTime")) <= 0;
        }), Integer.MAX_VALUE));
        on(s, "/mobile/httpGetFamousTroopsList", (req, u) ->
                page(req, lessons(s, u, l -> str(l, "lessonType").equals("7")), PAGE));

        on(s, "/mobile/httpGetMyTeacherList", (req, u) -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : rows(s.table("teaching"))) {
                JsonObject a = s.find("accounts", "userId", str(t, "userId"));
                if (a == null || !str(t, "classId").equals(str(u, "classId"))
                        || !str(a, "userName").contains(req.get("teacherName"))) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.addProperty("userId", str(a, "userId"));
                r.addProperty("teacherId", str(a, "userId"));
                r.addProperty("userName", str(a, "userName"));
                r.addProperty("phoneNumber", str(a, "phone"));
                r.addProperty("schoolName", str(a, "school"));
                r.addProperty("userPhoto", str(a, "userPhoto"));
                r.addProperty("gradeName", str(t, "gradeName"));
                r.addProperty("className", str(t, "className"));
                r.addProperty("subjectName", str(t, "subjectName"));
                // in class ("2") while one of the teacher's lessons for this student is on
                List<JsonObject> live = lessons(s, u, l -> str(l, "teacherId").equals(str(a, "userId"))
                        && str(l, "classState").equals("2"));
                r.addProperty("classState", live.isEmpty() ? "0" : "2");
                r.addProperty("classCode", live.isEmpty() ? "" : str(live.get(0), "classCode"));
                r.addProperty("lessonType", live.isEmpty() ? "" : str(live.get(0), "lessonType"));
                all.add(r);
            }
            return page(req, all, Integer.MAX_VALUE);
        });
        on(s, "/mobile/httpGetMyTeacherDetail", (req, u) -> {
            boolean done = req.get("classState").equals("0");
            List<JsonObject> all = lessons(s, u, l -> str(l, "teacherId").equals(req.get("teacherId"))
                    && str(l, "classState").equals("0") == done);
            return page(req, done ? reversed(all) : all, PAGE);
        });
    }

    /** Registers a call for the student host, answered for a known sign-in only. */
    static void on(final BackendServer s, String path, final Answer a) {
        s.on(HOST, path, req -> {
            synchronized (s.db) {
                JsonObject u = s.user(req);
                return u == null ? BackendServer.relogin() : a.answer(req, u);
            }
        });
    }

    /** Lessons and courses of the student's class, or open to every class (no classId). */
    static boolean visible(JsonObject u, JsonObject o) {
        return str(o, "classId").isEmpty() || str(o, "classId").equals(str(u, "classId"));
    }

    /** The rows of the user's lessons that pass the filter, earliest first. */
    static List<JsonObject> lessons(BackendServer s, JsonObject u, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : rows(s.table("lessons"))) {
            JsonObject r = row(s, u, l);
            JsonObject c = s.find("courses", "id", str(l, "courseId"));
            for (String k : new String[]{"planTitle", "planBeginTime", "planEndTime", "teachIntroduction"}) {
                r.addProperty(k, c == null ? "" : str(c, k));
            }
            if (visible(u, l) && filter.test(r)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(r -> str(r, "beginTime")));
        return out;
    }

    /** A lesson under every name the lesson screens read. */
    static JsonObject row(BackendServer s, JsonObject u, JsonObject l) {
        String[][] names = {{"id", "lessonId"}, {"lessonId", "lessonId"}, {"videoId", "lessonId"}, {"sort", "sort"},
                {"title", "lessonName"}, {"lessonName", "lessonName"}, {"classCode", "classCode"},
                {"lessonCode", "classCode"}, {"beginTime", "beginTime"}, {"beginTimeStr", "beginTime"},
                {"endTime", "endTime"}, {"lessonDuration", "lessonDuration"}, {"videoUrl", "videoUrl"}, {"lessonDescribe", "lessonDescribe"},
                {"describe", "lessonDescribe"}, {"subjectName", "lessonSubject"}, {"lessonSubject", "lessonSubject"},
                {"teacherId", "teacherId"}, {"teacherName", "teacherName"}, {"lecturerName", "teacherName"},
                {"gradeName", "lessonGrade"}, {"lessonType", "lessonType"}, {"courseId", "courseId"}};
        JsonObject r = new JsonObject();
        for (String[] n : names) {
            r.addProperty(n[0], str(l, n[1]));
        }
        String state = state(l);
        r.addProperty("classState", state);
        r.addProperty("lessonStatus", state);
        r.addProperty("stuIsOnLine", LiveCalls.stuIsOnLine(u, str(l, "classCode")));
        r.addProperty("isMember", isMember(s, str(u, "userId")));
        return r;
    }

    /** isMember: "1" when the user has a record in "members". */
    static String isMember(BackendServer s, String userId) {
        return s.find("members", "userId", userId) != null ? "1" : "0";
    }

    /**
     * A lesson's classState: the seeded one, or for a booked lesson, which keeps none, the one its own time gives: "1"
     * before beginTime, "2" from then until endTime, "0" after.
     */
    static String state(JsonObject l) {
        if (!str(l, "classState").isEmpty() || !l.has("endTime")) {
            return str(l, "classState");
        }
        String now = MessageCalls.now();
        return now.compareTo(str(l, "beginTime")) < 0 ? "1" : now.compareTo(str(l, "endTime")) < 0 ? "2" : "0";
    }

    /** The lessonType filter of the category lists (none sent: every type). */
    static boolean type(BackendServer.Request req, JsonObject l) {
        return req.get("lessonType").isEmpty() || str(l, "lessonType").equals(req.get("lessonType"));
    }

    static List<JsonObject> reversed(List<JsonObject> list) {
        Collections.reverse(list);
        return list;
    }

    /** One page (pageIndex from 1, pageSize as sent or the given size) of the rows. */
    static JsonObject page(BackendServer.Request req, List<JsonObject> all, int size) {
        if (!req.get("pageSize").isEmpty()) {
            size = Integer.parseInt(req.get("pageSize"));
        }
        long from = req.get("pageIndex").isEmpty() ? 0 : (Long.parseLong(req.get("pageIndex")) - 1) * size;
        JsonArray body = new JsonArray();
        for (long i = from; i < Math.min(all.size(), from + size); i++) {
            body.add(all.get((int) i));
        }
        return BackendServer.ok(body);
    }

    static List<JsonObject> rows(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        return BackendServer.str(o, key);
    }
}
