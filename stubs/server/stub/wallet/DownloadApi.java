package stub.wallet;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app's install packages, at the paths their URLs name: the newest release and the users' gray releases. */
final class DownloadApi {

    private DownloadApi() {
    }

    static void routes(Router r) {
        r.get("/download/*", DownloadApi::apk);
    }

    /** The package of the release (or a user's gray release) whose URL has this path; 404 for any other. */
    static void apk(Call c) throws Exception {
        String version = c.path.equalsIgnoreCase(path(c.store.app.downloadUrl)) ? c.store.app.versionName : null;
        for (Store.User u : c.store.users) {
            if (version == null && u.grayUpdate && c.path.equalsIgnoreCase(path(u.grayUpdatePackageUrl))) {
                version = u.grayUpdateVersion;
            }
        }
        if (version == null) {
            c.send(404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // an APK is a zip: this one holds only the manifest naming its version
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.qk365.qkpay\" versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        c.send(200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    private static String path(String url) {
        try {
            return url == null ? null : URI.create(url.trim()).getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
