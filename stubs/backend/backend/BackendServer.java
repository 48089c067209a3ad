/*
 * Backend stand-in for the app's server: a small in-memory HTTP server on 127.0.0.1, used by the
 * start program and the tests in place of the real backend. It is NOT the real server. It follows
 * shared/backend.md: every reply is computed from the request and the state this instance holds,
 * and push messages are queued per user in an outbox that the host side drains with POST /outbox.
 * Host/advertiser calls: POST /outbox, POST /publishShare, GET /image/<any>, GET /link/<shareid>.
 * Only the JDK is used; JSON is written by hand and form bodies are parsed here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static final BigDecimal LEAVE_FEE = new BigDecimal("5");
    private static final int SHARES_BEFORE_REDEEM = 5;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final byte[] placeholderPng;
    private final SecureRandom random = new SecureRandom();

    // All state below is guarded by "this".
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    /** Key "owner member": what the member has earned the owner in all. */
    private final Map<String, BigDecimal> earnedByMember = new HashMap<>();
    private int nextShareId = 1;
    private int nextRedeemId = 1;

    private static final class User {
        final String number;
        String gcmId = "";
        String name = "";
        String email = "";
        String dob = "";
        String city = "";
        String pincode = "";
        String code = "";
        String owner;
        BigDecimal balance = money(BigDecimal.ZERO);
        int sharesMade;
        int sharesNeeded = SHARES_BEFORE_REDEEM;
        final Set<String> invites = new LinkedHashSet<>();
        final List<Map<String, String>> outbox = new ArrayList<>();
        final List<Map<String, String>> redeems = new ArrayList<>();
        final List<Map<String, String>> vouchers = new ArrayList<>();

        User(String number) {
            this.number = number;
        }
    }

    private static final class Share {
        String id;
        String type;
        String msg;
        String link;
        String caption;
        BigDecimal perRead;
        BigDecimal perShare;
        int count;
        int budget;
        int left;
        final Map<String, Holding> holders = new LinkedHashMap<>();
        final Set<String> passers = new LinkedHashSet<>();
        final Map<String, BigDecimal> earnings = new HashMap<>();

        int percentLeft() {
            return left * 100 / budget;
        }
    }

    /** One user's copy of a share: who passed it to the user (null when published directly). */
    private static final class Holding {
        final String passedBy;
        boolean delivered;
        boolean read;
        boolean passed;
        boolean visited;

        Holding(String passedBy) {
            this.passedBy = passedBy;
        }
    }

    private BackendServer(int requestedPort) throws IOException {
        placeholderPng = makePng();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        port = server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);

        Map<String, Function<Map<String, String>, String>> calls = new LinkedHashMap<>();
        calls.put("/register", this::register);
        calls.put("/sendProfile", this::sendProfile);
        calls.put("/getInvites", this::getInvites);
        calls.put("/searchReferral", this::searchReferral);
        calls.put("/acceptReferral", this::acceptReferral);
        calls.put("/acceptInvite", this::acceptInvite);
        calls.put("/createGroup", this::createGroup);
        calls.put("/leaveGroup", this::leaveGroup);
        calls.put("/updateProfile", this::updateProfile);
        calls.put("/seenSuccessful", this::seenSuccessful);
        calls.put("/postShare", this::postShare);
        calls.put("/deliveredSuccessful", this::deliveredSuccessful);
        calls.put("/loadedSuccessful", this::loadedSuccessful);
        calls.put("/sendRedeem", this::sendRedeem);
        calls.put("/getRedeem", this::getRedeem);
        calls.put("/getVouchers", this::getVouchers);
        calls.put("/outbox", this::outbox);
        calls.put("/publishShare", this::publishShare);
        for (Map.Entry<String, Function<Map<String, String>, String>> call : calls.entrySet()) {
            String path = call.getKey();
            Function<Map<String, String>, String> action = call.getValue();
            server.createContext(path, exchange -> handleCall(exchange, path, action));
        }
        server.createContext("/image/", this::handleImage);
        server.createContext("/link/", this::handleLink);
        server.createContext("/", exchange -> {
            try (exchange) {
                send(exchange, 404, "application/json", ascii(json("success", 0, "message", "No such call")));
            }
        });
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1:port (0 picks a free port) and returns it. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the backend stand-in on port " + port, e);
        }
    }

    /** Stops at once and releases the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
        BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            backend.stop();
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handleCall(HttpExchange exchange, String path, Function<Map<String, String>, String> action)
            throws IOException {
        try (exchange) {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                send(exchange, 404, "application/json", ascii(json("success", 0, "message", "No such call")));
                return;
            }
            Map<String, String> form;
            try {
                form = readForm(exchange);
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "application/json", ascii(json("success", 0, "message", "Bad form body")));
                return;
            }
            String reply;
            synchronized (this) {
                reply = action.apply(form);
            }
            send(exchange, 200, "application/json; charset=utf-8", ascii(reply));
        }
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        try (exchange) {
            send(exchange, 200, "image/png", placeholderPng);
        }
    }

    private void handleLink(HttpExchange exchange) throws IOException {
        try (exchange) {
            String id = exchange.getRequestURI().getPath().substring("/link/".length());
            Share share;
            synchronized (this) {
                share = shares.get(id);
            }
            if (share == null) {
                send(exchange, 404, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><body><p>No such share</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String caption = share.caption.isEmpty() ? "Share " + share.id : share.caption;
            String image = share.type.equals("701") ? "" : "<img src=\"" + html(share.msg) + "\" alt=\"\">";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(caption)
                    + "</title></head><body><h1>" + html(caption) + "</h1>" + image + "</body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string (UTF-8) and then the form body (its charset, ISO-8859-1 by default); the body wins. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, StandardCharsets.UTF_8, form);
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length > 0) {
            Charset charset = StandardCharsets.ISO_8859_1;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null) {
                for (String part : contentType.split(";")) {
                    String p = part.trim();
                    if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                        charset = Charset.forName(p.substring(8).replace("\"", "").trim());
                    }
                }
            }
            parseForm(new String(body, charset), charset, form);
        }
        return form;
    }

    private static void parseForm(String text, Charset charset, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
    }

    // ---------------------------------------------------------------- app calls

    private String register(Map<String, String> form) {
        if (form.containsKey("mobileno1")) {
            return verify(form);
        }
        String number = field(form, "mobileno");
        if (!isNumber(number)) {
            return json("success", 0, "message", "Invalid mobile number");
        }
        // A fresh 4-digit OTP each time; the app compares it with what the user types (VerifyNumber).
        return json("success", 1, "message", String.valueOf(1000 + random.nextInt(9000)));
    }

    private String verify(Map<String, String> form) {
        String number = field(form, "mobileno1");
        if (!isNumber(number)) {
            return json("success", 0, "message", "Invalid mobile number");
        }
        User known = users.get(number);
        if (known != null) {
            // A returning number (e.g. a new install) gets its figures again; it is no news to others.
            known.gcmId = field(form, "gcmid");
            pushPointsAndShares(known);
            return json("success", 11, "message", known.owner == null ? "" : known.owner,
                    "name", known.name, "emailid", known.email, "dob", known.dob, "city", known.city,
                    "pincode", known.pincode, "code", known.code, "shares", String.valueOf(known.sharesNeeded));
        }
        User user = new User(number);
        user.gcmId = field(form, "gcmid");
        for (User other : users.values()) {
            push(other, "501", "msg", number);
        }
        for (User other : users.values()) {
            if (other.owner == null) {
                push(user, "501", "msg", other.number);
            }
        }
        users.put(number, user);
        pushPointsAndShares(user);
        return json("success", 1, "shares", String.valueOf(user.sharesNeeded));
    }

    private String sendProfile(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        if (user == null) {
            return json("success", 0, "message", "Unknown user");
        }
        storeProfile(user, form);
        if (user.code.isEmpty()) {
            user.code = newReferralCode();
            pushPointsAndShares(user);
        }
        return json("success", 1, "message", user.code);
    }

    private String updateProfile(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        if (user == null) {
            return json("success", 0, "message", "Unknown user");
        }
        storeProfile(user, form);
        return json("success", 1, "message", "Profile updated");
    }

    private String getInvites(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        if (user == null || user.invites.isEmpty()) {
            return json("success", 0, "message", "No invites");
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (String inviter : user.invites) {
            list.add(Map.of("mobileno", inviter));
        }
        return jsonArray(list);
    }

    private String searchReferral(Map<String, String> form) {
        User owner = byCode(field(form, "code"));
        if (owner == null || owner.number.equals(field(form, "mobileno"))) {
            return json("success", 0);
        }
        String who = owner.name.isEmpty() ? owner.number : owner.name + " (" + owner.number + ")";
        return json("success", 1, "message", "Referred by " + who);
    }

    private String acceptReferral(Map<String, String> form) {
        User user = users.get(field(form, "inviteto"));
        User owner = byCode(field(form, "mobileno"));
        if (user == null || owner == null || owner == user || user.owner != null) {
            return json("success", 0, "message", "Cannot join this group");
        }
        join(user, owner);
        return json("success", 1, "message", owner.number);
    }

    private String acceptInvite(Map<String, String> form) {
        User owner = users.get(field(form, "mobileno"));
        User user = users.get(field(form, "inviteto"));
        if (user == null || owner == null || !user.invites.contains(owner.number) || user.owner != null) {
            return json("success", 0, "message", "Cannot join this group");
        }
        user.invites.remove(owner.number);
        join(user, owner);
        return json("success", 1, "message", owner.number);
    }

    private String createGroup(Map<String, String> form) {
        User inviter = users.get(field(form, "mobileno"));
        User contact = users.get(field(form, "inviteto"));
        if (inviter == null || contact == null || inviter == contact) {
            return json("success", 0, "message", "Cannot invite this contact");
        }
        contact.invites.add(inviter.number);
        push(inviter, "503", "msg", contact.number);
        push(contact, "600", "msg", inviter.number);
        return json("success", 1);
    }

    private String leaveGroup(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        String named = field(form, "inthegroupof");
        if (user == null || user.owner == null || (!named.isEmpty() && !named.equals(user.owner))) {
            return json("success", 0, "message", "Not in that group");
        }
        User owner = users.get(user.owner);
        if (user.balance.compareTo(LEAVE_FEE) < 0) {
            return json("success", 4);
        }
        if (owner.balance.compareTo(LEAVE_FEE) < 0) {
            return json("success", 5);
        }
        user.balance = money(user.balance.subtract(LEAVE_FEE));
        owner.balance = money(owner.balance.subtract(LEAVE_FEE));
        user.owner = null;
        push(owner, "401", "msg", user.number, "perread", str(owner.balance),
                "pershare", String.valueOf(owner.sharesMade));
        for (User other : users.values()) {
            if (other != user && other != owner) {
                push(other, "505", "msg", user.number);
            }
        }
        return json("success", 1, "points", str(user.balance));
    }

    private String deliveredSuccessful(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        Share share = shares.get(field(form, "shareid"));
        Holding holding = holding(user, share);
        if (holding == null) {
            return json("success", 0);
        }
        if (!holding.delivered) {
            holding.delivered = true;
            if (holding.passedBy != null) {
                push(users.get(holding.passedBy), "710", "msg", user.number, "shareid", share.id);
            }
        }
        return json("success", 1);
    }

    private String seenSuccessful(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        Share share = shares.get(field(form, "shareid"));
        Holding holding = holding(user, share);
        if (holding == null) {
            return json("success", 0);
        }
        if (!holding.read) {
            holding.read = true;
            if (holding.passedBy != null) {
                creditPasser(share, users.get(holding.passedBy), user, share.perRead, "711");
            }
            push(user, "714", "shareid", share.id);
        }
        return json("success", 1);
    }

    private String postShare(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        Share share = shares.get(field(form, "shareid"));
        Holding holding = holding(user, share);
        if (holding == null || holding.passed || share.left == 0) {
            return json("success", 0);
        }
        int oldPercent = share.percentLeft();
        holding.passed = true;
        share.left--;
        share.passers.add(user.number);
        user.sharesMade++;
        user.sharesNeeded = Math.max(0, user.sharesNeeded - 1);
        if (holding.passedBy != null) {
            creditPasser(share, users.get(holding.passedBy), user, share.perShare, "712");
        }
        push(user, "713", "shareid", share.id, "total", String.valueOf(user.sharesNeeded));
        for (User member : users.values()) {
            if (!user.number.equals(member.owner) || member == user) {
                continue;
            }
            if (share.holders.containsKey(member.number)) {
                push(user, "715", "msg", member.number, "shareid", share.id);
            } else {
                share.holders.put(member.number, new Holding(user.number));
                pushShare(member, share);
            }
        }
        // A spent budget completes the share for every passer (716); every holder learns its % left (717).
        if (share.left == 0) {
            for (String passer : share.passers) {
                push(users.get(passer), "716", "shareid", share.id);
            }
        }
        int newPercent = share.percentLeft();
        if (newPercent != oldPercent) {
            for (String holder : share.holders.keySet()) {
                push(users.get(holder), "717", "shareid", share.id, "total", String.valueOf(newPercent));
            }
        }
        return json("success", 1);
    }

    private String loadedSuccessful(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        Share share = shares.get(field(form, "shareid"));
        if (user == null) {
            return json("success", 0, "message", "Unknown user");
        }
        Holding holding = holding(user, share);
        BigDecimal credited = money(BigDecimal.ZERO);
        if (holding != null && !holding.visited) {
            holding.visited = true;
            credited = money(BigDecimal.valueOf(share.count));
            user.balance = money(user.balance.add(credited));
        }
        return json("success", holding == null ? 0 : 1, "points", str(user.balance),
                "shares", String.valueOf(user.sharesMade), "earned", str(credited));
    }

    private String sendRedeem(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        BigDecimal amount = parseMoney(field(form, "amount"));
        if (user == null || amount == null || amount.signum() <= 0) {
            return json("success", 0, "message", "Invalid redeem request");
        }
        if (user.balance.compareTo(amount) < 0) {
            return json("success", 0, "message", "Insufficient balance");
        }
        if (user.sharesNeeded > 0) {
            return json("success", 0, "message", "Make " + user.sharesNeeded + " more shares to redeem");
        }
        String name = field(form, "name");
        String data = field(form, "data");
        String amountText = field(form, "amount").trim();
        user.balance = money(user.balance.subtract(amount));
        user.sharesNeeded = SHARES_BEFORE_REDEEM;
        String redeemId = String.valueOf(nextRedeemId++);
        user.redeems.add(linked("redeemId", redeemId, "name", name, "data", data, "amount", amountText));
        push(user, "800", "shareid", redeemId, "count", name, "msg", data, "link", amountText,
                "perread", str(user.balance), "pershare", String.valueOf(user.sharesMade),
                "total", String.valueOf(user.sharesNeeded));
        if (name.startsWith("Voucher Name")) {
            String code = randomCode(12);
            String pin = String.valueOf(100000 + random.nextInt(900000));
            LocalDate from = LocalDate.now();
            String validFrom = from.toString();
            String validTo = from.plusYears(1).toString();
            user.vouchers.add(linked("vname", name, "vcode", code, "vpin", pin, "amount", amountText,
                    "from1", validFrom, "to1", validTo));
            push(user, "900", "msg", name, "link", code, "shareid", pin, "count", amountText,
                    "total", validFrom, "perread", validTo);
        }
        return json("success", 1);
    }

    private String getRedeem(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        return jsonArray(user == null ? List.of() : user.redeems);
    }

    private String getVouchers(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        return jsonArray(user == null ? List.of() : user.vouchers);
    }

    // ---------------------------------------------------------------- host / advertiser calls

    private String outbox(Map<String, String> form) {
        User user = users.get(field(form, "mobileno"));
        if (user == null) {
            return "[]";
        }
        String reply = jsonArray(user.outbox);
        user.outbox.clear();
        return reply;
    }

    private String publishShare(Map<String, String> form) {
        String type = field(form, "type");
        if (!type.equals("701") && !type.equals("704") && !type.equals("705")) {
            return json("success", 0, "message", "type must be 701, 704 or 705");
        }
        BigDecimal perRead = parseMoney(field(form, "perread"));
        BigDecimal perShare = parseMoney(field(form, "pershare"));
        Integer count = parseInt(form.getOrDefault("count", "0"));
        Integer budget = parseInt(field(form, "budget"));
        if (perRead == null || perShare == null || perRead.signum() < 0 || perShare.signum() < 0) {
            return json("success", 0, "message", "perread and pershare must be amounts");
        }
        if (count == null || count < 0 || budget == null || budget < 1) {
            return json("success", 0, "message", "count must be a whole amount and budget at least 1");
        }
        if (type.equals("705") && count < 1) {
            return json("success", 0, "message", "a 705 share pays at least 1 per link visit");
        }
        Share share = new Share();
        share.id = String.valueOf(nextShareId++);
        share.type = type;
        share.caption = field(form, "msg");
        String base = "http://127.0.0.1:" + port;
        // The app shows msg as the text of a 701 and loads it as the image URL of a 704/705;
        // link is the page a 705 opens in its web view.
        share.msg = type.equals("701") ? share.caption : base + "/image/" + share.id + ".png";
        share.link = type.equals("705") ? base + "/link/" + share.id : "";
        share.perRead = money(perRead);
        share.perShare = money(perShare);
        share.count = count;
        share.budget = budget;
        share.left = budget;
        shares.put(share.id, share);
        for (User user : users.values()) {
            share.holders.put(user.number, new Holding(null));
            pushShare(user, share);
        }
        return json("success", 1, "shareid", share.id);
    }

    // ---------------------------------------------------------------- rules

    private void join(User member, User owner) {
        member.owner = owner.number;
        push(owner, "500", "msg", member.number, "link", owner.number,
                "count", str(earnedByMember.getOrDefault(owner.number + " " + member.number, money(BigDecimal.ZERO))),
                "perread", str(owner.balance), "pershare", String.valueOf(owner.sharesMade));
        push(member, "502", "msg", owner.number);
        for (User other : users.values()) {
            if (other != member && other != owner) {
                push(other, "400", "msg", member.number, "link", owner.number);
            }
        }
    }

    /** passer earns amount because member read (711) or passed (712) the share passer passed on. */
    private void creditPasser(Share share, User passer, User member, BigDecimal amount, String type) {
        passer.balance = money(passer.balance.add(amount));
        String key = passer.number + " " + member.number;
        BigDecimal inAll = money(earnedByMember.getOrDefault(key, BigDecimal.ZERO).add(amount));
        earnedByMember.put(key, inAll);
        BigDecimal onShare = money(share.earnings.getOrDefault(passer.number, BigDecimal.ZERO).add(amount));
        share.earnings.put(passer.number, onShare);
        push(passer, type, "msg", member.number, "shareid", share.id, "count", str(inAll), "link", str(onShare),
                "perread", str(passer.balance), "pershare", String.valueOf(passer.sharesMade));
    }

    private void pushShare(User user, Share share) {
        push(user, share.type, "shareid", share.id, "msg", share.msg, "link", share.link,
                "total", String.valueOf(share.percentLeft()),
                // The app keeps count as the share's passes left; a 705 row shows it as ₹ per link visit.
                "count", String.valueOf(share.type.equals("705") ? share.count : share.left),
                "perread", str(share.perRead), "pershare", str(share.perShare));
    }

    private void pushPointsAndShares(User user) {
        push(user, "504", "msg", str(user.balance), "link", String.valueOf(user.sharesMade),
                "total", String.valueOf(user.sharesNeeded));
    }

    private static void push(User user, String type, String... extras) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", type);
        message.putAll(linked(extras));
        user.outbox.add(message);
    }

    private static Holding holding(User user, Share share) {
        return user == null || share == null ? null : share.holders.get(user.number);
    }

    /** Stores the profile fields that were sent; a field left out keeps its value. */
    private static void storeProfile(User user, Map<String, String> form) {
        user.name = form.getOrDefault("name", user.name);
        user.email = form.getOrDefault("emailid", user.email);
        user.dob = form.getOrDefault("dob", user.dob);
        user.city = form.getOrDefault("city", user.city);
        user.pincode = form.getOrDefault("pincode", user.pincode);
    }

    private User byCode(String code) {
        String wanted = code.trim();
        if (wanted.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.code.equalsIgnoreCase(wanted)) {
                return user;
            }
        }
        return null;
    }

    private String newReferralCode() {
        while (true) {
            String code = randomCode(6);
            if (byCode(code) == null) {
                return code;
            }
        }
    }

    private String randomCode(int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    // ---------------------------------------------------------------- small helpers

    private static String field(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static boolean isNumber(String number) {
        return number.length() == 10 && number.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String str(BigDecimal value) {
        return money(value).toPlainString();
    }

    private static BigDecimal parseMoney(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer parseInt(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> linked(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A JSON object from alternating keys and values (String or Integer). */
    private static String json(Object... keysAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object(new StringBuilder(), fields).toString();
    }

    private static String jsonArray(List<Map<String, String>> objects) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> fields : objects) {
            if (out.length() > 1) {
                out.append(',');
            }
            object(out, fields);
        }
        return out.append(']').toString();
    }

    /** Writes one JSON object: Integer values as numbers, the rest as strings. */
    private static StringBuilder object(StringBuilder out, Map<String, ?> fields) {
        out.append('{');
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            if (out.charAt(out.length() - 1) != '{') {
                out.append(',');
            }
            quote(out, field.getKey()).append(':');
            if (field.getValue() instanceof Integer) {
                out.append(field.getValue());
            } else {
                quote(out, String.valueOf(field.getValue()));
            }
        }
        return out.append('}');
    }

    /** Writes a JSON string; everything outside printable ASCII is \\u-escaped, so replies are pure ASCII. */
    private static StringBuilder quote(StringBuilder out, String text) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> {
                    if (c < 0x20 || c > 0x7e) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
        }
        return out.append('"');
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] makePng() {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
