/*
 * Stand-in for the app's backend server: the chat endpoints, answered from in-memory state.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static standin.Backend.map;
import static standin.Backend.str;

final class ChatArea extends Area {

    private static final int PAGE = 10;
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    /** One conversation; sender is the user who asked for it. Messages are kept oldest first. */
    static final class Conv {
        int id;
        String sender, recipient;
        boolean accepted, blocked;
        final Set<String> unread = new HashSet<>(), deleted = new HashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        String partner(String uid) { return uid.equals(sender) ? recipient : sender; }
    }

    private final Map<Integer, Conv> convs = new LinkedHashMap<>();
    private final Map<String, byte[]> attachments = new HashMap<>();
    private final List<Map<String, Object>> categories = new ArrayList<>(), presents = new ArrayList<>();
    /** Not reset: ids stay unique over a run, as the app keeps ids it saw (DeletedChats). */
    private int nextId = 1;

    ChatArea(Backend backend) {
        super(backend);
        reset();
    }

    @Override
    void reset() {
        convs.clear();
        attachments.clear();
        categories.clear();
        presents.clear();
        String[][] catalog = {{"Blumen", "Rose", "20", "Tulpen", "30"}, {"Süßes", "Praline", "15", "Torte", "50"}};
        for (String[] c : catalog) {
            int cat = nextId++;
            categories.add(map("id", cat, "description", c[0], "presents_count", 2));
            for (int i = 1; i < c.length; i += 2) {
                int id = nextId++;
                presents.add(map("id", id, "description", c[i], "filename", backend.baseUrl() + "presents/" + id + ".png",
                        "costs", Double.parseDouble(c[i + 1]), "category", cat));
            }
        }
    }

    @Override
    Object route(Request r) {
        Backend.User me = r.me;
        String[] p = r.path.split("/");
        switch (r.key()) {
            case "GET conversations": {
                List<Conv> mine = new ArrayList<>();
                for (Conv c : convs.values())
                    if (listed(c, me.uid)) mine.add(c);
                mine.sort(Comparator.comparing((Conv c) -> c.messages.isEmpty() ? c.id : (int) c.messages.get(c.messages.size() - 1).get("id")).reversed());
                List<Object> rows = new ArrayList<>();
                for (Conv c : mine) rows.add(row(c, me.uid));
                return page(rows, r, "conversations");
            }
            case "GET presents/categories": return page(new ArrayList<>(categories), r, "presents/categories");
            case "GET presents": return presents(null);
            case "POST presents/send": {
                Map<String, Object> present = presents.stream().filter(x -> String.valueOf(x.get("id")).equals(str(r.body, "present"))).findFirst()
                        .orElseThrow(() -> new Backend.Fail(404, "Unbekanntes Geschenk"));
                Conv c = between(me.uid, str(r.body, "recipient"));
                if (c == null) throw new Backend.Fail(404, "Keine Unterhaltung");
                spend(me, (double) present.get("costs"));
                post(c, me, true, "", map("filename", present.get("filename")), null, null);
                return map("success", true);
            }
            default: break;
        }
        if (p.length == 3 && r.key().startsWith("POST conversation/") && p[2].equals("delete")) {
            conv(me, p[1]).deleted.add(me.uid);
            unread(me.uid);
            return map("success", true);
        }
        if (p.length == 3 && r.key().startsWith("GET presents/categories/")) return presents(p[2]);
        if (p.length == 3 && r.key().startsWith("GET conversations/create/")) return create(me, p[2]);
        if (!p[0].equals("conversations") || p.length < 2 || !p[1].matches("\\d+")) return null;
        Conv c = conv(me, p[1]);
        switch (r.method + " " + (p.length > 2 ? p[2] : "")) {
            case "GET ":
                return map("id", c.id, "newmessages", c.unread.contains(me.uid), "blocked", c.blocked, "accepted", c.accepted,
                        "sender", person(c.sender), "recipient", person(c.recipient), "lastmessage", last(c));
            case "GET messages": {
                List<Object> newest = new ArrayList<>(c.messages);
                Collections.reverse(newest);
                if (c.unread.remove(me.uid)) unread(me.uid);
                return page(newest, r, "conversations/" + c.id + "/messages");
            }
            case "POST message": {
                if (c.blocked) throw new Backend.Fail(403, "Die Unterhaltung ist blockiert");
                String text = str(r.body, "message");
                if (text == null || text.isEmpty()) return map("success", false, "error", "Die Nachricht ist leer");
                spend(me, Math.ceil(Math.max(text.length(), backend.messageLetters) / (double) backend.messageLetters) * backend.messagePoints);
                post(c, me, true, text, null, null, null);
                return map("success", true);
            }
            case "POST points": {
                int points = Integer.parseInt(str(r.body, "points"));
                if (c.blocked) return map("success", false, "error", "Die Unterhaltung ist blockiert");
                if (points <= 0 || points > me.pointsPurchased) throw new Backend.Fail(402, "Not enough Points");
                me.pointsPurchased -= points;
                backend.users.get(c.partner(me.uid)).pointsEarned += points;
                post(c, me, true, "", null, null, String.valueOf(points));
                return map("success", true);
            }
            case "POST attachment": {
                spend(me, backend.messagePoints);
                String id = String.valueOf(nextId++);
                attachments.put(id, filePart(r));
                post(c, me, true, "", null, id, null);
                return map("success", true);
            }
            case "GET attachment": {
                byte[] image = p.length > 3 ? attachments.get(p[3]) : null;
                if (image == null) throw new Backend.Fail(404, "Kein Anhang");
                return image;
            }
            case "POST seen":
                if (c.unread.remove(me.uid)) unread(me.uid);
                return map("success", true);
            case "POST accept":
                if (!me.uid.equals(c.recipient) || c.blocked) return map("success", false);
                accept(c);
                return map("success", true);
            case "POST block":
                c.blocked = true;
                c.accepted = false;
                if (c.unread.remove(me.uid)) unread(me.uid);
                return map("success", true);
            default:
                return null;
        }
    }

    /** The conversation with this user: the existing one, or a new request to them. */
    private Object create(Backend.User me, String uid) {
        if (uid.equals(me.uid) || !backend.users.containsKey(uid)) return map("success", false, "error", "Mit diesem Nutzer kannst du nicht chatten");
        Conv c = between(me.uid, uid);
        if (c != null && c.blocked) return map("success", false, "error", "Dieser Nutzer hat deine Anfrage abgelehnt");
        if (c == null) {
            c = new Conv();
            c.id = nextId++;
            c.sender = me.uid;
            c.recipient = uid;
            convs.put(c.id, c);
            backend.emit(uid, "conversation:request", map("conversation_id", c.id, "time", ZonedDateTime.now(BERLIN).format(ISO)));
        }
        c.deleted.remove(me.uid);
        return map("id", c.id, "newmessages", c.unread.contains(me.uid), "blocked", c.blocked, "accepted", c.accepted,
                "sender", map("uid", c.sender), "recipient", map("uid", c.recipient));
    }

    /** Adds a message from me, marks it unread for the partner and, when live, sends it to both. */
    private void post(Conv c, Backend.User me, boolean live, String text, Map<String, Object> present, String attachment, String points) {
        ZonedDateTime now = ZonedDateTime.now(BERLIN);
        int id = nextId++;
        c.messages.add(map("id", id, "message", text, "created_at", now.format(TS), "sender", me.uid, "present", present,
                "attachment", attachment, "points", points));
        String partner = c.partner(me.uid);
        c.deleted.remove(partner);
        c.unread.add(partner);
        if (live) {
            // netty-socketio leaves null values out, and the app needs the attachment key: it is
            // sent as the text the app reads a JSON null as.
            Map<String, Object> data = map("conversation_id", c.id, "message_id", id, "time", now.format(ISO), "text", text,
                    "sender", person(me.uid), "present", present, "attachment", String.valueOf(attachment), "points", points);
            backend.emit(me.uid, "conversation:message", data);
            backend.emit(partner, "conversation:message", data);
        }
        unread(partner);
    }

    /** The recipient accepts the request; both sides hear of it. */
    void accept(Conv c) {
        c.accepted = true;
        Map<String, Object> event = map("conversation_id", c.id, "time", ZonedDateTime.now(BERLIN).format(ISO));
        backend.emit(c.sender, "conversation:accepted", event);
        backend.emit(c.recipient, "conversation:accepted", event);
    }

    /** Recounts the user's unread conversations and sends the count. */
    private void unread(String uid) {
        int n = (int) convs.values().stream().filter(c -> c.unread.contains(uid) && listed(c, uid)).count();
        backend.setUnreadConversations(uid, n);
    }

    /** Listed for the user: one of its two sides, not deleted by them, and not a request they blocked. */
    private static boolean listed(Conv c, String uid) {
        return (uid.equals(c.sender) || uid.equals(c.recipient)) && !c.deleted.contains(uid) && !(c.blocked && uid.equals(c.recipient));
    }

    private static void spend(Backend.User u, double cost) {
        if (u.pointsEarned + u.pointsPurchased < cost) throw new Backend.Fail(402, "Not enough Points");
        double fromEarned = Math.min(u.pointsEarned, cost);
        u.pointsEarned -= fromEarned;
        u.pointsPurchased -= cost - fromEarned;
    }

    /** A post's chat needs no request dialog once a conversation with its author stands. */
    boolean chatAllowed(String a, String b) {
        Conv c = between(a, b);
        return c != null && !c.blocked;
    }

    private Conv between(String a, String b) {
        for (Conv c : convs.values())
            if ((a.equals(c.sender) && c.recipient.equals(b)) || (a.equals(c.recipient) && c.sender.equals(b))) return c;
        return null;
    }

    private Conv conv(Backend.User me, String id) {
        Conv c = convs.get(Integer.valueOf(id));
        if (c == null || !(me.uid.equals(c.sender) || me.uid.equals(c.recipient))) throw new Backend.Fail(404, "Keine Unterhaltung");
        return c;
    }

    private Map<String, Object> row(Conv c, String me) {
        return map("id", c.id, "newmessages", c.unread.contains(me), "blocked", c.blocked, "accepted", c.accepted,
                "sender", c.sender, "recipient", c.recipient, "chatpartner", person(c.partner(me)), "lastmessage", last(c));
    }

    private Map<String, Object> last(Conv c) {
        if (c.messages.isEmpty()) return null;
        Map<String, Object> m = c.messages.get(c.messages.size() - 1);
        return map("created_at", m.get("created_at"), "seen", !c.unread.contains(c.partner((String) m.get("sender"))),
                "sender", m.get("sender"), "message", m.get("message"), "points", m.get("points"));
    }

    private Map<String, Object> person(String uid) {
        Backend.User u = backend.users.get(uid);
        return map("uid", u.uid, "nickname", u.nickname, "age", u.age, "registered", u.registered,
                "affiliatelink", String.valueOf(u.affiliatelink), "avatar", backend.baseUrl() + "avatars/" + u.uid + ".png");
    }

    private List<Map<String, Object>> presents(String category) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : presents)
            if (category == null || String.valueOf(x.get("category")).equals(category)) out.add(x);
        return out;
    }

    /** One page of rows with the paging links the app follows; null links end the paging. */
    private Map<String, Object> page(List<Object> rows, Request r, String path) {
        int n = r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 1;
        int last = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
        String url = backend.baseUrl() + "api/" + path + "?page=";
        return map("current_page", n, "last_page_url", url + last, "next_page_url", n < last ? url + (n + 1) : null,
                "data", rows.subList(Math.min((n - 1) * PAGE, rows.size()), Math.min(n * PAGE, rows.size())));
    }

    /** The bytes of the one file part of a multipart body, without the line ends around them. */
    private static byte[] filePart(Request r) {
        String boundary = r.contentType.replaceAll(".*boundary=", "");
        String s = new String(r.raw, StandardCharsets.ISO_8859_1);
        int head = s.indexOf("Content-Type", s.indexOf("--" + boundary));
        int start = s.indexOf("\n\n", head) >= 0 ? s.indexOf("\n\n", head) + 2 : s.indexOf("\r\n\r\n", head) + 4;
        int end = s.lastIndexOf("--" + boundary + "--");
        String data = s.substring(start, end).replaceAll("(\r?\n){1,2}$", "");
        return data.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Test-side: a conversation from one user to another, with texts the first sent earlier (no events). */
    int conversation(String from, String to, boolean accepted, String... texts) {
        Conv c = new Conv();
        c.id = nextId++;
        c.sender = from;
        c.recipient = to;
        c.accepted = accepted;
        convs.put(c.id, c);
        for (String t : texts) post(c, backend.users.get(from), false, t, null, null, null);
        return c.id;
    }

    /** Test-side: another user to chat with. */
    Backend.User user(String nickname) {
        Backend.User u = new Backend.User();
        u.uid = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.gender = "w";
        u.age = 30;
        u.affiliatelink = backend.baseUrl() + "r/" + u.uid;
        backend.users.put(u.uid, u);
        return u;
    }

    /** Test-side: a text or (image not null) a photo the user sends. */
    void say(int id, String from, String text, byte[] image) {
        String attachment = null;
        if (image != null) attachments.put(attachment = String.valueOf(nextId++), image);
        post(convs.get(id), backend.users.get(from), true, text, null, attachment, null);
    }

    /** Test-side: the texts of a conversation, oldest first. */
    List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : convs.get(id).messages) out.add(m.get("attachment") != null ? "attachment:" + m.get("attachment") : m.get("present") != null ? "present" : m.get("points") != null ? "points:" + m.get("points") : (String) m.get("message"));
        return out;
    }

    Conv get(int id) { return convs.get(id); }
}
