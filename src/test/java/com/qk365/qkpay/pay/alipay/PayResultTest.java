package com.qk365.qkpay.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    private static String status(String raw) {
        PayResult result = new PayResult(raw);
        result.parse();
        return result.getResultStatus();
    }

    @Test
    public void readsTheStatusWhereverItStandsAndKeepsBracesInsideValues() {
        assertEquals("9000", status("resultStatus={9000};memo={};result={a=\"{x};y\"&b=1}"));
        assertEquals("8000", status("memo={处理中};result={};resultStatus={8000}"));
        assertEquals("6001", status("result={};resultStatus={6001};memo={用户中途取消}"));
    }

    @Test
    public void noStatusGivesNull() {
        assertNull(status(null));
        assertNull(status(""));
        assertNull(status("memo={};result={}"));
    }
}
