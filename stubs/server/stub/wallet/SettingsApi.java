package stub.wallet;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/** Start-up and settings: the certificate version and zip, the remote config, settings, version check. */
final class SettingsApi {

    /** The password SslCertManager.extractSslZip opens the certificate zip with. */
    static final String ZIP_PASSWORD = "<ZIP_PASSWORD>";

    private SettingsApi() {
    }

    static void routes(Router r) {
        r.get("/getsslvers", c -> c.ok(Call.obj("vers", c.store.sslVers)));
        r.get("/downloadssl", SettingsApi::downloadSsl);
        r.get("/config.json", SettingsApi::config);
        r.get("/api/Setting/getitems", SettingsApi::items);
        r.post("/api/app/checkVersion", SettingsApi::checkVersion);
    }

    /** The CA certificate (DER) as "<vers>.der" in a zip with the app's password; the app saves it as <vers>.zip. */
    static void downloadSsl(Call c) throws Exception {
        byte[] der;
        try (InputStream in = Files.newInputStream(WalletServer.dir().resolve("ca.crt"))) {
            der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
        }
        File tmp = File.createTempFile("downloadssl", ".zip");
        tmp.delete();
        try {
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(ZIP_PASSWORD);
            p.setSourceExternalStream(true);
            p.setFileNameInZip(c.store.sslVers + ".der");
            new ZipFile(tmp).addStream(new ByteArrayInputStream(der), p);
            c.send(200, "application/zip", Files.readAllBytes(tmp.toPath()));
        } finally {
            tmp.delete();
        }
    }

    /** The remote config the app keeps as tip_message: error texts and the newest version. */
    static void config(Call c) throws Exception {
        Store.AppVersion app = c.store.app;
        c.ok(Call.obj("errors", c.store.errors, "androidVersionNumber", app.versionName,
                "androidVersionMessage", app.updateNote, "androidNewAppUrl", app.downloadUrl,
                "isForceUpdate", app.force));
    }

    /** The settings LoginHelper.buildTipMessage reads, the version ones from the newest release. */
    static void items(Call c) throws Exception {
        c.user();
        Store.AppVersion app = c.store.app;
        List<Store.Setting> all = new ArrayList<>();
        all.add(new Store.Setting("androidVersionNumber", app.versionName));
        all.add(new Store.Setting("androidVersionMessage", app.updateNote));
        all.add(new Store.Setting("androidNewAppUrl", app.downloadUrl));
        all.add(new Store.Setting("isForceUpdate", String.valueOf(app.force)));
        all.addAll(c.store.settings);
        c.ok(Call.obj("Settings", all));
    }

    /** UpdateBean: upgradeMode 0 when appVersion is the newest, else 1, or 2 when the release is forced. */
    static void checkVersion(Call c) throws Exception {
        c.user();
        Store.AppVersion app = c.store.app;
        boolean newer = compare(app.versionName, c.str("appVersion")) > 0;
        c.ok(Call.obj("upgradeMode", newer ? (app.force ? 2 : 1) : 0, "downloadUrl", app.downloadUrl,
                "versionName", app.versionName, "updateNote", app.updateNote));
    }

    /** Compares dotted versions number by number ("2.18.10" above "2.18.2"); a missing one is lowest. */
    static int compare(String a, String b) {
        if (b == null || b.trim().isEmpty()) {
            return 1;
        }
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
