/*
 * Checks that PayJs and ShareJs each pass only their own action on to the receiver: PayJs forwards
 * order_id and pay_source from a "payment" message, and ShareJs forwards the five fields of
 * "share.config". Messages with another action, with no params, or with empty or null text add
 * nothing, so a single recorded entry shows that they were ignored without throwing.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * JUnit makes a new test instance for each method, so the two tests never share recorded
     * calls.
     */
    private final List<List<String>> calls = new ArrayList<>();

    @Test
    public void payJsHandsPaymentToReceiverOnly() {
        PayJs js = new PayJs();
        js.setJsCallJava((orderId, source) -> calls.add(Arrays.asList(orderId, source)));
        js.callHandler("{\"action\":\"payment\",\"params\":{\"order_id\":\"CX1001\",\"pay_source\":\"7\"}}");
        js.callHandler("{\"action\":\"share.config\",\"params\":{\"order_id\":\"CX1002\",\"pay_source\":\"6\"}}");
        js.callHandler("{\"action\":\"payment\"}");
        js.callHandler("");
        js.callHandler(null);
        assertEquals(Arrays.asList(Arrays.asList("CX1001", "7")), calls);
    }

    @Test
    public void shareJsHandsShareConfigToReceiverOnly() {
        ShareJs js = new ShareJs((type, title, desc, icon, url) -> calls.add(Arrays.asList(type, title, desc, icon, url)));
        js.callHandler("{\"action\":\"share.config\",\"params\":{\"share_type\":\"2\",\"title\":\"标题\",\"desc\":\"描述\","
                + "\"icon\":\"http://127.0.0.1/i.png\",\"url\":\"http://127.0.0.1/p\"}}");
        js.callHandler("{\"action\":\"open.target\",\"params\":{\"title\":\"t\"}}");
        js.callHandler("{\"action\":\"share.config\"}");
        js.callHandler("");
        assertEquals(Arrays.asList(Arrays.asList("2", "标题", "描述", "http://127.0.0.1/i.png", "http://127.0.0.1/p")), calls);
    }
}
