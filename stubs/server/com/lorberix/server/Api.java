// Stand-in for the app's backend server (stubs/server): the endpoints, each doing its job on the Store.
package com.lorberix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorberix.server.Store.Article;
import com.lorberix.server.Store.Banner;
import com.lorberix.server.Store.Channel;
import com.lorberix.server.Store.Collection;
import com.lorberix.server.Store.Reply;
import com.lorberix.server.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Paths (without the /tls prefix) mapped to handlers. A handler returns the envelope's data or throws Fail. */
final class Api {
    static final int PAGE_SIZE = 10;
    static final int HOT_MIN = 3;   // praises a reply needs to be listed as hot

    /** A refused request: {@code tips} is shown to the user, {@code errMsg} is the raw message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String tips, errMsg;
        Fail(String tips, String errMsg) { super(errMsg); this.tips = tips; this.errMsg = errMsg; }
        Fail(String tips) { this(tips, tips); }
    }

    /** One request: form fields (query, urlencoded body or multipart fields), uploaded files, caller's IP. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();   // part file name -> bytes
        String ip = "127.0.0.1";
    }

    interface Handler { JsonElement handle(Req r); }

    private final Store s;
    final Map<String, Handler> routes = new HashMap<>();

    Api(Store store) {
        s = store;
        routes.put("/account/register.do", this::register);
        routes.put("/account/login.do", this::login);
        routes.put("/account/thirdLogin.do", this::thirdLogin);
        routes.put("/account/getPassword.do", this::getPassword);
        routes.put("/account/checkAccount.do", this::checkAccount);
        routes.put("/article/selectArticlesList.do", this::articleList);
        routes.put("/article/getArticle.do", this::article);
        routes.put("/article/insertQestionArticle.do", this::postQuestion);
        routes.put("/article/selectMyActicleList.do", this::myArticles);
        routes.put("/article/deletecomment.do", this::deleteReply);
        routes.put("/articlecomment/insertcomment.do", this::postReply);
        routes.put("/articlecomment/getcomment.do", this::replies);
        routes.put("/articlecomment/getLandlordComment.do", this::authorReplies);
        routes.put("/cate/selectAllCategory.do", r -> channels(s.channels));
        routes.put("/cate/selectHotCategory.do", r -> channels(s.hotChannels()));
        routes.put("/cate/selectMyCategory.do", r -> channels(s.channelsOf(s.users.get(optInt(r, "userId", -1)))));
        routes.put("/cate/updateMyCategory.do", this::updateChannels);
        routes.put("/banner/getBanner.do", this::banners);
        routes.put("/praise/praise.do", this::praise);
        routes.put("/praise/cancelpraise.do", this::cancelPraise);
        routes.put("/praise/isPraised.do", this::isPraised);
        routes.put("/collection/insertcollection.do", this::collect);
        routes.put("/collection/deletecollection.do", this::cancelCollect);
        routes.put("/collection/isCollected.do", this::isCollected);
        routes.put("/collection/getcollection.do", this::collectionList);
        routes.put("/userAttention/attendOperation.do", this::toggleFollow);
        routes.put("/userAttention/isAttented.do", this::isFollowing);
        routes.put("/userAttention/myattentionlist.do", r -> relations(r, false));
        routes.put("/userAttention/attentminelist.do", r -> relations(r, true));
        routes.put("/profile/myprofile.do", this::profile);
        routes.put("/profile/updateMyProfile.do", this::updateProfile);
        routes.put("/profile/updateHeadImag.do", this::uploadHead);
    }

    // ---- parameters ----

    private static String opt(Req r, String k) { return r.params.get(k); }

    private static String need(Req r, String k) {
        String v = r.params.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail("参数错误", "missing parameter " + k);
        return v;
    }

    private static int num(Req r, String k) {
        try {
            return Integer.parseInt(need(r, k).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误", "bad number for " + k);
        }
    }

    private static int optInt(Req r, String k, int dflt) {
        String v = r.params.get(k);
        return v == null || v.trim().isEmpty() ? dflt : num(r, k);
    }

    /** Page numbers are 1-based; a missing or lower number means page 1. */
    private static <T> List<T> page(Req r, String k, List<T> all) {
        int p = Math.max(1, optInt(r, k, 1));
        int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private User user(int id) {
        User u = s.users.get(id);
        if (u == null) throw new Fail("用户不存在", "no such user " + id);
        return u;
    }

    /** The acting user from {@code userId}; guests and unknown ids must log in first. */
    private User me(Req r) {
        User u = s.users.get(optInt(r, "userId", -1));
        if (u == null) throw new Fail("请先登录", "not logged in");
        return u;
    }

    private Article article(int id) {
        Article a = s.articles.get(id);
        if (a == null) throw new Fail("内容不存在或已删除", "no such article " + id);
        return a;
    }

    private Reply reply(int id, Article in) {
        Reply c = s.replies.get(id);
        if (c == null || c.articleId != in.articleId) throw new Fail("评论不存在或已删除", "no such comment " + id);
        return c;
    }

    private static void checkMobile(String m) {
        if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号", "bad mobile");
    }

    private static void checkPassword(String p) {
        if (p.length() < 6 || p.length() > 20) throw new Fail("密码长度应为6-20位", "bad password length");
    }

    // ---- views (field names are the app's bean fields) ----

    private JsonObject author(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u == null ? 0 : u.userId);
        o.addProperty("nickName", u == null ? "匿名" : nz(u.nickName));
        o.addProperty("headImage", u == null ? Store.DEFAULT_HEAD : u.headImage);
        o.addProperty("userTitle", u == null ? "" : nz(u.userTitle));
        o.addProperty("userBrief", u == null ? "" : nz(u.userBrief));
        o.addProperty("isTutor", u == null ? 0 : u.isTutor);
        o.addProperty("userSex", u == null ? 0 : u.userSex);
        return o;
    }

