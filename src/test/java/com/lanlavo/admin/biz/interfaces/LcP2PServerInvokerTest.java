/*
 * Tests the LC P2P lookup of a device by serial number against a local HTTPS web service started
 * anew for each test. Before each test the server listens on a free port, that port is published
 * as p2p.web.lc.port and one device is registered; after each test the server stops and the
 * property goes. The tests check the fields read from the answer, the request body sent, and null
 * for an unknown serial.
 */
package com.lanlavo.admin.biz.interfaces;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.admin.biz.device.bean.P2PDeviceInfo;
import com.lanlavo.admin.constants.P2PServerTypeEnum;
import com.lanlavo.stub.p2p.P2PWebServiceStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The lookup goes over HTTPS to the stand-in, whose certificate the test JVM trusts (javax.net.ssl.trustStore).
 */
class LcP2PServerInvokerTest extends BaseSpringTest {

    private final P2PWebServiceStandIn p2p = new P2PWebServiceStandIn();

    @Autowired
    private ConfigurableEnvironment environment;

    @BeforeEach
    void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port; the returned port is the one published.
        int port = p2p.start(0, System.getProperty("javax.net.ssl.trustStore"), "changeit".toCharArray());
        // addFirst puts this source ahead of all others, so the invoker created in the test reads
        // this port over any configured one.
        environment.getPropertySources().addFirst(new MapPropertySource("p2p-stand-in",
                Map.of("p2p.web.lc.port", String.valueOf(port))));
        p2p.addDevice("SN-P2P-1", "192.0.2.10", 37777, 1);
    }

    @AfterEach
    void stopStandIn() {
        p2p.stop();
        // Removing the source by name keeps a stopped server's port from reaching later tests of
        // the shared context.
        environment.getPropertySources().remove("p2p-stand-in");
    }

    @Test
    void looksTheDeviceUpBySerialNumber() {
        P2PDeviceInfo device = LcP2PServerInvoker.createInstance().getP2PDeviceInfo("SN-P2P-1");
        assertEquals(List.of("SN-P2P-1", "192.0.2.10", 37777, 1, P2PServerTypeEnum.LC),
                List.of(device.getSn(), device.getIp(), device.getPort(), device.getStatus(), device.getServerType()));
        assertTrue(p2p.getReceived().get(0).contains("<ns2:getDeviceByDevSequence xmlns:ns2='http://webservice.ddns.lanlavo.com/'>"
                + "<devSequence>SN-P2P-1</devSequence></ns2:getDeviceByDevSequence>"));
    }

    @Test
    void unknownSerialNumberGivesNoDevice() {
        assertNull(LcP2PServerInvoker.createInstance().getP2PDeviceInfo("SN-UNKNOWN"));
    }
}
