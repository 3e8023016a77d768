// Stand-in backend (see Backend): the party circle (posts with files), comments and replies, and
// likes on posts and comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Backend.Fail;
import static backend.Backend.Req;
import static backend.Backend.find;
import static backend.Backend.newId;
import static backend.Backend.now;
import static backend.Backend.page;
import static backend.Backend.str;

class Circle {
    private static final String DYNAMICS = "Dynamics";
    private final Backend b;
    /** dynamicsID, userID, dynamicsDetails, dynamicsCD, dynamicsUD; newest first. */
    private final List<JsonObject> posts = new ArrayList<>();
    /** commentID, bizID, bizType, userID, commentUserID, commentDetails, replyUserID, replyDetails, commentCD; newest first. */
    private final List<JsonObject> comments = new ArrayList<>();
    /** "userID|bizType|bizID". */
    private final Set<String> likes = new HashSet<>();

    Circle(Backend b, JsonObject seed) {
        this.b = b;
        News.add(posts, seed, "dynamics");
        for (JsonObject p : posts) {
            for (JsonElement f : p.getAsJsonArray("files")) b.addFile(str(p, "dynamicsID"), DYNAMICS, f.getAsString());
            p.remove("files");
            p.addProperty("dynamicsUD", str(p, "dynamicsCD"));
        }
        posts.sort((x, y) -> Long.compare(Long.parseLong(str(y, "dynamicsCD")), Long.parseLong(str(x, "dynamicsCD"))));

        b.route("api/Dynamics/InsertDynamics", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("dynamicsID", newId());
            p.addProperty("userID", str(b.needUser(r, "userID"), "userID"));
            p.addProperty("dynamicsDetails", r.get("dynamicsDetails"));
            p.addProperty("dynamicsCD", now());
            p.addProperty("dynamicsUD", now());
            posts.add(0, p);
            JsonObject data = new JsonObject();
            data.addProperty("bizID", str(p, "dynamicsID"));
            data.addProperty("bizType", DYNAMICS);
            return data;
        });
        b.route("api/Files/FileUpload", r -> {
            String id = r.need("bizID", "缺少bizID"), type = r.need("bizType", "缺少bizType");
            if (!b.exists(type, id)) throw new Fail("上传对象不存在");
            return b.saveFiles(r, id, type);
        });
        b.route("api/Dynamics/PostAllDynamics", r -> {
            String user = r.get("userID");
            if (!r.get("dynamicsID").isEmpty()) {
                JsonArray one = new JsonArray();
                one.add(bean(needPost(r.get("dynamicsID")), user, r.base));
                return one;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : posts) rows.add(bean(p, user, r.base));
            return page(rows, r);
        });
        // The app deletes a post with GET api/Users/Register/{dynamicsID}.
        b.route("api/Users/Register/*", r -> {
            String id = str(needPost(r.get("id")), "dynamicsID");
            posts.removeIf(p -> str(p, "dynamicsID").equals(id));
            b.files.removeIf(f -> str(f, "bizID").equals(id) && str(f, "bizType").equals(DYNAMICS));
            for (JsonObject c : comments) {
                if (str(c, "bizID").equals(id)) likes.removeIf(l -> l.endsWith("|Comment|" + str(c, "commentID")));
            }
            comments.removeIf(c -> str(c, "bizID").equals(id) && str(c, "bizType").equals(DYNAMICS));
            likes.removeIf(l -> l.endsWith("|" + DYNAMICS + "|" + id));
            return null;
        });
        b.route("api/Comment/InsertComment", r -> {
            String id = r.need("bizID", "缺少bizID"), type = r.need("bizType", "缺少bizType");
            if (!b.exists(type, id)) throw new Fail("评论对象不存在");
            b.needUser(r, "commentUserID");
            JsonObject c = new JsonObject();
            c.addProperty("commentID", newId());
            c.addProperty("bizID", id);
            c.addProperty("bizType", type);
            c.addProperty("userID", r.get("userID"));
            c.addProperty("commentUserID", r.get("commentUserID"));
            c.addProperty("commentDetails", r.get("commentDetails"));
            if (isReply(r.get("replyUserID"))) {
                b.needUser(r, "replyUserID");
                c.addProperty("replyUserID", r.get("replyUserID"));
                c.addProperty("replyDetails", r.need("replyDetails", "回复内容不能为空"));
            } else {
                r.need("commentDetails", "评论内容不能为空");
                c.addProperty("replyUserID", "");
                c.addProperty("replyDetails", "");
            }
            c.addProperty("commentCD", now());
            comments.add(0, c);
            return null;
        });
        b.route("api/Comment/PostCommentByID", r -> {
            String id = r.need("bizID", "缺少bizID"), type = r.need("bizType", "缺少bizType"), user = r.get("userID");
            JsonArray list = new JsonArray();
            for (JsonObject c : comments) {
                if (!str(c, "bizID").equals(id) || !str(c, "bizType").equals(type)) continue;
                JsonObject o = c.deepCopy();
                JsonObject author = b.user(str(c, "commentUserID")), replier = b.user(str(c, "replyUserID"));
                o.addProperty("commentUserName", author == null ? "" : str(author, "userInfoName"));
                o.addProperty("commentUserIcon", author == null ? "" : str(author, "userInfoIcon"));
                o.addProperty("replyUserName", replier == null ? "" : str(replier, "userInfoName"));
                o.addProperty("replyUserIcon", replier == null ? "" : str(replier, "userInfoIcon"));
                o.addProperty("commentLikes", count("Comment", str(c, "commentID")));
                o.addProperty("commentIsClick", likes.contains(user + "|Comment|" + str(c, "commentID")) ? 1 : 0);
                list.add(o);
            }
            return list;
        });
        b.route("api/Likes/InsertLikes", r -> {
            if (!likes.add(likeKey(r))) throw new Fail("已经点过赞了");
            return null;
        });
        b.route("api/Likes/DeleteLikes", r -> {
            if (!likes.remove(likeKey(r))) throw new Fail("还没有点赞");
            return null;
        });
    }

    JsonObject post(String id) {
        return find(posts, "dynamicsID", id);
    }

    JsonObject comment(String id) {
        return find(comments, "commentID", id);
    }

    private JsonObject needPost(String id) {
        JsonObject p = post(id);
        if (p == null) throw new Fail("动态不存在");
        return p;
    }

    private static boolean isReply(String replyUserID) {
        return !replyUserID.isEmpty() && !replyUserID.equals("0");
    }

    private String likeKey(Req r) {
        String user = str(b.needUser(r, "userID"), "userID");
        String id = r.need("bizID", "缺少bizID"), type = r.need("bizType", "缺少bizType");
        if (!b.exists(type, id)) throw new Fail("点赞对象不存在");
        return user + "|" + type + "|" + id;
    }

    private int count(String type, String id) {
        int n = 0;
        for (String l : likes) if (l.endsWith("|" + type + "|" + id)) n++;
        return n;
    }

    /** A post as BJQBean reads it: author, files, like and comment counts, this user's like flag. */
    private JsonObject bean(JsonObject p, String userID, String base) {
        JsonObject o = p.deepCopy();
        String id = str(p, "dynamicsID");
        JsonObject author = b.user(str(p, "userID"));
        o.addProperty("userInfoName", author == null ? "" : str(author, "userInfoName"));
        o.addProperty("userInfoIcon", author == null ? "" : str(author, "userInfoIcon"));
        o.addProperty("userStand", author == null ? "" : str(author, "userStand"));
        o.addProperty("dynamicsLikes", count(DYNAMICS, id));
        o.addProperty("isClick", likes.contains(userID + "|" + DYNAMICS + "|" + id) ? 1 : 0);
        int n = 0;
        for (JsonObject c : comments) if (str(c, "bizID").equals(id) && str(c, "bizType").equals(DYNAMICS)) n++;
        o.addProperty("dynamicsComments", n);
        o.add("FileList", b.imgs(id, DYNAMICS, base));
        return o;
    }
}
