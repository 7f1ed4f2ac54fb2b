/*
 * Throws an uncaught exception on a worker thread after login. Checks that it reached the error
 * log and a report naming the user, with the password in the message masked.
 */
package com.qk365.qkpay.crash;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.pay.AppPaths;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

public class CrashTest extends AppTest {

    @Test
    public void anUncaughtExceptionIsLoggedAndReported() throws Exception {
        logIn("13800138000", "qk123456");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom pwd=135790");
        });
        worker.start();
        // join ensures the thread has died, and the handler run, before the files are read.
        worker.join();

        String log = new String(Files.readAllBytes(new File(AppPaths.Logs.logDir, "error_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[---------程序挂掉-----]:java.lang.IllegalStateException: boom"));
        String report = new String(Files.readAllBytes(new File(host.app().getFilesDir(), "report/qkpay_report.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(report, report.contains("user: 13800138000"));
        // Whatever follows pwd= in the message is replaced by asterisks in the report.
        assertTrue(report, report.contains("IllegalStateException: boom pwd=***"));
    }
}
