// Stand-in for the CancerAide backend, which can't be had here: the in-memory state and its rules.
// Every answer is built from this state.
// Ids come from per-entity counters starting at 1. Callers hold the store's monitor
// (synchronized (store)) around every call, so the plain collections here are safe.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static standin.Wire.fail;
import static standin.Wire.jArr;
import static standin.Wire.jBool;
import static standin.Wire.jDouble;
import static standin.Wire.jLong;
import static standin.Wire.jStr;
import static standin.Wire.obj;

final class Store {
    static final String T_ACCOUNT = "KM.PatientsLikeMe.Persistence.Account";
    static final String T_CONDITION = "KM.PatientsLikeMe.Persistence.MyCondition";
    static final String T_TREATMENT = "KM.PatientsLikeMe.Persistence.MyTreatment";
    static final String T_MOOD = "KM.PatientsLikeMe.Persistence.InstantFeeling";
    static final String T_SYMPTOM = "KM.PatientsLikeMe.Persistence.MySymptomBatchLog";
    static final String T_COMMENT = "KM.PatientsLikeMe.Persistence.MyComment";
    static final int SEARCH_PAGE_SIZE = 20;
    private static final int CODE_MINUTES = 10;

    // ------------------------------------------------------------------ entities

    static final class Account {
        int id, patientId;
        String name, phone, password;
        LocalDateTime registered;
        String userName, province = "", city = "", photo = "";
        int sex = -1;
        LocalDate birthday;
        double height, weight;
    }

    static final class Session {
        int accountId;
        String phone; // bound by SendVerifyCode, read by ChangePassword
    }

    record Code(String code, LocalDateTime expires) {
    }

    static final class MyCondition {
        int id, accountId, conditionId;
        boolean primary;
        LocalDate firstDiagnose, symptomsTime;
    }

    static final class MySymptom {
        int id, accountId, symptomId;
    }

    static final class Entry {
        int symptomId, mySymptomId, severityId;
    }

    static final class BatchLog {
        int id, accountId;
        LocalDate day;
        List<Entry> entries = new ArrayList<>();
    }

    static final class MyExamItem {
        int id, accountId, examItemId;
    }

    static final class ExamResult {
        int id, accountId, examItemId;
        String result;
        LocalDate time;
    }

    static final class Dosage {
        double dosage;
        String unit;
        LocalDate begin, end;
    }

    static final class MyTreatment {
        int id, accountId, treatmentId;
        LocalDate begin, end;
        final List<Dosage> dosages = new ArrayList<>();
    }

    static final class Mood {
        int id, accountId, code;
        LocalDateTime created;
    }

    static final class Mention {
        int id, accountId;
        String userName;
    }

    static final class Attachment {
        int id, ownerId, commentId;
        String savedPath, name;
        byte[] bytes;
        boolean linked;
    }

    /** A feed item (MyUpdate); its text, mentions and pictures are the "description". */
    static final class Update {
        int id, accountId, refId; // refId: ConditionID / TreatmentID of the record
        String type;
        long bizId;
        LocalDateTime modified;
        String content = "";
        List<Mention> mentions = new ArrayList<>();
        final List<Attachment> atts = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        boolean deleted;
    }

    static final class Comment {
        int id, accountId;
        Update update;
        long bizId;
        String content = "";
        List<Mention> mentions = new ArrayList<>();
        final List<Attachment> atts = new ArrayList<>();
        LocalDateTime modified;
        boolean deleted;
    }

    static final class Notification {
        int id, recipientId, actorId, updateId;
        String action, msg;
        LocalDateTime time;
        boolean read;
    }

    // ------------------------------------------------------------------ state

    /** Set while seeding, so seed records carry their own times. */
    LocalDateTime clockOverride;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Integer, MyCondition> conditions = new LinkedHashMap<>();
    private final Map<Integer, MySymptom> symptoms = new LinkedHashMap<>();
    private final Map<Integer, BatchLog> batches = new LinkedHashMap<>();
    private final Map<Integer, MyExamItem> examItems = new LinkedHashMap<>();
    private final Map<Integer, ExamResult> examResults = new LinkedHashMap<>();
    private final Map<Integer, MyTreatment> treatments = new LinkedHashMap<>();
    private final Map<Integer, Mood> moods = new LinkedHashMap<>();
    private final Map<Integer, Update> updates = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
    private final Map<String, Attachment> files = new HashMap<>(); // lower-cased SavedPath → file
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>(); // "U<id>" / "C<id>" → liking accounts
    private final Map<Integer, Set<String>> hides = new HashMap<>(); // account → hidden "U<id>" / "C<id>"
    private final Map<Integer, Set<Integer>> follows = new HashMap<>(); // follower → followed

    private final Map<Integer, String> conditionNames = names(Seed.CONDITIONS);
    private final Map<Integer, String> symptomNames = names(Seed.SYMPTOMS);
    private final Map<Integer, Seed.Treatment> treatmentCat = new HashMap<>();
    private final Map<Integer, Seed.ExamItem> examCat = new HashMap<>();
    private final Map<Integer, Seed.Severity> severities = new HashMap<>();

    Store() {
        Seed.TREATMENTS.forEach(t -> treatmentCat.put(t.id(), t));
        Seed.EXAM_ITEMS.forEach(e -> examCat.put(e.id(), e));
        Seed.SEVERITIES.forEach(s -> severities.put(s.id(), s));
    }

    private static Map<Integer, String> names(List<Seed.Named> list) {
        Map<Integer, String> m = new HashMap<>();
        list.forEach(n -> m.put(n.id(), n.name()));
        return m;
    }

    private int next(String entity) {
        return counters.merge(entity, 1, Integer::sum);
    }

    LocalDateTime now() {
        return clockOverride != null ? clockOverride : Wire.now();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean isCommentType(String type) {
        return type != null && type.trim().toLowerCase(Locale.ROOT).endsWith("mycomment");
    }

    // ================================================================== A: accounts, sessions, codes

    static String normPhone(String p) {
        if (p == null) return null;
        p = p.trim().replace(" ", "").replace("-", "");
        return p.startsWith("+86") ? p.substring(3) : p;
    }

    private static boolean validPhone(String p) {
        return p != null && p.matches("1[3-9]\\d{9}");
    }

    private Account byName(String name) {
        if (name == null) return null;
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name.trim())) return a;
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private Session session(List<String> tokens) {
        Session any = null;
        for (String t : tokens) {
            Session s = sessions.get(t);
            if (s != null && s.accountId > 0) return s;
            if (any == null) any = s;
        }
        return any;
    }

