/*
 * Builds the text of JSON-RPC 2.0 requests for a video-call signalling session: a credential
 * login, a request carrying only the session id, a verto.invite that carries a local SDP offer,
 * and a verto.bye. Every builder is static and reads the same static account, bandwidth and camera
 * fields. They share one mutable CALL_ID, so a bye refers to whichever invite was built most
 * recently in the process. Each request carries a fixed literal id ("3", "5", "7" or "9"). On a
 * JSONException, a builder prints the stack trace and returns whatever JSON it had built so far
 * instead of throwing.
 */
package com.example.webrtch264;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [WebSocket 信令生成器]
 */

public class WebSocketSignal {

    /**
     * Sent unchanged as useCamera in both the invite and the bye dialog parameters.
     */
    private static String USECAMERA = "3b6c1b5665849d2eb54fbf2d64aec810f1e58091c65b724acbcaa9063fc2c377";
    /**
     * Set once when the class loads and replaced on every getInviteSdp call. A bye built before
     * any invite therefore carries this load-time UUID.
     */
    private static String CALL_ID = UUID.randomUUID().toString();
    /**
     * Sent as login in the login request and in both dialogParams objects. PASSWORD goes only into
     * the login request, as passwd.
     */
    private static String LOGIN = "1008@voip.example";
    private static String PASSWORD = "PASSWORD_PLACEHOLDER";
    public static String ID = "43";                        //请求id标识
    /**
     * Sent as caller_id_number in both invite and bye, and also as userVariables.email in the
     * invite only; the bye sends an empty email.
     */
    private static String CALLER_ID_NUMBER = "caller@mail.example";      //主叫号码

    /**
     * Put as JSON numbers rather than strings, unlike the "0"/"1" flags; the same pair is sent in
     * invite and bye.
     */
    private static int OUTGOINGBANDWIDTH = 200;             //添加带宽参数
    private static int INCOMINGBANDWIDTH = 200;

