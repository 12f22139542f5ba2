// Replacement for the app's server, used by the
// start example (AppLaunch) and by the tests: the logic of the AopaHttp services and of
// the managers' form paths, on the data of Store.
package aopaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static aopaserver.Store.intOf;
import static aopaserver.Store.longOf;
import static aopaserver.Store.str;

class Services {

    /** Prize pictures of the exchange records are given as full URLs (ExchangeRecordAdapter). */
    static final String PRIZE_IMAGE_URL = "http://images.example/res/images/prize/";

    private final Store store;

    Services(Store store) {
        this.store = store;
    }

    // =================================================================== AopaHttp

    /** The reply of an AopaHttp service, or null when the service is unknown. */
    JSONObject aopa(String service, JSONObject q) {
        synchronized (store) {
            switch (service) {
                // account
                case "memberLoginService": return memberLogin(q);
                case "regMemberInfoService": return regMemberInfo(q);
                case "getCodeByAccountService": return getCodeByAccount(q);
                case "regValidateCodeService": return regValidateCode(q);
                case "backMemberPasswordService": return backMemberPassword(q);
                case "validateBackMemberPasswordService": return validateBackMemberPassword(q);
                // profile
                case "updateMemberUserNameService": return updateMemberUserName(q);
                case "uploadImageService": return uploadImage(q);
                case "updateMemberHeadImageService": return updateMemberHeadImage(q);
                // merchants
                case "getMerchantListByPopularityService": return merchantList(allMerchants(), q);
                case "getMerchantListByAddressIdsService": return getMerchantListByAddressIds(q);
                case "getSearchMerchantListService": return getSearchMerchantList(q);
                case "getAdvertListByClassService": return getAdvertListByClass(q);
                case "getMerchantInfoService": return getMerchantInfo(q);
                case "getMerchantServiceList": return getMerchantServiceList(q);
                case "getMerchantServiceInfo": return getMerchantServiceInfo(q);
                case "addConsultService": return addConsult(q);
                case "addUserImDialogService": return addUserImDialog(q);
                case "addFavoritesService": return addFavorites(q);
                case "deleteFavoritesService": return deleteFavorites(q);
                case "getMerchantListService": return getMerchantList(q);
                // news and comments
                case "getNewsListService": return getNewsList(q);
                case "getNewsInfoService": return getNewsInfo(q);
                case "getCommentaryListService": return getCommentaryList(q);
                case "addCommentaryService": return addCommentary(q);
                case "getMyfavoritesService": return getMyfavorites(q);
                case "getNewsListByIdsService": return getNewsListByIds(q);
                // activities
                case "getSearchActivityListService": return getSearchActivityList(q);
                case "getMerchantActivityInfoService": return getMerchantActivityInfo(q);
                case "joinMerchantActivityService": return joinMerchantActivity(q);
                case "getMemberActivityList": return getMemberActivityList(q);
                // messages
                case "getMyMessageService": return getMyMessage(q);
                default: return null;
            }
        }
    }

    // ------------------------------------------------------------------ account

    private JSONObject memberLogin(JSONObject q) {
        String account = q.getString("account");
        Map<String, Object> m = memberByAccount(account);
        if (m == null) return fail(22, "账号不存在");
        String password = q.getString("password");
        String token = q.getString("token");
        if (!isEmpty(password)) {
            if (!password.equalsIgnoreCase(str(m, "password"))) return fail(23, "密码错误");
        } else if (isEmpty(token) || !token.equals(str(m, "token"))) {
            return fail(23, "登录已失效，请重新登录");
        }
        if (!Boolean.TRUE.equals(m.get("verified"))) return fail(26, "账号未验证，请先完成验证");
        if (!isEmpty(password)) {
            if (token != null) m.put("token", token);
            for (String f : new String[]{"did", "dosv", "appv", "dtype"}) {
                if (q.containsKey(f)) m.put(f, q.getString(f));
            }
        }
        m.put("lastLogin", System.currentTimeMillis());
        JSONObject r = ok("登录成功");
        r.putAll(memberView(m));
        return r;
    }

    /** The member as the login answer carries it: the User prefs' names plus id aliases. */
    static Map<String, Object> memberView(Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        String kid = str(m, "kid");
        v.put("kid", kid);
        v.put("id", kid);
        v.put("uid", kid);
        v.put("userid", kid);
        v.put("aid", kid);
        v.put("account", str(m, "account"));
        for (String f : new String[]{"username", "avatar", "birth_date", "phone", "email", "country", "province",
                "city", "county", "token", "gender", "verifystatus", "verifytype"}) {
            v.put(f, str(m, f));
        }
        v.put("age", intOf(m.get("age")));
        v.put("total_score", intOf(m.get("total_score")));
        v.put("curr_score", intOf(m.get("curr_score")));
        v.put("imAccount", str(m, "imAccount"));
        v.put("imAccountPwd", str(m, "imAccountPwd"));
        return v;
    }

    private JSONObject regMemberInfo(JSONObject q) {
        String account = trim(q.getString("account"));
        if (account.isEmpty() || isEmpty(q.getString("password"))) return fail(1, "账号和密码不能为空");
        if (memberByAccount(account) != null) return fail(21, "该账号已注册");
        String kid = store.createMember(account, q.getString("password"));
        Map<String, Object> m = store.member(kid);
        m.put("token", q.getString("token") == null ? "" : q.getString("token"));
        for (String f : new String[]{"did", "dosv", "appv", "dtype"}) {
            if (q.containsKey(f)) m.put(f, q.getString(f));
        }
        JSONObject r = ok("注册成功");
        r.put("codeId", store.issueCode(account));
        return r;
    }

    private JSONObject getCodeByAccount(JSONObject q) {
        String account = trim(q.getString("account"));
        if (memberByAccount(account) == null) return fail(22, "账号不存在");
        JSONObject r = ok("验证码已发送");
        r.put("codeId", store.issueCode(account));
        return r;
    }

    private JSONObject regValidateCode(JSONObject q) {
        Map<String, Object> c = store.checkCode(q.getString("id"), q.getString("code"));
        if (c == null) return fail(24, "验证码错误或已过期");
        Map<String, Object> m = memberByAccount(str(c, "account"));
        if (m == null) return fail(22, "账号不存在");
        c.put("used", true);
        m.put("verified", true);
        return ok("验证成功");
    }