    private JsonObject authorOf(Article a) { return author(a.anonymous ? null : s.users.get(a.authorId)); }

    private static String nz(String v) { return v == null ? "" : v; }

    /** Article or question as a list row (ArticleBean); {@code content} is a plain-text summary. */
    private JsonObject articleRow(Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("articleId", a.articleId);
        o.addProperty("specType", a.specType);
        o.addProperty("categoryId", a.categoryId);
        o.add("user", authorOf(a));
        o.addProperty("title", a.title);
        o.addProperty("content", summary(a));
        o.addProperty("addTime", a.addTime);
        o.addProperty("readCount", a.readCount);
        o.addProperty("praiseCount", a.praiseCount);
        o.addProperty("collectCount", a.collectCount);
        o.addProperty("commentCount", s.commentCount(a.articleId));
        JsonArray photos = new JsonArray();
        for (String p : a.photos) {
            JsonObject ph = new JsonObject();
            ph.addProperty("photoUrl", p);
            photos.add(ph);
        }
        o.add("articlePhoto", photos);
        o.addProperty("photoType", Math.min(3, a.photos.size()));
        return o;
    }

    /** Article or question in full (ArticleContentListBean): HTML, or "<br>"-joined segments for questions. */
    private JsonObject articleFull(Article a) {
        JsonObject o = new JsonObject();
        o.addProperty("articleId", a.articleId);
        o.addProperty("specType", a.specType);
        o.addProperty("categoryId", a.categoryId);
        o.add("author", authorOf(a));
        o.addProperty("title", a.title);
        o.addProperty("content", a.content);
        o.addProperty("addTime", a.addTime);
        o.addProperty("readCount", a.readCount);
        o.addProperty("praiseCount", a.praiseCount);
        o.addProperty("collectCount", a.collectCount);
        o.addProperty("commentCount", String.valueOf(s.commentCount(a.articleId)));
        return o;
    }

