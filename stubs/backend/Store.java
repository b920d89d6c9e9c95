// Backend replacement, part 2: the in-memory data and every XML-RPC call the client makes (transport: BackendServer).
package backend;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    static final class Fail extends RuntimeException {
        Fail(String code) { super(code, null, false, false); }
    }
    static final class User {
        long id, locTime, since; int views; Double lat, lon; boolean fromZ; Media img;
        final Map<String, String> p = new HashMap<String, String>();
        final Set<Long> friends = new LinkedHashSet<Long>(), favs = new LinkedHashSet<Long>();
        final List<Comment> comments = new ArrayList<Comment>();
        final List<String[]> communities = new ArrayList<String[]>();
        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
    }
    static final class Place {
        long id, creator, created, modified; boolean poi; int views; Double lat, lon;
        String name, desc = "", addr = "", url = "", city = "", phone = "", category = "NONE", perm = "PUBLIC", community;
        final List<String> tags = new ArrayList<String>();
        final List<Media> images = new ArrayList<Media>();
        final Map<Long, Integer> votes = new LinkedHashMap<Long, Integer>();
        final List<Comment> comments = new ArrayList<Comment>();
    }
    static final class Media { long id, owner; String mime; byte[] data; }
    static final class Comment { long id, user, time; String text; }
    static final class Message { long id, from, to, time; String subject, mime, enc, data; boolean read, replied, flagged, forwarded; }
    static final class Invitation { long from, to, time; String msg; }
    static final class Event { long id, user, time, target; boolean targetUser; String op, desc, targetName; }
    static final class Ad { long id; String title, desc, url; double lat, lon; }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Place> places = new LinkedHashMap<Long, Place>(), pois = new LinkedHashMap<Long, Place>();
    final Map<Long, Media> media = new HashMap<Long, Media>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Invitation> invitations = new ArrayList<Invitation>();
    final List<Event> events = new ArrayList<Event>();
    final List<Ad> ads = new ArrayList<Ad>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    /** Mails and SMS texts the real service would send; kept here and printed. */
    final List<String> mails = new ArrayList<String>();
    final Set<String> captchas = new LinkedHashSet<String>();
    final Random rnd = new Random();
    String base = "http://localhost:18080", upgradeVersion, upgradeUrl;
    long nextId = 1;

    // per-call state (calls are serialised on this object)
    private Map<String, Object> p;
    private User me;
    private boolean lonFirst;

    // ---- reply building: compact XML, names first, no empty lists with content ----
    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '\'' ? "&apos;" : c == '"' ? "&quot;" : String.valueOf(c));
        return b.toString();
    }
    /** Text content. The client reads with nextToken(), so an entity would split the text into several children;
     *  text with markup characters goes in CDATA, escaped, and the client's own second unescape restores it. */
    static String text(String v) {
        if (v == null) return "";
        return v.matches("(?s).*[&<>'\"].*") ? "<![CDATA[" + esc(v) + "]]>" : v;
    }
    static String f(String name, String v) { return "<field name='" + name + "'>" + v + "</field>"; }
    static String s(String v) { return "<string>" + text(v) + "</string>"; }
    static String l(long v) { return "<long>" + v + "</long>"; }
    /** A time on the wire: seconds since the epoch (the client's TimeFormat reads seconds). */
    static String t(long millis) { return l(millis / 1000); }
    static String i(int v) { return "<int>" + v + "</int>"; }
    static String d(double v) { return "<double>" + v + "</double>"; }
    static String b(boolean v) { return "<boolean>" + (v ? "TRUE" : "FALSE") + "</boolean>"; }
    static String st(String type, String... fields) {
        StringBuilder b = new StringBuilder("<struct type='com:zalrano:service:library:" + type + "'>");
        for (String x : fields) b.append(x);
        return b.append("</struct>").toString();
    }
    /** An empty list is self-closed: the client would read an empty text child as an element. */
    static String list(List<String> items) {
        if (items.isEmpty()) return "<list type='list'/>";
        StringBuilder b = new StringBuilder("<list type='list'>");
        for (String x : items) b.append(x);
        return b.append("</list>").toString();
    }
    static String voidR(String status) { return "<response status='" + esc(status) + "'>" + text(status) + "</response>"; }
    static String data(String... fields) { return err("SUCCESS", fields); }
    static String err(String status, String... fields) {
        StringBuilder b = new StringBuilder("<response status='" + esc(status) + "'><result><field name='STATUS'>" + text(status) + "</field>");
        for (String x : fields) b.append(x);
        return b.append("</result></response>").toString();
    }
    static String ok() { return voidR("SUCCESS"); }
    static String pl(List<String> all, int num, int off) {
        return data(f("COUNT", i(all.size())), f("LIST", list(page(all, num, off))));
    }
    static <T> List<T> page(List<T> l, int num, int off) {
        int a = Math.max(0, Math.min(off, l.size())), e = num <= 0 ? l.size() : Math.min(l.size(), a + num);
        return new ArrayList<T>(l.subList(a, e));
    }

    // ---- structures ----
    String loc(Double lat, Double lon, boolean fz) {
        String a = f("LATITUDE", d(lat)), o = f("LONGITUDE", d(lon));
        return st("Location", lonFirst ? o : a, lonFirst ? a : o, f("FROM_ZALRANO", b(fz)));
    }
    String avatar(User u) { return base + "/img/u/" + u.id + "?size=ICON"; }
    String tloc(User u) {
        return st("TimedLocation", f("DATETIME", t(u.locTime)), u.lat == null ? "" : f("LOCATION", loc(u.lat, u.lon, u.fromZ)));
    }
    String sum(User u) {
        return st("UserSummary", f("USER_ID", l(u.id)), f("DISPLAY_NAME", s(u.get("DISPLAY_NAME"))),
                u.p.containsKey("STATUS") ? f("STATUS", s(u.get("STATUS"))) : "", f("THUMBNAIL_URL", s(avatar(u))),
                u.lat == null ? "" : f("CURRENT_LOCATION", tloc(u)));
    }
    String info(User u, User viewer, Double lat, Double lon) {
        StringBuilder b = new StringBuilder(f("USER_SUMMARY", sum(u)));
        long dist = dist(lat, lon, u.lat, u.lon);
        if (dist >= 0) b.append(f("DISTANCE", l(dist)));
        boolean open = !u.get("PERMISSIONS").startsWith("FRIEND") || viewer != null && (viewer == u || u.friends.contains(viewer.id));
        if (open) {
            for (String k : new String[] {"GENDER", "RELATIONSHIP"})
                if (u.get(k).length() > 0) b.append(f(k, text(u.get(k))));
            if (u.get("BIRTHDAY").length() > 0) b.append(f("BIRTHDAY", s(u.get("BIRTHDAY"))));
            b.append(f("MEMBER_SINCE", t(u.since))).append(f("VIEWS", i(u.views))).append(f("INAPPROPRIATE", b(false)))
             .append(f("HAS_EMAIL", b(u.get("EMAIL").length() > 0)));
            if (u.get("DESCRIPTION").length() > 0) b.append(f("DESCRIPTION", s(u.get("DESCRIPTION")))).append(f("ABOUT_ME", s(u.get("DESCRIPTION"))));
            for (String k : new String[] {"URL", "HOBBIES", "BOOKS", "MUSIC", "MOVIES"})
                if (u.get(k).length() > 0) b.append(f(k, s(u.get(k))));
            if (u.get("LOC_DESC").length() > 0) b.append(f("CURRENT_LOCATION_DESCRIPTION", s(u.get("LOC_DESC"))));
        }
        return st("UserInfo", b.toString());
    }
    String thumb(Place pl) { return pl.images.isEmpty() ? null : base + "/img/m/" + pl.images.get(0).id + "?size=ICON"; }
    String placeSum(Place pl) {
        return st(pl.poi ? "POISummary" : "PlaceSummary", f("ID", l(pl.id)), f("NAME", s(pl.name)),
                thumb(pl) == null ? "" : f("THUMBNAIL_URL", s(thumb(pl))), pl.lat == null ? "" : f("LOCATION", loc(pl.lat, pl.lon, true)));
    }
    String place(Place pl, Double lat, Double lon) {
        StringBuilder b = new StringBuilder(f(pl.poi ? "POI_SUMMARY" : "PLACE_SUMMARY", placeSum(pl)));
        if (!pl.poi && users.containsKey(pl.creator)) b.append(f("CREATOR_SUMMARY", sum(users.get(pl.creator))));
        b.append(f("DESCRIPTION", s(pl.desc))).append(f("ADDRESS", s(pl.poi && pl.city.length() > 0 ? pl.addr + ", " + pl.city : pl.addr)));
        if (pl.phone.matches(".*\\d.*")) b.append(f("PHONE", st("Phone", f("PHONE_NUMBER", l(Long.parseLong(pl.phone.replaceAll("\\D", "")))))));
        if (pl.url.length() > 0) b.append(f("URL", s(pl.url)));
        b.append(f("CATEGORY", text(pl.category)));
        if (!pl.poi) b.append(f("PERMISSIONS", text(pl.perm))).append(f("INAPPROPRIATE", b(false)));
        long dist = dist(lat, lon, pl.lat, pl.lon);
        if (dist >= 0) b.append(f("DISTANCE", l(dist)));
        b.append(f("VIEWS", i(pl.views))).append(f("CREATION_DATETIME", t(pl.created))).append(f("MODIFICATION_DATETIME", t(pl.modified)));
        List<String> tags = new ArrayList<String>(), imgs = new ArrayList<String>();
        for (String t : pl.tags) tags.add(s(t));
        for (Media m : pl.images)
            imgs.add(st("Image", f("ID", l(m.id)), f("THUMBNAIL_URL", s(base + "/img/m/" + m.id + "?size=ICON")),
                    f("URL", s(base + "/img/m/" + m.id)), f("MIME_TYPE", s(m.mime))));
        if (!tags.isEmpty()) b.append(f("TAGS", list(tags)));
        if (!imgs.isEmpty()) b.append(f("IMAGE", list(imgs)));
        return st(pl.poi ? "POI" : "Place", b.toString());
    }
    String comments(List<Comment> cs) {
        List<String> out = new ArrayList<String>();
        for (int k = cs.size() - 1; k >= 0; k--) {
            Comment c = cs.get(k);
            out.add(st("Comment", f("ID", l(c.id)), f("COMMENT", s(c.text)), f("CREATION_DATETIME", t(c.time)),
                    users.containsKey(c.user) ? f("USER_SUMMARY", sum(users.get(c.user))) : ""));
        }
        return pl(out, I("num", 10), I("offset", 0));
    }
    String flags(Message m) {
        return st("Flags", f("IS_REPLIED", b(m.replied)), f("IS_FLAGGED", b(m.flagged)), f("IS_READ", b(m.read)),
                f("IS_FORWARDED", b(m.forwarded)), f("HAS_ATTACHMENTS", b(false)));
    }

    static long dist(Double a1, Double o1, Double a2, Double o2) {
        if (a1 == null || o1 == null || a2 == null || o2 == null) return -1;
        double r = Math.PI / 180, x = Math.sin((a2 - a1) * r / 2), y = Math.sin((o2 - o1) * r / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(a1 * r) * Math.cos(a2 * r) * y * y)));
    }
    static long distKey(Double a, Double o, Double a2, Double o2) { long x = dist(a, o, a2, o2); return x < 0 ? Long.MAX_VALUE : x; }

    // ---- params ----
    static String str(Object o) { return o == null ? null : o instanceof String ? (String) o : String.valueOf(o); }
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>(); }
    static long num(Object o) {
        try { return Long.parseLong(str(o).trim()); } catch (RuntimeException e) { throw new Fail("INVALID_OR_MISSING_PARAMS"); }
    }
    static double dbl(Object o) {
        try { return Double.parseDouble(str(o).trim()); } catch (RuntimeException e) { throw new Fail("INVALID_OR_MISSING_PARAMS"); }
    }
    String S(String k) { String v = str(p.get(k)); if (v == null || v.equals("null")) throw new Fail("INVALID_OR_MISSING_PARAMS"); return v; }
    String S(String k, String def) { String v = str(p.get(k)); return v == null || v.equals("null") ? def : v; }
    long L(String k) { return num(p.get(k)); }
    int I(String k, int def) { return p.get(k) == null ? def : (int) num(p.get(k)); }
    static boolean B(Object o) { return o != null && str(o).trim().equalsIgnoreCase("true"); }
    Double[] where(String k) {
        Map<String, Object> m = map(p.get(k));
        return m.containsKey("LATITUDE") ? new Double[] {dbl(m.get("LATITUDE")), dbl(m.get("LONGITUDE"))} : new Double[] {null, null};
    }

    User me() { if (me == null) throw new Fail("INVALID_SESSION_ID"); return me; }
    User self(String k) { User u = me(); if (u.id != L(k)) throw new Fail("OPERATION_AUTHORIZATION_FAILED"); return u; }
    User user(long id) { User u = users.get(id); if (u == null) throw new Fail("USER_NOT_FOUND"); return u; }
    /** The kind flags a shared link's id carries in its high bits: 0xc0000000000000 a place, 0x100000000000000 a POI. */
    static final long LINK_FLAGS = 0xc0000000000000L | 0x100000000000000L;
    Place place(Map<Long, Place> from, long id) { Place pl = from.get(id & ~LINK_FLAGS); if (pl == null) throw new Fail("INVALID_OR_MISSING_PARAMS"); return pl; }
    Place own(String k) { Place pl = place(places, L(k)); if (pl.creator != me().id) throw new Fail("OPERATION_AUTHORIZATION_FAILED"); return pl; }
    boolean canSee(Place pl, User v) {
        if (pl.poi || pl.perm.equals("PUBLIC") || v != null && v.id == pl.creator) return true;
        return pl.perm.startsWith("FRIEND") && v != null && v.friends.contains(pl.creator);
    }
    boolean visible(User u, User v) { return !u.get("VISIBLE").equals("FALSE") || v != null && (v == u || u.friends.contains(v.id)); }

    // ---- the calls ----
    synchronized String call(BackendServer.Node req, String token, byte[] bytes) {
        String svc = req.attr("service"), m = String.valueOf(req.attr("method"));
        String key = (svc == null ? "" : svc.substring(svc.lastIndexOf(':') + 1)) + "." + m;
        p = new HashMap<String, Object>();
        for (BackendServer.Node n : req.elems())
            if (n.name.equals("param")) p.put(n.attr("name"), BackendServer.value(n, bytes));
        me = token == null || !tokens.containsKey(token) ? null : users.get(tokens.get(token));
        String status;
        String reply;
        try {
            reply = dispatch(key, m, String.valueOf(svc));
            status = "SUCCESS";
        } catch (RuntimeException e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            status = e instanceof Fail ? e.getMessage() : "UNEXPECTED_ERROR";
            reply = m.matches("(set|add|send|delete|reply|remove|mark|createMedia).*") ? voidR(status) : err(status);
        } finally {
            lonFirst = false;
        }
        System.out.println("[backend] " + key + (me == null ? "" : " by " + me.id) + " -> " + status);
        return reply;
    }

    private String dispatch(String key, String m, String svc) {
        switch (key) {
        // security, upgrade, e-mail
        case "SecurityService.login": {
            User u = findLogin(S("username", ""));
            if (u == null || !u.get("PASSWORD").equals(S("password", ""))) throw new Fail("ACCESS_DENIED");
            // the client reads its own position from this reply and needs one: an account that
            // has none yet (a new one) gets 0,0, the client's "no fix", until its first check-in
            String me = u.lat != null ? sum(u) : st("UserSummary", f("USER_ID", l(u.id)), f("DISPLAY_NAME", s(u.get("DISPLAY_NAME"))),
                    f("THUMBNAIL_URL", s(avatar(u))), f("CURRENT_LOCATION", st("TimedLocation", f("DATETIME", l(0L)), f("LOCATION", loc(0.0, 0.0, false)))));
            return data(f("TOKEN", s(token(u))), f("USER", me));
        }
        case "SecurityService.registerNewUser": {
            Map<String, Object> in = map(p.get("info"));
            String mail = str(in.get("EMAIL_ADDRESS")), name = str(in.get("DISPLAY_NAME")), pw = str(in.get("PASSWORD"));
            if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("INVALID_EMAIL_ADDRESS");
            if (findLogin(mail) != null) throw new Fail("EMAIL_ALREADY_IN_USE");
            if (name == null || name.trim().isEmpty() || pw == null || pw.isEmpty()) throw new Fail("INVALID_OR_MISSING_PARAMS");
            String login = str(in.get("LOGIN_NAME"));
            if (login != null && !login.equals("null") && findLogin(login) != null) throw new Fail("LOGIN_NAME_ALREADY_IN_USE");
            User u = addUser(mail, login == null || login.equals("null") ? null : login, pw, name.trim(), null, null);
            return data(f("USER_NAME", s(mail)), f("PASSWORD", s(pw)), f("USER_ID", l(u.id)), f("SECURITY_TOKEN", s(token(u))),
                    f("USER_ACTIVATION_TOKEN", s(Long.toHexString(rnd.nextLong()))), f("PARTNER_UNIQUE_ID", s("local-" + u.id)));
        }
        case "SecurityService.setPassword": {
            String pw = S("password");
            if (pw.isEmpty()) throw new Fail("INVALID_OR_MISSING_PARAMS");
            self("userid").p.put("PASSWORD", pw);
            return ok();
        }
        case "UpgradeService.hasUpgrade":
            if (upgradeVersion == null) return data();
            return data(f("SIZE", l(0)), f("VERSION", s(upgradeVersion)), f("DESCRIPTION", s("Version " + upgradeVersion)),
                    f("URL", s(upgradeUrl)), f("REL_DATE", t(System.currentTimeMillis())));
        case "EmailService.sendPasswordReminder": {
            User u = findLogin(S("emailaddress"));
            if (u == null || u.get("EMAIL").isEmpty()) throw new Fail("USER_NOT_FOUND");
            mail(u.get("EMAIL"), "Your password reminder", "Hello " + u.get("DISPLAY_NAME") + ", your password is: " + u.get("PASSWORD"));
            return ok();
        }
        case "EmailService.sendInvite": {
            User u = me();
            List<String> to = new ArrayList<String>();
            for (Object o : p.get("email") instanceof List ? (List<?>) p.get("email") : Collections.singletonList(p.get("email")))
                if (str(o) != null && str(o).contains("@")) to.add(str(o).trim()); else throw new Fail("INVALID_EMAIL_ADDRESS");
            for (String t : to) mail(t, u.get("DISPLAY_NAME") + " invites you", "Join me on the service! Register with this e-mail address.");
            return ok();
        }
        // user profile
        case "UserService.getUser": {
            User u = user(L("userid"));
            if (me != u) u.views++;
            return data(f("USER", info(u, me, me == null ? null : me.lat, me == null ? null : me.lon)));
        }
        case "UserService.setGender": case "UserService.setBirthday": case "UserService.setRelationship":
        case "UserService.setDescription": case "UserService.setURL": case "UserService.setHobbies":
        case "UserService.setBooks": case "UserService.setMusic": case "UserService.setMovies":
        case "UserService.setStatus": case "UserService.setPermissions": case "UserService.setVisible":
        case "UserService.setDisplayName": {
            User u = self("userid");
            String k = m.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(), v = null;
            for (Map.Entry<String, Object> e : p.entrySet()) if (!e.getKey().equals("userid")) v = str(e.getValue());
            if (v == null || k.equals("DISPLAY_NAME") && (v.trim().isEmpty() || v.equals("null"))) throw new Fail("INVALID_OR_MISSING_PARAMS");
            if (v.equals("null")) u.p.remove(k);
            else u.p.put(k, k.equals("VISIBLE") ? (B(v) ? "TRUE" : "FALSE") : k.equals("GENDER") || k.equals("RELATIONSHIP") ? v.trim().toUpperCase() : v);
            if (k.equals("STATUS")) event(u, "SET_STATUS", v, null, null);
            return ok();
        }
        case "UserService.isVisible": return data(f("VISIBLE", b(!user(L("userid")).get("VISIBLE").equals("FALSE"))));
        case "UserService.setCurrentLocation": {
            User u = self("userid");
            u.lat = dbl(p.get("lat")); u.lon = dbl(p.get("lon")); u.fromZ = B(p.get("fromgypsii")); u.locTime = System.currentTimeMillis();
            u.p.put("LOC_DESC", S("description", ""));
            return ok();
        }
        case "UserService.getCurrentLocation": return data(f("LOCATION", tloc(user(L("userid")))));
        case "UserService.getAccountImage":
            return data(f("URL", s(base + "/img/u/" + user(L("userid")).id + "?size=" + S("size", "ICON").trim())));
        case "UserService.setAccountImage": {
            User u = self("userid");
            if (p.get("image") instanceof byte[] && ((byte[]) p.get("image")).length > 0) u.img = media(u.id, S("mimetype", "image/jpeg"), (byte[]) p.get("image"));
            else System.out.println("[backend] setAccountImage: no image bytes in the request, image left as it was");
            return ok();
        }
        // people
        case "UserService.getFriends": {
            User u = user(L("userid"));
            List<User> fs = new ArrayList<User>();
            for (long id : u.friends) fs.add(users.get(id));
            sortUsers(fs, S("sorttype", ""), u.lat, u.lon);
            List<String> out = new ArrayList<String>();
            for (User x : fs) out.add(info(x, me, u.lat, u.lon));
            return pl(out, I("num", 10), I("offset", 0));
        }
        case "UserService.getFriendCount": return data(f("COUNT", i(user(L("userid")).friends.size())));
        case "UserService.isFriend": case "UserService.isMyFriend": {
            List<Long> ids = longs(true);
            if (ids.size() < 2) throw new Fail("INVALID_OR_MISSING_PARAMS");
            return data(f("FRIEND", b(user(ids.get(0)).friends.contains(ids.get(1)))));
        }
        case "UserService.addFriend": {
            User u = self("userid"), x = user(L("friendid"));
            if (u == x) throw new Fail("CANNOT_FRIEND_YOURSELF");
            if (u.friends.contains(x.id)) throw new Fail("USER_ALREADY_FRIEND");
            if (invitation(u.id, x.id) != null) throw new Fail("USER_ALREADY_INVITED");
            Invitation back = invitation(x.id, u.id);
            if (back != null) befriend(back);
            else { Invitation inv = new Invitation(); inv.from = u.id; inv.to = x.id; inv.msg = S("message", ""); inv.time = System.currentTimeMillis(); invitations.add(inv); }
            return ok();
        }
        case "UserService.getReceivedInvitations": {
            User u = user(L("userid"));
            List<String> out = new ArrayList<String>();
            for (Invitation inv : invitations)
                if (inv.to == u.id)
                    out.add(st("Invitation", f("INVITATION_STATE", "PENDING"), f("SENDER_SUMMARY", sum(users.get(inv.from))),
                            f("RECIPIENT_SUMMARY", sum(u)), inv.msg.isEmpty() ? "" : f("MESSAGE", s(inv.msg)), f("CREATION_DATETIME", t(inv.time))));
            return pl(out, 0, 0);
        }
        case "UserService.replyToInvitation": {
            User u = self("userid");
            Invitation inv = invitation(L("friendid"), u.id);
            if (inv == null) throw new Fail("NO_SUCH_INVITATION");
            if (S("response", "").toUpperCase().contains("ACCEPT")) befriend(inv); else invitations.remove(inv);
            return ok();
        }
        case "UserService.addComment": {
            User u = user(L("userid"));
            Comment c = comment(u.comments, S("comment"));
            event(me, "ADDED_COMMENT_FRIEND", c.text, null, u);
            return ok();
        }
        case "UserService.getCommentCount": return data(f("COUNT", i(user(L("userid")).comments.size())));
        case "UserService.getComments": return comments(user(L("userid")).comments);
        case "UserService.getPlaces": {
            List<String> out = new ArrayList<String>();
            for (Place pl : userPlaces(user(L("userid")))) out.add(place(pl, me == null ? null : me.lat, me == null ? null : me.lon));
            return pl(out, I("num", 10), I("offset", 0));
        }
        case "UserService.getPlaceCount": return data(f("COUNT", i(userPlaces(user(L("userid"))).size())));
        case "UserService.addFavoritePlace": {
            User u = self("userid");
            Place pl = place(places, L("placeid"));
            if (!u.favs.add(pl.id)) throw new Fail("PLACE_ALREADY_FAVORITE");
            return ok();
        }
        case "CommunityService.getUserCommunities": {
            List<String> out = new ArrayList<String>();
            for (String[] c : user(L("userid")).communities) out.add(st("Community", f("ID", s(c[0])), f("NAME", s(c[1]))));
            return out.isEmpty() ? data() : data(f("COMMUNITIES", list(out)));
        }
        // places
        case "PlaceService.createPlace": {
            Map<String, Object> in = map(p.get("place"));
            User u = me();
            if (num(map(in.get("CREATOR_SUMMARY")).get("USER_ID")) != u.id) throw new Fail("OPERATION_AUTHORIZATION_FAILED");
            String name = str(map(in.get("PLACE_SUMMARY")).get("NAME"));
            if (name == null || name.trim().isEmpty()) throw new Fail("PLACE_NAME_NOT_SPECIFIED");
            Place pl = addPlace(u, name.trim(), S2(in.get("DESCRIPTION")), "", u.lat, u.lon, S2(in.get("CATEGORY")));
            pl.perm = in.get("PERMISSIONS") == null ? "PUBLIC" : str(in.get("PERMISSIONS")).trim();
            pl.community = str(map(in.get("META_DATA")).get("COMMUNITY_ID"));
            setTags(pl, in.get("TAGS"));
            return data(f("PLACE", place(pl, u.lat, u.lon)));
        }
        case "PlaceService.createMediaAsset": {
            Place pl = own("placeid");
            if (p.get("media") instanceof byte[] && ((byte[]) p.get("media")).length > 0) {
                pl.images.add(media(pl.id, S("mimetype", "image/jpeg"), (byte[]) p.get("media")));
                edited(pl);
            } else System.out.println("[backend] createMediaAsset: no media bytes in the request, place kept without it");
            return ok();
        }
        case "PlaceService.deleteMediaAsset": {
            User u = self("userid");
            Media md = media.get(L("id"));
            Place pl = md == null ? null : places.get(md.owner);
            if (pl == null || pl.creator != u.id) throw new Fail("INVALID_OR_MISSING_PARAMS");
            pl.images.remove(md); media.remove(md.id);
            return ok();
        }
        case "PlaceService.getMediaAsset": {
            Media md = media.get(L("id"));
            if (md == null) throw new Fail("NO_MEDIA_AVAILABLE");
            return data(f("IMAGE", st("Image", f("ID", l(md.id)), f("THUMBNAIL_URL", s(base + "/img/m/" + md.id + "?size=" + S("size", "ICON").trim())),
                    f("URL", s(base + "/img/m/" + md.id)))));
        }
        case "PlaceService.getPlace": {
            Place pl = place(places, L("id"));
            if (!canSee(pl, me)) throw new Fail("ACCESS_DENIED");
            pl.views++;
            return data(f("PLACE", place(pl, me == null ? null : me.lat, me == null ? null : me.lon)));
        }
        case "PlaceService.deletePlace": {
            self("userid");
            Place pl = own("placeid");
            places.remove(pl.id);
            for (User x : users.values()) x.favs.remove(pl.id);
            for (Media md : pl.images) media.remove(md.id);
            return ok();
        }
        case "PlaceService.setTitle": case "PlaceService.setAddress": case "PlaceService.setTags": case "PlaceService.setURL":
        case "PlaceService.setDescription": case "PlaceService.setPermissions": {
            self("userid");
            Place pl = own("placeid");
            if (m.equals("setTitle")) { if (S("title").trim().isEmpty()) throw new Fail("PLACE_NAME_NOT_SPECIFIED"); pl.name = S("title").trim(); }
            else if (m.equals("setAddress")) pl.addr = S("address");
            else if (m.equals("setTags")) setTags(pl, p.get("tags"));
            else if (m.equals("setURL")) pl.url = S("url");
            else if (m.equals("setDescription")) pl.desc = S("description");
            else pl.perm = S("permissions").trim();
            if (!m.equals("setPermissions")) edited(pl);
            return ok();
        }
        case "PlaceService.getNearestPlaces": {
            Double[] at = where("loc");
            List<Place> ps = new ArrayList<Place>();
            for (Place pl : places.values()) if (pl.lat != null && canSee(pl, me)) ps.add(pl);
            return placeList(ps, "DISTANCE", at);
        }
        case "PlaceService.getRating": case "POIService.getRating":
            return rating(place(key.startsWith("POI") ? pois : places, L(key.startsWith("POI") ? "poiid" : "placeid")));
        case "PlaceService.setRating": case "POIService.setRating": {
            Place pl = place(key.startsWith("POI") ? pois : places, L(key.startsWith("POI") ? "poiid" : "placeid"));
            int r = (int) L("rating");
            if (r < 0 || r > 5) throw new Fail("INVALID_OR_MISSING_PARAMS");
            if (pl.votes.containsKey(me().id)) throw new Fail("ALREADY_VOTED");
            pl.votes.put(me.id, r);
            return ok();
        }
        case "PlaceService.getComments": return comments(place(places, L("placeid")).comments);
        case "PlaceService.addComment": {
            Place pl = place(places, L("placeid"));
            Comment c = comment(pl.comments, S("comment"));
            event(me, "ADDED_COMMENT_PLACE", c.text, pl, null);
            return ok();
        }
        // POIs
        case "POIService.getPOI": {
            Place pl = place(pois, L("id"));
            pl.views++;
            return data(f("POI", place(pl, me == null ? null : me.lat, me == null ? null : me.lon)));
        }
        case "POIService.getComments": return comments(place(pois, L("poiid")).comments);
        case "POIService.addComment": comment(place(pois, L("poiid")).comments, S("comment")); return ok();
        // search, events, location
        case "SearchService.search": lonFirst = svc.startsWith("com:sampleco"); return search(S("query"));
        case "SearchService.searchUsers": {
            Double[] at = where("location");
            String term = S("searchterm", "").trim().toLowerCase(), fields = S("fields", "ALL").trim().toUpperCase(), filter = S("filter", "").toUpperCase();
            List<User> us = new ArrayList<User>();
            for (User u : users.values()) {
                if (u == me || !visible(u, me) || filter.contains("FRIEND") && (me == null || !me.friends.contains(u.id))) continue;
                String hay = fields.contains("LOGIN") ? u.get("LOGIN") : fields.contains("EMAIL") ? u.get("EMAIL") : fields.contains("DISPLAY") ? u.get("DISPLAY_NAME")
                        : fields.contains("PHONE") ? u.get("PHONE") : u.get("DISPLAY_NAME") + "\n" + u.get("LOGIN") + "\n" + u.get("EMAIL");
                if (hay.toLowerCase().contains(term)) us.add(u);
            }
            sortUsers(us, S("sort", ""), at[0], at[1]);
            List<String> out = new ArrayList<String>();
            for (User u : us) out.add(info(u, me, at[0], at[1]));
            return pl(out, I("num", 10), I("offset", 0));
        }
        case "SearchService.searchPlaces": {
            String filter = S("filter", "").toUpperCase();
            List<Place> ps = new ArrayList<Place>();
            for (Place pl : places.values())
                if (canSee(pl, me) && (filter.contains("FRIEND") ? me != null && me.friends.contains(pl.creator)
                        : !(filter.contains("MINE") || filter.contains("MY")) || me != null && listedWith(pl, me))) ps.add(pl);
            return placeList(ps, S("sort", ""), where("location"));
        }
        case "EventService.getEvents": {
            User u = user(L("userid"));
            boolean only = B(p.get("usereventsonly"));
            List<String> out = new ArrayList<String>();
            for (int k = events.size() - 1; k >= 0; k--) {
                Event e = events.get(k);
                if (e.user == u.id || !only && u.friends.contains(e.user)) out.add(event(e));
            }
            return pl(out, I("num", 10), I("offset", 0));
        }
        case "LocationService.lookupLocation": {
            String q = S("query").trim().toLowerCase();
            List<String> out = new ArrayList<String>();
            for (Place pl : all())
                if (pl.lat != null && !q.isEmpty() && (pl.name + "\n" + pl.addr + "\n" + pl.city).toLowerCase().contains(q) && canSee(pl, me))
                    out.add(st("LocationInfo", f("LOCATION", loc(pl.lat, pl.lon, true)), f("ADDRESS", s(pl.addr.isEmpty() ? pl.name : pl.name + ", " + pl.addr)),
                            pl.city.isEmpty() ? "" : f("CITY", s(pl.city)), f("SOURCE", pl.poi ? "POI" : "PLACE")));
            return data(f("LOCATIONS", list(page(out, I("maxresults", 15), 0))));
        }
        // messages
        case "MessageService.send": {
            Map<String, Object> in = map(p.get("message")), body = map(in.get("BODY"));
            User u = me();
            if (num(in.get("FROM")) != u.id) throw new Fail("OPERATION_AUTHORIZATION_FAILED");
            Message msg = new Message();
            msg.id = nextId++; msg.from = u.id; msg.to = user(num(in.get("TO"))).id; msg.time = System.currentTimeMillis();
            // the client escapes subject and text itself (Util.encode) before the request escapes them again:
            // what it typed is one unescape further, and text() escapes it once for its own second unescape
            msg.subject = BackendServer.unescape(S2(in.get("SUBJECT"))); msg.mime = S2(body.get("MIME_TYPE")); msg.enc = S2(body.get("ENCODING")).trim();
            msg.data = BackendServer.unescape(S2(body.get("DATA")));
            messages.add(msg);
            return ok();
        }
        case "MessageService.list": {
            User u = self("userid");
            long folder = p.containsKey("folder_id") ? L("folder_id") : 1;
            Map<String, Object> fl = map(p.get("filter"));
            List<Message> ms = new ArrayList<Message>();
            for (Message x : messages)
                if ((folder == 2 ? x.from : x.to) == u.id && (!B(fl.get("IS_READ")) || x.read) && (!B(fl.get("IS_REPLIED")) || x.replied)
                        && (!B(fl.get("IS_FLAGGED")) || x.flagged) && (!B(fl.get("IS_FORWARDED")) || x.forwarded)) ms.add(x);
            final boolean bySubject = S("sort_key", "").toUpperCase().contains("SUBJECT");
            ms.sort((a, c) -> bySubject ? a.subject.compareToIgnoreCase(c.subject) : Long.compare(a.id, c.id));
            if (!S("sort_order", "").toUpperCase().startsWith("ASC")) Collections.reverse(ms);
            List<String> out = new ArrayList<String>();
            for (Message x : ms) {
                User from = users.get(x.from), to = users.get(x.to);
                out.add(st("MessageHeader", f("ID", l(x.id)), f("SUBJECT", s(x.subject)), f("TO_USERID", l(x.to)), f("TO_DISPLAY_NAME", s(to.get("DISPLAY_NAME"))),
                        f("TO_ACCOUNT_IMAGE", s(avatar(to))), f("FROM_USERID", l(x.from)), f("FROM_DISPLAY_NAME", s(from.get("DISPLAY_NAME"))),
                        f("FROM_ACCOUNT_IMAGE", s(avatar(from))), f("FLAGS", flags(x)), f("MIME_TYPE", s(x.mime)), f("RECEIVED_DATE", t(x.time))));
            }
            return data(f("COUNT", i(out.size())), f("CURSOR", s("")), f("MESSAGES", list(page(out, I("num", 10), I("offset", 0)))));
        }
        case "MessageService.get": {
            User u = self("userid");
            Message x = message(u, L("message_id"));
            if (x.to == u.id) x.read = true;
            return data(f("MESSAGE", st("Message", f("ID", l(x.id)), f("TO", l(x.to)), f("FROM", l(x.from)), f("SUBJECT", s(x.subject)), f("FLAGS", flags(x)),
                    f("RECEIVED_DATE", t(x.time)), f("BODY", st("Part", f("MIME_TYPE", s(x.mime)), f("ENCODING", text(x.enc)), f("DATA", s(x.data)))))));
        }
        case "MessageService.markRead": {
            User u = self("userid");
            Message x = message(u, L("message_id"));
            if (x.to == u.id) x.read = true;
            return ok();
        }
        case "MessageService.delete": case "MessageService.deleteMessages": case "MessageService.remove": {
            User u = self("userid");
            List<Long> ids = longs(false);
            if (ids.isEmpty()) throw new Fail("INVALID_OR_MISSING_PARAMS");
            for (long id : ids) messages.remove(message(u, id));
            return ok();
        }
        // ads
        case "AdvertisementService.selectAds": {
            Map<String, Object> in = map(p.get("req")), at = map(in.get("LOCATION"));
            final Double a = at.containsKey("LATITUDE") ? dbl(at.get("LATITUDE")) : null, o = at.containsKey("LONGITUDE") ? dbl(at.get("LONGITUDE")) : null;
            List<Ad> as = new ArrayList<Ad>(ads);
            if (a != null) as.sort(Comparator.comparingLong(x -> dist(a, o, x.lat, x.lon)));
            else Collections.shuffle(as, rnd);
            List<String> out = new ArrayList<String>();
            for (Ad ad : page(as, in.get("NUM") == null ? 1 : (int) num(in.get("NUM")), 0))
                out.add(st("AdSelection", f("ID", l(ad.id)), f("SESSION_ID", s(Long.toHexString(rnd.nextLong())))));
            return out.isEmpty() ? data() : data(f("ADS", list(out)));
        }
        case "AdvertisementService.getAdDisplayInfoByRequest": {
            Object id = map(p.get("req")).get("ID");
            for (Ad ad : ads)
                if (id != null && str(id).trim().equals(String.valueOf(ad.id)))
                    return data(f("AD", st("AdInfo", f("ID", l(ad.id)), f("LOCATION", loc(ad.lat, ad.lon, true)), f("TITLE", s(ad.title)),
                            f("DESCRIPTION", s(ad.desc)), f("URL", s(ad.url)), f("URL_DISP", s(ad.url)), f("MOBILE_URL_DISP", s(ad.url)),
                            f("ALT_TEXT", s(ad.title)), f("URL_TARGET", "WAP"), f("MEDIA", list(Collections.singletonList(st("Media", f("ID", l(ad.id)),
                                    f("SIZE", st("Size", f("HEIGHT", i(30)), f("WIDTH", i(176)))), f("URL", s(base + "/img/ad/" + ad.id)), f("MIME_TYPE", s("image/png")))))))));
            return data();
        }
        default:
            throw new Fail("UNABLE_TO_LOCATE_METHOD");
        }
    }

    private String rating(Place pl) {
        int sum = 0;
        for (int r : pl.votes.values()) sum += r;
        return data(f("COUNT", i(pl.votes.size())), f("AVERAGE", i(pl.votes.isEmpty() ? 0 : Math.round((float) sum / pl.votes.size()))));
    }
    private String placeList(List<Place> ps, String sort, final Double[] at) {
        if (sort.toUpperCase().contains("DIST")) ps.sort(Comparator.comparingLong(x -> distKey(at[0], at[1], x.lat, x.lon)));
        else Collections.reverse(ps);
        List<String> out = new ArrayList<String>();
        for (Place pl : ps) out.add(place(pl, at[0], at[1]));
        return pl(out, I("num", 10), I("offset", 0));
    }
    private void sortUsers(List<User> us, String sort, final Double a, final Double o) {
        final String k = sort.toUpperCase();
        us.sort((x, y) -> k.contains("DIST") ? Long.compare(distKey(a, o, x.lat, x.lon), distKey(a, o, y.lat, y.lon))
                : k.contains("NAME") ? x.get("DISPLAY_NAME").compareToIgnoreCase(y.get("DISPLAY_NAME"))
                : k.contains("DATE") || k.contains("LATEST") || k.contains("TIME") ? Long.compare(y.locTime, x.locTime) : Long.compare(x.id, y.id));
    }
    /** The free-text query of SearchService.search (protocol.md §2 #37). */
    private String search(String q) {
        String low = q.toLowerCase();
        Double a = null, o = null;
        Matcher near = Pattern.compile("near\\s+(-?[0-9.Ee-]+)\\s+(-?[0-9.Ee-]+)").matcher(q);
        if (near.find()) { double x = dbl(near.group(1)), y = dbl(near.group(2)); a = lonFirst ? y : x; o = lonFirst ? x : y; }
        String text = grp(q, "containing\\s+\"(.*?)\"\\s+near"), cat = grp(q, "property\\s+category\\s*=\\s*([^)\\s,]+)"),
                uid = grp(q, "property\\s+userid\\s*=\\s*(\\d+)"), sort = grp(q, "sortedby\\s+(\\w+)");
        int cut = low.indexOf("containing") >= 0 ? low.indexOf("containing") : Math.max(0, low.lastIndexOf("near"));
        String head = low.substring(0, cut).trim();
        // the kinds are named outside the "with (property ...)" filters ("userid" names no kind)
        String kinds = head.replaceAll("\\(.*?\\)", "");
        boolean wantPl = kinds.contains("place"), wantPoi = kinds.contains("poi"), wantPpl = kinds.contains("people") || kinds.contains("user");
        if (!wantPl && !wantPoi && !wantPpl) wantPl = wantPoi = wantPpl = true;
        if (cat != null && (cat.equalsIgnoreCase("NONE") || cat.equalsIgnoreCase("ALL"))) cat = null;
        boolean friends = head.startsWith("friends"), mine = head.startsWith("my");
        String t = text == null ? "" : text.toLowerCase();
        List<Object> hits = new ArrayList<Object>();
        for (Place pl : all()) {
            if (!(pl.poi ? wantPoi : wantPl) || !canSee(pl, me)) continue;
            if (!pl.poi && (friends && (me == null || !me.friends.contains(pl.creator)) || mine && (me == null || pl.creator != me.id))) continue;
            if (uid != null && pl.creator != Long.parseLong(uid) || cat != null && !pl.category.equalsIgnoreCase(cat) && !containsIgnoreCase(pl.tags, cat)) continue;
            if ((pl.name + "\n" + pl.desc + "\n" + pl.addr + "\n" + pl.tags + "\n" + pl.category).toLowerCase().contains(t)) hits.add(pl);
        }
        if (wantPpl && cat == null && uid == null)
            for (User u : users.values())
                if (u != me && visible(u, me) && (!friends || me != null && me.friends.contains(u.id)) && !mine
                        && (u.get("DISPLAY_NAME") + "\n" + u.get("LOGIN")).toLowerCase().contains(t)) hits.add(u);
        final Double fa = a, fo = o;
        final boolean byDist = "distance".equalsIgnoreCase(sort);
        hits.sort(Comparator.comparingLong(x -> x instanceof User ? (byDist ? distKey(fa, fo, ((User) x).lat, ((User) x).lon) : -((User) x).locTime)
                : byDist ? distKey(fa, fo, ((Place) x).lat, ((Place) x).lon) : -((Place) x).created));
        List<String> out = new ArrayList<String>();
        for (Object h : hits)
            out.add(h instanceof User ? st("SearchResult", f("TYPE", "USER"), f("USER_SUMMARY", sum((User) h)))
                    : st("SearchResult", f("TYPE", ((Place) h).poi ? "POI" : "PLACE"), f(((Place) h).poi ? "POI_SUMMARY" : "PLACE_SUMMARY", placeSum((Place) h))));
        return pl(out, I("num", 10), I("offset", 0));
    }
    static String grp(String s, String re) { Matcher x = Pattern.compile(re, Pattern.CASE_INSENSITIVE).matcher(s); return x.find() ? x.group(1) : null; }
    static boolean containsIgnoreCase(List<String> l, String v) { for (String x : l) if (x.equalsIgnoreCase(v)) return true; return false; }
    static String S2(Object o) { String v = str(o); return v == null || v.equals("null") ? "" : v; }

    private String event(Event e) {
        User u = users.get(e.user);
        Place pl = e.targetUser ? null : places.get(e.target);
        User tu = e.targetUser ? users.get(e.target) : null;
        String thumb = tu != null ? avatar(tu) : pl != null ? thumb(pl) : null;
        String name = tu != null ? tu.get("DISPLAY_NAME") : pl != null ? pl.name : e.targetName;
        return st("Event", f("ID", l(e.id)), f("USER_SUMMARY", sum(u)), f("CREATION_DATETIME", t(e.time)), f("OPERATION", e.op),
                e.desc == null ? "" : f("DESCRIPTION", s(e.desc)),
                e.target == 0 ? "" : f("TARGET_SUMMARY", st("TargetSummary", f("ID", l(e.target)), f("NAME", s(name)), thumb == null ? "" : f("THUMBNAIL_URL", s(thumb)))),
                pl != null && pl.lat != null ? f("LOCATION", loc(pl.lat, pl.lon, true)) : u.lat != null ? f("LOCATION", loc(u.lat, u.lon, u.fromZ)) : "");
    }
    void event(User u, String op, String desc, Place pl, User target) {
        Event e = new Event();
        e.id = nextId++; e.user = u.id; e.time = System.currentTimeMillis(); e.op = op; e.desc = desc;
        if (pl != null) { e.target = pl.id; e.targetName = pl.name; }
        if (target != null) { e.target = target.id; e.targetUser = true; e.targetName = target.get("DISPLAY_NAME"); }
        events.add(e);
    }
    private void edited(Place pl) { pl.modified = System.currentTimeMillis(); event(users.get(pl.creator), "EDITED_PLACE", null, pl, null); }
    private Comment comment(List<Comment> to, String text) {
        if (text.trim().isEmpty()) throw new Fail("INVALID_OR_MISSING_PARAMS");
        Comment c = new Comment();
        // the client sends its text Util.encode'd (escaped once before the call escapes it): as for messages
        c.id = nextId++; c.user = me().id; c.text = BackendServer.unescape(text); c.time = System.currentTimeMillis();
        to.add(c);
        return c;
    }
    private Invitation invitation(long from, long to) {
        for (Invitation inv : invitations) if (inv.from == from && inv.to == to) return inv;
        return null;
    }
    void befriend(Invitation inv) {
        invitations.remove(inv);
        User a = users.get(inv.from), c = users.get(inv.to);
        a.friends.add(c.id); c.friends.add(a.id);
        event(c, "ADDED_FRIEND", null, null, a);
        event(a, "ADDED_FRIEND", null, null, c);
    }
    private Message message(User u, long id) {
        for (Message x : messages) if (x.id == id && (x.to == u.id || x.from == u.id)) return x;
        throw new Fail("INVALID_OR_MISSING_PARAMS");
    }
    /** Every id-like long in the params (lists included), userid first if asked: for calls whose param names are not known. */
    private List<Long> longs(boolean withUserid) {
        List<Long> out = new ArrayList<Long>();
        if (withUserid && p.containsKey("userid")) out.add(L("userid"));
        for (Map.Entry<String, Object> e : p.entrySet())
            if (!e.getKey().equals("userid"))
                for (Object o : e.getValue() instanceof List ? (List<?>) e.getValue() : Collections.singletonList(e.getValue()))
                    if (str(o) != null && str(o).trim().matches("\\d+")) out.add(Long.parseLong(str(o).trim()));
        return out;
    }
    /** A user's places: the ones created and the ones followed (getPlaces and the MINE filter alike). */
    private static boolean listedWith(Place pl, User u) { return pl.creator == u.id || u.favs.contains(pl.id); }
    private List<Place> userPlaces(User u) {
        List<Place> out = new ArrayList<Place>();
        for (Place pl : places.values()) if (listedWith(pl, u) && canSee(pl, me)) out.add(pl);
        Collections.reverse(out);
        return out;
    }
    private List<Place> all() { List<Place> l = new ArrayList<Place>(places.values()); l.addAll(pois.values()); return l; }
    private void setTags(Place pl, Object tags) {
        pl.tags.clear();
        for (Object o : tags instanceof List ? (List<?>) tags : Collections.singletonList(tags))
            for (String t : S2(o).split("[,;]")) if (!t.trim().isEmpty()) pl.tags.add(t.trim());
    }

    // ---- accounts and seeding ----
    User findLogin(String name) {
        if (name.trim().isEmpty()) return null;
        for (User u : users.values())
            if (name.equalsIgnoreCase(u.get("EMAIL")) || name.equals(u.get("LOGIN")) || name.equals(u.get("PHONE"))) return u;
        return null;
    }
    String token(User u) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        tokens.put(t, u.id);
        return t;
    }
    User addUser(String mail, String login, String pw, String name, Double lat, Double lon) {
        User u = new User();
        u.id = nextId++; u.since = System.currentTimeMillis();
        if (mail != null) u.p.put("EMAIL", mail);
        if (login != null) u.p.put("LOGIN", login);
        u.p.put("PASSWORD", pw); u.p.put("DISPLAY_NAME", name);
        if (lat != null) { u.lat = lat; u.lon = lon; u.locTime = u.since; }
        users.put(u.id, u);
        return u;
    }
    Place addPlace(User u, String name, String desc, String addr, Double lat, Double lon, String cat) {
        Place pl = new Place();
        pl.id = nextId++; pl.creator = u.id; pl.name = name; pl.desc = desc; pl.addr = addr; pl.lat = lat; pl.lon = lon;
        pl.category = cat.trim().isEmpty() ? "NONE" : cat.trim();
        pl.created = pl.modified = System.currentTimeMillis();
        places.put(pl.id, pl);
        event(u, "ADDED_PLACE", null, pl, null);
        return pl;
    }
    Media media(long owner, String mime, byte[] data) {
        Media md = new Media();
        md.id = nextId++; md.owner = owner; md.mime = mime; md.data = data;
        media.put(md.id, md);
        return md;
    }
    void mail(String to, String subject, String text) {
        String m = "To: " + to + "\nSubject: " + subject + "\n\n" + text;
        mails.add(m);
        System.out.println("[backend] mail sent:\n" + m);
    }

    /** For tests: the mails and SMS texts sent so far, and the captcha codes drawn and not yet used. */
    public synchronized List<String> sentMails() { return new ArrayList<String>(mails); }
    public synchronized Set<String> openCaptchas() { return new LinkedHashSet<String>(captchas); }

    /** Seed: see the accounts in BackendServer's header comment. */
    void seed(String dir) {
        User alice = addUser("alice@example.com", "alice", "alice123", "Alice", 52.5200, 13.4050);
        User bob = addUser("bob@example.com", "bob", "bob123", "Bob", 52.5163, 13.3777);
        User carol = addUser("carol@example.com", "carol", "carol123", "Carol", 52.5076, 13.3904);
        alice.p.put("GENDER", "FEMALE"); alice.p.put("DESCRIPTION", "Coffee and maps.");
        bob.p.put("GENDER", "MALE"); bob.p.put("STATUS", "Out running");
        alice.communities.add(new String[] {"101", "Coffee lovers"});
        bob.communities.add(new String[] {"102", "Runners"});
        Invitation inv = new Invitation();
        inv.from = alice.id; inv.to = bob.id; inv.msg = ""; befriend(inv);
        Place cafe = addPlace(alice, "Corner Cafe", "Small cafe with good espresso", "Torstrasse 1", 52.5290, 13.4010, "CAFE");
        cafe.tags.add("coffee"); cafe.phone = "+49 30 2345678"; cafe.url = "http://example.org/cornercafe";
        addPlace(bob, "Park Loop", "A 5 km running loop", "Tiergarten", 52.5145, 13.3501, "PARK").tags.add("running");
        Comment c = new Comment();
        c.id = nextId++; c.user = bob.id; c.text = "Best flat white in town"; c.time = System.currentTimeMillis();
        cafe.comments.add(c); cafe.votes.put(bob.id, 4);
        event(bob, "ADDED_COMMENT_PLACE", c.text, cafe, null);
        inv = new Invitation();
        inv.from = carol.id; inv.to = alice.id; inv.msg = "Hi Alice, let's be friends"; inv.time = System.currentTimeMillis();
        invitations.add(inv);
        // ten older ones from Carol, so Alice's message list has a second page
        for (int k = 1; k <= 10; k++) {
            Message note = new Message();
            note.id = nextId++; note.from = carol.id; note.to = alice.id; note.time = System.currentTimeMillis() - (11 - k) * 3600000L;
            note.subject = "Photo walk, day " + k; note.mime = "text/plain"; note.enc = "TEXT"; note.data = "Meet at the park gate at 10 on day " + k + ".";
            messages.add(note);
        }
        Message msg = new Message();
        msg.id = nextId++; msg.from = bob.id; msg.to = alice.id; msg.time = System.currentTimeMillis(); msg.subject = "Hello";
        msg.mime = "text/plain"; msg.enc = "TEXT"; msg.data = "Welcome! See you at the Corner Cafe?";
        messages.add(msg);
        for (String[] r : read(dir, "pois.txt", 10)) {
            Place pl = new Place();
            pl.poi = true; pl.id = Long.parseLong(r[0]); pl.name = r[1]; pl.category = r[2]; pl.lat = Double.valueOf(r[3]); pl.lon = Double.valueOf(r[4]);
            pl.addr = r[5]; pl.city = r[6]; pl.phone = r[7]; pl.url = r[8]; pl.desc = r[9]; pl.created = pl.modified = System.currentTimeMillis();
            pois.put(pl.id, pl);
        }
        for (String[] r : read(dir, "ads.txt", 6)) {
            Ad ad = new Ad();
            ad.id = Long.parseLong(r[0]); ad.title = r[1]; ad.desc = r[2]; ad.url = r[3]; ad.lat = Double.parseDouble(r[4]); ad.lon = Double.parseDouble(r[5]);
            ads.add(ad);
        }
    }
    /** Lines of '|'-separated columns; '#' starts a comment line. */
    static List<String[]> read(String dir, String name, int cols) {
        List<String[]> out = new ArrayList<String[]>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(dir + "/" + name), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] c = line.split("\\|", -1);
                if (!line.trim().isEmpty() && !line.startsWith("#") && c.length >= cols) out.add(c);
            }
        } catch (IOException e) {
            System.out.println("[backend] cannot read " + dir + "/" + name + ": " + e.getMessage());
        }
        return out;
    }
}
