package stub.wallet;

/** Push messages: the unread counts the app's push messages left on the user's device. */
final class PushApi {

    static final String[] COUNTS = {"Deposit", "Receipt", "Consume", "Withdraw", "Income", "Transfer"};

    private PushApi() {
    }

    static void routes(Router r) {
        r.post("/Api/AppPush/SyncNoticeNum", PushApi::syncNoticeNum);
    }

    /** Keeps each count sent; one that is -1 or absent was not counted on the device and stays as kept. */
    static void syncNoticeNum(Call c) throws Exception {
        Store.User u = c.user();
        for (String name : COUNTS) {
            int n = c.integer(name, -1);
            if (n >= 0) {
                u.noticeCounts.put(name, n);
            }
        }
        c.result(true);
    }
}
