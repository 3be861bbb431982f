// Stand-in for the CancerAide backend, which can't be had here: the route table.
// Maps each endpoint the app calls to the store, reading its parameters the way the
// app sends them, and shapes the answer: an envelope, or a bare array where the app parses one. Routes are
// matched on the path after the api/ or app/ prefix (both serve every route), segment by segment,
// case-insensitively. Routes marked auth need the login cookie.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Wire.fail;
import static standin.Wire.obj;

final class Api {
    /** What Data holds, so that refusals keep the shape the app parses. */
    enum Kind {
        LIST, BARE, OBJ
    }

    interface Handler {
        JsonElement handle(Wire.Req r, Store.Account me, List<String> vars);
    }

    private record Route(String method, String[] pattern, Kind kind, boolean auth, Handler handler) {
    }

    /** A routed answer: the JSON body, or null when no route matches. */
    record Answer(JsonElement body) {
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    Api(Store store) {
        this.store = store;
        defineRoutes();
    }

    private void on(String method, String pattern, Kind kind, boolean auth, Handler h) {
        routes.add(new Route(method, pattern.split("/"), kind, auth, h));
    }

    private static int id(List<String> vars, int i) {
        return Wire.toInt(vars.get(i), -1);
    }

    private static JsonObject body(Wire.Req r) {
        if (r.json != null) return r.json;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static LocalDate optionalDate(String s, String message) {
        if (s == null || s.isBlank()) return null;
        LocalDate d = Wire.parseDate(s);
        if (d == null) throw fail(message);
        return d;
    }

    private void defineRoutes() {
        Kind L = Kind.LIST, B = Kind.BARE, O = Kind.OBJ;

        // ---- A: start and account
        on("POST", "Account/Login", O, false, (r, me, v) -> {
            JsonObject[] data = new JsonObject[1];
            r.setToken = store.login(r.integer("LoginType", 0), r.str("AccountName"), r.str("PhoneNumber"),
                    r.str("Password"), data);
            return data[0];
        });
        on("GET", "ServerConfig", O, false, (r, me, v) ->
                obj("MaxUploadFileCount", Seed.MAX_UPLOAD_FILE_COUNT, "MaxFileSize", Seed.MAX_FILE_SIZE));
        on("GET", "Symptom/SeverityLevel", L, false, (r, me, v) -> {
            JsonArray out = new JsonArray();
            for (Seed.Severity s : Seed.SEVERITIES)
                out.add(obj("SeverityID", s.id(), "SeverityName", s.name(), "SeverityLevelID", s.level()));
            return out;
        });
        on("GET", "Account/SendVerifyCode/*", O, false, (r, me, v) -> {
            r.setToken = store.sendCode(r.tokens, v.get(0));
            return null;
        });
        on("POST", "Account/Register", O, false, (r, me, v) -> {
            store.register(r.str("AccountName"), r.str("PhoneNumber"), r.str("Password"), r.str("ConfirmPassword"),
                    r.str("VerificationCode"), r.integer("ConditionID", 0));
            return null;
        });
        on("POST", "Account/ChangePassword", O, false, (r, me, v) -> {
            store.changePassword(r.tokens, r.str("NewPassword"), r.str("ConfirmPassword"), r.str("VerifyCode"));
            return null;
        });
        on("GET", "Autocomplete/Conditions", B, false, (r, me, v) -> Store.idText(Seed.CONDITIONS, r.str("keyword")));
        on("GET", "Notification/MyUpdate", L, true, (r, me, v) -> store.notifications(me));

        // ---- B: updates feed and comments
        on("GET", "Patient/MyUpdates", L, true, (r, me, v) -> {
            if (r.has("MyUpdateID")) return store.oneUpdate(me, r.integer("MyUpdateID", -1));
            int size = Math.min(100, Math.max(1, r.integer("pageSize", 20)));
            return store.feed(me, r.integer("accountID", me.id), r.integer("mode", 0) == 1,
                    Math.max(0, r.integer("currentPage", 0)), size);
        });
        on("POST", "Patient/OperateHelpful", O, true, (r, me, v) -> {
            store.like(me, r.str("BizRecordType"), r.integer("BizRecordID", -1));
            return null;
        });
        on("DELETE", "Patient/OperateHelpful/*/*", O, true, (r, me, v) -> {
            store.unlike(me, v.get(1), id(v, 0));
            return null;
        });
        on("DELETE", "Patient/Comment/*/*/**", O, true, (r, me, v) -> {
            store.delete(me, id(v, 0), id(v, 1));
            return null;
        });
        on("PUT", "Patient/Comment", O, true, (r, me, v) -> {
            store.hide(me, r.str("BizRecordType"), r.integer("BizRecordID", -1));
            return null;
        });
        on("POST", "Patient/Comment", O, true, (r, me, v) -> store.postComment(me, body(r)));
        on("POST", "WhatsNew/UploadImage", L, true, (r, me, v) -> store.upload(me, r.files));
        on("GET", "Patient/GetAllPatients", B, true, (r, me, v) ->
                store.searchAccounts(me, r.has("searchTterm") ? r.str("searchTterm") : r.str("searchTerm")));

        // ---- C: mood, symptom records and charts
        on("POST", "Patient/Instantme/Image", O, true, (r, me, v) -> {
            store.createMood(me, r.str("FeelingCode"), r.str("FeelingWhy"), r.files);
            return null;
        });
        on("GET", "Patient/MySymptom", L, true, (r, me, v) -> store.mySymptoms(me));
        on("GET", "Patient/MySymptom/Log/LogTime/*", O, true, (r, me, v) ->
                new JsonPrimitive(store.logTime(me, id(v, 0))));
        on("POST", "Patient/MySymptom/Log", O, true, (r, me, v) -> {
            store.saveSymptomLog(me, r.str("LogTime"), r.arr("MySymptomLogs"));
            return null;
        });
        on("GET", "Patient/MySymptom/Log", L, true, (r, me, v) -> store.symptomHistory(me,
                r.integer("SymptomID", -1), Wire.parseDate(r.str("from")), Wire.parseDate(r.str("to"))));
        on("GET", "Patient/InstantMe/History", L, true, (r, me, v) ->
                store.moodHistory(me, Wire.parseDate(r.str("from")), Wire.parseDate(r.str("to"))));

        // ---- D: conditions, symptoms and exams
        on("GET", "Patient/MyCondition", L, true, (r, me, v) -> store.myConditions(me));
        on("POST", "Patient/MyCondition", O, true, (r, me, v) -> {
            Boolean primary = r.bool("IsPrimary");
            store.postCondition(me, r.integer("MyConditionID", 0), r.integer("ConditionID", 0),
                    Boolean.TRUE.equals(primary));
            return null;
        });
        on("DELETE", "Patient/MyCondition/*", O, true, (r, me, v) -> {
            store.deleteCondition(me, id(v, 0));
            return null;
        });
        on("DELETE", "Patient/MySymptom/*", O, true, (r, me, v) -> {
            store.deleteSymptom(me, id(v, 0));
            return null;
        });
        on("POST", "Patient/MySymptom", O, true, (r, me, v) -> {
            store.addSymptom(me, r.integer("SymptomID", 0));
            return null;
        });
        on("GET", "Symptom", L, false, (r, me, v) -> Store.symptomSearch(r.str("keyword")));
        on("GET", "Patient/MyExamItem", L, true, (r, me, v) -> store.myExamItems(me));
        on("POST", "Patient/MyExamItem", O, true, (r, me, v) -> {
            store.addExamItem(me, r.integer("ExamItemID", 0));
            return null;
        });
        on("DELETE", "Patient/MyExamItem/*", O, true, (r, me, v) -> {
            store.deleteExamItem(me, id(v, 0));
            return null;
        });
        on("GET", "Autocomplete/Examitems", B, false, (r, me, v) -> Store.idText(Store.examNames(), r.str("keyword")));
        on("POST", "Patient/MyExamResult", O, true, (r, me, v) -> {
            store.addExamResult(me, r.integer("ExamItemID", 0), r.str("Result"), r.str("ExamTime"));
            return null;
        });
        on("GET", "Patient/MyExamResult/*", L, true, (r, me, v) -> store.examResults(me, id(v, 0)));
        on("DELETE", "Patient/MyExamResult/*", O, true, (r, me, v) -> {
            store.deleteExamResult(me, id(v, 0));
            return null;
        });

        // ---- E: drugs
        on("GET", "Patient/MyTreatment", L, true, (r, me, v) -> store.myTreatments(me));
        on("GET", "Autocomplete/Treatments", B, false, (r, me, v) ->
                Store.idText(Store.treatmentNames(), r.str("keyword")));
        on("POST", "Patient/MyTreatment", O, true, (r, me, v) ->
                obj("MyTreatmentID", store.addTreatment(me, r.integer("TreatmentID", 0)).id));
        on("POST", "Patient/MyTreatmentDosage", O, true, (r, me, v) -> {
            Double dosage = r.dbl("Dosage");
            if (dosage == null) throw fail("请输入用量");
            LocalDate begin = optionalDate(r.str("BeginDate"), "开始时间无效");
            store.addDosage(me, r.integer("MyTreatmentID", 0), dosage, r.str("Unit"),
                    begin == null ? Wire.today() : begin, optionalDate(r.str("EndDate"), "结束时间无效"));
            return null;
        });
        on("DELETE", "Patient/MyTreatment/*", O, true, (r, me, v) -> {
            store.deleteTreatment(me, id(v, 0));
            return null;
        });

        // ---- F: group
        on("GET", "Patient/Search/**", L, true, (r, me, v) -> store.search(me, v));
        on("POST", "Account/Follow", O, true, (r, me, v) -> {
            Boolean following = r.bool("IsFollowing");
            store.follow(me, r.integer("BeFollowedAccountID", -1), following == null || following);
            return null;
        });

        // ---- G: personal
        on("GET", "Patient/Info", O, true, (r, me, v) -> store.info(me));
        on("POST", "Patient/Info", O, true, (r, me, v) -> {
            store.updateInfo(me, body(r));
            return null;
        });
        on("GET", "Regions/*/*", B, false, (r, me, v) -> Store.regions(id(v, 0), v.get(1)));
    }

    /** Routes and runs a request; null when no route matches. Callers hold the store's monitor. */
    Answer handle(Wire.Req r) {
        List<String> segs = r.segs;
        if (segs.isEmpty() || !(segs.get(0).equalsIgnoreCase("api") || segs.get(0).equalsIgnoreCase("app")))
            return null;
        List<String> rest = segs.subList(1, segs.size());
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            List<String> vars = match(route.pattern, rest);
            if (vars == null) continue;
            Store.Account me = store.caller(r.tokens);
            try {
                if (route.auth && me == null) throw fail("请先登录");
                if (r.badBody) throw fail("请求数据格式错误");
                JsonElement data = route.handler.handle(r, me, vars);
                if (route.kind == Kind.BARE) return new Answer(data);
                return new Answer(Wire.envelope(0, "成功", data));
            } catch (Wire.Fail f) {
                if (route.kind == Kind.BARE) return new Answer(new JsonArray());
                JsonElement empty = route.kind == Kind.LIST ? new JsonArray() : null;
                return new Answer(Wire.envelope(f.code, f.getMessage(), empty));
            }
        }
        return null;
    }

    /** The variable segments when the pattern matches ("*" one segment, "**" the rest), else null. */
    private static List<String> match(String[] pattern, List<String> segs) {
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) {
                vars.addAll(segs.subList(Math.min(i, segs.size()), segs.size()));
                return vars;
            }
            if (i >= segs.size()) return null;
            if (pattern[i].equals("*")) vars.add(segs.get(i));
            else if (!pattern[i].equalsIgnoreCase(segs.get(i))) return null;
        }
        return pattern.length == segs.size() ? vars : null;
    }
}
