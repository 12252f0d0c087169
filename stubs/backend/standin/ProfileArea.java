/*
 * Stand-in for the app's backend server: the profile endpoints, answered from in-memory state.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class ProfileArea extends Area {

    static final int PAGE_SIZE = 12;

    /** What a profile holds beyond Backend.User: country (1-based position in the settings list), postal code, slogan. */
    static final class Profile {
        int country;
        String zipcode, slogan;
    }

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();
    final List<Map<String, Object>> contactMessages = new ArrayList<>();

    ProfileArea(Backend backend) {
        super(backend);
    }

    Profile profile(String uid) {
        return profiles.computeIfAbsent(uid, k -> new Profile());
    }

    @Override
    Object route(Request request) {
        Backend.User me = request.me;
        Map<String, String> q = request.query;
        switch (request.key()) {
            case "GET community":
                return community(me, q);
            case "POST profile/gender/update": {
                String gender = q.get("gender");
                boolean ok = "m".equals(gender) || "w".equals(gender);
                if (ok) me.gender = gender;
                return Backend.map("success", ok);
            }
            case "POST profile/country/update": {
                int country = Integer.parseInt(q.get("country"));
                if (country < 1) throw new Backend.Fail(422, "Ungültiges Land");
                profile(me.uid).country = country;
                return countryInfo(me);
            }
            case "POST profile/zipcode/update":
                profile(me.uid).zipcode = q.get("zipcode");
                return countryInfo(me);
            case "POST profile/slogan/update":
                profile(me.uid).slogan = q.get("slogan");
                return countryInfo(me);
            case "POST profile/birthday/update": {
                LocalDate birthday = LocalDate.parse(Backend.str(request.body, "birthday"));
                me.birthday = birthday.toString();
                me.age = Period.between(birthday, LocalDate.now()).getYears();
                return Backend.map("success", true);
            }
            case "POST contact": {
                String message = Backend.str(request.body, "message");
                if (message == null || message.isBlank()) throw new Backend.Fail(422, "Die Nachricht darf nicht leer sein");
                contactMessages.add(Backend.map("uid", me.uid, "mail", Backend.str(request.body, "mail"), "message", message));
                return Backend.map("success", true);
            }
            default:
                break;
        }
        String[] parts = request.path.split("/");
        if (parts.length == 2 && parts[0].equals("profile") && request.method.equals("GET")) {
            Backend.User u = backend.users.get(parts[1]);
            if (u == null || blockedBy(u, me)) throw new Backend.Fail(404, "Profil nicht gefunden");
            Profile p = profile(u.uid);
            PostsArea posts = backend.postsArea();
            return Backend.map("uid", u.uid, "nickname", u.nickname, "gender", u.gender, "age", u.age, "birthday", u.birthday,
                    "avatar", null, "country", p.country, "zipcode", p.zipcode, "slogan", p.slogan,
                    "posts_count", posts.activities(u.uid, "my_posts").size(), "comments_count", posts.activities(u.uid, "commented").size(),
                    "likes_count", posts.activities(u.uid, "likes").size());
        }
        if (parts.length == 3 && parts[0].equals("profile") && parts[2].equals("activities") && request.method.equals("GET")) {
            Backend.User u = backend.users.get(parts[1]);
            if (u == null || blockedBy(u, me)) throw new Backend.Fail(404, "Profil nicht gefunden");
            List<Map<String, Object>> rows = backend.postsArea().activities(u.uid, q.getOrDefault("filter", ""));
            // A page that is not a number is not turned into page 1 here, as Laravel's paginator
            // would do. This page also has no URLs for the next or last page.
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
            int last = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            return Backend.map("current_page", page, "last_page", last, "per_page", PAGE_SIZE, "total", rows.size(),
                    "data", rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE)));
        }
        if (parts.length == 3 && parts[0].equals("profile") && parts[2].equals("block") && request.method.equals("POST")) {
            if (!backend.users.containsKey(parts[1]) || parts[1].equals(me.uid)) throw new Backend.Fail(404, "Profil nicht gefunden");
            blocked.computeIfAbsent(me.uid, k -> new HashSet<>()).add(parts[1]);
            return Backend.map("success", true);
        }
        return null;
    }

    boolean blockedBy(Backend.User blocker, Backend.User other) {
        return blocked.getOrDefault(blocker.uid, Set.of()).contains(other.uid);
    }

    Map<String, Object> countryInfo(Backend.User u) {
        Profile p = profile(u.uid);
        return Backend.map("country", p.country, "zipcode", p.zipcode, "slogan", p.slogan);
    }

    /** Other visible users matching the filters, newest first, a page at a time. */
    private Object community(Backend.User me, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int minAge = Integer.parseInt(q.getOrDefault("min_age", "18")), maxAge = Integer.parseInt(q.getOrDefault("max_age", "99"));
        String gender = q.get("gender"), name = q.get("name"), country = q.get("country"), zipcode = q.get("zipcode");
        List<Map<String, Object>> found = new ArrayList<>();
        List<Backend.User> users = new ArrayList<>(backend.users.values());
        java.util.Collections.reverse(users);
        for (Backend.User u : users) {
            Profile p = profile(u.uid);
            if (u == me || u.hidden || blockedBy(me, u) || blockedBy(u, me) || u.age < minAge || u.age > maxAge) continue;
            if (gender != null && !gender.equals(u.gender)) continue;
            if (name != null && !u.nickname.toLowerCase().contains(name.toLowerCase())) continue;
            if (country != null && !country.equals(String.valueOf(p.country))) continue;
            if (zipcode != null && !zipcode.equals(p.zipcode)) continue;
            found.add(Backend.map("uid", u.uid, "nickname", u.nickname, "age", u.age, "gender", u.gender, "avatar", null));
        }
        // This community page gives only current_page, data, last_page_url and next_page_url. A
        // Laravel paginator's array would also carry last_page, per_page and total. The page
        // number is not raised to 1 here as it is in Laravel.
        int last = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Map<String, Object>> data = page > last ? List.of() : found.subList((page - 1) * PAGE_SIZE, Math.min(found.size(), page * PAGE_SIZE));
        return Backend.map("current_page", page, "data", data, "last_page_url", pageUrl(q, last),
                "next_page_url", page < last ? pageUrl(q, page + 1) : null);
    }

    private String pageUrl(Map<String, String> q, int page) {
        Map<String, String> params = new TreeMap<>(q);
        params.put("page", String.valueOf(page));
        StringBuilder url = new StringBuilder(backend.baseUrl()).append("api/community");
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            sep = '&';
        }
        return url.toString();
    }

    /** A user who signed up elsewhere, for the member search. */
    Backend.User addMember(String nickname, String gender, int age, int country, String zipcode) {
        Backend.User u = new Backend.User();
        u.uid = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.gender = gender;
        u.age = age;
        backend.users.put(u.uid, u);
        profile(u.uid).country = country;
        profile(u.uid).zipcode = zipcode;
        return u;
    }

    @Override
    void reset() {
        profiles.clear();
        blocked.clear();
        contactMessages.clear();
    }
}
