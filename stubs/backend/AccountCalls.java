/*
 * Part of the backend stand-in (see BackendServer): the start-up and account calls of the app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
            if (BackendServer.str(a, "passWord").isEmpty() || !BackendServer.str(a, "passWord").equals(req.get("passWord"))) {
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

        // ---- register (RegisterActivity): JSONP replies when a callback is named ----
        s.on("/personalInfo/checkPhone1/student", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("result", s.find("accounts", "userCode", req.get("mobilePhone")) == null ? "0" : "1");
            return jsonp(req, r);
        });
        s.on("/personalInfo/getVerificationCode/2/student/", req -> {
            sms(s, last(req.path, 0));
            return BackendServer.ok("");
        });
        s.on("/personalInfo/checkVerificationCode/2/student/", req -> {
            JsonObject msg = new JsonObject();
            msg.addProperty("success", codeOk(s, last(req.path, 1), last(req.path, 0)) ? "1" : "0");
            JsonObject r = new JsonObject();
            r.add("returnMsg", msg);
            return jsonp(req, r);
        });
        // plain text: "0" refused, "-1" wrong code, else the new account's userId
        s.on("/mobile/register", req -> {
            synchronized (s.db) {
                String phone = req.get("mobile");
                if (phone.isEmpty() || req.get("pwd").isEmpty() || s.find("accounts", "userCode", phone) != null) {
                    return "0";
                }
                if (!codeOk(s, phone, req.get("code"))) {
                    return "-1";
                }
                JsonObject a = new JsonObject();
                for (String k : PROFILE) {
                    a.addProperty(k, "");
                }
                String id = s.newId();
                a.addProperty("userId", id);
                a.addProperty("accountId", id);
                a.addProperty("userCode", phone);
                a.addProperty("phone", phone);
                a.addProperty("userName", phone);
                a.addProperty("passWord", req.get("pwd"));
                a.addProperty("roleType", BackendServer.STUDENT);
                a.addProperty("loginStatus", "0");
                a.addProperty("schoolManager", "0");
                a.addProperty("isSelfAccount", "1");
                s.table("accounts").add(a);
                s.table("smsCodes").remove(s.find("smsCodes", "phone", phone));
                return id;
            }
        });

        // ---- forgotten password (RetrievePasswordOne/Two) ----
        s.on("/mobile/httpVerificationMobilePhone", req -> account(s, req.get("userCode"), req.get("roleType")) != null
                ? BackendServer.ok(req.get("userCode")) : BackendServer.fail("该手机号未注册"));
        s.on("/personalInfo/getPostVerificationCode/", req -> {
            if (account(s, req.get("mobilePhone"), req.get("roleType")) == null) {
                return BackendServer.fail("该手机号未注册");
            }
            sms(s, req.get("mobilePhone"));
            return BackendServer.ok("");
        });
        s.on("/mobile/httpForgetModifyUserPassWord", req -> {
            synchronized (s.db) {
                JsonObject a = account(s, req.get("userCode"), req.get("roleType"));
                if (a == null) {
                    return BackendServer.fail("该手机号未注册");
                }
                if (!codeOk(s, req.get("userCode"), req.get("vCode"))) {
                    return BackendServer.fail("验证码错误");
                }
                a.addProperty("passWord", req.get("passWord"));
                s.table("smsCodes").remove(s.find("smsCodes", "phone", req.get("userCode")));
                return BackendServer.ok("");
            }
        });

        // ---- the signed-in account: profile, photo, password, log out ----
        s.on("/mobile/httpModifyNewPassByOldPass", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            if (!BackendServer.str(u, "passWord").equals(req.get("oldPassWord"))) {
                return BackendServer.fail("原密码错误");
            }
            u.addProperty("passWord", req.get("newPassWord"));
            return BackendServer.ok("");
        });
        s.on("/mobile/order/getUserInfo", req -> {
            JsonObject u = s.user(req);
            return u == null ? BackendServer.relogin() : BackendServer.ok(profile(u));
        });
        s.on("/mobile/updateStuInfo", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            if (!req.get("userName").isEmpty()) {
                u.addProperty("userName", req.get("userName"));
            }
            if (!req.get("userSex").isEmpty()) {
                u.addProperty("sex", req.get("userSex"));
            }
            return BackendServer.ok(profile(u));
        });
        // the account's photo (uploadType "0"): kept, served under /files/, its URL in filePath
        s.on("/mobile/httpUploadUserFile", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            if (!req.files.containsKey("file")) {
                return BackendServer.fail("上传失败");
            }
            u.addProperty("userPhoto", s.keepFile(req.host, req.form.get("file"), req.files.get("file")));
            JsonObject r = BackendServer.ok(BackendServer.str(u, "userPhoto"));
            r.addProperty("filePath", BackendServer.str(u, "userPhoto"));
            return r;
        });
        s.on("/mobile/httpUserLoginOut", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            u.remove("loginSignId");
            return BackendServer.ok("");
        });

        // ---- parent account (BindParentActivity, CreateParetnActivity): an account of the child's user ----
        s.on("/mobile/bindParent", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonObject p;
            synchronized (s.db) {
                p = parent(s, BackendServer.str(u, "userId"));
                if (p == null) {
                    // no password yet: it can't log in until CreateParetnActivity sets one
                    p = u.deepCopy();
                    p.remove("loginSignId");
                    p.addProperty("userCode", "P" + BackendServer.str(u, "userCode"));
                    p.addProperty("userName", BackendServer.str(u, "userName") + "家长");
                    p.addProperty("phone", "");
                    p.addProperty("passWord", "");
                    p.addProperty("accountId", s.newId());
                    p.addProperty("isSelfAccount", "0");
                    s.table("accounts").add(p);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("isBindParent", "1");
            info.addProperty("parentCode", BackendServer.str(p, "userCode"));
            JsonObject body = new JsonObject();
            body.addProperty("code", "000");
            body.add("parentInfo", info);
            return BackendServer.ok(body);
        });
        s.on("/mobile/httpModifyUserPassWord", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonObject p = parent(s, BackendServer.str(u, "userId"));
            if (p == null || !BackendServer.str(p, "userCode").equals(req.get("userCode"))) {
                return BackendServer.fail("家长账号不存在");
            }
            p.addProperty("passWord", req.get("passWord"));
            return BackendServer.ok("");
        });

        // ---- membership (OpenVipActivity): products, member state, orders, the two payment channels ----
        s.on("/mobile/order/getOnLineProductList", req -> BackendServer.ok(s.table("vipProducts")));
        s.on("/mobile/getStuInfo", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonObject m = s.find("members", "userId", BackendServer.str(u, "userId"));
            JsonObject info = new JsonObject();
            info.addProperty("isMember", m == null ? "0" : "1");
            info.addProperty("endTime", m == null ? "" : BackendServer.str(m, "endTime"));
            JsonObject body = profile(u);
            body.add("memberInfo", info);
            return BackendServer.ok(body);
        });
        s.on("/mobile/order/createAppOrder", req -> {
            JsonObject u = s.user(req);
            if (u == null) {
                return BackendServer.relogin();
            }
            JsonObject product = s.find("vipProducts", "id", req.get("productIds"));
            if (product == null) {
                return BackendServer.fail("产品不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.newId());
            o.addProperty("userId", BackendServer.str(u, "userId"));
            o.addProperty("productId", BackendServer.str(product, "id"));
            o.addProperty("amount", BackendServer.str(product, "realPrice"));
            o.addProperty("channel", req.get("channel"));
            o.addProperty("status", "0");
            s.table("orders").add(o);
            return BackendServer.ok(BackendServer.str(o, "orderNo"));
        });
        s.on("/mobile/order/buildAppWxPay", req -> {
            JsonObject o = order(s, req);
            if (o == null) {
                return s.user(req) == null ? BackendServer.relogin() : BackendServer.fail("订单不存在");
            }
            JsonObject pay = s.table("payment").get(0).getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("appid", BackendServer.str(pay, "wxAppId"));
            r.addProperty("partnerid", BackendServer.str(pay, "wxPartnerId"));
            // The prepay id here is only "wx" plus the order number; in WeChat Pay a prepayid is
            // issued by WeChat's own unified-order call, not made up by the merchant's server.
            r.addProperty("prepayid", "wx" + BackendServer.str(o, "orderNo"));
            r.addProperty("packag", "Sign=WXPay");
            r.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            r.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the upper-case hex of String.hashCode over this JSON as built so far.
            // WeChat Pay's app sign is instead an MD5 or HMAC-SHA256 digest of the sorted
            // parameters joined with the merchant's API key.
            r.addProperty("sign", Integer.toHexString(r.toString().hashCode()).toUpperCase());
            o.addProperty("channel", "wx");
            return BackendServer.ok(r);
        });
        // the order string handed to Alipay; Alipay tells notify_url when it is paid
        s.on("/mobile/order/buildAppAliPay", req -> {
            JsonObject o = order(s, req);
            if (o == null) {
                return s.user(req) == null ? BackendServer.relogin() : BackendServer.fail("订单不存在");
            }
            o.addProperty("channel", "ali");
            // The string carries only app_id, method, out_trade_no, total_amount and notify_url,
            // all at top level and unsigned. In Alipay's alipay.trade.app.pay the order fields sit
            // inside biz_content, and the string also carries charset, timestamp, version,
            // sign_type and an RSA sign made with the merchant's private key.
            return BackendServer.ok("app_id=" + BackendServer.str(s.table("payment").get(0).getAsJsonObject(), "aliAppId")
                    + "&method=alipay.trade.app.pay&out_trade_no=" + BackendServer.str(o, "orderNo")
                    + "&total_amount=" + BackendServer.str(o, "amount")
                    + "&notify_url=http://" + req.host + "/mobile/order/aliPayNotify");
        });
        s.on("/mobile/order/aliPayNotify", req -> {
            synchronized (s.db) {
                JsonObject o = s.find("orders", "orderNo", req.get("out_trade_no"));
                // A notice is acted on from out_trade_no and trade_status alone. Alipay's own
                // notices also carry a sign that the receiving server checks with Alipay's public
                // key before acting on them; this stub does not read it.
                if (o == null || !req.get("trade_status").equals("TRADE_SUCCESS")) {
                    return "fail";
                }
                if (!BackendServer.str(o, "status").equals("1")) {
                    o.addProperty("status", "1");
                    member(s, BackendServer.str(o, "userId"), s.find("vipProducts", "id", BackendServer.str(o, "productId")));
                }
                return "success";
            }
        });
        s.on("/mobile/order/updateOrderStatus", req -> {
            JsonObject o = order(s, req);
            if (o == null) {
                return s.user(req) == null ? BackendServer.relogin() : BackendServer.fail("订单不存在");
            }
            if (!BackendServer.str(o, "status").equals("1")) {
                o.addProperty("status", req.get("status"));
            }
            return BackendServer.ok(BackendServer.str(o, "status"));
        });
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The SMS stand-in: a new code for the phone, kept in "smsCodes" (where a test reads what the SMS would say). */
    static void sms(BackendServer s, String phone) {
        synchronized (s.db) {
            JsonObject c = s.find("smsCodes", "phone", phone);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("phone", phone);
                s.table("smsCodes").add(c);
            }
            c.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        }
    }

    static boolean codeOk(BackendServer s, String phone, String code) {
        JsonObject c = s.find("smsCodes", "phone", phone);
        return c != null && !code.isEmpty() && BackendServer.str(c, "code").equals(code);
    }

    static JsonObject account(BackendServer s, String userCode, String roleType) {
        JsonObject a = s.find("accounts", "userCode", userCode);
        return a != null && BackendServer.str(a, "roleType").equals(roleType) ? a : null;
    }

    /** The parent account of the child's user: same userId, isSelfAccount "0"; or null. */
    static JsonObject parent(BackendServer s, String userId) {
        for (JsonElement e : s.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (BackendServer.str(a, "userId").equals(userId) && BackendServer.str(a, "isSelfAccount").equals("0")) {
                return a;
            }
        }
        return null;
    }

    /** The signed-in user's order named by the request's orderNo, or null. */
    static JsonObject order(BackendServer s, BackendServer.Request req) {
        JsonObject u = s.user(req);
        JsonObject o = s.find("orders", "orderNo", req.get("orderNo"));
        return u != null && o != null && BackendServer.str(o, "userId").equals(BackendServer.str(u, "userId")) ? o : null;
    }

    /** Membership runs productTime months from now, or from the end of the one still running. */
    static void member(BackendServer s, String userId, JsonObject product) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject m = s.find("members", "userId", userId);
        Calendar end = Calendar.getInstance();
        if (m == null) {
            m = new JsonObject();
            m.addProperty("userId", userId);
            s.table("members").add(m);
        } else if (f.parse(BackendServer.str(m, "endTime")).after(end.getTime())) {
            end.setTime(f.parse(BackendServer.str(m, "endTime")));
        }
        end.add(Calendar.MONTH, Integer.parseInt(BackendServer.str(product, "productTime")));
        m.addProperty("endTime", f.format(end.getTime()));
    }

    static JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"userId", "userCode", "userName", "sex", "phone", "gradeName", "className", "userPhoto"}) {
            p.addProperty(k, BackendServer.str(u, k));
        }
        return p;
    }

    /** callback(json) when the request names a callback (the register screen's JSONP), else the JSON. */
    static String jsonp(BackendServer.Request req, JsonObject body) {
        return req.get("callback").isEmpty() ? body.toString() : req.get("callback") + "(" + body + ")";
    }

    /** The n-th path segment from the end (0 = last). */
    static String last(String path, int n) {
        String[] parts = path.split("/");
        return parts.length > n ? parts[parts.length - 1 - n] : "";
    }
}
