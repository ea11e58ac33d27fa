// Stand-in for the app's back-end server: the in-memory data, its demo seed, and the logic of every endpoint.
package qc.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Keeps every table as a plain list in memory, filled by the constructor with demo rows whose
 * dates count from the current day, so no change outlives the object and each new Store starts
 * from the same data, unlike a server that keeps its records between runs.
 */
public class Store {

    public static class Rec { public String id; }
    public static class User extends Rec { public String tel, password, username, model, system, appversion; }
    public static class Project extends Rec { public String projectname, systemcode, topic, position; }
    public static class Member extends Rec { public String userid, projectid; }
    public static class Shop extends Rec {
        public String projectid, shopname, shopaddress, status = "1";
        public double lat, lng, range;
        public List<String> users = new ArrayList<>();
    }
    public static class Beacon extends Rec { public String shopid, uuid, major, minor, ibeaconname; }
    public static class Sign extends Rec { public String projectid, shopid, userid, username, uuid, major, minor, txpower, rssi, status, time, ibeaconname; public JsonElement count; }
    public static class QcItem extends Rec { public String projectid, qcid, qc_style, qc_item_id, qc_item, pr_qc_itme_id, pr_qc_item, qc_score, is_qcdata, displayorder; }
    public static class ReportRow extends QcItem { public String reportid, score, remark; public String[] pic = new String[5]; }
    public static class Report extends Rec { public String projectid, shopid, userid, qc_date, qc_time, remark; }
    public static class PhotoType extends Rec { public String projectid, filetype; }
    public static class Photo extends Rec { public String projectid, typeid, userid, imagename, filelocation, img_thumb, time; }
    public static class ShiftType extends Rec { public String projectid, status, status_desc, timefrom, timeto; }
    public static class Schedule extends Rec { public String projectid, shopid, userid, workdate, week, order, status, status_desc, timefrom, timeto; }
    public static class Punch extends Rec { public String projectid, shopid, userid, status, worktime, address, lng, lat; }
    public static class Gift extends Rec { public String shopid, goodsname, unit, goods_in, goods_out, status; }
    public static class Goods extends Rec { public String shopid, goodsname, totalprice, status; }
    public static class Message extends Rec { public String userid, projectid, newstitle, newstime, news; public boolean read; }
    public static class Leave extends Rec { public String userid, projectid, leavetitle, leavetime, status; }
    public static class Version { public String version, description, url; }
    public static class Upload {
        public final String filename; public final byte[] data;
        public Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    public final List<User> users = new ArrayList<>();
    public final List<Project> projects = new ArrayList<>();
    public final List<Member> members = new ArrayList<>();
    public final List<Shop> shops = new ArrayList<>();
    public final List<Beacon> beacons = new ArrayList<>();
    public final List<Sign> signs = new ArrayList<>();
    public final List<QcItem> qcItems = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<ReportRow> reportRows = new ArrayList<>();
    public final List<PhotoType> photoTypes = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final List<ShiftType> shiftTypes = new ArrayList<>();
    public final List<Schedule> schedules = new ArrayList<>();
    public final List<Punch> punches = new ArrayList<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Leave> leaves = new ArrayList<>();
    public final Map<String, String> menu = new LinkedHashMap<>();
    public final Version version = new Version();
    public final Map<String, byte[]> files = new HashMap<>();
    /** A test's fixed reply for an API path, in place of the computed one; null answers 404. */
    public final Map<String, JsonObject> replies = new HashMap<>();
    private int fileSeq;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    public Store() {
        System.setProperty("java.awt.headless", "true");
        LocalDate today = LocalDate.now();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        user("1", "13800138001", "123456", "张三");
        user("2", "13800138002", "123456", "李四");
        project("1", "华东区门店巡检", "QC1001", "qc/project/1", "1");
        project("2", "华南区促销执行", "QC2002", "qc/project/2", "0");
        project("3", "西南区新品推广", "QC3003", "qc/project/3", "0");
        member("1", "1");
        member("1", "2");
        member("2", "1");
        shop("1", "1", "徐家汇店", "上海市徐汇区示范路100号", 31.1950, 121.4370, "1", "2");
        shop("2", "1", "南京西路店", "上海市静安区示范路200号", 31.2290, 121.4520, "1");
        shop("3", "2", "天河城店", "广州市天河区示范路300号", 23.1320, 113.3250, "1");
        shop("4", "3", "春熙路店", "成都市锦江区示范路400号", 30.6570, 104.0800);
        Beacon b = new Beacon();
        b.id = "1"; b.shopid = "1"; b.uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825"; b.major = "10001"; b.minor = "10002"; b.ibeaconname = "QC-01";
        beacons.add(b);
        String[][] items = {{"1", "1", "门店形象", "门头整洁", "30", "1"}, {"2", "1", "门店形象", "卫生状况", "30", "1"},
                {"3", "2", "商品管理", "陈列规范", "20", "1"}, {"4", "2", "商品管理", "价签齐全", "20", "1"}, {"5", "3", "其他", "促销物料", "10", "0"}};
        for (String pid : new String[]{"1", "2"}) {
            for (String[] it : items) {
                QcItem q = new QcItem();
                q.id = nextId(qcItems); q.projectid = pid; q.qcid = "1"; q.qc_style = "1"; q.qc_item_id = it[0]; q.pr_qc_itme_id = it[1];
                q.pr_qc_item = it[2]; q.qc_item = it[3]; q.qc_score = it[4]; q.is_qcdata = it[5]; q.displayorder = it[0];
                qcItems.add(q);
            }
        }
        Report r = addReport("1", "1", "1");
        r.qc_date = today.minusDays(1).format(DAY); r.qc_time = "10:30"; r.remark = "首次巡检";
        String[] scores = {"25", "28", "18", "20", null};
        for (int i = 0; i < 5; i++) reportRows.get(i).score = scores[i];
        // The seeded pictures are checkerboards drawn by jpeg() and kept through saveFile, not
        // photos taken on a device.
        reportRows.get(0).pic[0] = saveFile("report", ".jpg", jpeg(0x3A7BD5));
        photoType("1", "1", "门头照");
        photoType("2", "1", "陈列照");
        photoType("3", "1", "竞品照");
        photoType("4", "2", "门头照");
        addPhoto("1", "1", "1", "seed1.jpg", saveFile("photo", ".jpg", jpeg(0xD9534F)), today.minusDays(2).atTime(11, 0));
        addPhoto("1", null, "1", "seed2.jpg", saveFile("photo", ".jpg", jpeg(0x5CB85C)), today.minusDays(1).atTime(16, 0));
        String[][] shifts = {{"1", "早班", "09:00", "15:00"}, {"2", "晚班", "15:00", "21:00"}, {"3", "全天", "09:00", "21:00"}};
        for (String pid : new String[]{"1", "2"}) {
            for (String[] s : shifts) {
                ShiftType t = new ShiftType();
                t.id = nextId(shiftTypes); t.projectid = pid; t.status = s[0]; t.status_desc = s[1]; t.timefrom = s[2]; t.timeto = s[3];
                shiftTypes.add(t);
            }
        }
        schedule(monday, "1", shiftTypes.get(0));
        schedule(monday, "2", shiftTypes.get(1));
        schedule(monday.plusDays(2), "1", shiftTypes.get(2));
        schedule(monday.plusDays(7), "1", shiftTypes.get(0));
        punch("1", "1", "2", "1", today.atTime(9, 0));
        punch("1", "1", "2", "2", today.atTime(17, 30));
        gift("1", "试用装小样", "盒", "50", "12", "1");
        gift("1", "环保购物袋", "个", "100", "0", "0");
        goods("1", "保湿精华液", "199.00", "1");
        goods("1", "洁面乳", "YES", "0");
        message("巡检通知", today.atTime(9, 0), "请于本周五前完成所有门店的巡检报告。", false);
        message("排班调整", today.minusDays(1).atTime(15, 0), "下周起早班时间调整为09:00至15:00。", false);
        message("系统公告", today.minusDays(3).atTime(10, 0), "系统将于周日凌晨维护两小时。", true);
        message("培训安排", today.minusDays(5).atTime(14, 30), "新品培训定于下周三下午进行。", true);
        leave("事假", "2024-06-03", "0");
        leave("病假", "2024-05-20", "1");
        leave("调休", "2024-05-10", "2");
        for (String k : new String[]{"MUN_IBEACON", "MUN_SERVICE", "MUN_QC_PIC", "MUN_QC", "MUN_SALE", "MUN_PUNCH", "MUN_SCHEDULE", "MUN_LEAVE", "MUN_TRAIN"}) {
            menu.put(k, "1");
        }
        version.version = "1";
        version.description = "修复已知问题";
        // The seeded download at /apk/qc.apk is 4096 bytes counting 0 to 255 over and over, so it
        // is not an installable package.
        byte[] apk = new byte[4096];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        files.put("/apk/qc.apk", apk);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Answers one API call; api is the path after "/app.php/". Null means an unknown endpoint. */
    public synchronized JsonObject call(String api, Map<String, String> p, Map<String, Upload> uploads) {
        if (replies.containsKey(api)) return replies.get(api);
        switch (api) {
            case "Home/User/login": {
                User u = userByTel(p.get("tel"));
                if (u == null || !u.password.equals(p.get("password"))) return fail("账号或密码错误");
                u.model = p.get("model"); u.system = p.get("system"); u.appversion = p.get("appversion");
                return o("error", "1", "msg", "登录成功", "id", u.id, "username", u.username);
            }
            case "Home/User/register": {
                String tel = s(p, "tel"), name = s(p, "username"), pw = s(p, "login_password");
                if (!pw.equals(s(p, "confirmpassword"))) return o("error", "4", "msg", "两次密码不一致");
                if (userByTel(tel) != null) return o("error", "2", "msg", "手机号码已注册");
                for (User u : users) if (u.username.equals(name)) return o("error", "3", "msg", "用户名已注册");
                if (tel.isEmpty() || name.isEmpty() || pw.isEmpty()) return fail("注册失败");
                user(nextId(users), tel, pw, name);
                return ok("注册成功");
            }
            case "Home/User/password_edit": {
                User u = find(users, p.get("userid"));
                if (u == null) return fail("修改失败");
                if (!u.password.equals(p.get("oldpassword"))) return o("error", "3", "msg", "原密码不正确");
                if (!s(p, "login_password").equals(s(p, "confirmpassword"))) return o("error", "4", "msg", "两次密码不一致");
                if (s(p, "login_password").isEmpty()) return fail("修改失败");
                u.password = p.get("login_password");
                return o("success", "1", "msg", "修改成功");
            }
            case "home/menu/menu_getall": {
                if (find(users, p.get("userid")) == null) return fail("用户不存在");
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : menu.entrySet()) d.addProperty(e.getKey(), e.getValue());
                return o("error", "1", "msg", "成功", "data", d);
            }
            case "Home/Project/project": {
                JsonArray a = new JsonArray();
                for (Project pr : projects) {
                    if (isMember(p.get("userid"), pr.id)) a.add(o("id", pr.id, "projectname", pr.projectname, "systemcode", pr.systemcode));
                }
                return a.size() == 0 ? fail("未添加项目门店") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Project/project_checked": {
                Project pr = find(projects, p.get("projectid"));
                if (pr == null) return fail("请先选择项目");
                if (!isMember(p.get("userid"), pr.id)) return fail("您不是该项目的成员");
                List<Shop> mine = userShops(p.get("userid"), pr.id);
                if (mine.isEmpty()) return fail("当前项目没有当前用户负责的门店");
                JsonArray a = new JsonArray();
                String shopname = "";
                for (Shop sh : mine) {
                    a.add(o("id", sh.id, "shopname", sh.shopname, "shopaddress", sh.shopaddress, "status", sh.status, "projectid", sh.projectid));
                    if (sh.id.equals(p.get("shopid"))) shopname = sh.shopname;
                }
                return o("error", "1", "msg", "成功", "projectname", pr.projectname, "topic", pr.topic, "shopname", shopname, "data", a);
            }
            case "Home/Project/project_join": {
                Project pr = null;
                for (Project x : projects) if (x.systemcode.equals(p.get("projectcode"))) pr = x;
                if (pr == null) return fail("邀请码无效");
                if (find(users, p.get("userid")) == null) return fail("用户不存在");
                if (isMember(p.get("userid"), pr.id)) return fail("已加入该项目");
                member(p.get("userid"), pr.id);
                return ok("加入成功");
            }
            case "Home/Project/shop_checked": {
                Shop sh = find(shops, p.get("shopid"));
                if (sh == null || !sh.projectid.equals(p.get("projectid"))) return fail("门店不存在");
                String uuid = s(p, "uuid");
                if (uuid.isEmpty() || "1".equals(uuid)) return ok("切换成功");
                for (Iterator<Beacon> it = beacons.iterator(); it.hasNext(); ) {
                    Beacon x = it.next();
                    if (x.uuid.equals(uuid) && x.major.equals(p.get("major")) && x.minor.equals(p.get("minor"))) it.remove();
                }
                Beacon b = new Beacon();
                b.id = nextId(beacons); b.shopid = sh.id; b.uuid = uuid; b.major = s(p, "major"); b.minor = s(p, "minor"); b.ibeaconname = s(p, "ibeaconname");
                beacons.add(b);
                return ok("连接成功");
            }
            case "Home/Project/binding": {
                JsonArray a = new JsonArray();
                for (Beacon b : beacons) {
                    if (b.shopid.equals(p.get("shopid"))) a.add(o("uuid", b.uuid, "major", b.major, "minor", b.minor, "ibeaconname", b.ibeaconname));
                }
                return a.size() == 0 ? fail("还没绑定任何设备") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Project/ibeacon_sign": {
                Sign g = new Sign();
                g.id = nextId(signs); g.projectid = p.get("projectid"); g.shopid = p.get("shopid"); g.userid = p.get("userid"); g.username = p.get("username");
                g.uuid = p.get("uuid"); g.major = p.get("major"); g.minor = p.get("minor"); g.txpower = p.get("txpower"); g.rssi = p.get("rssi");
                g.status = p.get("status"); g.time = p.get("time"); g.ibeaconname = p.get("ibeaconname");
                g.count = p.get("count") == null ? JsonNull.INSTANCE : number(p.get("count"));
                signs.add(g);
                return o("error", "1", "msg", "成功", "count", g.count);
            }
            case "Home/Qcreport/shop_list": {
                JsonArray a = new JsonArray();
                for (Shop sh : userShops(p.get("userid"), p.get("projectid"))) {
                    a.add(o("id", sh.id, "shopname", sh.shopname, "shopaddress", sh.shopaddress, "projectid", sh.projectid));
                }
                return a.size() == 0 ? fail("没有负责的门店") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Qcreport/report_add": {
                Shop sh = find(shops, p.get("shopid"));
                if (sh == null || !sh.projectid.equals(p.get("projectid"))) return fail("门店不在该项目中");
                return o("error", "1", "msg", "成功", "reportid", addReport(sh.projectid, sh.id, s(p, "userid")).id);
            }
            case "Home/Qcreport/report_list": {
                JsonArray a = new JsonArray();
                for (Report r : newestFirst(reports)) {
                    if (!r.projectid.equals(p.get("projectid")) || !r.userid.equals(p.get("userid"))) continue;
                    Shop sh = find(shops, r.shopid);
                    a.add(o("id", r.id, "shopname", sh == null ? null : sh.shopname, "address", sh == null ? null : sh.shopaddress,
                            "projectid", r.projectid, "qc_date", r.qc_date, "qc_score", total(r)));
                }
                return a.size() == 0 ? fail("暂无报告") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Qcreport/report_delete": {
                Report r = find(reports, p.get("reportid"));
                if (r == null) return fail("报告不存在");
                reports.remove(r);
                reportRows.removeAll(rows(r));
                return ok("删除成功");
            }
            case "Home/Qcreport/report_info": {
                Report r = find(reports, p.get("reportid"));
                if (r == null) return fail("报告不存在");
                JsonArray a = new JsonArray();
                for (ReportRow w : rows(r)) {
                    JsonObject j = o("id", w.id, "qcid", w.qcid, "qc_style", w.qc_style, "qc_item_id", w.qc_item_id, "qc_item", w.qc_item,
                            "pr_qc_itme_id", w.pr_qc_itme_id, "pr_qc_item", w.pr_qc_item, "qc_score", w.qc_score, "score", w.score,
                            "is_qcdata", w.is_qcdata, "displayorder", w.displayorder, "remark", w.remark);
                    for (int i = 0; i < 5; i++) j.add("pic" + (i + 1), el(w.pic[i]));
                    a.add(j);
                }
                JsonObject d = o("qc_score", total(r), "qc_time", r.qc_time, "qc_date", r.qc_date, "remark", r.remark, "content", a);
                return o("error", "1", "msg", "成功", "data", d);
            }
            case "Home/Qcreport/report_save": {
                Report r = find(reports, p.get("reportid"));
                if (r == null) return fail("报告不存在");
                r.remark = orNull(p.get("remark"));
                r.qc_date = orNull(p.get("date"));
                r.qc_time = orNull(p.get("time"));
                return ok("保存成功");
            }
            case "Home/Qcreport/detail_save": {
                ReportRow w = find(reportRows, p.get("detailid"));
                if (w == null || !w.reportid.equals(p.get("reportid"))) return fail("评分项不存在");
                int score;
                try {
                    score = Integer.parseInt(s(p, "score").trim());
                } catch (NumberFormatException e) {
                    return fail("填写必须为数字");
                }
                if ("1".equals(w.is_qcdata) && (score < 0 || score > Integer.parseInt(w.qc_score))) return fail("分数须在标准分内");
                w.score = String.valueOf(score);
                w.remark = orNull(p.get("remark"));
                for (int i = 0; i < 5; i++) {
                    Upload up = uploads.get("image" + (i + 1));
                    String url = s(p, "url" + (i + 1));
                    w.pic[i] = !url.isEmpty() ? url : up != null && up.data.length > 0 ? saveFile("report", ext(up.filename), up.data) : null;
                }
                return ok("保存成功");
            }
            case "Home/Photo/photo_type": {
                JsonArray a = new JsonArray();
                for (PhotoType t : photoTypes) if (t.projectid.equals(p.get("projectid"))) a.add(o("id", t.id, "filetype", t.filetype));
                return a.size() == 0 ? fail("暂无类别") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Photo/photo_list": {
                String type = typeOrNull(p.get("typeid"));
                JsonArray a = new JsonArray();
                for (Photo ph : newestFirst(photos)) {
                    if (!ph.projectid.equals(p.get("projectid")) || type != null && !type.equals(ph.typeid)) continue;
                    PhotoType t = find(photoTypes, ph.typeid);
                    a.add(o("id", ph.id, "filelocation", ph.filelocation, "filetype", t == null ? null : t.filetype,
                            "filetypeid", t == null ? "0" : t.id, "img_thumb", ph.img_thumb));
                }
                return a.size() == 0 ? fail("暂无图片") : o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Photo/upload_images": {
                Upload up = uploads.get("images");
                if (find(projects, p.get("projectid")) == null) return fail("项目不存在");
                if (up == null || up.data.length == 0) return fail("没有图片");
                String type = typeOrNull(p.get("typeid"));
                Photo ph = addPhoto(p.get("projectid"), find(photoTypes, type) == null ? null : type, s(p, "userid"), p.get("imagename"),
                        saveFile("photo", ext(up.filename), up.data), LocalDateTime.now());
                return o("error", "1", "msg", "上传成功", "id", ph.id, "filelocation", ph.filelocation);
            }
            case "Home/Photo/images_edit": {
                Photo ph = find(photos, p.get("imagesid"));
                if (ph == null) return fail("图片不存在");
                String type = typeOrNull(p.get("typeid"));
                ph.typeid = find(photoTypes, type) == null ? null : type;
                Upload up = uploads.get("images");
                if (up != null && up.data.length > 0) {
                    ph.filelocation = ph.img_thumb = saveFile("photo", ext(up.filename), up.data);
                    ph.imagename = p.get("imagename");
                }
                return ok("保存成功");
            }
            case "Home/Photo/delete_images": {
                Photo ph = find(photos, p.get("imagesid"));
                if (ph == null) return fail("图片不存在");
                photos.remove(ph);
                return ok("删除成功");
            }
            case "Home/Punch/punch_list": {
                LocalDateTime now = LocalDateTime.now();
                JsonObject j = o("week", WEEK[now.getDayOfWeek().getValue() - 1], "today", now.format(DAY), "time", String.valueOf(epoch(now)));
                Project pr = find(projects, p.get("projectid"));
                Shop sh = find(shops, p.get("shopid"));
                if (pr == null || sh == null || !sh.projectid.equals(pr.id)) {
                    j.addProperty("error", "0");
                    j.addProperty("msg", "请先选择项目和门店");
                    return j;
                }
                JsonArray a = new JsonArray();
                for (Punch x : dayPunches(p.get("userid"), pr.id, sh.id, now.format(DAY))) a.add(o("status", x.status, "worktime", x.worktime));
                j.addProperty("error", "1");
                j.addProperty("msg", "成功");
                j.add("data", a);
                j.addProperty("address", sh.shopaddress);
                j.addProperty("lng", sh.lng);
                j.addProperty("lat", sh.lat);
                j.addProperty("range", sh.range);
                j.addProperty("position", pr.position);
                return j;
            }
            case "Home/Punch/punch_card": {
                Project pr = find(projects, p.get("projectid"));
                Shop sh = find(shops, p.get("shopid"));
                if (pr == null || sh == null || !sh.projectid.equals(pr.id)) return fail("请先选择项目和门店");
                String st = s(p, "status");
                if (!st.matches("[1-4]")) return fail("打卡状态错误");
                Punch x = punch(pr.id, sh.id, s(p, "userid"), st, LocalDateTime.now());
                x.address = p.get("address"); x.lng = p.get("lng"); x.lat = p.get("lat");
                return ok(new String[]{"上班打卡成功", "下班打卡成功", "开始休息", "结束休息"}[Integer.parseInt(st) - 1]);
            }
            case "Home/Punch/rank": {
                Project pr = find(projects, p.get("projectid"));
                if (pr == null || !isMember(p.get("userid"), pr.id)) return fail("请先选择项目");
                String date = p.get("date") == null || p.get("date").isEmpty() ? LocalDate.now().format(DAY) : p.get("date");
                Map<String, Double> hours = new LinkedHashMap<>();
                for (Member m : members) if (m.projectid.equals(pr.id)) hours.put(m.userid, hours(m.userid, pr.id, date));
                double mine = hours.get(p.get("userid"));
                int higher = 0, lower = 0;
                String top = null;
                for (Map.Entry<String, Double> e : hours.entrySet()) {
                    if (e.getValue() > mine) higher++;
                    if (e.getValue() < mine) lower++;
                    if (top == null || e.getValue() > hours.get(top)) top = e.getKey();
                }
                User tu = find(users, top);
                JsonObject d = o("workhours", String.format(Locale.US, "%.1f", mine), "number", String.valueOf(lower),
                        "rank", String.valueOf(higher + 1), "topuser", tu == null ? "" : tu.username);
                return o("error", "1", "msg", "成功", "data", d);
            }
            case "Home/Schedule/schedule_type": {
                if (find(projects, p.get("projectid")) == null) return fail("请先选择项目");
                JsonArray a = new JsonArray();
                for (ShiftType t : shiftTypes) {
                    if (t.projectid.equals(p.get("projectid"))) {
                        a.add(o("id", t.id, "status", t.status, "status_desc", t.status_desc, "timefrom", t.timefrom, "timeto", t.timeto));
                    }
                }
                return o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Schedule/schedule_type_put": {
                ShiftType t = find(shiftTypes, p.get("typeid"));
                if (t == null) return fail("班次不存在");
                t.status = s(p, "status"); t.status_desc = s(p, "status_desc"); t.timefrom = s(p, "timefrom"); t.timeto = s(p, "timeto");
                return ok("修改成功");
            }
            case "Home/Schedule/this_week_schedule":
            case "Home/Schedule/next_week_schedule": {
                String pid = s(p, "projectid");
                if (!pid.isEmpty() && find(projects, pid) == null) return fail("项目不存在");
                boolean next = api.endsWith("next_week_schedule");
                LocalDate today = LocalDate.now();
                LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1).plusDays(next ? 7 : 0);
                JsonObject j = o("error", "1", "msg", "成功");
                double hours = 0;
                for (int d = 0; d < 7; d++) {
                    Schedule[] slot = new Schedule[2];
                    String day = monday.plusDays(d).format(DAY);
                    for (Schedule e : schedules) {
                        if (e.userid.equals(p.get("userid")) && (pid.isEmpty() || e.projectid.equals(pid)) && e.workdate.equals(day)
                                && ("1".equals(e.order) || "2".equals(e.order))) {
                            slot[Integer.parseInt(e.order) - 1] = e;
                        }
                    }
                    JsonArray a = new JsonArray();
                    for (int k = 0; k < 2; k++) {
                        Schedule e = slot[k];
                        if (e != null) {
                            hours += span(e.timefrom, e.timeto);
                            a.add(o("id", e.id, "orderdisplay", e.order, "status_desc1", e.status_desc, "timefrom1", e.timefrom, "timeto1", e.timeto));
                        } else if (!next && (slot[0] != null || slot[1] != null)) {
                            a.add(o("id", "", "orderdisplay", String.valueOf(k + 1), "status_desc1", "", "timefrom1", "", "timeto1", ""));
                        }
                    }
                    j.add("data" + (d + 1), a);
                }
                j.addProperty("hours", hours == Math.floor(hours) ? String.valueOf((long) hours) : String.format(Locale.US, "%.1f", hours));
                return j;
            }
            case "Home/Schedule/next_week_schedule_put": {
                if (find(projects, p.get("projectid")) == null) return fail("请先选择项目");
                if (find(users, p.get("userid")) == null) return fail("用户不存在");
                Schedule e;
                if (!s(p, "scheduleid").isEmpty()) {
                    e = find(schedules, p.get("scheduleid"));
                    if (e == null) return fail("排班不存在");
                } else {
                    for (Iterator<Schedule> it = schedules.iterator(); it.hasNext(); ) {
                        Schedule x = it.next();
                        if (x.userid.equals(p.get("userid")) && x.projectid.equals(p.get("projectid")) && x.workdate.equals(p.get("workdate"))
                                && x.order.equals(p.get("order"))) it.remove();
                    }
                    e = new Schedule();
                    e.id = nextId(schedules);
                    schedules.add(e);
                }
                e.projectid = p.get("projectid"); e.shopid = s(p, "shopid"); e.userid = p.get("userid"); e.workdate = s(p, "workdate");
                e.week = s(p, "week"); e.order = s(p, "order"); e.status = s(p, "status1"); e.status_desc = s(p, "status_desc1");
                e.timefrom = s(p, "timefrom1"); e.timeto = s(p, "timeto1");
                return ok("保存成功");
            }
            case "Home/Message/read_msg_list":
            case "Home/Message/noread_msg_list": {
                boolean read = api.endsWith("/read_msg_list");
                List<Message> l = new ArrayList<>(messages);
                Collections.sort(l, new Comparator<Message>() {
                    public int compare(Message a, Message b) { return b.newstime.compareTo(a.newstime); }
                });
                JsonArray a = new JsonArray();
                for (Message m : l) {
                    if (m.read == read && m.userid.equals(p.get("userid")) && (s(p, "projectid").isEmpty() || m.projectid.equals(p.get("projectid")))) {
                        a.add(o("id", m.id, "newstitle", m.newstitle, "newstime", m.newstime));
                    }
                }
                return o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Message/msg_read": {
                Message m = find(messages, p.get("readid"));
                if (m == null) return fail("消息不存在");
                m.read = true;
                return o("error", "1", "msg", "成功", "data", o("newstitle", m.newstitle, "newstime", m.newstime, "news", m.news));
            }
            case "Home/Sales/sales_list":
            case "Home/Gift/gift_list": {
                Shop sh = find(shops, p.get("shopid"));
                if (sh == null || !sh.projectid.equals(p.get("projectid"))) return fail("请先选择门店");
                JsonArray a = new JsonArray();
                if (api.startsWith("Home/Gift")) {
                    for (Gift g : gifts) {
                        if (g.shopid.equals(sh.id)) a.add(o("id", g.id, "goodsname", g.goodsname, "goods_in", g.goods_in, "goods_out", g.goods_out, "status", g.status));
                    }
                } else {
                    for (Goods g : goods) {
                        if (g.shopid.equals(sh.id)) a.add(o("id", g.id, "goodsname", g.goodsname, "totalprice", g.totalprice, "status", g.status));
                    }
                }
                return o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Gift/gift_info": {
                Gift g = find(gifts, p.get("giftid"));
                if (g == null) return fail("物料不存在");
                return o("error", "1", "msg", "成功", "data", o("goodsname", g.goodsname, "unit", g.unit));
            }
            case "Home/Gift/gift_put": {
                Gift g = find(gifts, p.get("giftid"));
                if (g == null) return fail("物料不存在");
                g.goods_in = s(p, "goods_in"); g.goods_out = s(p, "goods_out"); g.status = "1";
                return ok("保存成功");
            }
            case "Home/Leave/leave_list": {
                List<Leave> l = new ArrayList<>(leaves);
                Collections.sort(l, new Comparator<Leave>() {
                    public int compare(Leave a, Leave b) { return b.leavetime.compareTo(a.leavetime); }
                });
                JsonArray a = new JsonArray();
                for (Leave v : l) {
                    if (v.userid.equals(p.get("userid")) && (s(p, "projectid").isEmpty() || v.projectid.equals(p.get("projectid")))) {
                        a.add(o("id", v.id, "leavetitle", v.leavetitle, "leavetime", v.leavetime, "status", v.status));
                    }
                }
                return o("error", "1", "msg", "成功", "data", a);
            }
            case "Home/Leave/leave_del": {
                Leave v = find(leaves, p.get("leaveid"));
                if (v == null) return fail("请假条不存在");
                if (!"0".equals(v.status)) return fail("已审批过的不能删除!");
                leaves.remove(v);
                return ok("删除成功");
            }
            case "Home/Version/version":
                return o("error", "1", "msg", "成功", "version", version.version, "description", version.description, "url", version.url);
            default:
                return null;
        }
    }