    /** The logged-in account behind the request's cookie(s), or null. */
    Account caller(List<String> tokens) {
        Session s = session(tokens);
        return s == null || s.accountId <= 0 ? null : accounts.get(s.accountId);
    }

    private String newToken(Session s) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), s);
        return sb.toString();
    }

    /** Returns the new login token; the caller sends it as the cookie. */
    String login(int loginType, String accountName, String phone, String password, JsonObject[] data) {
        if (loginType != 1 && loginType != 2) loginType = accountName != null ? 1 : 2;
        Account a = loginType == 1 ? byName(accountName) : byPhone(nz(normPhone(phone)));
        if (a == null || password == null || !a.password.equals(password)) throw fail("账号或密码错误");
        Session s = new Session();
        s.accountId = a.id;
        data[0] = obj("ID", a.id, "AccountName", a.name, "AccountType", 1, "MySymptomID", 0);
        return newToken(s);
    }

    /** Returns a fresh token when the client had no session to bind the phone to. */
    String sendCode(List<String> tokens, String rawPhone) {
        String phone = normPhone(rawPhone);
        if (!validPhone(phone)) throw fail("请输入正确的11位手机号码");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, Wire.now().plusMinutes(CODE_MINUTES)));
        System.out.println("[stand-in] verify code for " + phone + ": " + code);
        Session s = session(tokens);
        String fresh = null;
        if (s == null) {
            s = new Session();
            fresh = newToken(s);
        }
        s.phone = phone;
        return fresh;
    }

    String pendingCode(String phone) {
        Code c = codes.get(normPhone(phone));
        return c == null || c.expires().isBefore(Wire.now()) ? null : c.code();
    }

    private static void checkPassword(String password, String confirm) {
        if (password == null || password.length() < 6 || password.length() > 20) throw fail("请输入6~20位的密码");
        if (!password.equals(confirm)) throw fail("两次输入的密码不一致");
    }

    /** Creates the account, its patient, the primary condition and their two feed updates. */
    void register(String name, String rawPhone, String password, String confirm, String code, int conditionId) {
        if (name == null || !name.matches("[0-9a-zA-Z_]{4,20}"))
            throw fail("请输入4~20位的账号，只支持数字、大小写字母、下划线_");
        if (byName(name) != null) throw fail("该账号已被注册");
        String phone = normPhone(rawPhone);
        if (!validPhone(phone)) throw fail("请输入正确的11位手机号码");
        if (byPhone(phone) != null) throw fail("该手机号已被注册");
        checkPassword(password, confirm);
        String pending = pendingCode(phone);
        if (pending == null || code == null || !pending.equals(code.trim())) throw fail("验证码错误或已过期");
        if (!conditionNames.containsKey(conditionId)) throw fail("请选择所患疾病");
        codes.remove(phone);
        createAccount(name, phone, password, conditionId);
    }

    Account createAccount(String name, String phone, String password, int conditionId) {
        Account a = new Account();
        a.id = next("account");
        a.patientId = next("patient");
        a.name = name;
        a.phone = phone;
        a.password = password;
        a.userName = name;
        a.registered = now();
        accounts.put(a.id, a);
        newUpdate(a, T_ACCOUNT, a.id, 0);
        addCondition(a, conditionId, true);
        return a;
    }

    /** The phone is the one bound to this client's session, else the one whose code matches. */
    void changePassword(List<String> tokens, String password, String confirm, String code) {
        if (code == null || code.isBlank()) throw fail("请输入验证码");
        code = code.trim();
        Session s = session(tokens);
        String phone = s == null ? null : s.phone;
        if (phone == null || !code.equals(pendingCode(phone))) {
            phone = null;
            for (String p : codes.keySet())
                if (code.equals(pendingCode(p))) {
                    if (phone != null) throw fail("请重新获取验证码");
                    phone = p;
                }
        }
        if (phone == null) throw fail("验证码错误或已过期");
        Account a = byPhone(phone);
        if (a == null) throw fail("该手机号尚未注册");
        checkPassword(password, confirm);
        a.password = password;
        codes.remove(phone);
        if (s != null && phone.equals(s.phone)) s.phone = null;
    }

    // ================================================================== A: notifications

    private void notify(int recipientId, Account actor, String action, String msg, int updateId) {
        if (recipientId == actor.id || !accounts.containsKey(recipientId)) return;
        Notification n = new Notification();
        n.id = next("notification");
        n.recipientId = recipientId;
        n.actorId = actor.id;
        n.action = action;
        n.msg = nz(msg);
        n.updateId = updateId;
        n.time = now();
        notifications.add(n);
    }

    /** Newest first; they count as read once returned. */
    JsonArray notifications(Account me) {
        JsonArray out = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            if (n.recipientId != me.id) continue;
            Account actor = accounts.get(n.actorId);
            out.add(obj("ID", n.id, "AccountID", actor.id, "UserName", actor.userName, "IsRead", n.read,
                    "MsgContent", n.msg, "BizRecordID", n.updateId, "Alert", actor.userName + n.action,
                    "NotificationTime", n.time, "PhotoPath", actor.photo));
            n.read = true;
        }
        return out;
    }

    // ================================================================== B: feed updates and comments

    private Update newUpdate(Account a, String type, long bizId, int refId) {
        Update u = new Update();
        u.id = next("update");
        u.accountId = a.id;
        u.type = type;
        u.bizId = bizId;
        u.refId = refId;
        u.modified = now();
        updates.put(u.id, u);
        return u;
    }

    private Update liveUpdate(long id) {
        Update u = updates.get((int) id);
        if (u == null || u.deleted) throw fail("该动态不存在或已被删除");
        return u;
    }

    private Comment liveComment(long id) {
        Comment c = comments.get((int) id);
        if (c == null || c.deleted || c.update.deleted) throw fail("该评论不存在或已被删除");
        return c;
    }

    private boolean hidden(Account me, String key) {
        Set<String> h = hides.get(me.id);
        return h != null && h.contains(key);
    }

    private int likeCount(String key) {
        Set<Integer> s = likes.get(key);
        return s == null ? 0 : s.size();
    }

    private boolean liked(Account me, String key) {
        Set<Integer> s = likes.get(key);
        return s != null && s.contains(me.id);
    }

    /** "mine" (the updates of accountID) or, with mode=1, everybody's; newest first, paged. */
    JsonArray feed(Account me, int accountId, boolean all, int page, int size) {
        List<Update> list = updates.values().stream()
                .filter(u -> !u.deleted && (all || u.accountId == accountId) && !hidden(me, "U" + u.id))
                .sorted(Comparator.comparingInt((Update u) -> u.id).reversed())
                .collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++)
            out.add(updateJson(list.get(i), me));
        return out;
    }

    /** Exactly that update, even if the caller hid it. */
    JsonArray oneUpdate(Account me, int id) {
        JsonArray out = new JsonArray();
        out.add(updateJson(liveUpdate(id), me));
        return out;
    }

    JsonObject updateJson(Update u, Account me) {
        Account a = accounts.get(u.accountId);
        JsonArray cs = new JsonArray();
        for (Comment c : u.comments) if (!c.deleted && !hidden(me, "C" + c.id)) cs.add(commentJson(c, me));
        return obj("ID", u.id, "AccountID", a.id, "UpdateOpTypeID", 0, "CRUDType", 0, "BizRecordType", u.type,
                "BizRecordID", u.bizId, "LastModifiedTime", u.modified, "UserName", a.userName, "PhotoPath", a.photo,
                "MarkHelpful", liked(me, "U" + u.id), "MarkHelpfulCount", likeCount("U" + u.id), "Comments", cs,
                "BizRecordData", bizData(u));
    }

    private JsonObject bizData(Update u) {
        JsonObject d = new JsonObject();
        switch (u.type) {
            case T_CONDITION -> d = obj("ID", u.bizId, "AccountID", u.accountId, "ConditionID", u.refId,
                    "ConditionName", nz(conditionNames.get(u.refId)));
            case T_TREATMENT -> d = obj("TreatmentID", u.refId, "TreatmentName", treatmentCat.get(u.refId).name());
            case T_MOOD -> {
                Mood m = moods.get((int) u.bizId);
                d = obj("ID", u.bizId, "FeelingCode", m == null ? 0 : m.code, "CreatedBy", u.accountId,
                        "MentionedUsers", "", "LastModifiedTime", u.modified);
            }
            case T_SYMPTOM -> {
                BatchLog b = batches.get((int) u.bizId);
                d = obj("ID", u.bizId, "AccountID", u.accountId, "LogTime", b == null ? null : b.day,
                        "ChangeStatusList", b == null ? new JsonArray() : changeStatus(b));
            }
            default -> {
            }
        }
        d.addProperty("CommentContent", u.content);
        d.add("MyCommentAttachments", attsJson(u.atts));
        d.add("MyCommentMentionedAccounts", mentionsJson(u.mentions, 0));
        return d;
    }

    JsonObject commentJson(Comment c, Account me) {
        Account a = accounts.get(c.accountId);
        return obj("ID", c.id, "MyUpdateID", c.update.id, "ParentCommentID", 0, "AccountID", a.id,
                "CommentContent", c.content, "MarkHelpful", liked(me, "C" + c.id),
                "MarkHelpfulCount", likeCount("C" + c.id), "BizRecordType", T_COMMENT, "BizRecordID", c.bizId,
                "PhotoPath", a.photo, "LastModifiedTime", c.modified, "UserName", a.userName,
                "MyCommentMentionedAccounts", mentionsJson(c.mentions, c.id),
                "MyCommentAttachments", attsJson(c.atts));
    }

    private static JsonArray attsJson(List<Attachment> atts) {
        JsonArray out = new JsonArray();
        for (Attachment a : atts) out.add(attJson(a));
        return out;
    }

    private static JsonObject attJson(Attachment a) {
        return obj("ID", a.id, "MyCommentID", a.commentId, "SavedPath", a.savedPath, "AttachmentName", a.name,
                "isDeleted", false);
    }

    private static JsonArray mentionsJson(List<Mention> ms, int commentId) {
        JsonArray out = new JsonArray();
        for (Mention m : ms)
            out.add(obj("MyCommentID", commentId, "AccountID", m.accountId, "ID", m.id, "UserName", m.userName));
        return out;
    }

    /** Self-likes are ignored; a new like notifies the owner. */
    void like(Account me, String type, long id) {
        if (isCommentType(type)) {
            Comment c = liveComment(id);
            if (c.accountId != me.id && likes.computeIfAbsent("C" + c.id, k -> new HashSet<>()).add(me.id))
                notify(c.accountId, me, " 赞了你的评论", "", c.update.id);
        } else {
            Update u = liveUpdate(id);
            if (u.accountId != me.id && likes.computeIfAbsent("U" + u.id, k -> new HashSet<>()).add(me.id))
                notify(u.accountId, me, " 赞了你的动态", "", u.id);
        }
    }

    /** Idempotent. */
    void unlike(Account me, String type, long id) {
        Set<Integer> s = likes.get((isCommentType(type) ? "C" : "U") + id);
        if (s != null) s.remove(me.id);
    }

    /** Hides an update (by its ID) or a comment for the caller only. */
    void hide(Account me, String type, long id) {
        String key;
        if (isCommentType(type)) key = "C" + liveComment(id).id;
        else key = "U" + liveUpdate(id).id;
        hides.computeIfAbsent(me.id, k -> new HashSet<>()).add(key);
    }

    /** {@code commentId} 0 deletes the whole update {@code updateId}; otherwise that comment. */
    void delete(Account me, int updateId, int commentId) {
        if (commentId == 0) {
            Update u = liveUpdate(updateId);
            if (u.accountId != me.id) throw fail("只能删除自己的动态");
            u.deleted = true;
            if (u.type.equals(T_MOOD)) moods.remove((int) u.bizId);
            if (u.type.equals(T_SYMPTOM)) batches.remove((int) u.bizId);
            notifications.removeIf(n -> n.updateId == u.id);
        } else {
            Comment c = liveComment(commentId);
            if (c.accountId != me.id && c.update.accountId != me.id) throw fail("无权删除该评论");
            c.deleted = true;
            c.update.comments.remove(c);
        }
    }

    /** Stores the uploaded pictures (comments, moods, the profile photo), served back at their SavedPath. */
    JsonArray upload(Account me, List<Wire.Part> parts) {
        if (parts.isEmpty()) throw fail("请选择要上传的图片");
        List<Attachment> list = storeFiles(me, parts);
        JsonArray out = new JsonArray();
        for (Attachment a : list) out.add(attJson(a));
        return out;
    }

    private List<Attachment> storeFiles(Account me, List<Wire.Part> parts) {
        if (parts.size() > Seed.MAX_UPLOAD_FILE_COUNT)
            throw fail("一次最多上传" + Seed.MAX_UPLOAD_FILE_COUNT + "张图片");
        for (Wire.Part p : parts) {
            if (p.data().length == 0) throw fail("上传的图片为空");
            if (p.data().length > Seed.MAX_FILE_SIZE) throw fail("图片不能超过5MB");
        }
        String day = DateTimeFormatter.BASIC_ISO_DATE.format(now());
        List<Attachment> out = new ArrayList<>();
        for (Wire.Part p : parts) {
            Attachment a = new Attachment();
            a.id = next("attachment");
            a.ownerId = me.id;
            String name = nz(p.filename()).replace('\\', '/');
            a.name = name.substring(name.lastIndexOf('/') + 1);
            a.savedPath = "/Uploads/" + day + "/" + a.id + "." + extension(a.name, p.contentType());
            a.bytes = p.data();
            attachments.put(a.id, a);
            files.put(a.savedPath.toLowerCase(Locale.ROOT), a);
            out.add(a);
        }
        return out;
    }

    private static String extension(String name, String contentType) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
            return name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String ct = nz(contentType).toLowerCase(Locale.ROOT);
        if (ct.contains("png")) return "png";
        if (ct.contains("gif")) return "gif";
        if (ct.contains("jpeg") || ct.contains("jpg")) return "jpg";
        return "bin";
    }

    /** An uploaded file by its path, or null. */
    byte[] file(String path) {
        Attachment a = files.get(path.toLowerCase(Locale.ROOT));
        return a == null ? null : a.bytes;
    }

    /** A new comment, an edited comment, or the update's own text. */
    JsonElement postComment(Account me, JsonObject b) {
        String type = jStr(b, "BizRecordType");
        if (type == null || type.isBlank()) throw fail("缺少动态类型");
        Long idL = jLong(b, "ID");
        int id = idL == null ? 0 : idL.intValue();
        Long updateId = jLong(b, "MyUpdateID");
        Long bizId = jLong(b, "BizRecordID");
        String content = nz(jStr(b, "CommentContent"));
        JsonArray ments = jArr(b, "MyCommentMentionedAccounts");
        JsonArray atts = jArr(b, "MyCommentAttachments");
        if (isCommentType(type) && id <= 0) {
            Update u = liveUpdate(updateId == null ? 0 : updateId);
            boolean pictures = false;
            for (JsonElement e : atts)
                pictures |= e.isJsonObject() && !Boolean.TRUE.equals(jBool(e.getAsJsonObject(), "IsDeleted"));
            if (content.isBlank() && !pictures) throw fail("请编写评论内容");
            Comment c = new Comment();
            c.id = next("comment");
            c.accountId = me.id;
            c.update = u;
            c.bizId = bizId == null ? u.bizId : bizId;
            c.content = content;
            c.modified = now();
            c.mentions = mentions(ments, List.of());
            applyAttachments(me, atts, c.atts, c.id);
            comments.put(c.id, c);
            u.comments.add(c);
            notify(u.accountId, me, " 评论了你的动态", content, u.id);
            for (Mention m : c.mentions) notify(m.accountId, me, " 提到了你", content, u.id);
            return commentJson(c, me);
        }
        if (isCommentType(type)) {
            Comment c = liveComment(id);
            if (c.accountId != me.id) throw fail("只能编辑自己的评论");
            List<Mention> before = c.mentions;
            c.content = content;
            c.mentions = mentions(ments, before);
            applyAttachments(me, atts, c.atts, c.id);
            c.modified = now();
            notifyNewMentions(me, before, c.mentions, content, c.update.id);
            return commentJson(c, me);
        }
        Update u = null;
        if (updateId != null && updateId > 0) u = liveUpdate(updateId);
        else if (bizId != null)
            for (Update x : updates.values())
                if (!x.deleted && x.type.equals(type) && x.bizId == bizId) u = x;
        if (u == null) throw fail("该动态不存在或已被删除");
        if (u.accountId != me.id) throw fail("只能编辑自己的动态");
        List<Mention> before = u.mentions;
        u.content = content;
        u.mentions = mentions(ments, before);
        applyAttachments(me, atts, u.atts, 0);
        u.modified = now();
        notifyNewMentions(me, before, u.mentions, content, u.id);
        return updateJson(u, me);
    }

    private void notifyNewMentions(Account me, List<Mention> before, List<Mention> after, String text, int updateId) {
        Set<Integer> old = before.stream().map(m -> m.accountId).collect(Collectors.toSet());
        for (Mention m : after) if (!old.contains(m.accountId)) notify(m.accountId, me, " 提到了你", text, updateId);
    }

    /** Mentions of existing accounts, one per account; ids are kept for accounts mentioned before. */
    private List<Mention> mentions(JsonArray arr, List<Mention> before) {
        List<Mention> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            Long accId = jLong(e.getAsJsonObject(), "AccountID");
            Account a = accId == null ? null : accounts.get(accId.intValue());
            if (a == null || !seen.add(a.id)) continue;
            Mention m = before.stream().filter(x -> x.accountId == a.id).findFirst().orElse(null);
            if (m == null) {
                m = new Mention();
                m.id = next("mention");
                m.accountId = a.id;
            }
            String name = jStr(e.getAsJsonObject(), "UserName");
            m.userName = name == null || name.isBlank() ? a.userName : name;
            out.add(m);
        }
        return out;
    }

    /** Links the caller's unlinked uploads to the target; entries with IsDeleted:true are removed. */
    private void applyAttachments(Account me, JsonArray arr, List<Attachment> target, int commentId) {
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            Long id = jLong(o, "ID");
            Attachment a = id != null && id > 0 ? attachments.get(id.intValue()) : null;
            String path = jStr(o, "SavedPath");
            if (a == null && path != null) a = files.get(path.toLowerCase(Locale.ROOT));
            if (a == null) continue;
            Boolean del = jBool(o, "IsDeleted");
            if (del == null) del = jBool(o, "isDeleted");
            if (Boolean.TRUE.equals(del)) {
                if (target.remove(a)) {
                    attachments.remove(a.id);
                    files.remove(a.savedPath.toLowerCase(Locale.ROOT));
                }
            } else if (!a.linked && a.ownerId == me.id) {
                a.linked = true;
                a.commentId = commentId;
                target.add(a);
            }
        }
    }

    /** Accounts by UserName, for @mentions. */
    JsonArray searchAccounts(Account me, String term) {
        String t = nz(term).trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (Account a : accounts.values())
            if (a.id != me.id && a.userName.toLowerCase(Locale.ROOT).contains(t))
                out.add(obj("UserName", a.userName, "AccountID", a.id));
        return out;
    }

    // ================================================================== C: moods, symptom logs, charts

    /** The mood, its pictures and its InstantFeeling update. */
    void createMood(Account me, String codeText, String why, List<Wire.Part> parts) {
        int code = Wire.toInt(codeText, Integer.MIN_VALUE);
        if (code < -2 || code > 2) throw fail("请选择心情");
        List<Attachment> atts = storeFiles(me, parts);
        Mood m = new Mood();
        m.id = next("mood");
        m.accountId = me.id;
        m.code = code;
        m.created = now();
        moods.put(m.id, m);
        Update u = newUpdate(me, T_MOOD, m.id, 0);
        u.content = nz(why);
        for (Attachment a : atts) {
            a.linked = true;
            u.atts.add(a);
        }
    }

    private int level(int severityId) {
        Seed.Severity s = severities.get(severityId);
        return s == null ? 1 : s.level();
    }

    private Entry entry(BatchLog b, int symptomId) {
        for (Entry e : b.entries) if (e.symptomId == symptomId) return e;
        return null;
    }

    /** The latest entry of the account for a symptom, in a batch before {@code before} (null: any). */
    private Entry latestEntry(int accountId, int symptomId, LocalDate before) {
        BatchLog best = null;
        for (BatchLog b : batches.values())
            if (b.accountId == accountId && (before == null || b.day.isBefore(before)) && entry(b, symptomId) != null
                    && (best == null || b.day.isAfter(best.day))) best = b;
        return best == null ? null : entry(best, symptomId);
    }

    /** The change list of a batch, computed from the current logs, so later batches always follow edits and deletions. */
    private JsonArray changeStatus(BatchLog b) {
        List<String> worse = new ArrayList<>(), first = new ArrayList<>(), better = new ArrayList<>();
        for (Entry e : b.entries) {
            int l = level(e.severityId);
            Entry prev = latestEntry(b.accountId, e.symptomId, b.day);
            int p = prev == null ? 1 : level(prev.severityId);
            String name = nz(symptomNames.get(e.symptomId));
            if (p <= 1 && l > 1) first.add(name);
            else if (p > 1 && l > p) worse.add(name);
            else if (p > 1 && l < p) better.add(name);
        }
        JsonArray out = new JsonArray();
        if (!worse.isEmpty()) out.add(obj("ChangeStatusCSS", "worse", "ChangeStatusName", "加重",
                "SymptomNames", String.join("、", worse)));
        if (!first.isEmpty()) out.add(obj("ChangeStatusCSS", "first", "ChangeStatusName", "新出现",
                "SymptomNames", String.join("、", first)));
        if (!better.isEmpty()) out.add(obj("ChangeStatusCSS", "better", "ChangeStatusName", "缓解",
                "SymptomNames", String.join("、", better)));
        return out;
    }

    JsonArray mySymptoms(Account me) {
        JsonArray out = new JsonArray();
        for (MySymptom s : symptoms.values()) {
            if (s.accountId != me.id) continue;
            Entry last = latestEntry(me.id, s.symptomId, null);
            int sev = last == null ? 0 : last.severityId;
            Seed.Severity lv = severities.get(sev);
            out.add(obj("MySymptomID", s.id, "SymptomID", s.symptomId, "SymptomName", symptomNames.get(s.symptomId),
                    "ServerityLevelNumber", lv == null ? 0 : lv.level(), "SelectedServerityID", sev));
        }
        return out;
    }

    private MySymptom mySymptomOf(Account me, int symptomId) {
        for (MySymptom s : symptoms.values()) if (s.accountId == me.id && s.symptomId == symptomId) return s;
        return null;
    }

    /** Idempotent. */
    void addSymptom(Account me, int symptomId) {
        if (!symptomNames.containsKey(symptomId)) throw fail("该症状不存在");
        if (mySymptomOf(me, symptomId) != null) return;
        MySymptom s = new MySymptom();
        s.id = next("mySymptom");
        s.accountId = me.id;
        s.symptomId = symptomId;
        symptoms.put(s.id, s);
    }

    /** The old log entries stay for the charts. */
    void deleteSymptom(Account me, int mySymptomId) {
        MySymptom s = symptoms.get(mySymptomId);
        if (s == null || s.accountId != me.id) throw fail("该症状不存在");
        symptoms.remove(mySymptomId);
    }

    String logTime(Account me, int batchId) {
        BatchLog b = batches.get(batchId);
        if (b == null || b.accountId != me.id) throw fail("该症状记录不存在");
        return Wire.fmt(b.day);
    }

    /** Upsert by (account, day); ServerityLevelNumber is stale and ignored. */
    void saveSymptomLog(Account me, String logTime, JsonArray logs) {
        LocalDate day = Wire.parseDate(logTime);
        if (day == null) throw fail("记录日期无效");
        Map<Integer, Entry> entries = new LinkedHashMap<>();
        for (JsonElement el : logs) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject();
            Long sid = jLong(o, "SymptomID"), msid = jLong(o, "MySymptomID"), sev = jLong(o, "SelectedServerityID");
            Entry e = new Entry();
            e.symptomId = sid == null ? 0 : sid.intValue();
            if (e.symptomId <= 0 && msid != null && symptoms.containsKey(msid.intValue()))
                e.symptomId = symptoms.get(msid.intValue()).symptomId;
            if (!symptomNames.containsKey(e.symptomId)) throw fail("该症状不存在");
            e.severityId = sev == null ? 0 : sev.intValue();
            if (e.severityId != 0 && !severities.containsKey(e.severityId)) throw fail("症状程度无效");
            MySymptom mine = mySymptomOf(me, e.symptomId);
            e.mySymptomId = mine != null ? mine.id : msid == null ? 0 : msid.intValue();
            entries.put(e.symptomId, e);
        }
        BatchLog b = null;
        for (BatchLog x : batches.values()) if (x.accountId == me.id && x.day.equals(day)) b = x;
        if (b == null) {
            b = new BatchLog();
            b.id = next("batchLog");
            b.accountId = me.id;
            b.day = day;
            batches.put(b.id, b);
            b.entries = new ArrayList<>(entries.values());
            newUpdate(me, T_SYMPTOM, b.id, 0);
        } else {
            b.entries = new ArrayList<>(entries.values());
            for (Update u : updates.values())
                if (!u.deleted && u.type.equals(T_SYMPTOM) && u.bizId == b.id) u.modified = now();
        }
    }

    private static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** Oldest first. */
    JsonArray moodHistory(Account me, LocalDate from, LocalDate to) {
        JsonArray out = new JsonArray();
        moods.values().stream().filter(m -> m.accountId == me.id && inRange(m.created.toLocalDate(), from, to))
                .sorted(Comparator.comparing((Mood m) -> m.created).thenComparingInt(m -> m.id))
                .forEach(m -> out.add(obj("FeelingCode", m.code, "CreatedTime", m.created)));
        return out;
    }

    /** Oldest first; an implicit "none" (0) is sent as the none level's SeverityID. */
    JsonArray symptomHistory(Account me, int symptomId, LocalDate from, LocalDate to) {
        int none = Seed.SEVERITIES.get(0).id();
        JsonArray out = new JsonArray();
        batches.values().stream()
                .filter(b -> b.accountId == me.id && inRange(b.day, from, to) && entry(b, symptomId) != null)
                .sorted(Comparator.comparing((BatchLog b) -> b.day))
                .forEach(b -> {
                    int sev = entry(b, symptomId).severityId;
                    out.add(obj("LogTime", b.day, "SelectedServerityID", sev == 0 ? none : sev));
                });
        return out;
    }

    // ================================================================== D: conditions and exams

    /** Primary first. */
    JsonArray myConditions(Account me) {
        JsonArray out = new JsonArray();
        conditions.values().stream().filter(c -> c.accountId == me.id)
                .sorted(Comparator.comparing((MyCondition c) -> !c.primary).thenComparingInt(c -> c.id))
                .forEach(c -> out.add(obj("MyConditionID", c.id, "ConditionID", c.conditionId,
                        "ConditionName", conditionNames.get(c.conditionId), "IsPrimary", c.primary,
                        "FirstDiagnoseTime", c.firstDiagnose, "SymptomsTime", c.symptomsTime)));
        return out;
    }

    MyCondition firstCondition(Account a) {
        return conditions.values().stream().filter(c -> c.accountId == a.id)
                .min(Comparator.comparing((MyCondition c) -> !c.primary).thenComparingInt(c -> c.id)).orElse(null);
    }

    private void makePrimary(MyCondition c) {
        for (MyCondition x : conditions.values()) if (x.accountId == c.accountId) x.primary = false;
        c.primary = true;
    }

    /** Adds a condition and its feed update (at registration, and when the user adds one). */
    MyCondition addCondition(Account me, int conditionId, boolean primary) {
        if (!conditionNames.containsKey(conditionId)) throw fail("该疾病不存在");
        for (MyCondition x : conditions.values())
            if (x.accountId == me.id && x.conditionId == conditionId) throw fail("已添加该疾病");
        MyCondition c = new MyCondition();
        c.id = next("myCondition");
        c.accountId = me.id;
        c.conditionId = conditionId;
        conditions.put(c.id, c);
        if (primary) makePrimary(c);
        newUpdate(me, T_CONDITION, c.id, conditionId);
        return c;
    }

    /** Add (MyConditionID 0) or change an existing one; IsPrimary true is exclusive. */
    void postCondition(Account me, int myConditionId, int conditionId, boolean primary) {
        if (myConditionId <= 0) {
            addCondition(me, conditionId, primary);
            return;
        }
        MyCondition c = conditions.get(myConditionId);
        if (c == null || c.accountId != me.id) throw fail("该疾病记录不存在");
        if (primary) makePrimary(c);
        else c.primary = false;
    }

    /** The primary may go too; nothing is promoted. */
    void deleteCondition(Account me, int myConditionId) {
        MyCondition c = conditions.get(myConditionId);
        if (c == null || c.accountId != me.id) throw fail("该疾病记录不存在");
        conditions.remove(myConditionId);
    }

    private MyExamItem myExamItemOf(Account me, int examItemId) {
        for (MyExamItem x : examItems.values()) if (x.accountId == me.id && x.examItemId == examItemId) return x;
        return null;
    }

    private List<ExamResult> results(Account me, int examItemId) {
        return examResults.values().stream().filter(r -> r.accountId == me.id && r.examItemId == examItemId)
                .sorted(Comparator.comparing((ExamResult r) -> r.time).thenComparingInt(r -> r.id).reversed())
                .collect(Collectors.toList());
    }

    JsonArray myExamItems(Account me) {
        JsonArray out = new JsonArray();
        for (MyExamItem x : examItems.values()) {
            if (x.accountId != me.id) continue;
            Seed.ExamItem cat = examCat.get(x.examItemId);
            List<ExamResult> rs = results(me, x.examItemId);
            ExamResult last = rs.isEmpty() ? null : rs.get(0);
            out.add(obj("MyExamItemID", x.id, "ExamItemID", x.examItemId, "ExamItemName", cat.name(),
                    "UnifiedUnit", cat.unit(), "LastResult", last == null ? "" : last.result,
                    "LastExamTime", last == null ? "" : Wire.fmt(last.time)));
        }
        return out;
    }

    /** Idempotent. */
    MyExamItem addExamItem(Account me, int examItemId) {
        if (!examCat.containsKey(examItemId)) throw fail("该检验项目不存在");
        MyExamItem x = myExamItemOf(me, examItemId);
        if (x != null) return x;
        x = new MyExamItem();
        x.id = next("myExamItem");
        x.accountId = me.id;
        x.examItemId = examItemId;
        examItems.put(x.id, x);
        return x;
    }

    /** The item and its results. */
    void deleteExamItem(Account me, int myExamItemId) {
        MyExamItem x = examItems.get(myExamItemId);
        if (x == null || x.accountId != me.id) throw fail("该检验项目不存在");
        examItems.remove(myExamItemId);
        examResults.values().removeIf(r -> r.accountId == me.id && r.examItemId == x.examItemId);
    }

    /** Creates the MyExamItem when missing. */
    void addExamResult(Account me, int examItemId, String result, String examTime) {
        LocalDate time = examTime == null || examTime.isBlank() ? Wire.today() : Wire.parseDate(examTime);
        if (time == null) throw fail("检验日期无效");
        addExamItem(me, examItemId);
        ExamResult r = new ExamResult();
        r.id = next("examResult");
        r.accountId = me.id;
        r.examItemId = examItemId;
        r.result = nz(result).trim();
        r.time = time;
        examResults.put(r.id, r);
    }

    /** Newest first. */
    JsonArray examResults(Account me, int examItemId) {
        JsonArray out = new JsonArray();
        Seed.ExamItem cat = examCat.get(examItemId);
        if (cat == null) return out;
        for (ExamResult r : results(me, examItemId))
            out.add(obj("MyExamResultID", r.id, "ExamItemID", r.examItemId, "ExamItemName", cat.name(),
                    "Result", r.result, "UnifiedUnit", cat.unit(), "ExamTime", r.time));
        return out;
    }

    void deleteExamResult(Account me, int resultId) {
        ExamResult r = examResults.get(resultId);
        if (r == null || r.accountId != me.id) throw fail("该检验记录不存在");
        examResults.remove(resultId);
    }

    // ================================================================== E: drugs

    JsonArray myTreatments(Account me) {
        JsonArray out = new JsonArray();
        for (MyTreatment t : treatments.values()) {
            if (t.accountId != me.id) continue;
            Seed.Treatment cat = treatmentCat.get(t.treatmentId);
            Dosage last = t.dosages.isEmpty() ? null : t.dosages.get(t.dosages.size() - 1);
            out.add(obj("TreatmentID", t.treatmentId, "MyTreatmentID", t.id, "TreatmentName", cat.name(),
                    "TreatmentTypeID", cat.typeId(), "BeginDate", t.begin, "EndDate", t.end,
                    "LastUnit", last == null ? "" : last.unit, "LastDosage", last == null ? 0 : last.dosage));
        }
        return out;
    }

    /** A first add creates the treatment and its feed update; a repeat returns the existing one. */
    MyTreatment addTreatment(Account me, int treatmentId) {
        if (!treatmentCat.containsKey(treatmentId)) throw fail("该药物不存在");
        for (MyTreatment t : treatments.values())
            if (t.accountId == me.id && t.treatmentId == treatmentId) return t;
        MyTreatment t = new MyTreatment();
        t.id = next("myTreatment");
        t.accountId = me.id;
        t.treatmentId = treatmentId;
        treatments.put(t.id, t);
        newUpdate(me, T_TREATMENT, t.id, treatmentId);
        return t;
    }

    /** Appends a dosage and sets the treatment's dates. */
    void addDosage(Account me, int myTreatmentId, double dosage, String unit, LocalDate begin, LocalDate end) {
        MyTreatment t = treatments.get(myTreatmentId);
        if (t == null || t.accountId != me.id) throw fail("该用药记录不存在");
        Dosage d = new Dosage();
        d.dosage = Wire.round2(dosage);
        d.unit = unit.trim();
        d.begin = begin;
        d.end = end;
        t.dosages.add(d);
        t.begin = begin;
        t.end = end;
    }

    void deleteTreatment(Account me, int myTreatmentId) {
        MyTreatment t = treatments.get(myTreatmentId);
        if (t == null || t.accountId != me.id) throw fail("该用药记录不存在");
        treatments.remove(myTreatmentId);
    }

    // ================================================================== F: group

    private static Integer age(Account a) {
        return a.birthday == null ? null : Period.between(a.birthday, Wire.today()).getYears();
    }

    private boolean follows(Account follower, int followed) {
        Set<Integer> s = follows.get(follower.id);
        return s != null && s.contains(followed);
    }

    private Set<Integer> conditionIds(int accountId, boolean primaryOnly) {
        return conditions.values().stream().filter(c -> c.accountId == accountId && (!primaryOnly || c.primary))
                .map(c -> c.conditionId).collect(Collectors.toSet());
    }

    /** The caller is left out; {@code seg} = type, userName, minAge, maxAge, sex, conditionIds, treatmentId, symptomId, page. */
    JsonArray search(Account me, List<String> seg) {
        int type = Wire.toInt(at(seg, 0), 0);
        String userName = at(seg, 1);
        int minAge = Wire.toInt(at(seg, 2), 0), maxAge = Wire.toInt(at(seg, 3), 0);
        int sex = Wire.toInt(at(seg, 4), -1);
        Set<Integer> condIds = new HashSet<>();
        for (String s : nz(at(seg, 5)).split(","))
            if (Wire.toInt(s, 0) > 0) condIds.add(Wire.toInt(s, 0));
        int treatmentId = Wire.toInt(at(seg, 6), 0), symptomId = Wire.toInt(at(seg, 7), 0);
        int page = Math.max(0, Wire.toInt(at(seg, 8), 0));

        Set<Integer> mine = conditionIds(me.id, true);
        if (mine.isEmpty()) mine = conditionIds(me.id, false);
        final Set<Integer> similar = mine;
        Predicate<Account> keep = a -> a.id != me.id;
        if (type == 2) keep = keep.and(a -> follows(me, a.id));
        if (type == 3) keep = keep.and(a -> conditionIds(a.id, false).stream().anyMatch(similar::contains));
        if (userName != null && !userName.equalsIgnoreCase("null") && !userName.isBlank()) {
            String n = userName.trim().toLowerCase(Locale.ROOT);
            keep = keep.and(a -> a.userName.toLowerCase(Locale.ROOT).contains(n));
        }
        if (minAge > 0) keep = keep.and(a -> age(a) != null && age(a) >= minAge);
        if (maxAge > 0) keep = keep.and(a -> age(a) != null && age(a) <= maxAge);
        if (sex == 0 || sex == 1) keep = keep.and(a -> a.sex == sex);
        if (!condIds.isEmpty()) keep = keep.and(a -> conditionIds(a.id, false).stream().anyMatch(condIds::contains));
        if (treatmentId > 0) keep = keep.and(a -> treatments.values().stream()
                .anyMatch(t -> t.accountId == a.id && t.treatmentId == treatmentId));
        if (symptomId > 0) keep = keep.and(a -> symptoms.values().stream()
                .anyMatch(s -> s.accountId == a.id && s.symptomId == symptomId));

        Comparator<Account> order = type == 1
                ? Comparator.comparing((Account a) -> a.registered).thenComparingInt(a -> a.id).reversed()
                : Comparator.comparingInt(a -> a.id);
        List<Account> found = accounts.values().stream().filter(keep).sorted(order).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (int i = page * SEARCH_PAGE_SIZE; i < found.size() && i < (page + 1) * SEARCH_PAGE_SIZE; i++) {
            Account a = found.get(i);
            Integer age = age(a);
            MyCondition c = firstCondition(a);
            out.add(obj("PatientID", a.patientId, "AccountID", a.id, "UserName", a.userName,
                    "Age", age == null ? "" : String.valueOf(age), "Sex", a.sex == 0 ? "男" : a.sex == 1 ? "女" : "",
                    "ConditionName", c == null ? "" : conditionNames.get(c.conditionId),
                    "IsFollowed", follows(me, a.id), "PhotoPath", a.photo));
        }
        return out;
    }

    private static String at(List<String> l, int i) {
        return i < l.size() ? l.get(i) : null;
    }

    /** Idempotent. */
    void follow(Account me, int accountId, boolean following) {
        if (accountId == me.id) throw fail("不能关注自己");
        if (!accounts.containsKey(accountId)) throw fail("该用户不存在");
        Set<Integer> s = follows.computeIfAbsent(me.id, k -> new HashSet<>());
        if (following) s.add(accountId);
        else s.remove(accountId);
    }

    // ================================================================== G: personal

    JsonObject info(Account me) {
        return obj("PatientID", me.patientId, "UserName", me.userName, "PhotoPath", me.photo, "Sex", me.sex,
                "Birthday", me.birthday, "Province", me.province, "City", me.city, "Height", me.height,
                "Weight", me.weight);
    }

    /** Absent keys are left unchanged. */
    void updateInfo(Account me, JsonObject b) {
        Long pid = jLong(b, "PatientID");
        if (pid != null && pid != me.patientId) throw fail("用户信息不匹配");
        String name = jStr(b, "UserName");
        String photo = jStr(b, "PhotoPath");
        Long sex = jLong(b, "Sex");
        String bd = jStr(b, "Birthday");
        LocalDate birthday = bd == null || bd.isBlank() ? null : Wire.parseDate(bd);
        Double height = jDouble(b, "Height"), weight = jDouble(b, "Weight");

        if (name != null) me.userName = name.trim();
        if (photo != null) {
            me.photo = photo;
            Attachment a = files.get(photo.toLowerCase(Locale.ROOT));
            if (a != null) a.linked = true;
        }
        if (sex != null) me.sex = sex.intValue();
        if (bd != null) me.birthday = birthday;
        if (jStr(b, "Province") != null) me.province = jStr(b, "Province").trim();
        if (jStr(b, "City") != null) me.city = jStr(b, "City").trim();
        if (height != null) me.height = Wire.round2(height);
        if (weight != null) me.weight = Wire.round2(weight);
    }

    // ================================================================== catalogues

    static JsonArray idText(List<Seed.Named> list, String keyword) {
        String k = nz(keyword).trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (Seed.Named n : list)
            if (n.name().toLowerCase(Locale.ROOT).contains(k)) out.add(obj("ID", n.id(), "Text", n.name()));
        return out;
    }

    static List<Seed.Named> treatmentNames() {
        return Seed.TREATMENTS.stream().map(t -> new Seed.Named(t.id(), t.name())).collect(Collectors.toList());
    }

    static List<Seed.Named> examNames() {
        return Seed.EXAM_ITEMS.stream().map(e -> new Seed.Named(e.id(), e.name())).collect(Collectors.toList());
    }

    /** Enveloped rows. */
    static JsonArray symptomSearch(String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement e : idText(Seed.SYMPTOMS, keyword)) {
            JsonObject o = e.getAsJsonObject();
            out.add(obj("SymptomID", o.get("ID"), "SymptomName", o.get("Text")));
        }
        return out;
    }

    static JsonArray regions(int level, String name) {
        JsonArray out = new JsonArray();
        List<Seed.Named> list = level == 0 && Seed.COUNTRY.equals(name) ? Seed.PROVINCES
                : level == 1 ? Seed.CITIES.get(name) : null;
        if (list != null) for (Seed.Named n : list) out.add(obj("ID", n.id(), "Text", n.name()));
        return out;
    }
}
