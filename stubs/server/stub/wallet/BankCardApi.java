package stub.wallet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** The user's bank card: the pay password check before a change, binding, unbinding, reading a card's picture. */
final class BankCardApi {

    static final String NO_CARD = "您还未绑定银行卡";

    private BankCardApi() {
    }

    static void routes(Router r) {
        r.post("/api/user/ValidatePaymentPassword", BankCardApi::validatePay);
        r.post("/japi/user/bindBankCard", BankCardApi::bind);
        r.post("/api/bank/bind", BankCardApi::bind);
        r.post("/japi/user/unBindBankCard", BankCardApi::unbind);
        r.post("/Api/Bank/Unbind", BankCardApi::unbind);
        r.post("/api/bank/cardscan", BankCardApi::scan);
    }

    /** PaymentPassword: {Result:true}, or the pay password check's 2207/2209. */
    static void validatePay(Call c) throws Exception {
        int check = c.store.checkPayPassword(c.user(), c.str("PaymentPassword"));
        if (check != 0) {
            c.error(check);
        } else {
            c.result(true);
        }
    }

    /**
     * AccountNo, BankName, BankCode, BranchName, BranchCode (either key case): the card becomes the
     * user's. Refused: a user who has one, a number that isn't 16 to 19 digits, no bank chosen (code
     * 0 or none), no branch.
     */
    static void bind(Call c) throws Exception {
        Store.User u = c.user();
        String accountNo = text(c, "AccountNo"), bank = text(c, "BankName"), branch = text(c, "BranchName");
        int bankCode = c.integer("BankCode", 0);
        if (c.store.card(u) != null) {
            c.error(2301, "您已绑定银行卡，请先解绑");
        } else if (!accountNo.matches("[0-9]{16,19}")) {
            c.error(2302, "请输入正确的银行卡号");
        } else if (bankCode <= 0 || bank.isEmpty()) {
            c.error(2303, "请选择开户银行");
        } else if (branch.isEmpty()) {
            c.error(2304, "请输入开户支行");
        } else {
            Store.Card card = new Store.Card();
            card.uid = u.uid;
            card.accountNo = accountNo;
            card.bank = bank;
            card.bankCode = bankCode;
            card.branch = branch;
            c.store.cards.add(card);
            c.result(true);
        }
    }

    private static String text(Call c, String name) throws Exception {
        return c.str(name) == null ? "" : c.str(name).trim();
    }

    /** Unbinds the user's card; 5001 when there is none. */
    static void unbind(Call c) throws Exception {
        Store.Card card = c.store.card(c.user());
        if (card == null) {
            c.error(5001, NO_CARD);
        } else {
            c.store.cards.remove(card);
            c.result(true);
        }
    }

    /** A card's picture (the raw body): {CardNo} read from the barcode it shows, or 2305 when none is found. */
    static void scan(Call c) throws Exception {
        c.user();
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(c.body()));
        if (picture == null) {
            c.error(2305, "未能识别银行卡，请重新拍摄或手动输入");
            return;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        try {
            String number = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, picture.getRGB(0, 0, w, h, null, 0, w))))).getText();
            c.ok(Call.obj("CardNo", number));
        } catch (ReaderException none) {
            c.error(2305, "未能识别银行卡，请重新拍摄或手动输入");
        }
    }
}
