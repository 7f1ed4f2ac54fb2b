/*
 * Stand-in for the maker's reporting library cn.qk365.report.LogReporter (not served; its upload
 * server is not reachable): report gathers the files of the named log folder, with the reporting
 * user and the device info, into one report file on this machine, files/report/<app>_report.txt in
 * the app's own storage (replaced by each report), leaving out the values of the keys set by
 * setFilterKeys.
 */
package cn.qk365.report;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogReporter {
    private static Pattern filter;

    private LogReporter() {
    }

    /**
     * Keys whose values the report leaves out, as in key=value, key: value or "key":"value"; a key
     * matches in any case and inside a longer name (password: NewPassword).
     */
    public static synchronized void setFilterKeys(String[] keys) {
        if (keys == null || keys.length == 0) {
            filter = null;
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String key : keys) {
            names.append(names.length() == 0 ? "" : "|").append(Pattern.quote(key));
        }
        filter = Pattern.compile("((?<![\\w])\"?\\w*(?:" + names + ")\\w*\"?\\s*[:=]\\s*)(\"[^\"]*\"|[^\\s,&;}\\]]*)",
                Pattern.CASE_INSENSITIVE);
    }

    /** Writes the report and returns its file, or null when the folder or the file can't be used. */
    public static synchronized File report(String app, String logDirPath, String user,
            Map<String, String> deviceInfo, Context context) {
        File[] logs = new File(logDirPath).listFiles();
        if (logs == null) {
            return null;
        }
        Arrays.sort(logs);
        File report = new File(new File(context.getFilesDir(), "report"), app + "_report.txt");
        report.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(report), StandardCharsets.UTF_8)) {
            out.write("app: " + app + "\nuser: " + user + "\ntime: "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n");
            if (deviceInfo != null) {
                for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                    out.write(mask(entry.getKey() + "=" + entry.getValue()) + "\n");
                }
            }
            for (File log : logs) {
                if (!log.isFile()) {
                    continue;
                }
                out.write("\n== " + log.getName() + " ==\n");
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(log), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        out.write(mask(line) + "\n");
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return report;
    }

    private static String mask(String line) {
        if (filter == null) {
            return line;
        }
        Matcher m = filter.matcher(line);
        StringBuffer masked = new StringBuffer();
        while (m.find()) {
            String hidden = m.group(2).startsWith("\"") ? "\"***\"" : "***";
            m.appendReplacement(masked, Matcher.quoteReplacement(m.group(1) + hidden));
        }
        return m.appendTail(masked).toString();
    }
}
