package stub.wallet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet server stand-in's state and its rules. The seed file fills the public fields by name;
 * a time in the seed is given as hoursAgo, from the moment the store is loaded. Amounts are cents.
 * Each area's handlers read and change the state through these members; the gRPC side is to list
 * the same records through {@link #history}.
 */
public final class Store {

    static final long HOUR = 3600_000L;
    static final int PAY_PASSWORD_TRIES = 3;

    public static final class User {
        public int uid;
        /** Logs in with its mobile (personal) or company registration code (company). */
        public String mobile, companyCode, name, companyName;
        /** null while never set: log in then answers 2022. */
        public String password, payPassword;
        /** 1 personal, 2 company. */
        public int userType;
        /** Personal: 0 to register, 1 pay password missing, 2 identity, 3 done. Company: 1 to 5 (done). */
        public int regStatus;
        /** The company's id, above 0 for a company user. */
        public int cuid;
        /** Labels, comma separated ("3" is a landlord). */
        public String userLabel = "";
        /** Cents that can be withdrawn, and cents that can only be spent. */
        public long balance, frozen;
        public boolean pointsFrozen;
        public String idType, idNumber;
        /** The Huarui bank e-account is open. */
        public boolean huarui;
        public boolean grayUpdate;
        public String grayUpdateVersion = "", grayUpdatePackageUrl = "";
        public String pushAlias, pushRegistrationId;
        /** Unread counts by kind (Deposit, Receipt, ...) as the app last synced them. */
        public Map<String, Integer> noticeCounts = new HashMap<>();
        /** Company registration pictures received: the licence, then the operator's ID card. */
        public List<byte[]> attachments = new ArrayList<>();
        /** Wrong pay passwords in a row; at PAY_PASSWORD_TRIES the pay password is locked. */
        public int payPasswordFailures;
        /** A company's contact person change: where the form was mailed, and the filled-in form's picture. */
        public String contactEmail;
        public byte[] contactForm;
        /** Orders are paid without the pay password (the cashier's switch). */
        public boolean noPaymentPassword;
        /** The signature uploaded to open the Huarui account (PNG), and that account's number. */
        public byte[] signature;
        public String huaruiAccountNo, huaruiCardAddress;

        /** MustRegHuarui: "" while the e-account is not open (the app goes on to its personal details), else "N". */
        String mustRegHuarui() {
            return huarui ? "N" : "";
        }
    }

    public static final class Card {
        public int uid, bankCode;
        public String bank, accountNo, branch;
    }

    /** A payee a company user has added or paid. */
    public static final class Contact {
        public int uid, contactUid;
        /** The company has paid this payee before. */
        public boolean paid;
    }

    public static final class Order {
        public String orderId, subject, outTradeNo, merchant, account;
        /** The payment channels the order accepts, e.g. "1,2,3,7". */
        public String paymentTypes;
        public int uid;
        /** 0 waiting, 1 paid, 2 expired. */
        public int status;
        public long amount, time;
        public int hoursAgo;
    }

    /** One change of a user's money; type is the app's TransactionType (1 top-up ... 16). */
    public static final class Record {
        public long id;
        public int uid, type;
        /** 1 done, 0 pending, 2 failed. */
        public int status = 1;
        /** The amount (positive), and the user's available money after it. */
        public long amount, balance, time;
        public String memo = "", counterpart = "", remark = "";
        public int hoursAgo;
        /** The order a spending record paid, or null. */
        public String orderId;

        /** Money in: top-up, receipts, refunds, points cashed, company top-up. */
        public boolean credit() {
            return Arrays.asList(1, 4, 5, 6, 8, 9, 13, 14, 16).contains(type);
        }

        long delta() {
            return credit() ? amount : -amount;
        }
    }

    /** Points issued (type 1) or exchanged for money (type 2). */
    public static final class PointsEntry {
        public int uid, points, type;
        public long money, time;
        public int hoursAgo;
    }

    /** What points can be exchanged for: money in cents. */
    public static final class RedeemItem {
        public String itemId;
        public int points;
        public long money;
    }

    /** One item of /api/Setting/getitems, in the app's field names. */
    public static final class Setting {
        public int Type = 1;
        public String Name, Value = "", Remark = "", StartTime = "", EndTime = "";

        public Setting() {
        }

        Setting(String name, String value) {
            Name = name;
            Value = value;
        }
    }

    /** A top-up through a channel ('1' Alipay, '2' WeChat, '3' Huarui bank, '7' UnionPay), for an order or not. */
    public static final class Deposit {
        public String tradeNo, orderId;
        public int uid;
        public char channel;
        public long amount, time;
        /** 0 waiting for the channel's answer, 1 paid and credited. */
        public int status;
    }

    /** A transfer voucher a company uploaded, waiting for review before its money is credited. */
    public static final class Voucher {
        public int uid, cuid;
        public long time, size;
        public String format, status = "待审核";
    }

    /** The newest app release. */
    public static final class AppVersion {
        public String versionName, downloadUrl, updateNote = "";
        public boolean force;
    }

    /** The certificate version /getsslvers announces. */
    public String sslVers;
    public int tokenMinutes = 120;
    public AppVersion app = new AppVersion();
    /** Error texts by code, also sent in /config.json. */
    public Map<String, String> errors = new HashMap<>();
    public List<Setting> settings = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Contact> contacts = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Record> records = new ArrayList<>();
    public List<PointsEntry> points = new ArrayList<>();
    /** How often the app reported each page visited (/api/visitpage/insert), by page name. */
    public Map<String, Integer> visits = new HashMap<>();
    public List<Deposit> deposits = new ArrayList<>();
    public List<Voucher> vouchers = new ArrayList<>();
    public List<RedeemItem> redeemItems = new ArrayList<>();
    public final Sms sms = new Sms();
    private final byte[] tokenKey = new byte[32];
    private long lastRecordId;

    static Store load(Path seed) {
        Store s;
        try {
            s = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Store.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new SecureRandom().nextBytes(s.tokenKey);
        long now = System.currentTimeMillis();
        s.orders.forEach(o -> o.time = now - o.hoursAgo * HOUR);
        s.points.forEach(p -> p.time = now - p.hoursAgo * HOUR);
        s.records.forEach(r -> r.time = now - r.hoursAgo * HOUR);
        s.records.sort(Comparator.comparingLong(r -> r.time));
        // each record's balance after it, counted back from what the user holds now
        Map<Integer, Long> running = new HashMap<>();
        for (User u : s.users) {
            running.put(u.uid, s.available(u) - s.records.stream().filter(r -> r.uid == u.uid).mapToLong(Record::delta).sum());
        }
        for (Record r : s.records) {
            r.id = ++s.lastRecordId;
            r.balance = running.merge(r.uid, r.delta(), Long::sum);
        }
        return s;
    }

    // ---- users and tokens

    /** The user who logs in with this mobile or company code, or null. */
    public User userByLogin(String loginName) {
        for (User u : users) {
            if (loginName != null && (loginName.equals(u.mobile) || loginName.equalsIgnoreCase(u.companyCode))) {
                return u;
            }
        }
        return null;
    }

    /** A new user under the next free uid. */
    public User addUser() {
        User u = new User();
        u.uid = users.stream().mapToInt(x -> x.uid).max().orElse(10000) + 1;
        users.add(u);
        return u;
    }

    public User user(int uid) {
        for (User u : users) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    /** A JWT (HS256, this store's key) with the claims the app reads into UserInfo. */
    public String issueToken(User u) {
        long iat = System.currentTimeMillis() / 1000;
        JSONObject claims = Call.obj("sub", u.userType == 2 ? u.companyCode : u.mobile,
                "unique_name", String.valueOf(u.uid), "iat", iat, "exp", iat + tokenMinutes * 60L,
                "userType", u.userType, "RegStatus", u.regStatus, "MustRegHuarui", u.mustRegHuarui(),
                "cuid", u.cuid, "UserLabel", u.userLabel, "GrayUpdate", u.grayUpdate,
                "GrayUpdateVersion", u.grayUpdateVersion, "GrayUpdatePackageUrl", u.grayUpdatePackageUrl);
        String signed = base64(JSON.toJSONBytes(Call.obj("alg", "HS256", "typ", "JWT"))) + "."
                + base64(claims.toJSONString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + base64(sign(signed));
    }

    /** Ends every session: no token issued so far checks any more. */
    public void endSessions() {
        new SecureRandom().nextBytes(tokenKey);
    }

    /** The user of an Authorization value "bearer <token>", or null if missing, forged or expired. */
    public User authenticate(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.trim().replaceFirst("(?i)^bearer\\s+", "");
        String[] p = token.split("\\.");
        try {
            if (p.length != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2]))) {
                return null;
            }
            JSONObject claims = JSON.parseObject(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8));
            if (claims.getLongValue("exp") * 1000 <= System.currentTimeMillis()) {
                return null;
            }
            return user(claims.getIntValue("unique_name"));
        } catch (RuntimeException malformed) {
            return null;
        }
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** 0 for the user's pay password, else 2207, or 2209 from the PAY_PASSWORD_TRIES-th wrong one in a row on (locked). */
    public int checkPayPassword(User u, String password) {
        if (u.payPasswordFailures < PAY_PASSWORD_TRIES && u.payPassword != null && u.payPassword.equals(password)) {
            u.payPasswordFailures = 0;
            return 0;
        }
        return ++u.payPasswordFailures >= PAY_PASSWORD_TRIES ? 2209 : 2207;
    }

    // ---- money and history

    /** What the user can spend: withdrawable and spend-only money. */
    public long available(User u) {
        return u.balance + u.frozen;
    }

    /** Books a change of the user's withdrawable money now, credit or debit by its type. */
    public Record post(User u, int type, long amount, String memo) {
        Record r = new Record();
        r.id = ++lastRecordId;
        r.uid = u.uid;
        r.type = type;
        r.amount = amount;
        r.memo = memo;
        r.time = System.currentTimeMillis();
        u.balance += r.delta();
        r.balance = available(u);
        records.add(r);
        return r;
    }

    /**
     * The user's records that pass the filter, newest first, within [from, to] (epoch ms, 0 for
     * open) and, when a keyword is given, with it in the memo, remark or counterpart.
     */
    public List<Record> history(int uid, Predicate<Record> filter, long from, long to, String keyword) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) {
            if (r.uid == uid && filter.test(r) && (from <= 0 || r.time >= from) && (to <= 0 || r.time <= to)
                    && (keyword == null || keyword.isEmpty() || (r.memo + r.remark + r.counterpart).contains(keyword))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong((Record r) -> r.time).reversed());
        return out;
    }

    /** Page pageIndex (from 1) of size items. */
    public static <T> List<T> page(List<T> all, int pageIndex, int size) {
        int from = Math.max(0, (pageIndex - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public long total(int uid, boolean credit) {
        return records.stream().filter(r -> r.uid == uid && r.credit() == credit).mapToLong(r -> r.amount).sum();
    }

    // ---- points

    /** Points issued to the user over time. */
    public int pointsIssued(User u) {
        return points.stream().filter(p -> p.uid == u.uid && p.type == 1).mapToInt(p -> p.points).sum();
    }

    /** Points the user holds: issued less exchanged. */
    public int currentPoints(User u) {
        return pointsIssued(u) - points.stream().filter(p -> p.uid == u.uid && p.type == 2).mapToInt(p -> p.points).sum();
    }

    /** Exchanges the item's points for its money, booked as points cashed (type 6). */
    public void redeem(User u, RedeemItem item) {
        PointsEntry p = new PointsEntry();
        p.uid = u.uid;
        p.type = 2;
        p.points = item.points;
        p.money = item.money;
        p.time = System.currentTimeMillis();
        points.add(p);
        post(u, 6, item.money, "积分兑换现金");
    }

    // ---- orders and cards

    /** The order of that id, or null. */
    public Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /** The bank card the user has bound, or null. */
    public Card card(User u) {
        for (Card c : cards) {
            if (c.uid == u.uid) {
                return c;
            }
        }
        return null;
    }
}
