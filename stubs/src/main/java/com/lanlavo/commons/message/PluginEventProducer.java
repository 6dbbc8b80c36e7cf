// Stand-in for the plugin message bus: events for the installed TCS and CCS plugins (other vendors'
// traffic and command systems).
package com.lanlavo.commons.message;

import com.alibaba.fastjson2.JSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs every message, as plugin code, method and JSON payload.
 */
@Component
public class PluginEventProducer {

    private static final Logger logger = LoggerFactory.getLogger(PluginEventProducer.class);

    private final List<String[]> sent = new CopyOnWriteArrayList<>();

    public void sendMsg(String pluginCode, String method, Object payload) {
        String json = JSON.toJSONString(payload);
        sent.add(new String[]{pluginCode, method, json});
        logger.info("plugin {} <- {} {}", pluginCode, method, json);
    }

    /**
     * Each entry: plugin code, method, JSON payload.
     */
    public List<String[]> getSent() {
        return sent;
    }
}