    private User user(String id, String tel, String password, String username) {
        User u = new User();
        u.id = id; u.tel = tel; u.password = password; u.username = username;
        users.add(u);
        return u;
    }

    private void project(String id, String name, String code, String topic, String position) {
        Project p = new Project();
        p.id = id; p.projectname = name; p.systemcode = code; p.topic = topic; p.position = position;
        projects.add(p);
    }

    private void member(String userid, String projectid) {
        Member m = new Member();
        m.id = nextId(members); m.userid = userid; m.projectid = projectid;
        members.add(m);
    }

    private void shop(String id, String projectid, String name, String address, double lat, double lng, String... users) {
        Shop s = new Shop();
        s.id = id; s.projectid = projectid; s.shopname = name; s.shopaddress = address; s.lat = lat; s.lng = lng; s.range = 500;
        Collections.addAll(s.users, users);
        shops.add(s);
    }

    private Report addReport(String projectid, String shopid, String userid) {
        Report r = new Report();
        r.id = nextId(reports); r.projectid = projectid; r.shopid = shopid; r.userid = userid;
        reports.add(r);
        for (QcItem q : qcItems) {
            if (!q.projectid.equals(projectid)) continue;
            ReportRow w = new ReportRow();
            w.id = nextId(reportRows); w.reportid = r.id; w.projectid = projectid; w.qcid = q.qcid; w.qc_style = q.qc_style;
            w.qc_item_id = q.qc_item_id; w.qc_item = q.qc_item; w.pr_qc_itme_id = q.pr_qc_itme_id; w.pr_qc_item = q.pr_qc_item;
            w.qc_score = q.qc_score; w.is_qcdata = q.is_qcdata; w.displayorder = q.displayorder;
            reportRows.add(w);
        }
        return r;
    }

