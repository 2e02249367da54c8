package com.velvero.utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AliPayResultUtilsTest {

    @Test
    public void readsStatusAndResultFromAlipayMap() {
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"out_trade_no\":\"1\"}");
        paid.put("memo", "");
        AliPayResultUtils result = new AliPayResultUtils(paid);
        assertEquals("9000", result.getResultStatus());
        assertEquals("{\"out_trade_no\":\"1\"}", result.getResult());
        assertNull(new AliPayResultUtils(null).getResultStatus());
    }
}