    /** Text of an article or question without markup, at most 60 characters. */
    static String summary(Article a) {
        String text;
        if (a.specType == 1) {
            StringBuilder sb = new StringBuilder();
            Gson gson = new Gson();
            for (String seg : a.content.split("<br>")) {
                if (seg.trim().isEmpty()) continue;
                try {
                    JsonObject o = gson.fromJson("{" + seg + "}", JsonObject.class);
                    if (o.has("type") && "text".equals(o.get("type").getAsString()) && o.has("content"))
                        sb.append(o.get("content").getAsString()).append(' ');
                } catch (RuntimeException e) {
                    sb.append(seg).append(' ');   // not in segment form: keep the raw text
                }
            }
            text = sb.toString();
        } else {
            text = a.content.replaceAll("<[^>]*>", " ");
        }
        text = text.replaceAll("\\s+", " ").trim();
        return text.length() > 60 ? text.substring(0, 60) + "…" : text;
    }

    /** A reply (ReplyBean) as seen by {@code viewer}. */
    private JsonObject replyView(Reply c, int viewer) {
        Article a = s.articles.get(c.articleId);
        JsonObject o = new JsonObject();
        o.addProperty("commentId", c.commentId);
        o.addProperty("articleId", c.articleId);
        o.addProperty("type", c.type);
        o.addProperty("parentId", c.parentId);
        o.addProperty("commentParentId", c.commentParentId);
        o.addProperty("floor", c.floor);
        o.addProperty("commentContent", c.commentContent);
        o.addProperty("commentTime", c.commentTime);
        o.addProperty("praiseCount", c.praiseCount);
        boolean praised = s.praised(viewer, 1, c.commentId);
        o.addProperty("isPraised", praised);
        o.addProperty("praise", praised ? "Y" : "N");
        o.addProperty("commentCount", String.valueOf(s.childCount(c.commentId)));
        o.add("user", author(s.users.get(c.userId)));
        o.addProperty("isFollowed", s.follows(viewer, c.userId));
        o.addProperty("isArticleAuthor", a != null && !a.anonymous && a.authorId == c.userId);
        // A reply to another reply quotes it; replies to an article or straight to an answer quote nothing.
        String quoteUser = null, quoteNick = null, quoteText = null;
        if (c.type == 1 || (c.type == 2 && c.parentId != c.commentParentId)) {
            Reply p = s.replies.get(c.parentId);
            User pu = p == null ? null : s.users.get(p.userId);
            quoteUser = p == null ? "0" : String.valueOf(p.userId);
            quoteNick = pu == null ? "匿名" : nz(pu.nickName);
            quoteText = p == null ? "该回复已删除" : p.commentContent;
        }
        o.addProperty("replyUserId", quoteUser);
        o.addProperty("replyNickName", quoteNick);
        o.addProperty("replyCommentContent", quoteText);
        return o;
    }

    private JsonArray replyArray(List<Reply> list, int viewer) {
        JsonArray arr = new JsonArray();
        for (Reply c : list) arr.add(replyView(c, viewer));
        return arr;
    }

    private static JsonObject catlist(JsonElement list) {
        JsonObject o = new JsonObject();
        o.add("catlist", list);
        return o;
    }

    private JsonArray rows(List<Article> list) {
        JsonArray arr = new JsonArray();
        for (Article a : list) arr.add(articleRow(a));
        return arr;
    }

    private static final Comparator<Article> NEWEST =
            (x, y) -> x.addTime.equals(y.addTime) ? y.articleId - x.articleId : y.addTime.compareTo(x.addTime);

