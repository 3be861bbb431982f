// Stand-in for the CancerAide backend, which can't be had here: the seed data.
// Catalogues (conditions, symptoms, treatments, exam items, regions, severity levels, server config)
// and four seed accounts so that the group search has people to find. They are made
// through the same code paths as a registration and the app's own calls, so each has the feed
// updates such an account would have (registration, conditions, treatments).
//
// Seed accounts (log in with LoginType 1 and the account name, or LoginType 2 and the phone):
//
//   account   phone        password  UserName  sex  birthday    lives in       conditions (primary first)  symptoms        treatments
//   zhangsan  13800000001  123456    张三      男   1958-03-15  北京市 北京市  肺癌                        咳嗽, 疲劳      顺铂 75 毫克/天, 放射治疗 1 次/天
//   lisi      13800000002  123456    李四      女   1979-08-22  上海市 上海市  乳腺癌                      脱发, 恶心      紫杉醇 175 毫克/天, 曲妥珠单抗 440 毫克/天
//   wangwu    13800000003  123456    王五      男   1991-12-05  广东省 广州市  胃癌, 食管癌                食欲不振, 呕吐  奥沙利铂 130 毫克/天, 卡培他滨 1000 毫克/天
//   zhaoliu   13800000004  123456    赵六      女   1965-05-30  浙江省 杭州市  肝癌, 肺癌                  疼痛, 失眠      吉西他滨 1000 毫克/天
//
// Each also has a height and weight, and a first-diagnosis date on the primary condition.
// They take AccountIDs 1-4 (registered at 30, 20, 10 and 5 days before start, so zhaoliu is the
// newest); accounts registered through the API start at AccountID 5.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seed {
    private Seed() {
    }

    record Named(int id, String name) {
    }

    record Treatment(int id, String name, int typeId) {
    }

    record ExamItem(int id, String name, String unit) {
    }

    record Severity(int id, String name, int level) {
    }

    static final int MAX_UPLOAD_FILE_COUNT = 9;
    static final long MAX_FILE_SIZE = 5242880L;

    static final List<Named> CONDITIONS = numbered("肺癌", "肝癌", "胃癌", "乳腺癌", "结直肠癌", "食管癌", "胰腺癌",
            "宫颈癌", "鼻咽癌", "甲状腺癌", "淋巴瘤", "白血病");

    static final List<Named> SYMPTOMS = numbered("恶心", "呕吐", "疲劳", "疼痛", "失眠", "食欲不振", "脱发", "腹泻",
            "便秘", "咳嗽", "发热", "口腔溃疡", "手足麻木", "焦虑");

    /** TreatmentTypeID 1 = drug, 2 = other. */
    static final List<Treatment> TREATMENTS = List.of(
            new Treatment(1, "奥沙利铂", 1), new Treatment(2, "顺铂", 1), new Treatment(3, "紫杉醇", 1),
            new Treatment(4, "吉西他滨", 1), new Treatment(5, "卡培他滨", 1), new Treatment(6, "放射治疗", 2),
            new Treatment(7, "多西他赛", 1), new Treatment(8, "曲妥珠单抗", 1), new Treatment(9, "吉非替尼", 1),
            new Treatment(10, "手术治疗", 2));

    static final List<ExamItem> EXAM_ITEMS = List.of(
            new ExamItem(1, "白细胞计数", "10^9/L"), new ExamItem(2, "血红蛋白", "g/L"),
            new ExamItem(3, "血小板计数", "10^9/L"), new ExamItem(4, "CEA", "ng/mL"), new ExamItem(5, "AFP", "ng/mL"),
            new ExamItem(6, "CA125", "U/mL"), new ExamItem(7, "CA19-9", "U/mL"),
            new ExamItem(8, "中性粒细胞计数", "10^9/L"), new ExamItem(9, "谷丙转氨酶", "U/L"),
            new ExamItem(10, "肌酐", "μmol/L"));

    /** SeverityIDs deliberately differ from the level numbers (1 none … 4 serious). */
    static final List<Severity> SEVERITIES = List.of(
            new Severity(101, "完全正常", 1), new Severity(102, "轻度", 2), new Severity(103, "中度", 3),
            new Severity(104, "重度", 4));

    static final String COUNTRY = "中国";
    /** Province name → its cities; every province has at least one. */
    static final Map<String, List<String>> REGIONS = new LinkedHashMap<>();
    static final List<Named> PROVINCES = new ArrayList<>();
    static final Map<String, List<Named>> CITIES = new LinkedHashMap<>();

    static {
        REGIONS.put("北京市", List.of("北京市"));
        REGIONS.put("上海市", List.of("上海市"));
        REGIONS.put("天津市", List.of("天津市"));
        REGIONS.put("重庆市", List.of("重庆市"));
        REGIONS.put("广东省", List.of("广州市", "深圳市", "珠海市", "佛山市"));
        REGIONS.put("浙江省", List.of("杭州市", "宁波市", "温州市"));
        REGIONS.put("江苏省", List.of("南京市", "苏州市", "无锡市"));
        REGIONS.put("山东省", List.of("济南市", "青岛市"));
        REGIONS.put("四川省", List.of("成都市", "绵阳市"));
        REGIONS.put("湖北省", List.of("武汉市", "宜昌市"));
        REGIONS.put("河南省", List.of("郑州市", "洛阳市"));
        REGIONS.put("湖南省", List.of("长沙市"));
        REGIONS.put("福建省", List.of("福州市", "厦门市"));
        REGIONS.put("辽宁省", List.of("沈阳市", "大连市"));
        int provinceId = 0, cityId = 0;
        for (Map.Entry<String, List<String>> e : REGIONS.entrySet()) {
            PROVINCES.add(new Named(++provinceId, e.getKey()));
            List<Named> cities = new ArrayList<>();
            for (String c : e.getValue()) cities.add(new Named(++cityId, c));
            CITIES.put(e.getKey(), cities);
        }
    }

    private static List<Named> numbered(String... names) {
        List<Named> out = new ArrayList<>();
        for (int i = 0; i < names.length; i++) out.add(new Named(i + 1, names[i]));
        return List.copyOf(out);
    }

    // ------------------------------------------------------------------ seed accounts

    private record Person(String account, String phone, String nick, int sex, String birthday, String province,
                          String city, double height, double weight, int daysAgo, int[] conditions, int[] symptoms,
                          int[][] treatments, String[] units) {
    }

    /** conditions: catalogue ids, primary first; treatments: {TreatmentID, dosage}. */
    private static final List<Person> PEOPLE = List.of(
            new Person("zhangsan", "13800000001", "张三", 0, "1958-03-15", "北京市", "北京市", 172, 65, 30,
                    new int[]{1}, new int[]{10, 3}, new int[][]{{2, 75}, {6, 1}}, new String[]{"毫克/天", "次/天"}),
            new Person("lisi", "13800000002", "李四", 1, "1979-08-22", "上海市", "上海市", 160, 52, 20,
                    new int[]{4}, new int[]{7, 1}, new int[][]{{3, 175}, {8, 440}}, new String[]{"毫克/天", "毫克/天"}),
            new Person("wangwu", "13800000003", "王五", 0, "1991-12-05", "广东省", "广州市", 178, 70, 10,
                    new int[]{3, 6}, new int[]{6, 2}, new int[][]{{1, 130}, {5, 1000}}, new String[]{"毫克/天", "毫克/天"}),
            new Person("zhaoliu", "13800000004", "赵六", 1, "1965-05-30", "浙江省", "杭州市", 158, 55, 5,
                    new int[]{2, 1}, new int[]{4, 5}, new int[][]{{4, 1000}}, new String[]{"毫克/天"}));

    static final String SEED_PASSWORD = "123456";

    /** Creates the seed accounts through the store's ordinary operations. */
    static void populate(Store s) {
        LocalDateTime base = Wire.now();
        for (Person p : PEOPLE) {
            LocalDateTime at = base.minusDays(p.daysAgo);
            s.clockOverride = at;
            Store.Account a = s.createAccount(p.account, p.phone, SEED_PASSWORD, p.conditions[0]);
            a.userName = p.nick;
            a.sex = p.sex;
            a.birthday = LocalDate.parse(p.birthday);
            a.province = p.province;
            a.city = p.city;
            a.height = p.height;
            a.weight = p.weight;
            s.firstCondition(a).firstDiagnose = at.toLocalDate().minusMonths(3);
            for (int i = 1; i < p.conditions.length; i++) {
                s.clockOverride = at.plusMinutes(i);
                s.addCondition(a, p.conditions[i], false);
            }
            for (int symptom : p.symptoms) s.addSymptom(a, symptom);
            for (int i = 0; i < p.treatments.length; i++) {
                s.clockOverride = at.plusMinutes(10 + i);
                Store.MyTreatment t = s.addTreatment(a, p.treatments[i][0]);
                s.addDosage(a, t.id, p.treatments[i][1], p.units[i], at.toLocalDate(), null);
            }
        }
        s.clockOverride = null;
    }
}