    private JSONObject backMemberPassword(JSONObject q) {
        String account = trim(q.getString("account"));
        if (memberByAccount(account) == null) return fail(22, "账号不存在");
        JSONObject r = ok(account.contains("@") ? "找回密码链接已下发到您的邮箱" : "验证码已发送");
        r.put("codeId", store.issueCode(account));
        return r;
    }

    private JSONObject validateBackMemberPassword(JSONObject q) {
        Map<String, Object> c = store.checkCode(q.getString("codeId"), q.getString("code"));
        if (c == null) return fail(24, "验证码错误或已过期");
        Map<String, Object> m = memberByAccount(str(c, "account"));
        if (m == null) return fail(22, "账号不存在");
        if (isEmpty(q.getString("newPassword"))) return fail(1, "新密码不能为空");
        c.put("used", true);
        m.put("password", q.getString("newPassword").toLowerCase());
        return ok("找回密码成功");
    }

    // ------------------------------------------------------------------ profile

    private JSONObject updateMemberUserName(JSONObject q) {
        Map<String, Object> m = store.member(trim(q.getString("id")));
        if (m == null) return fail(22, "用户不存在");
        String username = trim(q.getString("username"));
        if (username.isEmpty()) return fail(1, "昵称不能为空");
        m.put("username", username);
        JSONObject r = ok("修改成功");
        r.put("username", username);
        return r;
    }

    private JSONObject uploadImage(JSONObject q) {
        byte[] data = decodeImage(q.getString("images"));
        if (data == null) return fail(1, "上传失败");
        String fileEnd = isEmpty(q.getString("fileEnd")) ? ".jpeg" : q.getString("fileEnd");
        JSONObject r = ok("上传成功");
        r.put("imagePath", store.saveFile("head", data, fileEnd));
        return r;
    }

    private JSONObject updateMemberHeadImage(JSONObject q) {
        Map<String, Object> m = store.member(trim(q.getString("id")));
        if (m == null) return fail(22, "用户不存在");
        m.put("avatar", trim(q.getString("imgUrl")));
        return ok("修改成功");
    }

    // ------------------------------------------------------------------ merchants

    private List<Map<String, Object>> allMerchants() {
        return store.rows("merchants");
    }

    /** Sorts by popularity (sortBy 2 = ascending, else descending) and pages by page/rows. */
    private JSONObject merchantList(List<Map<String, Object>> merchants, JSONObject q) {
        final boolean asc = "2".equals(q.getString("sortBy"));
        Collections.sort(merchants, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Integer.compare(popularity(a), popularity(b));
                return asc ? c : -c;
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : page(merchants, q)) list.add(merchantItem(m));
        return okList(list);
    }

