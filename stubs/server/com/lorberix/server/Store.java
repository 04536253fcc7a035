// Stand-in for the app's backend server (stubs/server): the data it keeps in memory, seeded from seed.json.
package com.lorberix.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Users, channels, articles, replies, banners, collections, praises and follows. Not thread-safe: callers lock it. */
final class Store {
    static final String BASE = "http://api.qa-service.example/tls";
    static final String IMG = BASE + "/img/";
    static final String DEFAULT_HEAD = IMG + "head.png";
    static final int GUEST_ID = 100040;

    static class User {
        int userId;
        String mobile, pwd, nickName, userTitle, userBrief, headImage, createDate;
        int userSex, isTutor;
        List<Integer> channels;
        String thirdType, thirdAccountId;   // set for third-party accounts
        String token, expiresTime;          // issued at each login
    }

    static class Article {
        int articleId, specType, categoryId, authorId;
        boolean anonymous;
        String title, content, addTime;
        List<String> photos;
        int readCount, praiseCount, collectCount;
    }

    static class Reply {
        int commentId, articleId, userId, type, parentId;
        Integer commentParentId;            // the host answer (type 2) or the replied comment (type 1)
        String commentContent, commentTime;
        int praiseCount, floor;
    }

    static class Channel { int cateId; String cateName; int cateSort, isHot; }

    static class Banner { int bannerId; String bannerPicUrl, clickUrl, sequence, addTime; }

    static class Collection { int id, userId, cId, cType; String cTitle, addTime; }

    /** Shape of seed.json. */
    static class Seed {
        List<User> users;
        List<List<Integer>> follows;        // [follower, followed]
        List<Channel> channels;
        List<Article> articles;
        List<Reply> replies;
        List<Banner> banners;
        List<Collection> collections;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    final Map<Integer, Article> articles = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    final Map<Integer, Collection> collections = new LinkedHashMap<>();
    final Set<String> follows = new LinkedHashSet<>();   // "follower>followed", in order of following
    final Set<String> praises = new LinkedHashSet<>();   // "userId:contentType:contentId"
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    int nextUserId = 100101, nextArticleId, nextReplyId, nextCollectionId, nextUpload = 1;

    // ---- loading ----

    /** The folder holding seed.json and img/: system property server.data, else the source folder. */
    static File dataDir() {
        String prop = System.getProperty("server.data");
        return new File(prop != null ? prop : "stubs/server/com/lorberix/server");
    }

    /** Reads a file of the data folder, falling back to the classpath beside this class. */
    static byte[] readData(String name) {
        File f = new File(dataDir(), name);
        try {
            if (f.isFile()) return Files.readAllBytes(f.toPath());
            try (InputStream in = Store.class.getResourceAsStream(name)) {
                if (in == null) return null;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        }
    }

    static Store load() {
        byte[] json = readData("seed.json");
        if (json == null) throw new IllegalStateException("seed.json not found in " + dataDir().getAbsolutePath());
        Seed seed = new Gson().fromJson(new String(json, StandardCharsets.UTF_8), Seed.class);
        Store s = new Store();
        for (User u : seed.users) {
            u.headImage = img(u.headImage);
            if (u.channels == null || u.channels.isEmpty()) u.channels = null;
            s.users.put(u.userId, u);
            s.nextUserId = Math.max(s.nextUserId, u.userId + 1);
        }
        for (List<Integer> f : seed.follows) s.follows.add(f.get(0) + ">" + f.get(1));
        s.channels.addAll(seed.channels);
        for (Article a : seed.articles) {
            a.content = a.content.replace("{img}", IMG);
            List<String> photos = new ArrayList<>();
            if (a.photos != null) for (String p : a.photos) photos.add(img(p));
            a.photos = photos;
            s.articles.put(a.articleId, a);
            s.nextArticleId = Math.max(s.nextArticleId, a.articleId + 1);
        }
        for (Reply r : seed.replies) {
            r.floor = s.nextFloor(r);
            s.replies.put(r.commentId, r);
            s.nextReplyId = Math.max(s.nextReplyId, r.commentId + 1);
        }
        for (Banner b : seed.banners) {
            b.bannerPicUrl = img(b.bannerPicUrl);
            s.banners.add(b);
        }
        for (Collection c : seed.collections) {
            s.collections.put(c.id, c);
            s.nextCollectionId = Math.max(s.nextCollectionId, c.id + 1);
        }
        return s;
    }

    private static String img(String name) {
        if (name == null || name.isEmpty()) return DEFAULT_HEAD;
        return name.startsWith("http") ? name : IMG + name;
    }

    // ---- queries ----

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    boolean follows(int follower, int followed) { return follows.contains(follower + ">" + followed); }

    /** Users that {@code userId} follows (fans = false) or that follow {@code userId} (fans = true), newest first. */
    List<User> relations(int userId, boolean fans) {
        List<User> out = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(">");
            int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
            int other = fans ? (b == userId ? a : -1) : (a == userId ? b : -1);
            if (other >= 0 && users.containsKey(other)) out.add(0, users.get(other));
        }
        return out;
    }

    boolean praised(int userId, int contentType, int id) { return praises.contains(userId + ":" + contentType + ":" + id); }

    /** Floor for a new reply: top-level replies (types 0/1) count per article, type 2 per host answer. */
    int nextFloor(Reply r) {
        int max = 0;
        for (Reply o : replies.values()) if (sameList(o, r)) max = Math.max(max, o.floor);
        return max + 1;
    }

    private static boolean sameList(Reply o, Reply r) {
        if (o.articleId != r.articleId || (o.type == 2) != (r.type == 2)) return false;
        return r.type != 2 || o.commentParentId.equals(r.commentParentId);
    }

    /** Replies under a comment: type 1/2 replies naming it as parent or host. */
    int childCount(int commentId) {
        int n = 0;
        for (Reply o : replies.values()) {
            if (o.type == 0 || o.commentId == commentId) continue;
            if (o.parentId == commentId || Integer.valueOf(commentId).equals(o.commentParentId)) n++;
        }
        return n;
    }

    int commentCount(int articleId) {
        int n = 0;
        for (Reply o : replies.values()) if (o.articleId == articleId) n++;
        return n;
    }

    int publishCount(int userId) {
        int n = 0;
        for (Article a : articles.values()) if (a.authorId == userId) n++;
        return n;
    }

    Collection collection(int userId, int articleId) {
        for (Collection c : collections.values()) if (c.userId == userId && c.cId == articleId) return c;
        return null;
    }

    boolean isChannel(int cateId) {
        for (Channel c : channels) if (c.cateId == cateId) return true;
        return false;
    }

    List<Channel> hotChannels() {
        List<Channel> out = new ArrayList<>();
        for (Channel c : channels) if (c.isHot == 1) out.add(c);
        return out;
    }

    /** The user's own channels in the order chosen; the hot channels when none are set. */
    List<Channel> channelsOf(User u) {
        if (u == null || u.channels == null) return hotChannels();
        List<Channel> out = new ArrayList<>();
        for (int id : u.channels) for (Channel c : channels) if (c.cateId == id) out.add(c);
        return out.isEmpty() ? hotChannels() : out;
    }
}
