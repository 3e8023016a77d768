// Stand-in backend (see Backend): users, SMS codes (printed on the console in place of an SMS
// gateway), passwords, profile and avatar, feedback, contacts and friend requests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.Fail;
import static backend.Backend.Req;
import static backend.Backend.find;
import static backend.Backend.newId;
import static backend.Backend.now;
import static backend.Backend.publicUser;
import static backend.Backend.str;

/**
 * Keeps codes, contacts and feedback only in this object's collections, so they last only as long
 * as the process. A code has no time limit: it stays valid until useCode consumes it or a newer
 * sendCode for the same phone replaces it.
 */
class Accounts {
    /** The UserBean fields a profile update may change. */
    private static final String[] INFO = {"userInfoName", "userInfoSex", "userInfoBirthday", "userInfoAddress",
            "userInfoWorkUnit", "userInfoDepartment", "userInfoPost", "userInfoEmail", "userInfoPhone"};
    private final Backend b;
    /** phone -> last code sent; codes still unused are also in valid. */
    final Map<String, String> sent = new ConcurrentHashMap<>();
    private final Map<String, String> valid = new HashMap<>();
    /** "userID|contactID", stored in both directions. */
    private final Set<String> contacts = new LinkedHashSet<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final Random random = new SecureRandom();

    Accounts(Backend b) {
        this.b = b;
        b.route("api/Users/RegisterSMSVerify", r -> {
            String phone = phone(r);
            if (byPhone(phone) != null) throw new Fail(Backend.PHONE, "该手机号已注册");
            return sendCode(phone);
        });
        b.route("api/Users/SMSVerify", r -> {
            String phone = phone(r);
            if (byPhone(phone) == null) throw new Fail("该手机号未注册");
            return sendCode(phone);
        });
        b.route("api/Users/Register", r -> {
            String phone = phone(r);
            if (byPhone(phone) != null) throw new Fail(Backend.PHONE, "该手机号已注册");
            String pwd = password(r);
            useCode(phone, r);
            JsonObject u = new JsonObject();
            u.addProperty("userID", newId());
            u.addProperty("userName", phone);
            u.addProperty("userPhone", phone);
            u.addProperty("userPwd", pwd);
            u.addProperty("userStand", "0");
            u.addProperty("userOrganizationID", "");
            u.addProperty("userInfoID", newId());
            for (String k : INFO) u.addProperty(k, "");
            u.addProperty("userInfoName", phone);
            u.addProperty("userInfoPhone", phone);
            u.addProperty("userInfoIcon", "");
            b.users.add(u);
            return publicUser(u);
        });
        b.route("api/Users/Login", r -> {
            String name = r.need("userName", "请输入手机号"), pwd = r.need("userPwd", "请输入密码");
            JsonObject u = byPhone(name);
            if (u == null) u = find(b.users, "userName", name);
            if (u == null) throw new Fail("该账号未注册");
            if (!str(u, "userPwd").equals(pwd)) throw new Fail("密码错误");
            return publicUser(u);
        });
        b.route("api/Users/FindPwd", r -> {
            String phone = phone(r);
            JsonObject u = byPhone(phone);
            if (u == null) throw new Fail("该手机号未注册");
            String pwd = password(r);
            useCode(phone, r);
            u.addProperty("userPwd", pwd);
            return null;
        });
        b.route("api/Users/UpdatePwd", r -> {
            JsonObject u = b.needUser(r, "userID");
            u.addProperty("userPwd", password(r));
            return null;
        });
        b.route("api/Users/UpdatePhone", r -> {
            JsonObject u = b.needUser(r, "userID");
            String phone = phone(r), old = str(u, "userPhone");
            if (phone.equals(old)) throw new Fail("新手机号与原手机号相同");
            if (byPhone(phone) != null) throw new Fail("该手机号已被注册");
            useCode(phone, r);
            u.addProperty("userPhone", phone);
            if (str(u, "userName").equals(old)) u.addProperty("userName", phone);
            return publicUser(u);
        });
        b.route("api/Users/UpdateUserInfo", r -> {
            JsonObject u = b.needUser(r, "userID");
            for (String k : INFO) if (r.p.containsKey(k)) u.addProperty(k, r.get(k));
            return publicUser(u);
        });
        b.route("api/Files/IconUpload", r -> {
            JsonObject u = b.needUser(r, "userID");
            if (r.files.isEmpty()) throw new Fail("请选择要上传的图片");
            u.addProperty("userInfoIcon", b.saveUpload(r.files.get(0)));
            return publicUser(u);
        });
        b.route("api/Feedback/InsertFeedback", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("feedbackID", newId());
            f.addProperty("feedbackDetails", r.need("feedbackDetails", "反馈内容不能为空"));
            for (String k : new String[]{"feedbackEmail", "feedbackPhone", "feedbackEdition"}) f.addProperty(k, r.get(k));
            f.addProperty("feedbackCD", now());
            feedback.add(f);
            return null;
        });
        b.route("api/Contacts/InquiryContact", r -> {
            String name = r.need("userName", "请输入用户名");
            for (JsonObject u : b.users) {
                if (name.equals(str(u, "userName")) || name.equals(str(u, "userPhone")) || name.equals(str(u, "userInfoName"))) {
                    return publicUser(u);
                }
            }
            throw new Fail("该用户不存在");
        });
        b.route("api/Contacts/AddContact", r -> {
            JsonObject self = b.needUser(r, "selfUserID"), other = b.needUser(r, "otherUserID");
            String s = str(self, "userID"), o = str(other, "userID");
            if (s.equals(o)) throw new Fail("不能添加自己为好友");
            if (contacts.contains(s + "|" + o)) throw new Fail("对方已经是您的好友");
            // The real server pushes this to the receiver; the push service is not rebuilt.
            JsonObject push = new JsonObject();
            push.addProperty("userID", s);
            push.addProperty("name", str(self, "userInfoName"));
            push.addProperty("icon", str(self, "userInfoIcon"));
            System.out.println("Push to " + o + ": " + push);
            return null;
        });
        b.route("api/Contacts/DealWithContact", r -> {
            String s = str(b.needUser(r, "selfUserID"), "userID"), o = str(b.needUser(r, "otherUserID"), "userID");
            if (s.equals(o)) throw new Fail("不能添加自己为好友");
            contacts.add(s + "|" + o);
            contacts.add(o + "|" + s);
            return null;
        });
        b.route("api/Contacts/PostAllContact", r -> {
            String id = str(b.needUser(r, "userID"), "userID");
            JsonArray list = new JsonArray();
            for (String c : contacts) {
                if (c.startsWith(id + "|")) list.add(publicUser(b.user(c.substring(id.length() + 1))));
            }
            JsonObject data = new JsonObject();
            data.add("ContactsList", list);
            return data;
        });
    }

    private JsonObject byPhone(String phone) {
        return find(b.users, "userPhone", phone);
    }

    private static String phone(Req r) {
        String phone = r.need("userPhone", "手机号不能为空");
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private static String password(Req r) {
        String pwd = r.need("userPwd", "密码不能为空");
        if (pwd.length() < 6) throw new Fail("密码长度需6位以上");
        return pwd;
    }

    private JsonElement sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sent.put(phone, code);
        valid.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    /** The code must be the last one sent to this phone; it is used up on success. */
    private void useCode(String phone, Req r) {
        String code = r.need("captcha", "验证码不能为空");
        if (!code.equals(valid.get(phone))) throw new Fail("验证码错误");
        valid.remove(phone);
    }
}
