package stub.wallet;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The SMS codes the stand-in "sends": each is written to the server's log, as an SMS gateway
 * would, and holds for one check of the same mobile and purpose (e.g. "register").
 */
public final class Sms {

    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Makes and "sends" a new six-digit code; an older one for the same purpose lapses. */
    public String send(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        WalletServer.log("SMS to " + mobile + " (" + purpose + "): your code is " + code);
        return code;
    }

    /** Whether the code is the one sent; a right code is used up. */
    public boolean check(String mobile, String purpose, String code) {
        boolean right = code != null && code.equals(codes.get(purpose + ":" + mobile));
        if (right) {
            codes.remove(purpose + ":" + mobile);
        }
        return right;
    }

    /** The code last sent and not yet used, as the log shows it; null if none. */
    public String last(String mobile, String purpose) {
        return codes.get(purpose + ":" + mobile);
    }
}
