// Replacement for the app's server, used by the
// start example (AppLaunch) and by the tests: the in-memory data of the replacement.
// Seed data (merchants, news, activities, adverts, groups, topics, prizes, messages) comes from
// seed.json or from load(json) in the same format; members, codes, favourites, comments, sign-ups,
// consults, IM dialogs, orders, score entries and uploaded files are created by the app's calls.
// Follows between members (no app call creates one) come from a "follows" array of the seed format
// or from addFollow(); reports and feedback rows are created by UserManager's calls.
package aopaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tables are lists of maps, one map a row. Table names: members, codes, merchants, services, news,
 * activities, adverts, groups, groupMembers, topics, comments, prizes, orders, scoreLog, favorites,
 * enrollments, consults, imDialogs, messages, follows, reports, feedbacks, and UserManager's message
 * lists reminders, invites, notices, praises, replies (rows with "uid" = the receiving member's kid)
 * (and any other name load() or table() is given).
 * Every public method locks the store; a handler that reads and writes several tables does the
 * same with synchronized (store).
 */
public class Store {

    /** A verification code is valid for 30 minutes. */
    static final long CODE_LIFE = 30 * 60 * 1000L;

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Random random = new SecureRandom();
    private int defaultScore = 0;
    private int fileNo = 0;

    /** Id field of each table; load() and the services give new rows max+1 there. */
    static final Map<String, String> ID_FIELDS = new LinkedHashMap<String, String>();
    static {
        ID_FIELDS.put("members", "kid");
        ID_FIELDS.put("codes", "codeId");
        ID_FIELDS.put("merchants", "merchantId");
        ID_FIELDS.put("services", "serviceId");
        ID_FIELDS.put("news", "newsId");
        ID_FIELDS.put("activities", "activitysId");
        ID_FIELDS.put("adverts", "advertId");
        ID_FIELDS.put("groups", "gid");
        ID_FIELDS.put("topics", "tid");
        ID_FIELDS.put("comments", "commentaryId");
        ID_FIELDS.put("prizes", "pid");
        ID_FIELDS.put("orders", "orderid");
        ID_FIELDS.put("messages", "messageId");
        ID_FIELDS.put("consults", "consultId");
        ID_FIELDS.put("enrollments", "enrollId");
    }

    /** Time fields kept as epoch milliseconds (AopaHttp data). */
    private static final String[] MS_FIELDS = {"createTime", "startTime", "endTime"};
    /** Time fields kept as "yyyy-MM-dd HH:mm:ss" strings (group / topic data). */
    private static final String[] TEXT_TIME_FIELDS = {"create_time", "update_time"};

    // ------------------------------------------------------------------ loading

    /** Adds the items of a seed-format JSON object: top-level arrays "merchants", "news", ... */
    public synchronized void load(String json) {
        JSONObject root = JSON.parseObject(json);
        for (String key : root.keySet()) {
            // anything but an array (e.g. the "_comment" line of seed.json) is not data
            if (!(root.get(key) instanceof JSONArray)) continue;
            JSONArray items = root.getJSONArray(key);
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                if ("members".equals(key)) {
                    loadMember(item);
                } else if ("follows".equals(key)) {
                    addFollow(item.getString("follower"), item.getString("followed"),
                            item.containsKey("time") ? toMillis(item.get("time")) : System.currentTimeMillis());
                } else if ("merchants".equals(key)) {
                    JSONArray services = (JSONArray) item.remove("services");
                    String merchantId = add("merchants", item);
                    if (services != null) {
                        for (int j = 0; j < services.size(); j++) {
                            JSONObject service = services.getJSONObject(j);
                            service.put("merchantId", merchantId);
                            add("services", service);
                        }
                    }
                } else {
                    add(key, item);
                }
            }
        }
    }

    public void load(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        load(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** A seed member: {account, password (plain), verified, username, score}. */
    private void loadMember(JSONObject item) {
        String kid = addMember(item.getString("account"), item.getString("password"),
                !Boolean.FALSE.equals(item.getBoolean("verified")));
        Map<String, Object> member = find("members", "kid", kid);
        if (item.containsKey("username")) member.put("username", item.getString("username"));
        if (item.containsKey("score")) setScore(kid, item.getIntValue("score"));
    }

    /** Adds a row to a table, normalising its times and giving it an id when it has none. */
    synchronized String add(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
        for (String f : MS_FIELDS) {
            if (copy.containsKey(f)) copy.put(f, toMillis(copy.get(f)));
        }
        for (String f : TEXT_TIME_FIELDS) {
            if (copy.containsKey(f)) copy.put(f, toText(copy.get(f)));
        }
        String idField = ID_FIELDS.get(table);
        String id = null;
        if (idField != null) {
            id = str(copy, idField);
            if (id.isEmpty()) id = nextId(table);
            copy.put(idField, id);
        }
        table(table).add(copy);
        return id;
    }

    // ------------------------------------------------------------------ tables

    /** The live rows of a table, created empty on first use. */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A copy of a table's row list (the rows themselves are live). */
    public synchronized List<Map<String, Object>> rows(String name) {
        return new ArrayList<Map<String, Object>>(table(name));
    }

    public List<Map<String, Object>> members() { return rows("members"); }
    public List<Map<String, Object>> codes() { return rows("codes"); }
    public List<Map<String, Object>> favorites() { return rows("favorites"); }
    public List<Map<String, Object>> comments() { return rows("comments"); }
    public List<Map<String, Object>> enrollments() { return rows("enrollments"); }
    public List<Map<String, Object>> consults() { return rows("consults"); }
    public List<Map<String, Object>> imDialogs() { return rows("imDialogs"); }
    public List<Map<String, Object>> orders() { return rows("orders"); }
    public List<Map<String, Object>> scoreLog() { return rows("scoreLog"); }
    public List<Map<String, Object>> groupMembers() { return rows("groupMembers"); }
    public List<Map<String, Object>> topics() { return rows("topics"); }
    public List<Map<String, Object>> prizes() { return rows("prizes"); }
    public List<Map<String, Object>> follows() { return rows("follows"); }
    public List<Map<String, Object>> reports() { return rows("reports"); }
    public List<Map<String, Object>> feedbacks() { return rows("feedbacks"); }

    /** First row whose field equals value, or null. */
    public synchronized Map<String, Object> find(String table, String field, String value) {
        for (Map<String, Object> row : table(table)) {
            if (str(row, field).equals(value)) return row;
        }
        return null;
    }

    /** Next free numeric id of a table: the largest numeric id plus one (ids start at 1). */
    synchronized String nextId(String table) {
        String idField = ID_FIELDS.get(table);
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(row, idField)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    // ------------------------------------------------------------------ members

    /** Creates a member as registration does and returns its id (kid). */
    public synchronized String addMember(String account, String plainPassword, boolean verified) {
        String kid = createMember(account, md5(plainPassword == null ? "" : plainPassword));
        find("members", "kid", kid).put("verified", verified);
        return kid;
    }

    /** Member by kid or by account, or null. The map is live. */
    public synchronized Map<String, Object> member(String kidOrAccount) {
        if (kidOrAccount == null || kidOrAccount.isEmpty()) return null;
        Map<String, Object> m = find("members", "kid", kidOrAccount);
        return m != null ? m : find("members", "account", kidOrAccount);
    }

    synchronized String createMember(String account, String passwordMd5) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String kid = nextId("members");
        boolean email = account.contains("@");
        m.put("kid", kid);
        m.put("account", account);
        m.put("accountType", email ? "email" : "phone");
        m.put("password", passwordMd5.toLowerCase());
        m.put("verified", false);
        m.put("token", "");
        m.put("username", email ? account.substring(0, account.indexOf('@')) : account);
        m.put("avatar", "");
        m.put("birth_date", "");
        m.put("phone", email ? "" : account);
        m.put("email", email ? account : "");
        m.put("country", "中国");
        m.put("province", "");
        m.put("city", "");
        m.put("county", "");
        m.put("gender", "0");
        m.put("age", 0);
        m.put("verifystatus", "0");
        m.put("verifytype", "0");
        m.put("total_score", defaultScore);
        m.put("curr_score", defaultScore);
        m.put("imAccount", "aopa" + kid);
        m.put("imAccountPwd", md5("im" + kid + random.nextLong()).substring(0, 12));
        m.put("createTime", System.currentTimeMillis());
        table("members").add(m);
        return kid;
    }

    /** Marks an account verified, as following the e-mail activation link would. */
    public synchronized void verify(String account) {
        Map<String, Object> m = member(account);
        if (m != null) m.put("verified", true);
    }

    /** Sets a member's current and total points. */
    public synchronized void setScore(String kid, int n) {
        Map<String, Object> m = member(kid);
        m.put("curr_score", n);
        m.put("total_score", n);
    }

    /** Credits (or, with n < 0, debits) a member's points with a ledger entry, as earning points does. */
    public synchronized void addScore(String kid, int n, String getway) {
        Map<String, Object> m = member(kid);
        m.put("curr_score", intOf(m.get("curr_score")) + n);
        if (n > 0) m.put("total_score", intOf(m.get("total_score")) + n);
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("kid", kid);
        entry.put("getway", getway);
        entry.put("score", n);
        entry.put("createtime", text(System.currentTimeMillis()));
        table("scoreLog").add(entry);
    }

    /** Points that members created from now on start with (default 0). */
    public synchronized void setDefaultScore(int n) {
        defaultScore = n;
    }

    // ------------------------------------------------------------------ follows

    /**
     * Member follower (kid or account) follows member followed (kid or account) since time (epoch ms);
     * a seed "follows" item is {follower, followed, time (optional, epoch ms or "yyyy-MM-dd HH:mm:ss")}.
     */
    public synchronized void addFollow(String follower, String followed, long time) {
        Map<String, Object> from = member(follower);
        Map<String, Object> to = member(followed);
        if (from == null || to == null) throw new IllegalArgumentException("no member: " + (from == null ? follower : followed));
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("follower", str(from, "kid"));
        f.put("followed", str(to, "kid"));
        f.put("time", time);
        table("follows").add(f);
    }

    // ------------------------------------------------------------------ codes

    /** Issues a new 6-digit code for an account and returns its codeId. */
    synchronized int issueCode(String account) {
        int codeId = Integer.parseInt(nextId("codes"));
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("codeId", String.valueOf(codeId));
        c.put("account", account);
        c.put("code", String.format("%06d", random.nextInt(1000000)));
        c.put("expiresAt", System.currentTimeMillis() + CODE_LIFE);
        c.put("used", false);
        table("codes").add(c);
        return codeId;
    }

    /** The code of a valid, unused codeId matching the typed code, or null. */
    synchronized Map<String, Object> checkCode(String codeId, String code) {
        Map<String, Object> c = find("codes", "codeId", codeId == null ? "" : codeId.trim());
        if (c == null || Boolean.TRUE.equals(c.get("used")) || !str(c, "code").equals(code == null ? "" : code.trim())
                || longOf(c.get("expiresAt")) < System.currentTimeMillis()) {
            return null;
        }
        return c;
    }

    /** The last code issued for an account (what the SMS or mail would have carried), or null. */
    public synchronized String lastCode(String account) {
        List<Map<String, Object>> codes = table("codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (str(codes.get(i), "account").equals(account)) return str(codes.get(i), "code");
        }
        return null;
    }

    /** The codeId of the last code issued for an account, or null. */
    public synchronized String lastCodeId(String account) {
        List<Map<String, Object>> codes = table("codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (str(codes.get(i), "account").equals(account)) return str(codes.get(i), "codeId");
        }
        return null;
    }

    // ------------------------------------------------------------------ files

    /** Stores an uploaded file under a new name ending with fileEnd and returns the name. */
    synchronized String saveFile(String prefix, byte[] data, String fileEnd) {
        fileNo++;
        String name = prefix + "_" + System.currentTimeMillis() + "_" + fileNo + fileEnd;
        files.put(name, data);
        return name;
    }

    /** An uploaded file by name, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    public java.util.Set<String> fileNames() {
        return Collections.unmodifiableSet(files.keySet());
    }

    // ------------------------------------------------------------------ helpers

    static String str(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static int intOf(Object v) {
        if (v == null) return 0;
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long longOf(Object v) {
        if (v == null) return 0;
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Epoch ms of a number, a "yyyy-MM-dd HH:mm:ss" or a "yyyy-MM-dd" string. */
    static long toMillis(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        String s = String.valueOf(v).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignored) {
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time: " + s);
        }
    }

    static String toText(Object v) {
        if (v instanceof Number) return text(((Number) v).longValue());
        return String.valueOf(v);
    }

    static String text(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Random random() {
        return random;
    }
}
