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
 * (rpc.wallet.example:10098, {@link TradingRpc}). A small working replacement on the test class path: it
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
 *   PolicyApi   GET  /home/PrivacyPolicyLanding_android, /home/privacypolicy, /home/Contract_android
 *                                                 the privacy policy pages (HTML; the first calls the JS bridge)
 *   TransferApi POST /Api/Company/GetFundsTransferContacts {FundsTransferContacts:[{Mobile,Name,Uid,IsTransfered}]},
 *                                                 the RecentNo most recent (0 all)
 *               POST /api/user/getuserinfobymobile {Mobile,Name,Uid,IsTransfered}; 2001 unknown mobile
 *               POST /Api/Company/AddFundsTransferContact {Result OK|fail, Uid}; 2041 name not the user's
 *               POST /Api/Company/DelFundsTransferContact {Result OK|fail, Uid}
 *               POST /Api/Company/FundsTransfer   {BatchId}; 2207/2209 wrong pay password; settled 1.5 s later,
 *                                                 each item on its own (the payer's money may run short)
 *               POST /Api/Company/FundsTransferQuery {Items:[{Uid,Amount,Status 0 processing|1 done|2 failed}]}
 *   RegisterApi POST /api/user/checkusertype       {UserType, Mobile}: 1 for a mobile, 2 for a company code
 *               POST /api/user/CheckUserMobileForRegister, SendVerifyCodeForRegister (SMS "register")
 *               POST /api/user/Register            {Token}; the account at RegStatus 1
 *               POST /api/user/SetupPaymentPassword {MustRegHuarui}; RegStatus 1 -> 2
 *   CompanyRegisterApi POST /api/Company/CheckRegNumberForRegister (SMS "companyRegister" to the contact),
 *               CheckVerifyCodeForRegister (the company's record), Register (RegStatus 1)
 *               POST /Api/Company/GetCompanyHasAttachment, UploadCompanyAttachment (licence 1 -> 2, ID card 2|3 -> 4)
 *               POST /Api/Company/GetZhimaBizNo, GetZhimaStatus, GetZhimaUrl, GetZhimaQuery (operator check 2 -> 3)
 *               POST /Api/Company/SetupPaymentPassword  RegStatus 4 -> 5
 *   BankCardApi POST /api/user/ValidatePaymentPassword  PaymentPassword checked (2207/2209)
 *               POST /japi/user/bindBankCard, /api/bank/bind  AccountNo, BankName, BankCode, BranchName (any key case):
 *                                                 binds the card (2301 has one, 2302 number, 2303 bank, 2304 branch)
 *               POST /japi/user/unBindBankCard, /Api/Bank/Unbind  unbinds it (5001 none)
 *               POST /api/bank/cardscan           a card's picture (raw body): {CardNo} from its barcode (2305 none)
 *   WithdrawApi GET  /Api/Withdraw/Account        the card withdrawals go to and the withdrawable Balance (5001 none)
 *               GET  /Api/Withdraw/GetRefundableAmount  {Amount} withdrawable (5001 neither card nor employer)
 *               POST /Api/User/isemployee         {IsEmployee, CompanyName}: a company's contact has the user's mobile
 *               POST /Api/Withdraw/WithdrawCash   amount, Password: a pending withdrawal, {Code:1, Message};
 *                                                 5001, 2207 wrong pay password, 2209 locked (3rd in a row), 5002 over balance
 *   PasswordApi POST /api/user/SendVerifyCodeForResetLoginPassword, /Api/Company/... (personal, company)
 *                                                 an SMS code to the user's Mobile
 *               POST /api/user/ResetLoginPassword, /Api/Company/...  Mobile, VerifyCode, Password (6-20)
 *               POST /api/user/SendVerifyCodeForResetPaymentPassword, /Api/Company/...
 *                                                 Name and IdentityNo checked, an SMS code to the user
 *               POST /api/user/ResetPaymentPassword, /Api/Company/...  VerifyCode checked with an empty
 *                                                 Password, then set with six digits; both empty gives up
 *   ProfileApi  POST /api/user/SendVerifyCodeForChangeMobile  PaymentPassword (when sent) checked, a code
 *                                                 (SMS "changeMobile") to the new Mobile, which no one has
 *               POST /api/user/CheckVerifyCodeForChangeMobile the code checked, the user's mobile changed
 *               POST /Api/Company/ChangeContact   mails the contact change form to Email (logged)
 *               POST /Api/Company/ChangeContactUpload  keeps the filled-in form (a picture, raw body)
 *   HistoryApi  GET  /api/account/TradingHistory  {TradingHistory:[...]} every record; the tabs' lists:
 *               GET  /api/depositHistory, /Api/Company/getdeposithistory {DepositHistoryList} top-ups
 *               GET  /Api/Withdraw/History        {WithdrawHistoryList}
 *               GET  /Api/Consume/ConsumeHistory  {ConsumeHistoryList} spending, by KeyWord too
 *               GET  /Api/Receipt/History         {ReceiptHistoryList} receipts, by KeyWord too
 *               GET  /Api/Company/FundsTransferHistory {FundsTransferHistoryList} transfers in and out
 *               GET  /api/account/ChangeHistory   {ChangeHistory} money in (IsCredit=1) or out
 *                    (all paged by PageIndex, PAGE_SIZE a page, and by StartTime/EndTime days)
 *               GET  /Api/Consume/ConsumeDetail/{id} a spending record with the order it paid
 *   HomeApi     POST /Api/Company/GetInfos        the company, its contact person and bank account
 *               POST /api/visitpage/insert        counts a page visit (the landlord advert's clicks)
 *   TradingRpc  gRPC qkpay.webapi.grpc.TradingService on 10098: the eight history methods, the same
 *               lists as HistoryApi; UNAUTHENTICATED for a missing, forged or expired token
 *   PayApi      GET  /Api/Order/MyOrderList/{page} {MyOrderList:[{OrderId,Amount,Subject,OutTradeNo}]}: unpaid orders
 *               GET  /api/order/PayingOrder/{id}   {CurrentBalance,payingOrder,payment_type}; 6002 none,
 *                                                  6004 paid, 6005 expired (so do the next three)
 *               POST /Api/paycenter/PlaceOrderInner {OrderId,payment_type} of payment_order_id
 *               POST /Api/Order/Payment            pays OrderId from the balance; 2207/2209 wrong pay password, 6006 short
 *               POST /api/user/Get|SetNoPaymentPasswordFlag  {NoPasswordFlag} 1 pays without the pay password
 *               POST /api/user/SendVerifyCodeForDeposit  an SMS code for a Huarui top-up (iscancle drops it)
 *               POST /api/depositing               a top-up {Result (the channel SDK's order),TotalAmount,OrderId};
 *                                                  Huarui: 2105 wrong SMS code, 9005 no account
 *               POST /api/order/VerifyByUnionYSF   {Result} once UnionPay has top-up order_id paid, else 5002
 *               POST /Api/Company/depositing       a company's transfer voucher picture, kept for review
 *   HuaruiApi   POST /api/user/UploadSignatureForRegister raw PNG body: {HuaruiPageUrl}; 2501 not a PNG
 *               GET|POST /huarui/register?token=  the bank's page opening the e-account (needs the signature);
 *                                                 it ends calling bank.getBankInfo(...) or bank.registerFail()
 *               GET|POST /open/BankCardSubscribe?token= apply for the card (form field address); it ends
 *                                                 calling bank.getApplyCardResult(msg)
 *   DownloadApi GET  /download/{name}.apk         the release's (or a user's gray) package at its URL's path, else 404
 *   PushApi     POST /Api/AppPush/SyncNoticeNum   keeps the unread counts (Deposit, Receipt, ...) the app sends
 * A route that calls Call.user() wants "Authorization: bearer <token>"; none, a forged or an expired
 * token answers HTTP 401.
 *
 * Start (as root, for the ports):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=stub.wallet.WalletServer -Dexec.classpathScope=test
 * Tests call WalletServer.start() (once per JVM; a later call only points the ports at this class
 * loader's router and gRPC answerer, as each Robolectric sandbox loads its own copy) and read
 * WalletServer.store().
 */
public final class WalletServer {

    private static final Router.Area[] AREAS = {
            SettingsApi::routes, AuthApi::routes, AccountApi::routes, PointsApi::routes,
            PolicyApi::routes,
            TransferApi::routes,
            RegisterApi::routes, CompanyRegisterApi::routes,
            BankCardApi::routes,
            WithdrawApi::routes,
            PasswordApi::routes,
            ProfileApi::routes,
            HistoryApi::routes,
            HomeApi::routes,
            PayApi::routes,
            HuaruiApi::routes,
            DownloadApi::routes,
            PushApi::routes,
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

    /** Binds 443, 80 and 10098 once per JVM and routes them to this class loader's router and store. */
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
                if (jvm.get(OWNER) != router) {
                    TradingRpc.start(InetAddress.getByName("rpc.wallet.example"), jvm);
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
