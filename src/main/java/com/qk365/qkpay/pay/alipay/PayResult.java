package com.qk365.qkpay.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of Alipay's PayTask.pay, a string of the form
 * resultStatus={9000};memo={...};result={...}. A value ends at the "}" that is followed by
 * ";key={" or by the end, so braces and semicolons inside a value are kept.
 */
public class PayResult {
    private static final Pattern ENTRY = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?\\s*$)", Pattern.DOTALL);

    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ENTRY.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            }
        }
    }

    /** "9000" paid, "8000" being processed, anything else failed; null before parse or if absent */
    public String getResultStatus() {
        return resultStatus;
    }
}
