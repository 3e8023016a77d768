// Stand-in backend (see Backend): navbars, articles and their page views, carousels, collections,
// the FAQ file list and online submissions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.Backend.Fail;
import static backend.Backend.Req;
import static backend.Backend.find;
import static backend.Backend.newId;
import static backend.Backend.now;
import static backend.Backend.page;
import static backend.Backend.str;

class News {
    private final Backend b;
    /** navbarID, navbarName; titleBar marks the tabs of the news page. */
    private final List<JsonObject> navbars = new ArrayList<>();
    /** articleID, navbarID, articleTitle, articleDetails ("{server}" stands for the server URL), articlePageViews, articleCD. */
    private final List<JsonObject> articles = new ArrayList<>();
    /** filesID, bizType (DJZX, BMFW, DYZJ), filesPath, articleID. */
    private final List<JsonObject> carousels = new ArrayList<>();
    private final List<JsonObject> faqFiles = new ArrayList<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    /** "userID|articleID", oldest first. */
    private final Set<String> collects = new LinkedHashSet<>();

    News(Backend b, JsonObject seed) {
        this.b = b;
        add(navbars, seed, "navbars");
        add(articles, seed, "articles");
        add(carousels, seed, "carousels");
        add(faqFiles, seed, "faqFiles");
        articles.sort(Comparator.comparing((JsonObject a) -> Long.parseLong(str(a, "articleCD"))).reversed());
        faqFiles.sort(Comparator.comparing((JsonObject f) -> Long.parseLong(str(f, "filesCD"))).reversed());

        b.route("api/Navbar/PostAllNavbar", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : navbars) {
                if (!n.has("titleBar") || !n.get("titleBar").getAsBoolean()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("navbarID", str(n, "navbarID"));
                o.addProperty("navbarName", str(n, "navbarName"));
                list.add(o);
            }
            return list;
        });
        b.route("api/Article/PostAllArticle", r -> {
            String nav = r.get("navbarID"), user = r.get("userID");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : articles) {
                if (nav.isEmpty() || str(a, "navbarID").equals(nav)) rows.add(bean(a, user, r.base));
            }
            return articleList(page(rows, r));
        });
        b.route("api/Article/InsertArticlePageViews", r -> {
            JsonObject a = needArticle(r.get("articleID"));
            a.addProperty("articlePageViews", a.get("articlePageViews").getAsInt() + 1);
            return null;
        });
        b.route("api/Carousel/PostCarousel", r -> {
            String type = r.need("bizType", "缺少轮播图类型"), user = r.get("userID");
            JsonArray list = new JsonArray();
            for (JsonObject c : carousels) {
                JsonObject a = article(str(c, "articleID"));
                if (!str(c, "bizType").equals(type) || a == null) continue;
                JsonObject o = bean(a, user, r.base);
                o.remove("navbarName");
                o.addProperty("isCollecting", String.valueOf(o.get("isCollecting").getAsInt()));
                o.addProperty("filesID", str(c, "filesID"));
                o.addProperty("filesPath", str(c, "filesPath"));
                o.addProperty("filesPrefix", r.base);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("fileSelectList", list);
            return data;
        });
        b.route("api/Collecting/InsertCollecting", r -> {
            String key = collectKey(r);
            if (!collects.add(key)) throw new Fail("已收藏");
            return null;
        });
        b.route("api/Collecting/DeleteCollecting", r -> {
            if (!collects.remove(collectKey(r))) throw new Fail("尚未收藏");
            return null;
        });
        b.route("api/Collecting/PostAllCollecting", r -> {
            String user = Backend.str(b.needUser(r, "userID"), "userID");
            List<JsonObject> rows = new ArrayList<>();
            for (String c : collects) {
                JsonObject a = article(c.substring(c.indexOf('|') + 1));
                if (c.startsWith(user + "|") && a != null) rows.add(0, bean(a, user, r.base));
            }
            return articleList(page(rows, r));
        });
        b.route("api/FaqFile/PostAllFaqFile", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : faqFiles) {
                JsonObject o = f.deepCopy();
                o.addProperty("filesPrefix", r.base);
                rows.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("faqFileList", page(rows, r));
            return data;
        });
        b.route("api/OnlineSubmission/InsertOnlineSubmission", r -> {
            JsonObject s = new JsonObject();
            s.addProperty("onlineSubmissionID", newId());
            s.addProperty("userID", str(b.needUser(r, "userID"), "userID"));
            s.addProperty("title", r.get("title"));
            s.addProperty("details", r.need("details", "投稿内容不能为空"));
            s.addProperty("submissionCD", now());
            submissions.add(s);
            return null;
        });
    }

    static void add(List<JsonObject> list, JsonObject seed, String key) {
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
    }

    JsonObject article(String id) {
        return find(articles, "articleID", id);
    }

    private JsonObject needArticle(String id) {
        JsonObject a = article(id);
        if (a == null) throw new Fail("文章不存在");
        return a;
    }

    /** "userID|articleID" of a collect request; user and article must exist. */
    private String collectKey(Req r) {
        String user = str(b.needUser(r, "userID"), "userID");
        if (!r.get("collectingBizType").isEmpty() && !r.get("collectingBizType").equals("Article")) {
            throw new Fail("不支持的收藏类型");
        }
        return user + "|" + str(needArticle(r.get("collectingBizID")), "articleID");
    }

    /** An article as NewsListBean reads it, with the collect flag of this user. */
    private JsonObject bean(JsonObject a, String userID, String base) {
        JsonObject o = new JsonObject();
        String id = str(a, "articleID");
        o.addProperty("articleID", id);
        o.addProperty("articleTitle", str(a, "articleTitle"));
        o.addProperty("articleDetails", str(a, "articleDetails").replace("{server}", base));
        o.addProperty("articlePageViews", str(a, "articlePageViews"));
        o.addProperty("articleCD", str(a, "articleCD"));
        o.addProperty("isCollecting", collects.contains(userID + "|" + id) ? 1 : 0);
        JsonObject nav = find(navbars, "navbarID", str(a, "navbarID"));
        o.addProperty("navbarName", nav == null ? "" : str(nav, "navbarName"));
        return o;
    }

    private static JsonObject articleList(JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add("ArticleList", rows);
        return data;
    }
}