    private JSONObject getMerchantListByAddressIds(JSONObject q) {
        Set<String> ids = idSet(q.getString("ids"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : allMerchants()) {
            if (ids.contains(str(m, "provinceId"))) found.add(m);
        }
        return merchantList(found, q);
    }

    private JSONObject getSearchMerchantList(JSONObject q) {
        String text = trim(q.getString("labelName"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : allMerchants()) {
            boolean hit = str(m, "merchanName").contains(text);
            for (String label : labels(m)) {
                if (label.contains(text)) hit = true;
            }
            if (hit) found.add(m);
        }
        return merchantList(found, q);
    }

    private JSONObject getAdvertListByClass(JSONObject q) {
        Set<String> types = idSet(q.getString("classTypes"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.rows("adverts")) {
            if (types.contains(str(a, "classType"))) found.add(a);
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Integer.compare(intOf(a.get("sort")), intOf(b.get("sort")));
                return c != 0 ? c : Long.compare(longOf(a.get("advertId")), longOf(b.get("advertId")));
            }
        });
        return okList(new ArrayList<Object>(found));
    }

    private JSONObject getMerchantInfo(JSONObject q) {
        Map<String, Object> m = store.find("merchants", "merchantId", trim(q.getString("merchantId")));
        if (m == null) return fail(1, "企业不存在");
        JSONObject r = ok("成功");
        r.put("merchanDes", str(m, "merchanDes"));
        r.put("isFavorites", favorite(q.getString("uid"), "1", str(m, "merchantId")) != null ? "1" : "0");
        Map<String, Object> merchant = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"merchantId", "merchanName", "merchanSummary", "merchanLogo", "merchanPic",
                "merchanType", "state"}) {
            merchant.put(f, str(m, f));
        }
        merchant.put("merchantPopularity", String.valueOf(popularity(m)));
        r.put("merchant", merchant);
        r.put("list", labelList(m));
        return r;
    }

    private JSONObject getMerchantServiceList(JSONObject q) {
        String merchantId = trim(q.getString("merchantId"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.rows("services")) {
            if (str(s, "merchantId").equals(merchantId)) found.add(s);
        }
        sortByLong(found, "createTime", false);
        return okList(new ArrayList<Object>(found));
    }

    private JSONObject getMerchantServiceInfo(JSONObject q) {
        Map<String, Object> s = store.find("services", "serviceId", trim(q.getString("serviceId")));
        if (s == null) return fail(1, "服务不存在");
        JSONObject r = ok("成功");
        r.put("merchantService", s);
        return r;
    }

    private JSONObject addConsult(JSONObject q) {
        if (store.find("merchants", "merchantId", trim(q.getString("merchantId"))) == null) return fail(1, "企业不存在");
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"uid", "uname", "consultType", "consultClass", "merchantId", "merchantTitle",
                "contactName", "contactMobile", "hopeTime"}) {
            c.put(f, trim(q.getString(f)));
        }
        c.put("createTime", System.currentTimeMillis());
        JSONObject r = ok("预约成功");
        r.put("consultId", store.add("consults", c));
        return r;
    }

    private JSONObject addUserImDialog(JSONObject q) {
        Map<String, Object> m = store.find("merchants", "merchantId", trim(q.getString("toUid")));
        if (m == null) return fail(1, "企业不存在");
        if (str(m, "imAccount").isEmpty()) return fail(33, "此公司未开启此功能");
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"fromUid", "fromType", "fromNickname", "toUid"}) {
            d.put(f, trim(q.getString(f)));
        }
        d.put("createTime", System.currentTimeMillis());
        store.table("imDialogs").add(d);
        JSONObject r = ok("成功");
        r.put("imAccount", str(m, "imAccount"));
        return r;
    }

    private JSONObject addFavorites(JSONObject q) {
        String uid = trim(q.getString("uid"));
        if (store.member(uid) == null) return fail(22, "请先登录");
        String type = trim(q.getString("favoritesType"));
        String toid = trim(q.getString("toid"));
        if (favorite(uid, type, toid) == null) {
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("uid", uid);
            f.put("favoritesType", type);
            f.put("toid", toid);
            f.put("createTime", System.currentTimeMillis());
            store.table("favorites").add(f);
        }
        return ok("1".equals(type) ? "已关注" : "已收藏");
    }

    private JSONObject deleteFavorites(JSONObject q) {
        Map<String, Object> f = favorite(q.getString("uid"), trim(q.getString("favoritesType")), trim(q.getString("toid")));
        if (f != null) store.table("favorites").remove(f);
        return ok("已取消");
    }

    private JSONObject getMerchantList(JSONObject q) {
        List<Object> list = new ArrayList<Object>();
        for (String id : idList(q.getString("ids"))) {
            Map<String, Object> m = store.find("merchants", "merchantId", id);
            if (m != null) list.add(merchantItem(m));
        }
        return okList(list);
    }

    /** Seed popularity plus one for each follower. */
    private int popularity(Map<String, Object> m) {
        int followers = 0;
        for (Map<String, Object> f : store.table("favorites")) {
            if ("1".equals(str(f, "favoritesType")) && str(f, "toid").equals(str(m, "merchantId"))) followers++;
        }
        return intOf(m.get("merchantPopularity")) + followers;
    }

    private Map<String, Object> merchantItem(Map<String, Object> m) {
        Map<String, Object> merchant = new LinkedHashMap<String, Object>();
        merchant.put("merchantId", str(m, "merchantId"));
        merchant.put("merchanPic", str(m, "merchanPic"));
        merchant.put("merchanName", str(m, "merchanName"));
        merchant.put("merchanSummary", str(m, "merchanSummary"));
        merchant.put("merchantPopularity", String.valueOf(popularity(m)));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("merchant", merchant);
        item.put("list", labelList(m));
        return item;
    }

    private static List<String> labels(Map<String, Object> m) {
        List<String> labels = new ArrayList<String>();
        Object v = m.get("labels");
        if (v instanceof List) {
            for (Object o : (List<?>) v) labels.add(String.valueOf(o));
        }
        return labels;
    }

    private static List<Object> labelList(Map<String, Object> m) {
        List<Object> list = new ArrayList<Object>();
        for (String label : labels(m)) {
            Map<String, Object> l = new LinkedHashMap<String, Object>();
            l.put("labelName", label);
            list.add(l);
        }
        return list;
    }

    private Map<String, Object> favorite(String uid, String type, String toid) {
        for (Map<String, Object> f : store.table("favorites")) {
            if (str(f, "uid").equals(trim(uid)) && str(f, "favoritesType").equals(type) && str(f, "toid").equals(toid)) {
                return f;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ news and comments

    private JSONObject getNewsList(JSONObject q) {
        String merchantId = trim(q.getString("merchantId"));
        String newsClass = trim(q.getString("newsClass"));
        String recommended = trim(q.getString("recommended"));
        String newsType = trim(q.getString("newsType"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : store.rows("news")) {
            if (!merchantId.isEmpty() && !"0".equals(merchantId) && !merchantId.equals(str(n, "merchantId"))) continue;
            if (!newsClass.isEmpty() && !"0".equals(newsClass) && !newsClass.equals(str(n, "newsClass"))) continue;
            if ("1".equals(recommended) && !"1".equals(str(n, "recommended"))) continue;
            if (!newsType.isEmpty() && !"0".equals(newsType) && !newsType.equals(str(n, "newsType"))) continue;
            found.add(n);
        }
        // orderBy 2 = by reads, otherwise by time; sortBy 2 = ascending, otherwise descending
        sortByLong(found, "2".equals(q.getString("orderBy")) ? "readCount" : "createTime", "2".equals(q.getString("sortBy")));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> n : page(found, q)) list.add(newsItem(n));
        return okList(list);
    }

    private static Map<String, Object> newsItem(Map<String, Object> n) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"newsId", "merchantId", "newsTitle", "newsSummary", "newsPic", "newsClass",
                "newsClassName", "newsType"}) {
            item.put(f, str(n, f));
        }
        item.put("readCount", intOf(n.get("readCount")));
        item.put("createTime", longOf(n.get("createTime")));
        return item;
    }

    private JSONObject getNewsInfo(JSONObject q) {
        Map<String, Object> n = store.find("news", "newsId", trim(q.getString("newsId")));
        if (n == null) return fail(1, "资讯不存在");
        n.put("readCount", intOf(n.get("readCount")) + 1);
        JSONObject r = ok("成功");
        r.put("isFavorites", favorite(q.getString("uid"), "3", str(n, "newsId")) != null ? "1" : "0");
        Map<String, Object> info = newsItem(n);
        info.put("newsContent", str(n, "newsContent"));
        r.put("newsInfo", info);
        return r;
    }

    private JSONObject getCommentaryList(JSONObject q) {
        String type = trim(q.getString("commentaryType"));
        String toid = trim(q.getString("toid"));
        String uid = trim(q.getString("uid"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.rows("comments")) {
            if (!type.equals(str(c, "commentaryType"))) continue;
            if (!toid.isEmpty() && !toid.equals(str(c, "toid"))) continue;
            if (toid.isEmpty() && !uid.equals(str(c, "uid"))) continue;
            found.add(c);
        }
        sortByLong(found, "createTime", "2".equals(q.getString("sortBy")));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> c : page(found, q)) list.add(commentItem(c));
        return okList(list);
    }

    private static Map<String, Object> commentItem(Map<String, Object> c) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("commintary", c);
        return item;
    }

    private JSONObject addCommentary(JSONObject q) {
        String uid = trim(q.getString("uid"));
        Map<String, Object> m = store.member(uid);
        if (m == null) return fail(22, "请先登录");
        String type = trim(q.getString("commentaryType"));
        String toid = trim(q.getString("toid"));
        String toTitle = q.getString("toTitle");
        if (isEmpty(toTitle) && "3".equals(type)) {
            toTitle = str(store.find("news", "newsId", toid), "newsTitle");
        }
        JSONObject r = ok("评论成功");
        r.put("commentaryId", addComment(type, toid, toTitle, m, q.getString("commentaryContext"),
                q.containsKey("uname") ? q.getString("uname") : null, q.getString("headimageurl")));
        return r;
    }

    /** Stores a comment by member m (name and avatar default to the member's own). */
    private String addComment(String type, String toid, String toTitle, Map<String, Object> m, String content,
                              String uname, String headimageurl) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("commentaryType", type);
        c.put("toid", toid);
        c.put("toTitle", toTitle == null ? "" : toTitle);
        c.put("uid", str(m, "kid"));
        c.put("uname", isEmpty(uname) ? str(m, "username") : uname);
        c.put("headimageurl", isEmpty(headimageurl) ? str(m, "avatar") : headimageurl);
        c.put("commentaryContext", content == null ? "" : content);
        c.put("state", "1");
        c.put("createTime", System.currentTimeMillis());
        return store.add("comments", c);
    }

    private JSONObject getMyfavorites(JSONObject q) {
        String uid = trim(q.getString("uid"));
        String type = trim(q.getString("favoritesType"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : store.rows("favorites")) {
            if (str(f, "uid").equals(uid) && str(f, "favoritesType").equals(type)) found.add(f);
        }
        sortByLong(found, "createTime", false);
        JSONObject r = ok("成功");
        r.put("list", found);
        return r;
    }

    private JSONObject getNewsListByIds(JSONObject q) {
        List<Object> list = new ArrayList<Object>();
        for (String id : idList(q.getString("ids"))) {
            Map<String, Object> n = store.find("news", "newsId", id);
            if (n != null) list.add(newsItem(n));
        }
        return okList(list);
    }

    // ------------------------------------------------------------------ activities

    private JSONObject getSearchActivityList(JSONObject q) {
        String cityIds = trim(q.getString("cityIds"));
        Set<String> ids = idSet(cityIds);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.rows("activities")) {
            if (cityIds.isEmpty() || ids.contains(str(a, "activitysCity"))) found.add(a);
        }
        JSONObject r = activityList(found, q);
        // no "list" at all when the page is empty: FragmentMainTabActivity shows its empty view
        // (or "没有更多数据" at a page end) only for a reply without one
        if (((List<?>) r.get("list")).isEmpty()) r.remove("list");
        return r;
    }

    /** sortBy 2 = earliest start first, otherwise latest start first; paged. */
    private JSONObject activityList(List<Map<String, Object>> found, JSONObject q) {
        sortByLong(found, "startTime", "2".equals(q.getString("sortBy")));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> a : page(found, q)) list.add(activityItem(a));
        return okList(list);
    }

    private Map<String, Object> activityItem(Map<String, Object> a) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"activitysId", "merchantId", "activitysTitle", "activitysSummary", "activitysPic",
                "activitysCity", "activitysCityName", "activitysAddress"}) {
            item.put(f, str(a, f));
        }
        item.put("enterNum", enterNum(str(a, "activitysId")));
        item.put("startTime", longOf(a.get("startTime")));
        item.put("endTime", longOf(a.get("endTime")));
        return item;
    }

    private int enterNum(String activitysId) {
        int n = 0;
        for (Map<String, Object> e : store.table("enrollments")) {
            if (str(e, "activitysId").equals(activitysId)) n++;
        }
        return n;
    }

    private Map<String, Object> enrollment(String activitysId, String uid) {
        for (Map<String, Object> e : store.table("enrollments")) {
            if (str(e, "activitysId").equals(activitysId) && str(e, "uid").equals(uid)) return e;
        }
        return null;
    }

    private JSONObject getMerchantActivityInfo(JSONObject q) {
        Map<String, Object> a = store.find("activities", "activitysId", trim(q.getString("activitysId")));
        if (a == null) return fail(1, "活动不存在");
        JSONObject r = ok("成功");
        String uid = trim(q.getString("uid"));
        r.put("isFavorites", !uid.isEmpty() && enrollment(str(a, "activitysId"), uid) != null ? "1" : "0");
        Map<String, Object> info = activityItem(a);
        info.put("activitysContent", str(a, "activitysContent"));
        r.put("merchantActivitys", info);
        return r;
    }

    private JSONObject joinMerchantActivity(JSONObject q) {
        Map<String, Object> a = store.find("activities", "activitysId", trim(q.getString("activitysId")));
        if (a == null) return fail(1, "活动不存在");
        String uid = trim(q.getString("uid"));
        if (store.member(uid) == null) return fail(22, "请先登录");
        String activitysId = str(a, "activitysId");
        JSONObject r;
        if (enrollment(activitysId, uid) != null) {
            r = ok("您已报名");
        } else {
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            e.put("activitysId", activitysId);
            e.put("uid", uid);
            e.put("uname", trim(q.getString("uname")));
            e.put("headimageurl", trim(q.getString("headimageurl")));
            e.put("contactName", trim(q.getString("contactName")));
            e.put("contactMobile", trim(q.getString("contactMoblie")));
            e.put("createTime", System.currentTimeMillis());
            store.add("enrollments", e);
            r = ok("报名成功");
        }
        r.put("enterNum", enterNum(activitysId));
        return r;
    }

    private JSONObject getMemberActivityList(JSONObject q) {
        String uid = trim(q.getString("uid"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.rows("activities")) {
            if (!uid.isEmpty() && enrollment(str(a, "activitysId"), uid) != null) found.add(a);
        }
        JSONObject r = activityList(found, q);
        // no "list" when the page is empty: the grid shows its empty view (or "no more") then
        if (((List<?>) r.get("list")).isEmpty()) r.remove("list");
        return r;
    }

    // ------------------------------------------------------------------ messages

    private JSONObject getMyMessage(JSONObject q) {
        String uid = trim(q.getString("uid"));
        String type = trim(q.getString("messageType"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> msg : store.rows("messages")) {
            // a message without uid goes to every member
            String to = str(msg, "uid");
            if ((to.isEmpty() || to.equals(uid)) && type.equals(str(msg, "messageType"))) found.add(msg);
        }
        sortByLong(found, "createTime", "2".equals(q.getString("sortBy")));
        List<Object> list = new ArrayList<Object>(page(found, q));
        JSONObject r = ok("成功");
        // no "list" when the page is empty: the message tabs show their empty view (or "no more") then
        if (!list.isEmpty()) r.put("list", list);
        return r;
    }

    // =================================================================== manager paths

    static final String GROUP = "/app/server/api/appsecure/group/";
    static final String APPSERVER = "/app/appserver/api/appsecure/";
    static final String AOPASERVER = "/app/aopaserver/api/appsecure/";

    /** The reply of a manager path, or null when the path is unknown. */
    JSONObject manager(String path, Map<String, String> p) {
        synchronized (store) {
            switch (path) {
                case GROUP + "list.php": return groupList(p);
                case GROUP + "join.php": return groupJoin(p);
                case GROUP + "info.php": return groupInfo(p);
                case GROUP + "topicinfo.php": return topicInfo(p);
                case APPSERVER + "group/comm.php": return topicComm(p);
                case AOPASERVER + "group/topicput.php": return topicPut(p);
                case APPSERVER + "prize/list.php": return prizeList(p);
                case APPSERVER + "prize/exchange.php": return prizeExchange(p);
                case AOPASERVER + "score/getrecords.do": return scoreRecords(p);
                case AOPASERVER + "score/getmyscore.do": return myScore(p);
                default:
                    if (path.startsWith(AOPASERVER + "user/")) {
                        return user(path.substring((AOPASERVER + "user/").length()), p);
                    }
                    return null;
            }
        }
    }

    /**
     * UserManager's paths, http://yun.aopa.org.cn/app/aopaserver/api/appsecure/user/NAME.do (NAME is the
     * part after "user/"); null = unknown path. Every call carries userid (the current member's kid) and
     * key, which is not checked. A failure is an errcode reply (VolleyManager passes it to faild()).
     */
    JSONObject user(String name, Map<String, String> p) {
        switch (name) {
            case "report.do": return userReport(p);
            case "feedback.do": return userFeedback(p);
            case "myinfo.do": return userMyInfo(p);
            case "userinfo.do": return userInfo(p);
            case "update.do": return userUpdate(p);
            case "upload.do": return userUpload(p);
            case "contactcount.do": return userContactCount(p);
            case "followlist.do": return userFollowList(p);
            case "fanslist.do": return userFansList(p);
            case "newfriendlist.do": return userNewFriendList(p);
            case "pushlist.do": return userMessageList("reminders", "rmdetailList", p);
            case "invitelist.do": return userMessageList("invites", "inviteList", p);
            case "msglist.do": return userMessageList("notices", "msgDtoList", p);
            case "praiselist.do": return userMessageList("praises", "praiseList", p);
            case "replylist.do": return userMessageList("replies", "replayList", p);
            default: return null;
        }
    }

    /** AppReportActivity: a report on a topic. */
    private JSONObject userReport(Map<String, String> p) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("kid", trim(p.get("userid")));
        row.put("rid", trim(p.get("rid")));
        row.put("content", p.get("content") == null ? "" : p.get("content"));
        row.put("time", System.currentTimeMillis());
        store.table("reports").add(row);
        return status(100, "举报成功");
    }

    /** FeedBackActivity: feedback with optional WeChat id and phone. */
    private JSONObject userFeedback(Map<String, String> p) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("kid", trim(p.get("userid")));
        row.put("wxnum", trim(p.get("wxnum")));
        row.put("phone", trim(p.get("phone")));
        row.put("content", p.get("content") == null ? "" : p.get("content"));
        row.put("time", System.currentTimeMillis());
        store.table("feedbacks").add(row);
        return status(100, "反馈成功");
    }

    /** PersonalInfoActivity: the member's profile under baseUserDto. */
    private JSONObject userMyInfo(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("uid")));
        if (m == null) return errcode("101", "用户不存在");
        Map<String, Object> dto = new LinkedHashMap<String, Object>();
        dto.put("username", str(m, "username"));
        dto.put("usersex", str(m, "gender"));
        dto.put("imageurl", str(m, "avatar"));
        dto.put("usertype", str(m, "verifytype"));
        dto.put("usersign", str(m, "usersign"));
        dto.put("height", str(m, "height"));
        dto.put("birthday", str(m, "birth_date"));
        JSONObject r = status(100, "成功");
        r.put("baseUserDto", dto);
        return r;
    }

    /** UserInfoActivity: a member's card and that member's topics, newest first, paged. */
    private JSONObject userInfo(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("seeuserid")));
        if (m == null) return errcode("101", "用户不存在");
        JSONObject r = status(100, "成功");
        r.put("username", str(m, "username"));
        r.put("headimageurl", str(m, "avatar"));
        r.put("score", intOf(m.get("total_score")));
        r.put("verifytype", str(m, "verifytype"));
        r.put("verifystatus", str(m, "verifystatus"));
        r.put("sex", intOf(m.get("gender")));
        r.put("age", intOf(m.get("age")));
        List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.rows("topics")) {
            if (str(t, "kid").equals(str(m, "kid"))) topics.add(t);
        }
        sortByText(topics, "create_time", false);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> t : pageOf(topics, p.get("pageNum"), p.get("pageSize"))) list.add(topicView(t));
        r.put("topiclist", list);
        return r;
    }

    /** UserPerfectInfoActivity: one profile field of the current member. */
    private JSONObject userUpdate(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("userid")));
        if (m == null) return errcode("101", "请先登录");
        String item = trim(p.get("item"));
        if (item.isEmpty()) return errcode("102", "修改项不能为空");
        String value = trim(p.get("value"));
        if ("sex".equals(item)) {
            m.put("gender", intOf(value));
        } else if ("birthday".equals(item)) {
            m.put("birth_date", value);
        } else if ("address".equals(item)) {
            // "province city county" (User.getAddress / setAddress)
            String[] parts = value.split(" ");
            m.put("province", parts.length > 0 ? parts[0] : "");
            m.put("city", parts.length > 1 ? parts[1] : "");
            m.put("county", parts.length > 2 ? parts[2] : "");
        } else {
            m.put(item, value);
        }
        return status(100, "修改成功");
    }

    /** UserManager.upLoadImage: Base64 file bytes; the stored name is served under /files/. */
    private JSONObject userUpload(Map<String, String> p) {
        byte[] data = decodeImage(p.get("file"));
        if (data == null) return errcode("101", "上传失败");
        String filename = trim(p.get("filename"));
        int dot = filename.lastIndexOf('.');
        String fileEnd = dot >= 0 ? filename.substring(dot) : ".jpg";
        JSONObject r = new JSONObject(true);
        r.put("key", store.saveFile("user", data, fileEnd));
        r.put("hash", md5Hex(data));
        return r;
    }

    /** MyContactActivity: how many members uid follows and how many follow uid. */
    private JSONObject userContactCount(Map<String, String> p) {
        String uid = trim(p.get("uid"));
        JSONObject r = status(100, "成功");
        r.put("flwCount", following(uid).size());
        r.put("fansCount", followers(uid, 0).size());
        return r;
    }

    private JSONObject userFollowList(Map<String, String> p) {
        String uid = trim(p.get("uid"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : pageOf(following(uid), p.get("pageNum"), p.get("pageSize"))) {
            list.add(contactView("rcvuserid", str(f, "followed"), uid));
        }
        JSONObject r = status(100, "成功");
        r.put("flwList", list);
        return r;
    }

    private JSONObject userFansList(Map<String, String> p) {
        String uid = trim(p.get("uid"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : pageOf(followers(uid, 0), p.get("pageNum"), p.get("pageSize"))) {
            list.add(contactView("snduserid", str(f, "follower"), uid));
        }
        JSONObject r = status(100, "成功");
        r.put("fansList", list);
        return r;
    }

    /** New friends: members who started following uid in the last 7 days. */
    private JSONObject userNewFriendList(Map<String, String> p) {
        String uid = trim(p.get("uid"));
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> f : pageOf(followers(uid, since), p.get("pageNum"), p.get("pageSize"))) {
            list.add(contactView("userid", str(f, "follower"), uid));
        }
        JSONObject r = status(100, "成功");
        r.put("newFriendList", list);
        return r;
    }

    /** Rows of a message table addressed to uid, newest first, paged, under listKey (always present). */
    private JSONObject userMessageList(String table, String listKey, Map<String, String> p) {
        String uid = trim(p.get("uid"));
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.rows(table)) {
            if (str(row, "uid").equals(uid)) mine.add(row);
        }
        Collections.reverse(mine);
        JSONObject r = status(100, "成功");
        r.put(listKey, new ArrayList<Object>(pageOf(mine, p.get("pageNum"), p.get("pageSize"))));
        return r;
    }

    /** Follow rows of members uid follows, newest first. */
    private List<Map<String, Object>> following(String uid) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : store.rows("follows")) {
            if (str(f, "follower").equals(uid)) found.add(f);
        }
        sortByLong(found, "time", false);
        return found;
    }

    /** Follow rows of members following uid since the given time (epoch ms), newest first. */
    private List<Map<String, Object>> followers(String uid, long since) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : store.rows("follows")) {
            if (str(f, "followed").equals(uid) && longOf(f.get("time")) >= since) found.add(f);
        }
        sortByLong(found, "time", false);
        return found;
    }

    private boolean follows(String follower, String followed) {
        for (Map<String, Object> f : store.table("follows")) {
            if (str(f, "follower").equals(follower) && str(f, "followed").equals(followed)) return true;
        }
        return false;
    }

    /** One contact row; flwstatus 1 when uid and the other member follow each other. */
    private Map<String, Object> contactView(String idKey, String otherKid, String uid) {
        Map<String, Object> other = store.member(otherKid);
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put(idKey, otherKid);
        v.put("username", str(other, "username"));
        v.put("usersign", str(other, "usersign"));
        v.put("imageurl", str(other, "avatar"));
        v.put("flwstatus", follows(uid, otherKid) && follows(otherKid, uid) ? 1 : 0);
        return v;
    }

    // ------------------------------------------------------------------ groups and topics

    private JSONObject groupList(Map<String, String> p) {
        String kid = trim(p.get("kid"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> g : pageOf(store.rows("groups"), p.get("page"), p.get("itemperpage"))) {
            list.add(groupView(g, kid));
        }
        JSONObject r = status(100, "成功");
        r.put("list", list);
        return r;
    }

    /** isjoin is the current state: "0" joins, "1" leaves. */
    private JSONObject groupJoin(Map<String, String> p) {
        String kid = trim(p.get("kid"));
        if (store.member(kid) == null) return status(101, "请先登录");
        Map<String, Object> g = store.find("groups", "gid", trim(p.get("gid")));
        if (g == null) return status(101, "部落不存在");
        Map<String, Object> gm = groupMember(str(g, "gid"), kid);
        if ("1".equals(trim(p.get("isjoin")))) {
            if (gm != null) store.table("groupMembers").remove(gm);
        } else if (gm == null) {
            gm = new LinkedHashMap<String, Object>();
            gm.put("gid", str(g, "gid"));
            gm.put("kid", kid);
            gm.put("create_time", Store.text(System.currentTimeMillis()));
            store.table("groupMembers").add(gm);
        }
        JSONObject r = status(100, "1".equals(trim(p.get("isjoin"))) ? "退出成功" : "加入成功");
        r.put("member", memberCount(g));
        return r;
    }

    private JSONObject groupInfo(Map<String, String> p) {
        Map<String, Object> g = store.find("groups", "gid", trim(p.get("gid")));
        if (g == null) return status(101, "部落不存在");
        JSONObject r = status(100, "成功");
        r.putAll(groupView(g, trim(p.get("kid"))));
        List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.rows("topics")) {
            if (str(t, "gid").equals(str(g, "gid"))) topics.add(t);
        }
        sortByText(topics, "create_time", false);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> t : pageOf(topics, p.get("page"), p.get("itemperpage"))) list.add(topicView(t));
        r.put("topiclist", list);
        return r;
    }

    private JSONObject topicInfo(Map<String, String> p) {
        Map<String, Object> t = store.find("topics", "tid", trim(p.get("tid")));
        if (t == null) return status(101, "话题不存在");
        int page = intOf(p.get("page"));
        if (page <= 1) t.put("seenum", intOf(t.get("seenum")) + 1);
        JSONObject r = status(100, "成功");
        r.putAll(topicView(t));
        List<Map<String, Object>> comments = topicComments(str(t, "tid"));
        sortByLong(comments, "createTime", true);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> c : pageOf(comments, p.get("page"), p.get("itemperpage"))) {
            list.add(commentItem(latin1(c)));
        }
        r.put("commentlist", list);
        return r;
    }

    /**
     * A copy of a comment whose strings are its UTF-8 bytes read as ISO-8859-1: this reply is decoded
     * as UTF-8 (charset=UTF-8), and CommentModel.decode passes every field through fromate()
     * (ISO-8859-1 bytes -> UTF-8), which turns them back into the right text.
     */
    private static Map<String, Object> latin1(Map<String, Object> c) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : c.entrySet()) {
            Object v = e.getValue();
            copy.put(e.getKey(), v instanceof String
                    ? new String(((String) v).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) : v);
        }
        return copy;
    }

    private JSONObject topicComm(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("kid")));
        if (m == null) return status(101, "请先登录");
        Map<String, Object> t = store.find("topics", "tid", trim(p.get("toid")));
        if (t == null) return status(101, "话题不存在");
        JSONObject r = status(100, "回复成功");
        r.put("commentaryId", addComment("topic", str(t, "tid"), str(t, "title"), m, p.get("content"), null, null));
        return r;
    }

    /** ChatManager.sendMessage: a new topic; images = comma-joined Base64 JPEGs. */
    private JSONObject topicPut(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("kid")));
        if (m == null) return status(101, "请先登录");
        Map<String, Object> g = store.find("groups", "gid", trim(p.get("gid")));
        if (g == null) return status(101, "部落不存在");
        List<String> images = new ArrayList<String>();
        String all = p.get("images");
        if (!isEmpty(all)) {
            for (String one : all.split(",")) {
                byte[] data = decodeImage(one);
                if (data == null) return status(101, "图片上传失败");
                images.add(store.saveFile("topic", data, ".jpg"));
            }
        }
        String now = Store.text(System.currentTimeMillis());
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("gid", str(g, "gid"));
        t.put("kid", str(m, "kid"));
        t.put("username", str(m, "username"));
        t.put("headimageurl", str(m, "avatar"));
        t.put("title", p.get("title") == null ? "" : p.get("title"));
        t.put("content", p.get("content") == null ? "" : p.get("content"));
        t.put("images", images);
        t.put("create_time", now);
        t.put("update_time", now);
        t.put("seenum", 0);
        JSONObject r = status(100, "发表成功");
        r.put("tid", store.add("topics", t));
        return r;
    }

    private Map<String, Object> groupView(Map<String, Object> g, String kid) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"gid", "group_name", "group_cover", "group_icon", "desc", "label", "bbs",
                "create_time", "update_time", "adminkid", "adminname"}) {
            v.put(f, str(g, f));
        }
        int topics = 0;
        int discuss = 0;
        for (Map<String, Object> t : store.table("topics")) {
            if (str(t, "gid").equals(str(g, "gid"))) {
                topics++;
                discuss += topicComments(str(t, "tid")).size();
            }
        }
        v.put("member", memberCount(g));
        v.put("topic", topics);
        v.put("discuss", discuss);
        v.put("score", intOf(g.get("score")));
        v.put("isJoin", !kid.isEmpty() && groupMember(str(g, "gid"), kid) != null ? 1 : 0);
        return v;
    }

    private Map<String, Object> topicView(Map<String, Object> t) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"tid", "kid", "gid", "title", "username", "content", "create_time", "update_time",
                "headimageurl"}) {
            v.put(f, str(t, f));
        }
        // a string holding a JSON array, "" when there are none (TopicModel.getImages)
        Object images = t.get("images");
        v.put("images", images instanceof List && !((List<?>) images).isEmpty() ? JSON.toJSONString(images) : "");
        v.put("commnum", topicComments(str(t, "tid")).size());
        v.put("seenum", intOf(t.get("seenum")));
        return v;
    }

    /** Seed members count (group "member") plus the members who joined. */
    private int memberCount(Map<String, Object> g) {
        int n = intOf(g.get("member"));
        for (Map<String, Object> gm : store.table("groupMembers")) {
            if (str(gm, "gid").equals(str(g, "gid"))) n++;
        }
        return n;
    }

    private Map<String, Object> groupMember(String gid, String kid) {
        for (Map<String, Object> gm : store.table("groupMembers")) {
            if (str(gm, "gid").equals(gid) && str(gm, "kid").equals(kid)) return gm;
        }
        return null;
    }

    private List<Map<String, Object>> topicComments(String tid) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.table("comments")) {
            if ("topic".equals(str(c, "commentaryType")) && str(c, "toid").equals(tid)) found.add(c);
        }
        return found;
    }

    // ------------------------------------------------------------------ prizes and points

    private JSONObject prizeList(Map<String, String> p) {
        List<Map<String, Object>> inStock = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> prize : store.rows("prizes")) {
            if (intOf(prize.get("num")) > 0) inStock.add(prize);
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> prize : pageOf(inStock, p.get("page"), p.get("itemperpage"))) list.add(prizeView(prize));
        JSONObject r = status(100, "成功");
        r.put("currentcount", list.size());
        r.put("list", list);
        return r;
    }

    private static Map<String, Object> prizeView(Map<String, Object> prize) {
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put("pid", str(prize, "pid"));
        v.put("name", str(prize, "name"));
        v.put("score", intOf(prize.get("score")));
        v.put("num", intOf(prize.get("num")));
        v.put("desc", str(prize, "desc"));
        Object images = prize.get("images");
        v.put("images", images instanceof List && !((List<?>) images).isEmpty() ? JSON.toJSONString(images) : "");
        return v;
    }

    private JSONObject prizeExchange(Map<String, String> p) {
        Map<String, Object> m = store.member(trim(p.get("kid")));
        if (m == null) return status(101, "请先登录");
        Map<String, Object> prize = store.find("prizes", "pid", trim(p.get("pid")));
        if (prize == null) return status(101, "奖品不存在");
        int price = intOf(prize.get("score"));
        if (intOf(prize.get("num")) <= 0) return status(102, "奖品已兑完");
        if (intOf(m.get("curr_score")) < price) return status(103, "积分不足");
        prize.put("num", intOf(prize.get("num")) - 1);
        store.addScore(str(m, "kid"), -price, "兑换" + str(prize, "name"));
        long now = System.currentTimeMillis();
        String ticket = String.format("%010d", (long) (store.random().nextDouble() * 1e10));
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("kid", str(m, "kid"));
        o.put("pid", str(prize, "pid"));
        o.put("ticket", ticket);
        o.put("createtime", Store.text(now));
        o.put("endtime", Store.day(now + 90L * 24 * 3600 * 1000));
        String orderid = store.add("orders", o);
        JSONObject r = status(100, "兑换成功");
        r.put("orderid", orderid);
        r.put("ticket", ticket);
        r.put("curr_score", intOf(m.get("curr_score")));
        return r;
    }

    private JSONObject scoreRecords(Map<String, String> p) {
        String kid = trim(p.get("userid"));
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : store.rows("orders")) {
            if (str(o, "kid").equals(kid)) mine.add(o);
        }
        Collections.reverse(mine);
        List<Object> list = new ArrayList<Object>();
        String today = Store.day(System.currentTimeMillis());
        for (Map<String, Object> o : pageOf(mine, p.get("pageNum"), p.get("pageSize"))) {
            Map<String, Object> prize = store.find("prizes", "pid", str(o, "pid"));
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("orderid", str(o, "orderid"));
            v.put("goodsid", str(o, "pid"));
            v.put("endtime", str(o, "endtime"));
            v.put("isExpire", str(o, "endtime").compareTo(today) < 0 ? "1" : "0");
            Map<String, Object> goods = new LinkedHashMap<String, Object>();
            goods.put("gsname", str(prize, "name"));
            goods.put("exchscore", String.valueOf(intOf(prize == null ? null : prize.get("score"))));
            Object images = prize == null ? null : prize.get("images");
            goods.put("imageurl3", images instanceof List && !((List<?>) images).isEmpty()
                    ? PRIZE_IMAGE_URL + ((List<?>) images).get(0) : "");
            v.put("bizScoreGoodsModel", goods);
            Map<String, Object> detail = new LinkedHashMap<String, Object>();
            detail.put("ticket", str(o, "ticket"));
            v.put("bizScoreGoodsdetailModel", detail);
            list.add(v);
        }
        JSONObject r = new JSONObject();
        r.put("orderlist", list);
        return r;
    }

    private JSONObject myScore(Map<String, String> p) {
        String kid = trim(p.get("userid"));
        Map<String, Object> m = store.member(kid);
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : store.rows("scoreLog")) {
            if (str(e, "kid").equals(kid)) mine.add(e);
        }
        Collections.reverse(mine);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> e : pageOf(mine, p.get("pageNum"), p.get("pageSize"))) {
            Map<String, Object> v = new LinkedHashMap<String, Object>();
            v.put("getway", str(e, "getway"));
            v.put("score", String.valueOf(intOf(e.get("score"))));
            v.put("createtime", str(e, "createtime"));
            list.add(v);
        }
        JSONObject r = new JSONObject();
        r.put("mytotalscore", String.valueOf(m == null ? 0 : intOf(m.get("curr_score"))));
        r.put("myscorelist", list);
        return r;
    }

    // =================================================================== helpers

    private Map<String, Object> memberByAccount(String account) {
        return isEmpty(account) ? null : store.find("members", "account", account.trim());
    }

    static JSONObject ok(String message) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("message", message);
        return r;
    }

    static JSONObject fail(int code, String message) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    static JSONObject okList(List<Object> list) {
        JSONObject r = ok("成功");
        r.put("list", list);
        return r;
    }

    static JSONObject errcode(String errcode, String errinfo) {
        JSONObject r = new JSONObject(true);
        r.put("errcode", errcode);
        r.put("errinfo", errinfo);
        return r;
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject status(int status, String message) {
        JSONObject r = new JSONObject(true);
        r.put("status", status);
        r.put("message", message);
        return r;
    }

    private static <T> List<T> page(List<T> all, JSONObject q) {
        return pageOf(all, q.getString("page"), q.getString("rows"));
    }

    /** 1-based page of size rows (20 when not given). */
    static <T> List<T> pageOf(List<T> all, String page, String rows) {
        int p = Math.max(1, intOf(page));
        int n = intOf(rows) > 0 ? intOf(rows) : 20;
        long from = (long) (p - 1) * n;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + n)));
    }

    private static void sortByLong(List<Map<String, Object>> rows, final String field, final boolean asc) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Long.compare(longOf(a.get(field)), longOf(b.get(field)));
                return asc ? c : -c;
            }
        });
    }

    private static void sortByText(List<Map<String, Object>> rows, final String field, final boolean asc) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = str(a, field).compareTo(str(b, field));
                return asc ? c : -c;
            }
        });
    }

    /** "10015, 10010\t" -> [10015, 10010] */
    static List<String> idList(String ids) {
        List<String> list = new ArrayList<String>();
        if (ids == null) return list;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    static Set<String> idSet(String ids) {
        return new HashSet<String>(idList(ids));
    }

    /** Base64 (line breaks allowed) to bytes, or null. */
    static byte[] decodeImage(String base64) {
        if (isEmpty(base64)) return null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64.trim());
            return data.length == 0 ? null : data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
