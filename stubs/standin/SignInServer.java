/*
 * Stand-in for the operator's sign-in service (USSO userinfo API and OTP API), which is not reachable here: a small
 * HTTP server on 127.0.0.1:18081 with the accounts of signin-accounts.txt (beside this file, read from the class
 * path). It hands out wassup cookies signed with the data file's secret and checks them again.
 *   GET  /WT/userinfo/?serv&info&...           userinfo XML: login/password (wt-email or wt-msisdn + wt-pwd),
 *                                                cookie re-validation (ForceUpdate + Cookie: wassup=...),
 *                                                collective implicit (wt-idcoll) and mobile implicit (neither)
 *   POST /otp/bin/otp.cgi/  and  .../Verify/   OTP: send a code to a mobile number, check the code (JSON)
 *   GET  /sms?msisdn=...                        the last text message "sent" to that number (the phone's inbox)
 * Refusals: 401 for a bad password, an unknown login, a missing, unknown or expired cookie; 403 for an implicit
 * login that recognises nobody; OTP errors as {"status":0,"error":"ERR_..."}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignInServer {

    public static final int PORT = 18081;
    /** Life of a one-time password. */
    private static final long OTP_LIFE_MS = 5 * 60 * 1000L;

    private static HttpServer sServer;

    /** An account of the data file. */
    private static final class Account {
        String uid, uit, email, msisdn, password, firstName, lastName, displayName, aol, sau, ise2, recognised, otp;
    }

    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, String> mSettings = new HashMap<String, String>();
    /** Pending one-time passwords by number: {code, expiry in ms}. */
    private final Map<String, String[]> mCodes = new ConcurrentHashMap<String, String[]>();
    /** Last text message sent to each number. */
    private final Map<String, String> mInbox = new ConcurrentHashMap<String, String>();
    private final SecureRandom mRandom = new SecureRandom();

    private SignInServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SignInServer.class.getResourceAsStream("signin-accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("#") || !line.contains("=")) {
                    continue;
                }
                String key = line.substring(0, line.indexOf('='));
                String value = line.substring(line.indexOf('=') + 1);
                if (key.equals("account")) {
                    String[] f = value.split("\\|", -1);
                    Account a = new Account();
                    a.uid = f[0]; a.uit = f[1]; a.email = f[2]; a.msisdn = f[3]; a.password = f[4];
                    a.firstName = f[5]; a.lastName = f[6]; a.displayName = f[7]; a.aol = f[8]; a.sau = f[9];
                    a.ise2 = f[10]; a.recognised = f[11]; a.otp = f[12];
                    mAccounts.add(a);
                } else {
                    mSettings.put(key, value);
                }
            }
        }
    }

    /** Starts the server once; if its port is already bound (e.g. from another class loader) it is running. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        final SignInServer signIn = new SignInServer();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.createContext("/WT/userinfo/", exchange -> signIn.handle(exchange, signIn::userInfo));
        server.createContext("/otp/bin/otp.cgi/", exchange -> signIn.handle(exchange, signIn::otp));
        server.createContext("/sms", exchange -> signIn.handle(exchange, signIn::sms));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sign-in stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        sServer = server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    private interface Handler {
        /** @return {status, content type, body} */
        String[] answer(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                query = body.toString("UTF-8");
            }
            String[] answer = handler.answer(exchange, parse(query));
            byte[] bytes = answer[2].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer[1] + "; charset=utf-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    // ---- userinfo

    private String[] userInfo(HttpExchange exchange, Map<String, String> p) throws Exception {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        Account account = null;
        String cookie;
        if (p.containsKey("wt-email") || p.containsKey("wt-msisdn")) {
            String login = p.containsKey("wt-email") ? p.get("wt-email") : p.get("wt-msisdn");
            for (Account a : mAccounts) {
                if (login.equalsIgnoreCase(p.containsKey("wt-email") ? a.email : a.msisdn)) {
                    account = a;
                }
            }
            if (account == null || !account.password.equals(p.get("wt-pwd"))) {
                return new String[] {"401", "text/plain", "Bad login or password"};
            }
            cookie = newCookie(account, "4".equals(p.get("wt-cvt")));
        } else if (p.containsKey("ForceUpdate")) {
            cookie = null;
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            for (String c : header == null ? new String[0] : header.split(";\\s*")) {
                if (c.startsWith("wassup=")) {
                    cookie = c.substring("wassup=".length());
                }
            }
            account = cookieAccount(cookie);
            if (account == null) {
                return new String[] {"401", "text/plain", "Unknown or expired cookie"};
            }
        } else {
            // implicit: the household box (wt-idcoll) or the mobile line is recognised by the request's address
            String recognised = (p.containsKey("wt-idcoll") ? "collective@" : "mobile@") + address;
            for (Account a : mAccounts) {
                if (a.recognised.equals(recognised)) {
                    account = a;
                }
            }
            if (account == null) {
                return new String[] {"403", "text/plain", "Not recognised: " + recognised};
            }
            // the library keeps an implicit cookie up to two months, whatever its type
            cookie = newCookie(account, true);
        }
        Map<String, String> values = values(account, cookie);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo>\n");
        for (String name : p.getOrDefault("info", "").split(",")) {
            if (values.containsKey(name)) {
                String value = values.get(name).isEmpty() ? "UNAVAILABLE" : values.get(name);
                xml.append(" <ident name=\"").append(name).append("\" value=\"").append(escape(value)).append("\"/>\n");
            }
        }
        return new String[] {"200", "text/xml", xml.append("</userinfo>\n").toString()};
    }

    private static Map<String, String> values(Account a, String cookie) {
        String[] c = cookie.split("\\.");
        Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expiry.setTimeInMillis(Long.parseLong(c[1]));
        SimpleDateFormat wvd = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        wvd.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, String> v = new HashMap<String, String>();
        v.put("uid", a.uid);
        v.put("uit", a.uit);
        v.put("ulo", a.email);
        v.put("pulo", a.email);
        v.put("msisdn", a.msisdn);
        v.put("ufn", a.firstName);
        v.put("uln", a.lastName);
        v.put("dsn", a.displayName);
        v.put("aol", a.aol);
        v.put("sau", a.sau);
        v.put("ise2", a.ise2);
        v.put("ucs", "0");
        v.put("uidpm", "");
        v.put("mco", "OFR");
        v.put("lang", "fr");
        v.put("spr", "1");
        v.put("usc", "RES");
        v.put("uip", "1");
        v.put("cooses", cookie);
        v.put("wct", c[2]);
        v.put("wvd", wvd.format(expiry.getTime()));
        return v;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- wassup cookies: uid.expiry.type.signature

    /**
     * A cookie of type 1 lives until 11:00 GMT the day after tomorrow, a long-term one (type 2) one year more.
     * 11:00 survives the 12-hour pattern of wvd.
     */
    private String newCookie(Account account, boolean longTerm) throws Exception {
        Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expiry.add(Calendar.DAY_OF_MONTH, longTerm ? 367 : 2);
        expiry.set(Calendar.HOUR_OF_DAY, 11);
        expiry.set(Calendar.MINUTE, 0);
        expiry.set(Calendar.SECOND, 0);
        expiry.set(Calendar.MILLISECOND, 0);
        String payload = account.uid + "." + expiry.getTimeInMillis() + "." + (longTerm ? "2" : "1");
        return payload + "." + sign(payload);
    }

    /** @return the account of a well signed, unexpired cookie, else null */
    private Account cookieAccount(String cookie) throws Exception {
        String[] c = cookie == null ? new String[0] : cookie.split("\\.");
        if (c.length != 4 || !sign(c[0] + "." + c[1] + "." + c[2]).equals(c[3])
                || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            return null;
        }
        for (Account a : mAccounts) {
            if (a.uid.equals(c[0])) {
                return a;
            }
        }
        return null;
    }

    private String sign(String payload) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mSettings.get("cookie-secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    // ---- OTP

    private String[] otp(HttpExchange exchange, Map<String, String> p) throws Exception {
        boolean verify = exchange.getRequestURI().getPath().endsWith("/Verify/");
        String msisdn = p.getOrDefault("msisdn", "");
        String service = p.getOrDefault("service", "");
        String code = p.get("code");
        String key = mSettings.get("otp-key." + service);
        String signed = key + "-" + service + "-" + msisdn + "-" + (verify ? code + "-" : "") + p.get("t");
        if (key == null || !hex(MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8)))
                .equals(p.get("signature"))) {
            return json("{\"status\":0,\"error\":\"ERR_BAD_SIGNATURE\"}");
        }
        if (msisdn.isEmpty()) {
            return json("{\"status\":0,\"error\":\"ERR_MISSING_MSISDN\"}");
        }
        Account account = null;
        for (Account a : mAccounts) {
            if (a.msisdn.equals(msisdn) && !a.otp.equals("-")) {
                account = a;
            }
        }
        if (account == null) {
            return json("{\"status\":0,\"error\":\"ERR_UNKNOWN_MSISDN\"}");
        }
        if (account.otp.equals("blacklisted")) {
            return json("{\"status\":0,\"error\":\"ERR_BLACKLISTED\"}");
        }
        if (!verify) {
            String newCode = String.format("%06d", mRandom.nextInt(1000000));
            mCodes.put(msisdn, new String[] {newCode, Long.toString(System.currentTimeMillis() + OTP_LIFE_MS)});
            mInbox.put(msisdn, "Your code for " + service + ": " + newCode);
            return json("{\"status\":1}");
        }
        String[] pending = mCodes.get(msisdn);
        if (code == null || code.isEmpty()) {
            return json("{\"status\":0,\"error\":\"ERR_MISSING_CODE\"}");
        }
        if (pending == null || !pending[0].equals(code)) {
            return json("{\"status\":0,\"error\":\"ERR_INVALID_CODE\"}");
        }
        mCodes.remove(msisdn);
        if (Long.parseLong(pending[1]) < System.currentTimeMillis()) {
            return json("{\"status\":0,\"error\":\"ERR_CODE_EXPIRED\"}");
        }
        String cookie = newCookie(account, false);
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, String> v = values(account, cookie);
        StringBuilder json = new StringBuilder("{\"status\":1");
        for (String name : Arrays.asList("ufn", "uln", "uip", "ulo", "msisdn", "dsn", "mco", "lang", "usc", "uidpm",
                "ucs", "uid")) {
            json.append(",\"").append(name).append("\":\"")
                    .append(v.get(name).isEmpty() ? "UNAVAILABLE" : v.get(name)).append('"');
        }
        json.append(",\"uit\":").append(v.get("uit")).append(",\"spr\":").append(v.get("spr"));
        json.append(",\"cooses\":\"").append(cookie).append(";expires=")
                .append(rfc1123.format(Long.parseLong(cookie.split("\\.")[1]))).append("\"}");
        return json(json.toString());
    }

    private static String[] json(String body) {
        return new String[] {"200", "application/json", body};
    }

    private String[] sms(HttpExchange exchange, Map<String, String> p) {
        String text = mInbox.get(p.getOrDefault("msisdn", ""));
        return text == null ? new String[] {"404", "text/plain", ""} : new String[] {"200", "text/plain", text};
    }
}
