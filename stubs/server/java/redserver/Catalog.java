// Stand-in for the company's server: fixed reference data (places, agreement texts).
package redserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Catalog {
    private Catalog() {
    }

    /** name, vicinity, lat, lng */
    private static final String[][] PLACES = {
            {"深圳市民中心", "深圳市福田区福中三路", "22.5431", "114.0579"},
            {"深圳北站", "深圳市龙华区致远中路", "22.6094", "114.0294"},
            {"深圳图书馆", "深圳市福田区福中一路2001号", "22.5477", "114.0568"},
            {"北京南站", "北京市丰台区永外大街车站路12号", "39.8652", "116.3786"},
            {"国家图书馆", "北京市海淀区中关村南大街33号", "39.9432", "116.3254"},
            {"上海虹桥站", "上海市闵行区申贵路1500号", "31.1941", "121.3208"}};

    /** Places whose name or vicinity holds the keyword, within radius metres of location. */
    static Map<String, Object> nearby(String keyword, String location, String radius) {
        // Google's Nearby Search behaves differently: it requires an API key, takes keyword as
        // optional, and rejects a missing radius unless rankby=distance. It also returns place_id
        // and paging fields. This stub checks no key, answers INVALID_REQUEST to an empty keyword,
        // reads a missing radius as 50 km, and returns only name, vicinity and location.
        double lat, lng, r;
        try {
            String[] ll = location.split(",");
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
            r = radius.isEmpty() ? 50000 : Double.parseDouble(radius);
        } catch (RuntimeException e) {
            return status("INVALID_REQUEST", List.of());
        }
        if (keyword.isEmpty()) return status("INVALID_REQUEST", List.of());
        List<Object> results = new ArrayList<>();
        for (String[] p : PLACES) {
            double plat = Double.parseDouble(p[2]), plng = Double.parseDouble(p[3]);
            if (!(p[0] + p[1]).toLowerCase().contains(keyword.toLowerCase()) || metres(lat, lng, plat, plng) > r) continue;
            results.add(Json.map("name", p[0], "vicinity", p[1], "geometry", Map.of("location", Json.map("lat", plat, "lng", plng))));
        }
        return status(results.isEmpty() ? "ZERO_RESULTS" : "OK", results);
    }

    private static Map<String, Object> status(String status, List<Object> results) {
        return Json.map("html_attributions", List.of(), "results", results, "status", status);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static final String AGREEMENT = """
            <p>欢迎使用本应用。勾选同意或使用本应用，即表示您已阅读并同意本协议。</p>
            <h2>一、账号</h2><p>您可用手机号注册，或用企业分配的账号登录。请妥善保管密码。</p>
            <h2>二、服务</h2><p>本应用提供组织内的消息、办公页面、考勤定位和图片上传等服务，内容可能随版本调整。</p>
            <h2>三、规范</h2><p>不得利用本应用发布违法信息或干扰服务运行，违者我们有权暂停或终止服务。</p>
            <h2>四、维护</h2><p>因系统维护需暂停服务的，我们会尽量提前在应用内公告。</p>
            """;

    static final String PRIVACY = """
            <p>我们重视您的个人信息保护。本政策说明我们收集哪些信息以及如何使用。</p>
            <h2>一、收集的信息</h2><p>手机号与密码；您上传的图片；经您授权的考勤位置；用于推送的设备标识。</p>
            <h2>二、使用与共享</h2><p>信息仅用于登录、身份核验、所选服务和通知。除法律要求或经您同意，不向第三方提供。</p>
            <h2>三、您的权利</h2><p>您可以查询、更正您的信息，修改密码，或撤回位置、相机等权限。</p>
            """;
}
