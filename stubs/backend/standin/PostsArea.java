/*
 * Stand-in for the app's backend server: the posts endpoints (feed, categories, ratings,
 * comments, reports, deletion, new posts) and the notification list, answered from in-memory state.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class PostsArea extends Area {

    private static final int PER_PAGE = 10;
    /** Users without membership see an ad row after this many posts of a page. */
    private static final int AD_AFTER = 5;

    /** A post; a hidden one (a new post under review) is in no feed. */
    private static final class Post {
        int id, category;
        String uid, type, media, text;
        double ratio = 1;
        LocalDateTime created = LocalDateTime.now();
        boolean hidden;
        final Map<String, Integer> ratings = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    /** A comment or a reply to one. */
    private static final class Comment {
        int id;
        String uid, text, created = Backend.now();
        final List<Comment> replies = new ArrayList<>();
    }

    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new HashMap<>(), replies = new HashMap<>();
    private final List<Map<String, Object>> categories = new ArrayList<>(), banners = new ArrayList<>(), reports = new ArrayList<>();
    private int nextId = 1;

    PostsArea(Backend backend) {
        super(backend);
    }

    @Override
    Object route(Request request) {
        Backend.User me = request.me;
        if (request.method.equals("POST") && request.path.startsWith("posts/new"))
            return upload(request);
        // "METHOD first/{}/rest": the second part of the path is the id.
        String[] p = request.path.split("/", 3);
        String id = p.length > 1 ? p[1] : null;
        switch (request.method + " " + p[0] + (id != null ? "/{}" : "") + (p.length > 2 ? "/" + p[2] : "")) {
            case "GET categories":
                return categories;
            case "GET feed/{}":
                return feed(me, id, page(request));
            case "GET posts/{}": {
                Post post = post(id);
                if (post.hidden && !post.uid.equals(me.uid)) throw new Backend.Fail(404, "Beitrag nicht gefunden");
                return json(post, me);
            }
            case "POST posts/{}/upvote": {
                Post post = post(id);
                int points = ((Number) request.body.getOrDefault("points", 0)).intValue();
                if (points < 1 || points > 5) throw new Backend.Fail(422, "Bitte vergib 1 bis 5 Sterne");
                post.ratings.put(me.uid, points);
                notify(post.uid, me, "4", me.nickname + " hat deinen Beitrag bewertet");
                return Backend.map("upvote_percent", percent(post));
            }
            case "GET posts/{}/comments": {
                Post post = post(id);
                return page(post.comments.stream().map(this::json).collect(Collectors.toList()), page(request), "posts/" + post.id + "/comments");
            }
            case "POST posts/{}/comments": {
                Post post = post(id);
                Comment comment = comment(me, request, comments);
                post.comments.add(comment);
                notify(post.uid, me, "3", me.nickname + " hat deinen Beitrag kommentiert");
                Map<String, Object> answer = json(comment);
                answer.put("comments_count", post.comments.size());
                return answer;
            }
            case "POST comments/{}/replies": {
                Comment parent = find(comments, id);
                Comment reply = comment(me, request, replies);
                parent.replies.add(reply);
                notify(parent.uid, me, "3", me.nickname + " hat auf deinen Kommentar geantwortet");
                return json(reply);
            }
            case "POST posts/{}/report":
                return report(me, "post", post(id).id, request);
            case "POST comments/{}/report":
                return report(me, "comment", find(comments, id).id, request);
            case "POST replies/{}/report":
                return report(me, "reply", find(replies, id).id, request);
            case "POST users/{}/report":
                if (backend.users.get(id) == null) throw new Backend.Fail(404, "Nutzer nicht gefunden");
                return report(me, "user", id, request);
            case "POST entry/{}/delete": {
                // Only the author may delete a post.
                Post post = posts.get(number(id));
                boolean own = post != null && post.uid.equals(me.uid);
                if (own) {
                    posts.remove(post.id);
                    for (Comment c : post.comments) {
                        comments.remove(c.id);
                        c.replies.forEach(r -> replies.remove(r.id));
                    }
                }
                return Backend.map("success", own);
            }
            case "GET notifications": {
                List<Map<String, Object>> newestFirst = new ArrayList<>();
                for (Map<String, Object> n : me.notifications) newestFirst.add(0, new LinkedHashMap<>(n));
                return page(newestFirst, page(request), "notifications");
            }
            case "POST notifications/{}/seen": {
                // "all" marks every notification seen.
                boolean found = false;
                for (Map<String, Object> n : me.notifications) {
                    if (id.equals("all") || id.equals(String.valueOf(n.get("id")))) {
                        n.put("seen", true);
                        found = true;
                    }
                }
                if (!found && !id.equals("all")) throw new Backend.Fail(404, "Benachrichtigung nicht gefunden");
                return Backend.map("success", true);
            }
            default:
                return null;
        }
    }

    @Override
    void reset() {
        posts.clear();
        comments.clear();
        replies.clear();
        categories.clear();
        banners.clear();
        reports.clear();
        nextId = 1;
    }

    // ---------------------------------------------------------------- feed

    /**
     * A page of a filter: the newest posts, the top rated of the week, month or all time, the
     * posts I rated or wrote, or a category's. Page 1 of the newest starts with the banners.
     */
    private Object feed(Backend.User me, String filter, int page) {
        LocalDateTime now = LocalDateTime.now();
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.hidden || backend.users.get(post.uid) == null || backend.profileArea().blockedBy(me, backend.users.get(post.uid))) continue;
            boolean in;
            switch (filter) {
                case "neuste":
                case "top_all": in = true; break;
                case "top_week": in = post.created.isAfter(now.minusDays(7)); break;
                case "top_month": in = post.created.isAfter(now.minusDays(30)); break;
                case "my_likes": in = post.ratings.containsKey(me.uid); break;
                case "my_posts": in = post.uid.equals(me.uid); break;
                default:
                    if (!filter.startsWith("category_")) throw new Backend.Fail(404, "Unbekannter Filter");
                    in = post.category == number(filter.substring(9));
            }
            if (in) list.add(post);
        }
        Comparator<Post> newest = Comparator.comparing((Post post) -> post.created).thenComparing(post -> post.id).reversed();
        list.sort(filter.startsWith("top_") ? Comparator.comparing(this::percent).reversed().thenComparing(newest) : newest);
        // This feed page carries no next_page_url or last_page_url, unlike the comment and
        // notification pages built by page() and unlike the array of a Laravel paginator, which
        // has both.
        int last = Math.max(1, (list.size() + PER_PAGE - 1) / PER_PAGE);
        List<Map<String, Object>> data = new ArrayList<>();
        if (page == 1 && filter.equals("neuste")) data.addAll(banners);
        List<Post> slice = list.subList(Math.min(list.size(), (page - 1) * PER_PAGE), Math.min(list.size(), page * PER_PAGE));
        for (int i = 0; i < slice.size(); i++) {
            data.add(json(slice.get(i), me));
            if (i + 1 == AD_AFTER && me.membership == null) data.add(Backend.map("id", 0, "ad", true));
        }
        return Backend.map("current_page", page, "last_page", last, "per_page", PER_PAGE, "total", list.size(), "data", data);
    }

    private Map<String, Object> json(Post post, Backend.User me) {
        Backend.User author = backend.users.get(post.uid);
        Integer mine = post.ratings.get(me.uid);
        return Backend.map("id", post.id, "type", post.type, "media", post.media, "text", post.text, "ratio", post.ratio,
                "comments_count", post.comments.size(), "upvote_percent", percent(post), "my_rating", mine == null ? 0 : mine,
                "rated_by_me", mine != null, "chat_allowed", backend.chat().chatAllowed(me.uid, post.uid),
                "user", Backend.map("uid", author.uid, "nickname", author.nickname, "age", author.age, "gender", author.gender));
    }

    /** The mean rating as a percent of five stars. */
    private double percent(Post post) {
        return post.ratings.isEmpty() ? 0 : post.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0) * 20;
    }

    // ---------------------------------------------------------------- comments, reports, uploads

    private Comment comment(Backend.User me, Request request, Map<Integer, Comment> into) {
        String text = Backend.str(request.body, "text");
        if (text == null || text.isBlank()) throw new Backend.Fail(422, "Der Kommentar ist leer");
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.uid = me.uid;
        comment.text = text;
        into.put(comment.id, comment);
        return comment;
    }

    private Map<String, Object> json(Comment comment) {
        Backend.User author = backend.users.get(comment.uid);
        Map<String, Object> answer = Backend.map("id", comment.id, "text", comment.text, "created_at", comment.created,
                "user", Backend.map("uid", comment.uid, "nickname", author == null ? "" : author.nickname));
        answer.put("replies", comment.replies.stream().map(this::json).collect(Collectors.toList()));
        return answer;
    }

    private Object report(Backend.User me, String kind, Object id, Request request) {
        reports.add(Backend.map("kind", kind, "id", id, "by", me.uid, "type", Backend.str(request.body, "type"),
                "message", Backend.str(request.body, "message")));
        return Backend.map("success", true);
    }

    /**
     * A new post from the multipart form: the description and at most one photo or video. It
     * waits for review (hidden). An empty form or another file type is answered with "error".
     */
    private Object upload(Request request) {
        String boundary = request.contentType == null ? "" : request.contentType.replaceAll(".*boundary=", "");
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileType = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\n\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String content = part.substring(split + 2).replaceFirst("\r?\n$", "");
            Matcher type = Pattern.compile("Content-Type:\\s*(\\S+)", Pattern.CASE_INSENSITIVE).matcher(part.substring(0, split));
            if (type.find()) {
                fileType = type.group(1);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String text = fields.getOrDefault("description", "").trim();
        if (text.isEmpty() && file == null) return Backend.map("error", "Der Beitrag ist leer");
        if (file != null && !fileType.startsWith("image/") && !fileType.startsWith("video/")) return Backend.map("error", "Nur Fotos und Videos sind erlaubt");
        Post post = new Post();
        post.id = nextId++;
        post.uid = request.me.uid;
        post.text = text;
        post.hidden = true;
        post.type = file == null ? "3" : fileType.startsWith("video/") ? "2" : "1";
        if (file != null) {
            post.media = backend.baseUrl() + "media/" + post.id;
            try {
                java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
                if (image != null) post.ratio = (double) image.getHeight() / image.getWidth();
            } catch (java.io.IOException unreadable) { /* ratio stays 1 */ }
        }
        posts.put(post.id, post);
        return Backend.map("success", true);
    }

    // ---------------------------------------------------------------- small things

    private void notify(String uid, Backend.User from, String type, String text) {
        if (!uid.equals(from.uid) && backend.users.containsKey(uid)) backend.addNotification(uid, type, text);
    }

    private static int page(Request request) {
        // A page that is not a whole number ends in a 404 here through number(), while Laravel's
        // paginator falls back to page 1 for such input; a number below 1 becomes page 1 in both.
        return Math.max(1, number(request.query.getOrDefault("page", "1")));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Backend.Fail(404, "Nicht gefunden");
        }
    }

    private Post post(String id) {
        Post post = posts.get(number(id));
        if (post == null) throw new Backend.Fail(404, "Beitrag nicht gefunden");
        return post;
    }

    private static Comment find(Map<Integer, Comment> in, String id) {
        Comment comment = in.get(number(id));
        if (comment == null) throw new Backend.Fail(404, "Kommentar nicht gefunden");
        return comment;
    }

    /** A Laravel-style page of the rows, with the URLs of the next and the last page. */
    private Map<String, Object> page(List<Map<String, Object>> rows, int page, String path) {
        // Unlike Laravel's LengthAwarePaginator, whose array also holds first_page_url,
        // prev_page_url, from, to, path and links, this page gives only current_page, last_page,
        // per_page, total, data, next_page_url and last_page_url. A page past the last gets empty
        // data in both.
        int last = Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE);
        String url = backend.baseUrl() + "api/" + path + "?page=";
        return Backend.map("current_page", page, "last_page", last, "per_page", PER_PAGE, "total", rows.size(),
                "data", rows.subList(Math.min(rows.size(), (page - 1) * PER_PAGE), Math.min(rows.size(), page * PER_PAGE)),
                "next_page_url", page < last ? url + (page + 1) : null, "last_page_url", url + last);
    }

    // ---------------------------------------------------------------- test-side state

    int addPost(String uid, int category, int daysAgo, String type, String media, String text) {
        Post post = new Post();
        post.id = nextId++;
        post.uid = uid;
        post.category = category;
        post.created = LocalDateTime.now().minusDays(daysAgo);
        post.type = type;
        post.media = media;
        post.text = text;
        posts.put(post.id, post);
        return post.id;
    }

    int addCategory(String name, String image) {
        categories.add(Backend.map("id", nextId, "name", name, "image", image));
        return nextId++;
    }

    void addBanner(String image, String link) {
        banners.add(Backend.map("id", -1, "image", image, "link", link));
    }

    int addComment(int postId, String uid, String text) {
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.uid = uid;
        comment.text = text;
        comments.put(comment.id, comment);
        posts.get(postId).comments.add(comment);
        notify(posts.get(postId).uid, backend.users.get(uid), "3", backend.users.get(uid).nickname + " hat deinen Beitrag kommentiert");
        return comment.id;
    }

    int addReply(int commentId, String uid, String text) {
        Comment reply = new Comment();
        reply.id = nextId++;
        reply.uid = uid;
        reply.text = text;
        replies.put(reply.id, reply);
        comments.get(commentId).replies.add(reply);
        return reply.id;
    }

    void addRating(int postId, String uid, int points) {
        posts.get(postId).ratings.put(uid, points);
    }

    /** Each post with its author, type, text, state and ratings as the stand-in keeps them. */
    List<Map<String, Object>> posts() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Post post : posts.values())
            all.add(Backend.map("id", post.id, "uid", post.uid, "type", post.type, "text", post.text, "hidden", post.hidden,
                    "ratings", new LinkedHashMap<>(post.ratings), "comments", post.comments.size()));
        return all;
    }

    /**
     * A user's visible posts for the profile's tabs, newest first: "my_posts" the posts they wrote,
     * "commented" the posts they commented on, "likes" (or "my_likes") the posts they rated.
     */
    List<Map<String, Object>> activities(String uid, String filter) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.hidden || backend.users.get(post.uid) == null) continue;
            boolean in;
            switch (filter) {
                case "my_posts": in = post.uid.equals(uid); break;
                case "commented": in = post.comments.stream().anyMatch(c -> c.uid.equals(uid)); break;
                case "likes":
                case "my_likes": in = post.ratings.containsKey(uid); break;
                default: throw new Backend.Fail(404, "Unbekannter Filter");
            }
            if (in) list.add(post);
        }
        list.sort(Comparator.comparing((Post post) -> post.created).thenComparing(post -> post.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Post post : list) rows.add(Backend.map("id", post.id, "media", post.media, "text", post.text));
        return rows;
    }

    List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }
}
