package stub.wallet;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the maker's wallet server, which can't be had: its HTTP API (https and http on
 * api.wallet.example, https on m.wallet.example) and its gRPC trading service
 * (rpc.wallet.example:10098, to come). A small working replacement on the test class path: it
 * keeps users, balances, cards, contacts, orders, points and history in memory ({@link Store},
 * seeded from stubs/server/wallet-seed.json), checks passwords, tokens and SMS codes ({@link Sms}
 * writes each code it sends to the log, as an SMS gateway would) and computes every answer from
 * what it holds.
 *
 * It listens on 127.0.0.1:443 (https: stubs/server/server.p12, signed by the CA stubs/server/ca.crt
 * that the app ships as assets/ca.crt and assets/2017.der) and 127.0.0.1:80 (http), both with the
 * same routes. The names reach it through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). Paths match
 * case-insensitively, as the app mixes /Api and /api. The log goes to target/wallet-server.log.
 *
 * Routes (each area registers its own in its class; a new area is a new file added to AREAS):
 *   SettingsApi GET  /getsslvers                  {vers}: the certificate version the app looks for
 *               GET  /downloadssl                 that CA certificate in a zip with SslCertManager's password
 *               GET  /config.json                 remote config kept as tip_message (errors, version)
 *               GET  /api/Setting/getitems        {Settings:[{Type,Name,Value,Remark,StartTime,EndTime}]}
 *               POST /api/app/checkVersion        UpdateBean: upgradeMode 1 (2 forced) when a newer version exists
 *   AuthApi     POST /api/token                   {Token}: a JWT (HS256); ErrorCode 2001 unknown name,
 *                                                 2002 wrong password, 2022 password never set
 *               POST /api/apppush/SignInJiguang   keeps the user's push alias and registration id
 *   AccountApi  POST /api/account/GetAccountInfo  {AvailableBalance} in cents
 *               GET  /Api/User/GetAccountComponent {TotalAmount,FrozeAmount,AccountAmount,TotalIncome,TotalExpenditure}
 *               POST /api/user/GetUserInfo        the user's name, mobile, identity and bank card
 *   PointsApi   GET  /api/Point/getaccountpoints  {CurrentPoints,PointsIncomeTotal,IsFrozen}
 *               GET  /api/Point/getrecentincome   {RecentIncomes:{"MM-dd":points}}: points issued each of the last 7 days
 *               GET  /api/Point/GetRedeemItems    {RedeemItems:[{ItemId,Points,Money}]}: all items
 *               GET  /api/Point/getavailableitems the same, only those the user's points cover
 *               POST /api/Point/Redeem            RedeemItemId, Password (pay password): takes the points, credits
 *                                                 the money (type 6); 2207 wrong pay password, 2209 the third
 *                                                 wrong one (locked), 2301 too few points, 2302 points frozen
 *               GET  /api/Point/getaccountpointshistory ?type=0 all|1 issued|2 exchanged&pageIndex=n (10 a page)
 *   HuaruiApi   POST /api/user/UploadSignatureForRegister raw PNG body: {HuaruiPageUrl}; 2501 not a PNG
 *               GET|POST /huarui/register?token=  the bank's page opening the e-account (needs the signature);
 *                                                 it ends calling bank.getBankInfo(...) or bank.registerFail()
 *               GET|POST /open/BankCardSubscribe?token= apply for the card (form field address); it ends
 *                                                 calling bank.getApplyCardResult(msg)
 * A route that calls Call.user() wants "Authorization: bearer <token>"; none, a forged or an expired
 * token answers HTTP 401.
 *
 * Start (as root, for the ports):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=stub.wallet.WalletServer -Dexec.classpathScope=test
 * Tests call WalletServer.start() (once per JVM; a later call only points the ports at this class
 * loader's router, as each Robolectric sandbox loads its own copy) and read WalletServer.store().
 */
public final class WalletServer {

    private static final Router.Area[] AREAS = {
            SettingsApi::routes, AuthApi::routes, AccountApi::routes, PointsApi::routes,
            HuaruiApi::routes,
    };
    static final String KEYSTORE_PASSWORD = "wallet-stub";
    private static final String SERVERS = "stub.wallet.servers", OWNER = "stub.wallet.owner";

    private static final Router router = new Router(AREAS);
    private static Store store;
    private static boolean echo;

    private WalletServer() {
    }

    /** Where the seed and the key material lie (stubs/server, or -Dwallet.stub.dir). */
    static Path dir() {
        return Paths.get(System.getProperty("wallet.stub.dir", "stubs/server"));
    }

    /** The state the server answers from, seeded on first use. */
    public static synchronized Store store() {
        if (store == null) {
            store = Store.load(dir().resolve("wallet-seed.json"));
        }
        return store;
    }

    /** Drops all changes: the next request sees the seed again. */
    public static synchronized void reset() {
        store = null;
    }

    /** Binds 443 and 80 once per JVM and routes them to this class loader's router. */
    public static void start() {
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            HttpServer[] servers = (HttpServer[]) jvm.get(SERVERS);
            try {
                if (servers == null) {
                    // the address the hosts file gives the server names
                    InetAddress here = InetAddress.getByName("api.wallet.example");
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    servers = new HttpServer[]{https, HttpServer.create(new InetSocketAddress(here, 80), 0)};
                    for (HttpServer s : servers) {
                        s.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "wallet-server");
                            t.setDaemon(true);
                            return t;
                        }));
                        s.start();
                    }
                    jvm.put(SERVERS, servers);
                    log("listening on " + here.getHostAddress() + ":443 (https) and :80 (http)");
                }
            } catch (Exception e) {
                throw new IllegalStateException("wallet server stand-in can't start", e);
            }
            if (jvm.get(OWNER) != router) {
                for (HttpServer s : servers) {
                    try {
                        s.removeContext("/");
                    } catch (IllegalArgumentException none) {
                        // first start: nothing routed yet
                    }
                    s.createContext("/", router);
                }
                jvm.put(OWNER, router);
            }
        }
    }

    /** The TLS context of the server certificate (the gRPC listener takes the same key). */
    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir().resolve("server.p12").toFile())) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Appends a line to the server's log (target/wallet-server.log, or -Dwallet.log). */
    static synchronized void log(String line) {
        String stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line;
        if (echo) {
            System.out.println(stamped);
        }
        try (Writer w = new FileWriter(System.getProperty("wallet.log", "target/wallet-server.log"), true)) {
            w.write(stamped + "\n");
        } catch (IOException e) {
            System.err.println(stamped);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        echo = true;
        store();
        start();
        Thread.currentThread().join();
    }
}