    /** Login data (LoginBean / RegisterBean / ThirdPartyLoginBean); issues a new token. */
    private JsonObject session(User u, Req r) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.expiresTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        JsonObject o = new JsonObject();
        o.addProperty("accountId", u.userId);
        o.addProperty("userId", u.userId);
        o.addProperty("nickName", nz(u.nickName));
        o.addProperty("headImage", u.headImage);
        o.addProperty("createDate", u.createDate);
        o.addProperty("expiresTime", u.expiresTime);
        o.addProperty("token", u.token);
        o.addProperty("userIp", r.ip);
        o.addProperty("lat", 0);
        o.addProperty("lng", 0);
        return o;
    }

    private User newUser(String nickName, String headImage) {
        User u = new User();
        u.userId = s.nextUserId++;
        if (u.userId == Store.GUEST_ID) u.userId = s.nextUserId++;
        u.nickName = nickName;
        u.headImage = headImage == null || headImage.isEmpty() ? Store.DEFAULT_HEAD : headImage;
        u.userTitle = "";
        u.userBrief = "";
        u.createDate = Store.now();
        s.users.put(u.userId, u);
        return u;
    }

    // ---- account ----

    private JsonElement register(Req r) {
        String mobile = need(r, "mobile").trim(), pwd = need(r, "pwd");
        checkMobile(mobile);
        checkPassword(pwd);
        if (s.userByMobile(mobile) != null) throw new Fail("该手机号已注册过");
        String nick = opt(r, "nickName");
        User u = newUser(nick == null || nick.trim().isEmpty() ? "用户" + mobile.substring(7) : nick.trim(), null);
        u.mobile = mobile;
        u.pwd = pwd;
        return session(u, r);
    }

    private JsonElement login(Req r) {
        User u = s.userByMobile(need(r, "mobile").trim());
        if (u == null || !u.pwd.equals(opt(r, "pwd"))) throw new Fail("手机号或密码错误", "wrong mobile or password");
        return session(u, r);
    }

    private JsonElement thirdLogin(Req r) {
        String type = need(r, "type").trim(), id = need(r, "thirdAccountId").trim();
        for (User u : s.users.values())
            if (type.equals(u.thirdType) && id.equals(u.thirdAccountId)) return session(u, r);
        String nick = opt(r, "nickName");
        if (nick == null || nick.trim().isEmpty()) nick = opt(r, "thirdAccountName");
        if (nick == null || nick.trim().isEmpty()) nick = type + "用户";
        User u = newUser(nick.trim(), opt(r, "headImage"));
        u.thirdType = type;
        u.thirdAccountId = id;
        return session(u, r);
    }

    private JsonElement getPassword(Req r) {
        String mobile = need(r, "mobile").trim(), pwd = need(r, "pwd");
        User u = s.userByMobile(mobile);
        if (u == null) throw new Fail("该手机号尚未注册", "mobile not registered");
        checkPassword(pwd);
        u.pwd = pwd;
        return null;
    }

    /** Succeeds only for a number nobody has registered. */
    private JsonElement checkAccount(Req r) {
        String mobile = need(r, "mobile").trim();
        checkMobile(mobile);
        if (s.userByMobile(mobile) != null) throw new Fail("该手机号已注册过");
        return null;
    }

    // ---- articles and questions ----

    /** specType 1 questions, 2 articles (both optionally by catId), 3 articles by authors userId follows. */
    private JsonElement articleList(Req r) {
        int spec = num(r, "specType");
        if (spec < 1 || spec > 3) throw new Fail("参数错误", "bad specType");
        int cat = optInt(r, "catId", -1), viewer = optInt(r, "userId", -1);
        List<Article> all = new ArrayList<>();
        for (Article a : s.articles.values()) {
            if (spec == 3 ? a.specType == 2 && s.follows(viewer, a.authorId)
                    : a.specType == spec && (cat < 0 || a.categoryId == cat)) all.add(a);
        }
        all.sort(NEWEST);
        return catlist(rows(page(r, "pageNow", all)));
    }

    /** One article in full; counts the read. */
    private JsonElement article(Req r) {
        Article a = article(num(r, "articleId"));
        a.readCount++;
        return catlist(articleFull(a));
    }

    private JsonElement postQuestion(Req r) {
        User u = me(r);
        String title = need(r, "title").trim(), content = need(r, "content");
        int cat = optInt(r, "categoryId", 0), spec = optInt(r, "specType", 1);
        if (!s.isChannel(cat)) throw new Fail("栏目不存在", "no such category " + cat);
        if (spec != 1 && spec != 2) throw new Fail("参数错误", "bad specType");
        Article a = new Article();
        a.articleId = s.nextArticleId++;
        a.specType = spec;
        a.categoryId = cat;
        a.authorId = u.userId;
        a.anonymous = "1".equals(opt(r, "anonymous"));
        a.title = title;
        a.content = content;
        a.addTime = Store.now();
        a.photos = new ArrayList<>();
        s.articles.put(a.articleId, a);
        return null;
    }

    /** A user's own questions (specType 1, MyAskBean rows) or articles (specType 2, ArticleBean rows). */
    private JsonElement myArticles(Req r) {
        User u = user(num(r, "userId"));
        int spec = optInt(r, "specType", -1);
        List<Article> all = new ArrayList<>();
        for (Article a : s.articles.values())
            if (a.authorId == u.userId && (spec < 0 || a.specType == spec)) all.add(a);
        all.sort(NEWEST);
        return catlist(rows(page(r, "pageNow", all)));
    }

    // ---- replies ----

    /** type 0: to the article; 1: to a reply (parentId); 2: in a question, under answer commentParentId to reply parentId. */
    private JsonElement postReply(Req r) {
        User u = me(r);
        Article a = article(num(r, "articleId"));
        String text = need(r, "commentContent").trim();
        int type = optInt(r, "type", 0);
        Reply c = new Reply();
        c.articleId = a.articleId;
        c.userId = u.userId;
        c.type = type;
        if (type == 0) {
            c.parentId = a.articleId;
        } else if (type == 1) {
            c.parentId = reply(num(r, "parentId"), a).commentId;
            c.commentParentId = c.parentId;
        } else if (type == 2) {
            Reply host = reply(num(r, "commentParentId"), a);
            if (host.type == 2) host = reply(host.commentParentId, a);   // always hang under the answer
            c.commentParentId = host.commentId;
            c.parentId = reply(optInt(r, "parentId", host.commentId), a).commentId;
        } else {
            throw new Fail("参数错误", "bad type");
        }
        c.commentId = s.nextReplyId++;
        c.commentContent = text;
        c.commentTime = Store.now();
        c.floor = s.nextFloor(c);
        s.replies.put(c.commentId, c);
        return replyView(c, u.userId);
    }

    /** Reply lists of an article ({catlist, hotlist}), of one answer's thread (commentId), or the user's answers. */
    private JsonElement replies(Req r) {
        if (opt(r, "articleId") == null) return myAnswers(r);
        Article a = article(num(r, "articleId"));
        int viewer = optInt(r, "userId", -1);
        int host = optInt(r, "commentParentId", optInt(r, "commentId", -1));
        if (host >= 0) reply(host, a);
        List<Reply> list = new ArrayList<>();
        for (Reply c : s.replies.values()) {
            if (c.articleId != a.articleId) continue;
            if (host >= 0 ? c.type == 2 && c.commentParentId == host : c.type != 2) list.add(c);
        }
        list.sort(Comparator.comparingInt(c -> c.floor));
        List<Reply> hot = new ArrayList<>();
        for (Reply c : list) if (c.praiseCount >= HOT_MIN) hot.add(c);
        hot.sort((x, y) -> x.praiseCount != y.praiseCount ? y.praiseCount - x.praiseCount : x.floor - y.floor);
        JsonObject o = catlist(replyArray(page(r, "pageNow", list), viewer));
        o.add("hotlist", replyArray(page(r, "hotPageNow", hot), viewer));
        return o;
    }

    /** getcomment.do without articleId: the user's replies in questions (specType, default 1) as MyAnswerBean rows. */
    private JsonElement myAnswers(Req r) {
        User u = user(num(r, "userId"));
        int spec = optInt(r, "specType", 1);
        List<Reply> list = new ArrayList<>();
        for (Reply c : s.replies.values()) {
            Article a = s.articles.get(c.articleId);
            if (c.userId == u.userId && a != null && a.specType == spec) list.add(0, c);
        }
        JsonArray arr = new JsonArray();
        for (Reply c : page(r, "pageNow", list)) {
            JsonObject o = new JsonObject();
            o.addProperty("articleId", c.articleId);
            o.addProperty("commentId", c.commentId);
            o.addProperty("mainTitle", s.articles.get(c.articleId).title);
            o.addProperty("commentContent", c.commentContent);
            o.addProperty("timeStr", c.commentTime.substring(0, 16));
            o.addProperty("praiseCount", c.praiseCount);
            o.addProperty("commentCount", s.childCount(c.commentId));
            arr.add(o);
        }
        return catlist(arr);
    }

    /** Replies written by the article's author (the "landlord"), in floor order. */
    private JsonElement authorReplies(Req r) {
        Article a = article(num(r, "articleId"));
        int viewer = optInt(r, "userId", -1);
        List<Reply> list = new ArrayList<>();
        if (!a.anonymous)
            for (Reply c : s.replies.values()) if (c.articleId == a.articleId && c.userId == a.authorId) list.add(c);
        JsonObject o = catlist(replyArray(page(r, "pageNow", list), viewer));
        o.add("hotlist", new JsonArray());
        return o;
    }

    /** Deletes a reply and the replies hanging under it; only its writer or the article's author may. */
    private JsonElement deleteReply(Req r) {
        Reply c = s.replies.get(num(r, "commentId"));
        if (c == null) throw new Fail("评论不存在或已删除", "no such comment");
        int uid = optInt(r, "userId", -1);
        Article a = s.articles.get(c.articleId);
        if (uid >= 0 && uid != c.userId && (a == null || a.authorId != uid)) throw new Fail("没有权限删除该评论", "not allowed");
        Iterator<Reply> it = s.replies.values().iterator();
        while (it.hasNext()) {
            Reply o = it.next();
            if (o == c || (o.type == 2 && o.commentParentId == c.commentId)) it.remove();
        }
        return null;
    }

    // ---- channels and banners ----

    private static JsonArray channels(List<Channel> list) {
        JsonArray arr = new JsonArray();
        for (Channel c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("cateId", c.cateId);
            o.addProperty("cateName", c.cateName);
            o.addProperty("cateSort", c.cateSort);
            o.addProperty("isHot", c.isHot);
            arr.add(o);
        }
        return arr;
    }

    /** Sets the user's channels from cateStr, ids joined by ",". */
    private JsonElement updateChannels(Req r) {
        User u = me(r);
        List<Integer> ids = new ArrayList<>();
        for (String part : need(r, "cateStr").split(",")) {
            if (part.trim().isEmpty()) continue;
            int id;
            try {
                id = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误", "bad cateStr");
            }
            if (!s.isChannel(id)) throw new Fail("栏目不存在", "no such category " + id);
            if (!ids.contains(id)) ids.add(id);
        }
        if (ids.isEmpty()) throw new Fail("请至少保留一个栏目", "empty cateStr");
        u.channels = ids;
        return null;
    }

    private JsonElement banners(Req r) {
        List<Banner> list = new ArrayList<>(s.banners);
        list.sort(Comparator.comparing(b -> b.sequence));
        JsonObject o = new JsonObject();
        o.add("bannerlist", new Gson().toJsonTree(list));
        return o;
    }

    // ---- praise: contentType 0 = article, 1 = reply; praiseContent = its id ----

    private int[] praiseTarget(Req r) {
        int type = num(r, "contentType"), id = num(r, "praiseContent");
        if (type == 0) article(id);
        else if (type == 1) { if (!s.replies.containsKey(id)) throw new Fail("评论不存在或已删除", "no such comment"); }
        else throw new Fail("参数错误", "bad contentType");
        return new int[]{type, id};
    }

    private void addPraise(int[] t, int delta) {
        if (t[0] == 0) { Article a = s.articles.get(t[1]); a.praiseCount = Math.max(0, a.praiseCount + delta); }
        else { Reply c = s.replies.get(t[1]); c.praiseCount = Math.max(0, c.praiseCount + delta); }
    }

    private JsonElement praise(Req r) {
        User u = me(r);
        int[] t = praiseTarget(r);
        if (!s.praises.add(u.userId + ":" + t[0] + ":" + t[1])) throw new Fail("已经赞过了", "already praised");
        addPraise(t, 1);
        return new JsonObject();
    }

    private JsonElement cancelPraise(Req r) {
        User u = me(r);
        int[] t = praiseTarget(r);
        if (!s.praises.remove(u.userId + ":" + t[0] + ":" + t[1])) throw new Fail("还没有赞过", "not praised");
        addPraise(t, -1);
        return null;
    }

    private JsonElement isPraised(Req r) {
        int[] t = praiseTarget(r);
        JsonObject o = new JsonObject();
        o.addProperty("isPraised", s.praised(optInt(r, "userId", -1), t[0], t[1]) ? "Y" : "N");
        return o;
    }

    // ---- collections (keyed on user and content id; cType is stored but not matched) ----

    private JsonElement collect(Req r) {
        User u = me(r);
        Article a = article(num(r, "cId"));
        if (s.collection(u.userId, a.articleId) != null) throw new Fail("已经收藏过了", "already collected");
        Collection c = new Collection();
        c.id = s.nextCollectionId++;
        c.userId = u.userId;
        c.cId = a.articleId;
        c.cType = optInt(r, "cType", a.categoryId);
        String title = opt(r, "cTitle");
        c.cTitle = title == null ? a.title : title;
        c.addTime = Store.now();
        s.collections.put(c.id, c);
        a.collectCount++;
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        return o;
    }

    /** Deletes by the collection record id (the id isCollected.do returns). */
    private JsonElement cancelCollect(Req r) {
        Collection c = s.collections.get(num(r, "id"));
        int uid = optInt(r, "userId", -1);
        if (c == null || (uid >= 0 && uid != c.userId)) throw new Fail("收藏不存在或已取消", "no such collection");
        s.collections.remove(c.id);
        Article a = s.articles.get(c.cId);
        if (a != null) a.collectCount = Math.max(0, a.collectCount - 1);
        return null;
    }

    private JsonElement isCollected(Req r) {
        Article a = article(num(r, "cId"));
        Collection c = s.collection(optInt(r, "userId", -1), a.articleId);
        JsonObject o = new JsonObject();
        o.addProperty("isCollected", c != null ? "Y" : "N");
        o.addProperty("id", c != null ? c.id : 0);
        return o;
    }

    /** The user's collections of one specType, newest first, as MyCollectionBean rows. */
    private JsonElement collectionList(Req r) {
        User u = user(num(r, "userId"));
        int spec = optInt(r, "specType", -1);
        List<Collection> list = new ArrayList<>();
        for (Collection c : s.collections.values()) {
            Article a = s.articles.get(c.cId);
            if (c.userId == u.userId && a != null && (spec < 0 || a.specType == spec)) list.add(0, c);
        }
        JsonArray arr = new JsonArray();
        for (Collection c : page(r, "pageNow", list)) {
            Article a = s.articles.get(c.cId);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("cid", c.cId);       // bean getter spelling (getCid/getCtype)
            o.addProperty("ctype", c.cType);
            o.addProperty("cId", c.cId);       // request spelling, for either bean choice
            o.addProperty("cType", c.cType);
            o.addProperty("cTitle", c.cTitle);
            o.addProperty("addTime", c.addTime);
            o.add("article", articleRow(a));
            JsonObject who = authorOf(a), w = new JsonObject();
            w.addProperty("userId", who.get("userId").getAsString());
            w.add("nickName", who.get("nickName"));
            w.add("headImage", who.get("headImage"));
            o.add("user", w);
            arr.add(o);
        }
        return catlist(arr);
    }

    // ---- follows ----

    /** One endpoint for follow and unfollow: it toggles. */
    private JsonElement toggleFollow(Req r) {
        User u = me(r), other = user(num(r, "attUserId"));
        if (u == other) throw new Fail("不能关注自己", "cannot follow oneself");
        String key = u.userId + ">" + other.userId;
        if (!s.follows.remove(key)) s.follows.add(key);
        return null;
    }

    /** Succeeds when userId follows attUserId, fails otherwise. */
    private JsonElement isFollowing(Req r) {
        if (!s.follows(optInt(r, "userId", -1), num(r, "attUserId"))) throw new Fail("未关注", "not following");
        return null;
    }

    /** Whom userId follows (fans = false) or who follows userId (fans = true), as FansFocusesBean rows. */
    private JsonElement relations(Req r, boolean fans) {
        User u = user(num(r, "userId"));
        List<User> list = page(r, "pageNow", s.relations(u.userId, fans));
        if (list.isEmpty() && optInt(r, "pageNow", 1) <= 1)
            throw new Fail(fans ? "你还没有粉丝" : "你还没有朋友", "empty list");
        JsonArray arr = new JsonArray();
        for (User o : list) {
            JsonObject j = new JsonObject();
            j.addProperty("userId", o.userId);
            j.addProperty("nickName", nz(o.nickName));
            j.addProperty("headImage", o.headImage);
            j.addProperty("userTitle", nz(o.userTitle));
            j.addProperty("isTutor", o.isTutor);
            j.addProperty("isFocused", s.follows(u.userId, o.userId));
            arr.add(j);
        }
        return arr;
    }

    // ---- profile ----

    private JsonElement profile(Req r) {
        User u = user(num(r, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("attitionCount", s.relations(u.userId, false).size());
        o.addProperty("fansCount", s.relations(u.userId, true).size());
        o.addProperty("publishCount", s.publishCount(u.userId));
        o.add("user", author(u));
        return o;
    }

    /** Updates the fields sent: nickName, userSex (1 male, 0 female), userTitle, userBrief. */
    private JsonElement updateProfile(Req r) {
        User u = me(r);
        String nick = opt(r, "nickName");
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty() || nick.length() > 20) throw new Fail("昵称长度应为1-20个字", "bad nickName");
        }
        int sex = optInt(r, "userSex", u.userSex);
        if (sex != 0 && sex != 1) throw new Fail("参数错误", "bad userSex");
        if (nick != null) u.nickName = nick;
        u.userSex = sex;
        if (opt(r, "userTitle") != null) u.userTitle = opt(r, "userTitle").trim();
        if (opt(r, "userBrief") != null) u.userBrief = opt(r, "userBrief").trim();
        return null;
    }

    /** Multipart: field userId and one file part (any field name); the file becomes the user's headImage. */
    private JsonElement uploadHead(Req r) {
        User u = me(r);
        if (r.files.isEmpty()) throw new Fail("请选择图片", "no file part");
        Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
        if (f.getValue().length == 0) throw new Fail("图片为空", "empty file");
        if (f.getValue().length > 5 * 1024 * 1024) throw new Fail("图片不能超过5M", "file too large");
        String name = "u" + u.userId + "_" + (s.nextUpload++) + "." + AppServer.imageExt(f.getValue());
        s.uploads.put(name, f.getValue());
        u.headImage = Store.IMG + "upload/" + name;
        return null;
    }
}
