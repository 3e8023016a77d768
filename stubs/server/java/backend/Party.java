// Stand-in backend (see Backend): the party certification record of each user (RZBean) and its
// photo uploads. basicInfo, identityCards and partyCards are "0" until that part is sent, then
// "1"; partyApprovalState is "" until all three parts are in, then "0" (waiting for approval).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.Fail;
import static backend.Backend.find;
import static backend.Backend.newId;
import static backend.Backend.str;

class Party {
    private static final String[] FIELDS = {"partyName", "partySex", "partyType", "partyNumber", "partyExpiryDate",
            "partyNationality", "partySthte", "partyCity", "partyCounty", "partyDetailed"};
    private static final List<String> PHOTOS = Arrays.asList("IdentityCardsZ", "IdentityCardsF", "partyCards");
    private final List<JsonObject> records = new ArrayList<>();

    Party(Backend b, JsonObject seed) {
        News.add(records, seed, "partyInfo");

        b.route("api/Users/PostPartyInfo", r -> record(str(b.needUser(r, "userID"), "userID"), false));
        b.route("api/Users/UploadPartyInfo", r -> {
            JsonObject rec = record(str(b.needUser(r, "userID"), "userID"), true);
            for (String k : FIELDS) if (r.p.containsKey(k)) rec.addProperty(k, r.get(k));
            rec.addProperty("basicInfo", "1");
            return submitted(rec);
        });
        b.route("api/Files/PartyInfoUpload", r -> {
            String user = str(b.needUser(r, "bizID"), "userID"), type = r.get("bizType");
            if (!PHOTOS.contains(type)) throw new Fail("不支持的图片类型");
            if (r.files.isEmpty()) throw new Fail("请选择要上传的图片");
            b.files.removeIf(f -> str(f, "bizID").equals(user) && str(f, "bizType").equals(type));
            JsonArray saved = b.saveFiles(r, user, type);
            JsonObject rec = record(user, true);
            if (type.equals("partyCards")) {
                rec.addProperty("partyCards", "1");
            } else if (b.imgs(user, "IdentityCardsZ", r.base).size() > 0 && b.imgs(user, "IdentityCardsF", r.base).size() > 0) {
                rec.addProperty("identityCards", "1");
            }
            submitted(rec);
            return saved;
        });
        b.route("api/Users/DeletePartyInfo", r -> {
            String user = str(b.needUser(r, "userID"), "userID");
            records.removeIf(rec -> str(rec, "userID").equals(user));
            b.files.removeIf(f -> str(f, "bizID").equals(user) && PHOTOS.contains(str(f, "bizType")));
            return null;
        });
    }

    /** Sets the approval state an administrator decides on the real server (tests reach it through Backend). */
    void setApprovalState(String userID, String state) {
        record(userID, true).addProperty("partyApprovalState", state);
    }

    /** The user's record; a blank one (not stored unless create) when there is none. */
    private JsonObject record(String userID, boolean create) {
        JsonObject rec = find(records, "userID", userID);
        if (rec != null) return rec;
        rec = new JsonObject();
        rec.addProperty("partyInfoID", create ? newId() : "");
        rec.addProperty("userID", userID);
        for (String k : FIELDS) rec.addProperty(k, "");
        rec.addProperty("partyApprovalState", "");
        rec.addProperty("basicInfo", "0");
        rec.addProperty("identityCards", "0");
        rec.addProperty("partyCards", "0");
        if (create) records.add(rec);
        return rec;
    }

    /** Once every part is in, the record waits for approval. */
    private static JsonObject submitted(JsonObject rec) {
        if (str(rec, "basicInfo").equals("1") && str(rec, "identityCards").equals("1")
                && str(rec, "partyCards").equals("1") && str(rec, "partyApprovalState").isEmpty()) {
            rec.addProperty("partyApprovalState", "0");
        }
        return rec;
    }
}
