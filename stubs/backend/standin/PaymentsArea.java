/*
 * Stand-in for the app's backend server: the points and payments endpoints (points history,
 * vouchers, points settings, real-entertainer applications, payment methods, packages, Google Play
 * verification, payment pages and membership conversion), answered from in-memory state.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PaymentsArea extends Area {

    /** The salt the app appends to the transaction code before hashing it for verification. */
    static final String SALT = "VERIFICATION_SALT_PLACEHOLDER";
    static final int PAGE_SIZE = 10;
    /** Points credited per remaining membership month on conversion. */
    static final int POINTS_PER_MONTH = 100;
    private static final Pattern PACKAGE = Pattern.compile("packages/(membership/)?(\\d+)/(transactioncode|paymenturl)");
    private static final Pattern VOUCHER = Pattern.compile("points/redeem/(\\d+)");

    private final Map<String, List<Map<String, Object>>> history = new HashMap<>();
    private final List<Map<String, Object>> vouchers = new ArrayList<>();
    private final List<Map<String, Object>> claims = new ArrayList<>();
    private final List<Map<String, Object>> tags = new ArrayList<>();
    final List<Map<String, Object>> applications = new ArrayList<>();
    private final List<Map<String, Object>> pointsPackages = new ArrayList<>();
    private final List<Map<String, Object>> membershipPackages = new ArrayList<>();
    private final Map<String, Map<String, Object>> transactions = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<String, Integer> membershipMonths = new HashMap<>();
    private int nextId = 1;

    PaymentsArea(Backend backend) {
        super(backend);
        reset();
    }

    @Override
    Object route(Request request) {
        Backend.User me = request.me;
        switch (request.key()) {
            case "POST points/history":
                checkCredentials(request);
                return page(history.getOrDefault(me.uid, List.of()), "points/history", request);
            case "GET points/redeem":
                return page(vouchers, "points/redeem", request);
            case "GET points/settings":
                return tags;
            case "POST user/verify":
                return apply(me, request);
            case "GET payment/methods":
                return methods(true);
            case "GET payment/methods/membership":
                return methods(false);
            case "GET packages/points":
                return pointsPackages;
            case "GET packages/membership":
                return membershipPackages;
            case "POST packages/android/verify":
                return verify(me, request.query);
            case "POST membership/convert":
                return convert(me);
            default:
                break;
        }
        Matcher m = VOUCHER.matcher(request.path);
        if (request.method.equals("POST") && m.matches())
            return claim(me, Integer.parseInt(m.group(1)));
        m = PACKAGE.matcher(request.path);
        if (request.method.equals("GET") && m.matches()) {
            Map<String, Object> pkg = find(m.group(1) != null ? membershipPackages : all(), Integer.parseInt(m.group(2)));
            String code = UUID.randomUUID().toString().replace("-", "");
            transactions.put(code, Backend.map("uid", me.uid, "package", pkg, "used", false));
            if (m.group(3).equals("transactioncode"))
                return Backend.map("transaction_code", code);
            return Backend.map("url", backend.baseUrl() + "pay?transaction=" + code, "bearer", true);
        }
        return null;
    }

    @Override
    void reset() {
        history.clear();
        vouchers.clear();
        claims.clear();
        tags.clear();
        applications.clear();
        transactions.clear();
        usedTokens.clear();
        membershipMonths.clear();
        nextId = 1;
        vouchers.addAll(List.of(voucher(1, "Amazon-Gutschein 5 €", 5, 500), voucher(2, "Amazon-Gutschein 10 €", 10, 1000),
                voucher(3, "Amazon-Gutschein 25 €", 25, 2500)));
        tags.addAll(List.of(Backend.map("id", 1, "key", "appinstall", "category", "partner", "value", 100.0),
                Backend.map("id", 2, "key", "register", "category", "partner", "value", 20.0)));
        pointsPackages.clear();
        pointsPackages.addAll(List.of(points(1, "Schnupperpaket", 1.99, 100), points(2, "Paket S", 4.99, 300),
                points(3, "Paket M", 9.99, 700), points(4, "Paket L", 19.99, 1500), points(5, "Paket XL", 49.99, 4000)));
        membershipPackages.clear();
        membershipPackages.addAll(List.of(months(11, "1 Monat", 9.99, 1), months(12, "3 Monate", 24.99, 3), months(13, "12 Monate", 79.99, 12)));
    }

    // ---------------------------------------------------------------- test-side state

    /** Books points on the user's history; positive amounts are earned points. */
    void addPoints(Backend.User u, double points, String reason) {
        if (points > 0) u.pointsEarned += points;
        history.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(0, Backend.map("id", nextId++, "points", points, "created_at", Backend.now(), "reason", reason));
    }

    void setTag(String key, double value) {
        tags.stream().filter(t -> t.get("key").equals(key)).forEach(t -> t.put("value", value));
    }

    void setMembership(Backend.User u, int months) {
        membershipMonths.put(u.uid, months);
        u.membership = Backend.map("id", nextId++, "created_at", Backend.now(), "updated_at", Backend.now());
    }

    // ---------------------------------------------------------------- points

    private void checkCredentials(Request request) {
        Backend.User me = request.me;
        String mail = Backend.str(request.body, "mail"), password = Backend.str(request.body, "password");
        if (me.mail == null || mail == null || !md5(me.mail).equalsIgnoreCase(mail) || me.passwordHash == null || !me.passwordHash.equals(password))
            throw new Backend.Fail(401, "E-Mail oder Passwort falsch");
    }

    private Map<String, Object> page(List<Map<String, Object>> all, String path, Request request) {
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int last = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        String url = backend.baseUrl() + "api/" + path + "?page=";
        List<Map<String, Object>> data = all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE));
        return Backend.map("current_page", page, "last_page_url", url + last, "next_page_url", page < last ? url + (page + 1) : null, "data", data);
    }

    private Object claim(Backend.User me, int id) {
        Map<String, Object> voucher = find(vouchers, id);
        double price = ((Number) voucher.get("points")).doubleValue();
        if (me.pointsEarned < price) throw new Backend.Fail(422, "Du hast nicht genug Punkte für diesen Gutschein");
        addPoints(me, -price, "Gutschein: " + voucher.get("name"));
        me.pointsEarned -= price;
        claims.add(Backend.map("uid", me.uid, "voucher", id));
        return Backend.map("success", true);
    }

    /** Stores a real-entertainer application: the photo and the three texts are required. */
    private Object apply(Backend.User me, Request request) {
        Map<String, Object> application = Backend.map("uid", me.uid);
        String boundary = request.contentType == null ? null : request.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (split < 0 || !name.find()) continue;
            String content = part.substring(split + 4, part.length() - 2);
            if (name.group(1).equals("image"))
                application.put("image", content.length());
            else
                application.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        for (String key : List.of("image", "reason", "skype", "realname"))
            if (application.get(key) == null || application.get(key).equals("") || application.get(key).equals(0))
                throw new Backend.Fail(422, "Fülle bitte alle Felder aus");
        applications.add(application);
        return Backend.map();
    }

    // ---------------------------------------------------------------- payments

    /** Google Pay sells only points packages (the app maps only those to Play products). */
    private List<Map<String, Object>> methods(boolean points) {
        List<Map<String, Object>> methods = new ArrayList<>();
        if (points) methods.add(Backend.map("id", "googlepay", "icon", backend.baseUrl() + "icons/googlepay.png", "name", "Google Pay"));
        methods.add(Backend.map("id", "paypal", "icon", backend.baseUrl() + "icons/paypal.png", "name", "PayPal"));
        methods.add(Backend.map("id", "sofort", "icon", backend.baseUrl() + "icons/sofort.png", "name", "Sofortüberweisung"));
        return methods;
    }

    /** Checks a Google Play purchase against its transaction code and credits the package once. */
    private Object verify(Backend.User me, Map<String, String> query) {
        String token = query.get("receiptString"), code = query.get("transaction");
        Map<String, Object> tx = code == null ? null : transactions.get(code);
        boolean ok = tx != null && me.uid.equals(tx.get("uid")) && !Boolean.TRUE.equals(tx.get("used")) && token != null && !token.isEmpty()
                && !usedTokens.contains(token) && md5(code + SALT).equals(query.get("code"));
        if (ok) {
            tx.put("used", true);
            usedTokens.add(token);
            credit(me, (Map<String, Object>) tx.get("package"));
        }
        return Backend.map("success", ok, "error", !ok);
    }

    private void credit(Backend.User me, Map<String, Object> pkg) {
        if (pkg.containsKey("months")) {
            setMembership(me, membershipMonths.getOrDefault(me.uid, 0) + (Integer) pkg.get("months"));
        } else {
            double points = ((Number) pkg.get("points")).doubleValue();
            me.pointsPurchased += points;
            history.computeIfAbsent(me.uid, k -> new ArrayList<>()).add(0, Backend.map("id", nextId++, "points", points, "created_at", Backend.now(), "reason", "Kauf: " + pkg.get("name")));
        }
    }

    /** Turns the user's membership into purchased points, POINTS_PER_MONTH per month. */
    private Object convert(Backend.User me) {
        Integer months = membershipMonths.remove(me.uid);
        if (me.membership == null || months == null) return Backend.map("success", false);
        me.membership = null;
        me.pointsPurchased += months * POINTS_PER_MONTH;
        return Backend.map("success", true);
    }

    // ---------------------------------------------------------------- small things

    private List<Map<String, Object>> all() {
        List<Map<String, Object>> all = new ArrayList<>(pointsPackages);
        all.addAll(membershipPackages);
        return all;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
        return list.stream().filter(m -> m.get("id").equals(id)).findFirst().orElseThrow(() -> new Backend.Fail(404, "Not found"));
    }

    private static Map<String, Object> voucher(int id, String name, double euro, double points) {
        return Backend.map("id", id, "name", name, "euro", euro, "points", points);
    }

    private static Map<String, Object> points(int id, String name, double price, int points) {
        return Backend.map("id", id, "name", name, "price", price, "points", points);
    }

    private static Map<String, Object> months(int id, String name, double price, int months) {
        return Backend.map("id", id, "name", name, "price", price, "months", months);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
