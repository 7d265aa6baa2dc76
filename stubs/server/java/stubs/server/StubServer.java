/*
 * Stand-in for the servers the code posts to, on this machine: the BP account server (sign-in,
 * sign-out, verify codes, old-phone check and role upload, under /bp/) and the game's login-check
 * server (/check). Accounts come from stubs/server/accounts.txt. A verify code is printed on the
 * console, where it stands in for the text message.
 */
package stubs.server;

import com.bp.sdkplatform.util.BPCommonUtil;
import com.sdk.util.DES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class StubServer implements HttpHandler {
    private final HttpServer server;
    /** uid -> {nickname, phone} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** uid -> live token */
    private final Map<String, String> tokens = new HashMap<>();
    /** uid -> the last code sent to the account's phone */
    private final Map<String, String> codes = new HashMap<>();
    /** phone -> when a code was last sent to it */
    private final Map<String, Long> sent = new HashMap<>();
    /** uid -> the last role uploaded */
    private final Map<String, String> roles = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StubServer(int port) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/server/accounts.txt"))) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] f = (line + " ").split(",");
                accounts.put(f[0], new String[] {f[1], f[2].trim()});
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = new HashMap<>();
            InputStream in = exchange.getRequestBody();
            for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject ret = path.equals("/check") ? check(p)
                    : path.startsWith("/bp/") ? bp(p) : null;
            byte[] body = ret == null ? new byte[0] : ret.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(ret == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private boolean live(Map<String, String> p) {
        String token = tokens.get(p.get("uid"));
        return token != null && token.equals(p.get("token"));
    }

    /** The game's login check of UserWrapper.getAccessToken. */
    private JSONObject check(Map<String, String> p) throws Exception {
        if (!live(p)) {
            return new JSONObject().put("status", "fail").put("data",
                    new JSONObject().put("error_no", 20003).put("error", "uid or token not valid"));
        }
        return new JSONObject().put("status", "ok")
                .put("common", new JSONObject().put("uid", p.get("channel") + "_" + p.get("uid")))
                .put("ext", accounts.get(p.get("uid"))[0]);
    }

    private JSONObject bp(Map<String, String> p) throws Exception {
        String uid = p.get("uid");
        switch (String.valueOf(p.get("operation"))) {
            case "login":
                if (!accounts.containsKey(uid)) {
                    return result(20009);
                }
                tokens.put(uid, UUID.randomUUID().toString());
                return result(0).put("uid", uid).put("token", tokens.get(uid))
                        .put("nickname", accounts.get(uid)[0]);
            case "logout":
                if (live(p)) {
                    tokens.remove(uid);
                }
                return result(0);
            case "sendVcode":
                return sendVcode(p);
            case "checkOldPhone":
                if (!live(p)) {
                    return result(20003);
                }
                if (p.get("vcode") == null || !p.get("vcode").equals(codes.get(uid))) {
                    return result(10002);
                }
                codes.remove(uid);
                return result(0).put("key", UUID.randomUUID().toString());
            case "uploadRole":
                if (!live(p)) {
                    return result(20003);
                }
                for (String k : new String[] {"action", "operation", "uid", "token"}) {
                    p.remove(k);
                }
                roles.put(uid, new JSONObject(p).toString());
                System.out.println("[server] role of " + uid + ": " + roles.get(uid));
                return result(0);
            default:
                return result(10006);
        }
    }

    private JSONObject sendVcode(Map<String, String> p) throws Exception {
        if (!"4".equals(p.get("type")) || p.get("phone") == null) {
            return result(10001);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES.KEY.getBytes("UTF-8"))));
        String phone = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("phone"))), "UTF-8");
        if (!BPCommonUtil.VerifyPhone(phone)) {
            return result(20016);
        }
        String uid = null;
        for (Map.Entry<String, String[]> account : accounts.entrySet()) {
            if (phone.equals(account.getValue()[1])) {
                uid = account.getKey();
            }
        }
        if (uid == null) {
            return result(20007);
        }
        Long last = sent.get(phone);
        if (last != null && System.currentTimeMillis() - last < 60000) {
            return result(10008);
        }
        sent.put(phone, System.currentTimeMillis());
        codes.put(uid, String.format("%06d", random.nextInt(1000000)));
        System.out.println("[server] text message to " + phone + ": verify code " + codes.get(uid));
        return result(0);
    }

    private static JSONObject result(int code) throws Exception {
        return new JSONObject().put("result", code);
    }
}
