/*
 * Part of the backend stand-in (see BackendServer): the start-up and account calls of the app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class AccountCalls {

    /** The profile fields the login reply carries (WelcomeActivity and LoginActivity store each of them). */
    static final String[] PROFILE = {"userCode", "passWord", "roleType", "userId", "userName", "sex", "school",
            "loginStatus", "schoolManager", "gradeName", "className", "userPhoto", "accountId", "isSelfAccount"};

    static void register(final BackendServer s) {
        s.on("/mobile/getOpenAdvert", req -> BackendServer.ok(s.table("adverts")));

        s.on("/mobile/httpUserLogin", req -> {
            JsonObject a = s.find("accounts", "userCode", req.get("userCode"));
            if (a == null) {
                return BackendServer.fail("1");
            }
            if (!BackendServer.str(a, "passWord").equals(req.get("passWord"))) {
                return BackendServer.fail("2");
            }
            if (!req.get("roleType").equals(BackendServer.STUDENT) && !req.get("roleType").equals(BackendServer.TEACHER)) {
                return BackendServer.fail("3");
            }
            // a new sign-in ends the one before it (the app then asks for a new login)
            a.addProperty("loginSignId", UUID.randomUUID().toString());
            JsonObject p = new JsonObject();
            for (String k : PROFILE) {
                p.addProperty(k, BackendServer.str(a, k));
            }
            p.addProperty("loginSignId", BackendServer.str(a, "loginSignId"));
            JsonArray body = new JsonArray();
            body.add(p);
            JsonObject r = BackendServer.ok(body);
            JsonArray subjects = new JsonArray();
            for (JsonElement e : s.table("teaching")) {
                if (BackendServer.str(e.getAsJsonObject(), "userId").equals(BackendServer.str(a, "userId"))) {
                    subjects.add(e);
                }
            }
            r.add("subjectList", subjects);
            return r;
        });
    }
}