    //邀请信号
    public static String getInviteSdp(String sdp, String roomNumber, String userName, String sess_id) {
        // Produces {jsonrpc, method: verto.invite, params: {sdp, dialogParams, sessid}, id: "3"}.
        // roomNumber fills both destination_number and remote_caller_id_number, and sess_id fills
        // both userVariables.userId and params.sessid.
        JSONObject msg = new JSONObject();
        try {
            msg.put("jsonrpc", "2.0");
            msg.put("method", "verto.invite");
            // The new id must be assigned before it is put into dialogParams below, and it is kept
            // in the static field so that a later getBaySignal can name the same call.
            CALL_ID = UUID.randomUUID().toString();
            JSONObject params = new JSONObject();
            params.put("sdp", sdp);
            JSONObject dialogParams = new JSONObject();

            // The dialog flags are strings "1"/"0", not JSON booleans; this invite sends useStereo
            // "1", while the bye sends "0".
            dialogParams.put("useVideo", "1");
            dialogParams.put("useStereo", "1");
            dialogParams.put("screenShare", "0");
            dialogParams.put("useCamera", USECAMERA);
            dialogParams.put("useMic", "default");
            dialogParams.put("useSpeak", "default");
            dialogParams.put("tag", "webcam");
            dialogParams.put("localTag", "");
            dialogParams.put("login", LOGIN);


            JSONObject videoParams = new JSONObject();
            // Minimum and maximum are both 320x240, which pins the requested resolution instead of
            // giving a range.
            videoParams.put("minWidth", 320);
            videoParams.put("minHeight", 240);
            videoParams.put("maxWidth", 320);
            videoParams.put("maxHeight", 240);
            videoParams.put("minFrameRate", 15);
            dialogParams.put("videoParams", videoParams);

            /**设置房间号*/
            dialogParams.put("destination_number", roomNumber);

            /**设置用户本地名字*/
            dialogParams.put("caller_id_name", userName);

            /**设置用户本地号码*/
            dialogParams.put("caller_id_number", CALLER_ID_NUMBER);
            /**设置带宽*/
            dialogParams.put("outgoingBandwidth", OUTGOINGBANDWIDTH);
            dialogParams.put("incomingBandwidth", INCOMINGBANDWIDTH);
            dialogParams.put("dedEnc", "0");
            dialogParams.put("mirrorInput", "0");
            JSONObject userVariables = new JSONObject();
            userVariables.put("email", CALLER_ID_NUMBER);
            userVariables.put("userId", sess_id);
            userVariables.put("avatar", "");
            dialogParams.put("userVariables", userVariables);

            dialogParams.put("callID", CALL_ID);
            dialogParams.put("remote_caller_id_name", "Outbound Call");

            /**设置房间号*/
            dialogParams.put("remote_caller_id_number", roomNumber);

            params.put("dialogParams", dialogParams);
            params.put("sessid", sess_id);

            msg.put("params", params);
            msg.put("id", "3");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg.toString();
    }

    //登录信号
    public static String getLoginSignal(String sess_id) {
        // Produces {jsonrpc, method: login, params: {login, passwd, loginParams: {},
        // userVariables: {}, sessid}, id: "5"}. The two nested objects are sent empty.
        JSONObject msg = new JSONObject();

        try {
            msg.put("jsonrpc", "2.0");

            msg.put("method", "login");

            JSONObject params = new JSONObject();
            params.put("login", LOGIN);
            params.put("passwd", PASSWORD);
            JSONObject loginParams = new JSONObject();
            params.put("loginParams", loginParams);

            JSONObject userVariables = new JSONObject();
            params.put("userVariables", userVariables);

            params.put("sessid", sess_id);


            msg.put("params", params);

            msg.put("id", "5");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

    //加入房间
    public static String getJoinSignal(String sess_id) {
        // Also uses method "login", but params hold only sessid, with no credentials, and the id
        // is "7".
        JSONObject msg = new JSONObject();

        try {
            msg.put("jsonrpc", "2.0");

            msg.put("method", "login");

            JSONObject params = new JSONObject();
            params.put("sessid", sess_id);

            msg.put("params", params);

            msg.put("id", "7");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

    //挂断信号
    public static String getBaySignal(String roomNumber, String userName, String sess_id) {
        // Mirrors the invite's dialogParams, with these differences: it has no sdp, useStereo is
        // "0", email is empty and userVariables has no userId. It does not regenerate CALL_ID, so
        // it ends the call of the most recent getInviteSdp. The id is "9".
        JSONObject msg = new JSONObject();

        try {
            msg.put("jsonrpc", "2.0");

            msg.put("method", "verto.bye");

            JSONObject params = new JSONObject();
            JSONObject dialogParams = new JSONObject();

            dialogParams.put("useVideo", "1");
            dialogParams.put("useStereo", "0");
            dialogParams.put("screenShare", "0");
            dialogParams.put("useCamera", USECAMERA);
            dialogParams.put("useMic", "default");
            dialogParams.put("useSpeak", "default");
            dialogParams.put("tag", "webcam");
            dialogParams.put("localTag", "");
            dialogParams.put("login", LOGIN);

            JSONObject videoParams = new JSONObject();
            videoParams.put("minWidth", 320);
            videoParams.put("minHeight", 240);
            videoParams.put("maxWidth", 320);
            videoParams.put("maxHeight", 240);
            videoParams.put("minFrameRate", 15);
            dialogParams.put("videoParams", videoParams);

            //设置房间号
            dialogParams.put("destination_number", roomNumber);

            //设置用户本地名字
            dialogParams.put("caller_id_name", userName);
            //设置用户本地号码
            dialogParams.put("caller_id_number", CALLER_ID_NUMBER);
            //设置带宽
            dialogParams.put("outgoingBandwidth", OUTGOINGBANDWIDTH);
            dialogParams.put("incomingBandwidth", INCOMINGBANDWIDTH);

            dialogParams.put("dedEnc", "0");
            dialogParams.put("mirrorInput", "0");

            JSONObject userVariables = new JSONObject();
            userVariables.put("email", "");
            userVariables.put("avatar", "");
            dialogParams.put("userVariables", userVariables);

            // Read without being reassigned, so it matches the last invite built in this process.
            dialogParams.put("callID", CALL_ID);
            dialogParams.put("remote_caller_id_name", "Outbound Call");

            //设置房间号

            dialogParams.put("remote_caller_id_number", roomNumber);

            params.put("dialogParams", dialogParams);

            params.put("sessid", sess_id);

            msg.put("params", params);

            msg.put("id", "9");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg.toString();
    }

}