    private void photoType(String id, String projectid, String name) {
        PhotoType t = new PhotoType();
        t.id = id; t.projectid = projectid; t.filetype = name;
        photoTypes.add(t);
    }

    private Photo addPhoto(String projectid, String typeid, String userid, String imagename, String path, LocalDateTime time) {
        Photo ph = new Photo();
        ph.id = nextId(photos); ph.projectid = projectid; ph.typeid = typeid; ph.userid = userid; ph.imagename = imagename;
        ph.filelocation = ph.img_thumb = path; ph.time = time.format(STAMP);
        photos.add(ph);
        return ph;
    }

    private void schedule(LocalDate day, String order, ShiftType t) {
        Schedule e = new Schedule();
        e.id = nextId(schedules); e.projectid = "1"; e.shopid = "1"; e.userid = "1"; e.workdate = day.format(DAY);
        e.week = "周" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1); e.order = order;
        e.status = t.status; e.status_desc = t.status_desc; e.timefrom = t.timefrom; e.timeto = t.timeto;
        schedules.add(e);
    }

    private Punch punch(String projectid, String shopid, String userid, String status, LocalDateTime time) {
        Punch x = new Punch();
        x.id = nextId(punches); x.projectid = projectid; x.shopid = shopid; x.userid = userid; x.status = status; x.worktime = time.format(STAMP);
        punches.add(x);
        return x;
    }

    private void gift(String shopid, String name, String unit, String in, String out, String status) {
        Gift g = new Gift();
        g.id = nextId(gifts); g.shopid = shopid; g.goodsname = name; g.unit = unit; g.goods_in = in; g.goods_out = out; g.status = status;
        gifts.add(g);
    }

    private void goods(String shopid, String name, String price, String status) {
        Goods g = new Goods();
        g.id = nextId(goods); g.shopid = shopid; g.goodsname = name; g.totalprice = price; g.status = status;
        goods.add(g);
    }

    private void message(String title, LocalDateTime time, String news, boolean read) {
        Message m = new Message();
        m.id = nextId(messages); m.userid = "1"; m.projectid = "1"; m.newstitle = title;
        m.newstime = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); m.news = news; m.read = read;
        messages.add(m);
    }

    private void leave(String title, String time, String status) {
        Leave v = new Leave();
        v.id = nextId(leaves); v.userid = "1"; v.projectid = "1"; v.leavetitle = title; v.leavetime = time; v.status = status;
        leaves.add(v);
    }

    private User userByTel(String tel) {
        for (User u : users) if (u.tel.equals(tel)) return u;
        return null;
    }

    private boolean isMember(String userid, String projectid) {
        for (Member m : members) if (m.userid.equals(userid) && m.projectid.equals(projectid)) return true;
        return false;
    }

    private List<Shop> userShops(String userid, String projectid) {
        List<Shop> l = new ArrayList<>();
        for (Shop s : shops) if (s.projectid.equals(projectid) && s.users.contains(userid)) l.add(s);
        return l;
    }

    private List<ReportRow> rows(Report r) {
        List<ReportRow> l = new ArrayList<>();
        for (ReportRow w : reportRows) if (w.reportid.equals(r.id)) l.add(w);
        Collections.sort(l, new Comparator<ReportRow>() {
            public int compare(ReportRow a, ReportRow b) { return Integer.compare(num(a.displayorder), num(b.displayorder)); }
        });
        return l;
    }

    private String total(Report r) {
        Integer sum = null;
        for (ReportRow w : rows(r)) {
            if ("1".equals(w.is_qcdata) && w.score != null) sum = (sum == null ? 0 : sum) + Integer.parseInt(w.score);
        }
        return sum == null ? null : String.valueOf(sum);
    }

    private List<Punch> dayPunches(String userid, String projectid, String shopid, String day) {
        List<Punch> l = new ArrayList<>();
        for (Punch x : punches) {
            if (x.userid.equals(userid) && x.projectid.equals(projectid) && (shopid == null || x.shopid.equals(shopid)) && x.worktime.startsWith(day)) l.add(x);
        }
        Collections.sort(l, new Comparator<Punch>() {
            public int compare(Punch a, Punch b) { return a.worktime.compareTo(b.worktime); }
        });
        return l;
    }

    private double hours(String userid, String projectid, String day) {
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime dayEnd = LocalDate.parse(day, DAY).atTime(LocalTime.MAX);
        if (end.isAfter(dayEnd)) end = dayEnd;
        long secs = 0;
        LocalDateTime on = null, rest = null;
        for (Punch x : dayPunches(userid, projectid, null, day)) {
            LocalDateTime t = LocalDateTime.parse(x.worktime, STAMP);
            if ("1".equals(x.status) && on == null) on = t;
            else if ("2".equals(x.status) && on != null) { secs += Duration.between(on, t).getSeconds(); on = null; }
            else if ("3".equals(x.status)) rest = t;
            else if ("4".equals(x.status) && rest != null) { secs -= Duration.between(rest, t).getSeconds(); rest = null; }
        }
        if (on != null && end.isAfter(on)) secs += Duration.between(on, end).getSeconds();
        if (rest != null && end.isAfter(rest)) secs -= Duration.between(rest, end).getSeconds();
        return Math.round(Math.max(0, secs) / 360.0) / 10.0;
    }

    private static double span(String from, String to) {
        try {
            long m = Duration.between(LocalTime.parse(from), LocalTime.parse(to)).toMinutes();
            return (m < 0 ? m + 24 * 60 : m) / 60.0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Uploaded and seeded files exist only as byte arrays in the files map, under
     * /Uploads/<dir>/<n><ext>, where n comes from one counter shared by all folders; nothing is
     * written to disk.
     */
    private String saveFile(String dir, String ext, byte[] data) {
        String path = "/Uploads/" + dir + "/" + (++fileSeq) + ext;
        files.put(path, data);
        return path;
    }

    private static String ext(String filename) {
        int i = filename == null ? -1 : filename.lastIndexOf('.');
        String e = i < 0 ? "" : filename.substring(i).toLowerCase(Locale.US);
        return e.matches("\\.[a-z0-9]{1,5}") ? e : ".jpg";
    }

    /**
     * Draws a 160x120 board of 20-pixel squares in rgb and rgb XOR 0x404040 (0x3A7BD5 alternates
     * with 0x7A3B95) and JPEG-encodes it; every seeded picture is built this way.
     */
    static byte[] jpeg(int rgb) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? rgb : rgb ^ 0x404040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static long epoch(LocalDateTime t) {
        return t.atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private static <T extends Rec> T find(List<T> l, String id) {
        for (T t : l) if (t.id.equals(id)) return t;
        return null;
    }

    private static <T extends Rec> List<T> newestFirst(List<T> l) {
        List<T> c = new ArrayList<>(l);
        Collections.sort(c, new Comparator<T>() {
            public int compare(T a, T b) { return Integer.compare(num(b.id), num(a.id)); }
        });
        return c;
    }

    private static String nextId(List<? extends Rec> l) {
        int max = 0;
        for (Rec r : l) max = Math.max(max, num(r.id));
        return String.valueOf(max + 1);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonElement number(String s) {
        try {
            return new JsonPrimitive(Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(s);
        }
    }

    private static String typeOrNull(String typeid) {
        return typeid == null || typeid.isEmpty() || "0".equals(typeid) || "null".equals(typeid) ? null : typeid;
    }

    private static String orNull(String v) {
        return v == null || v.isEmpty() ? null : v;
    }

    private static String s(Map<String, String> p, String k) {
        return p.get(k) == null ? "" : p.get(k);
    }

    private static JsonObject ok(String msg) {
        return o("error", "1", "msg", msg);
    }

    private static JsonObject fail(String msg) {
        return o("error", "0", "msg", msg);
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }
}
