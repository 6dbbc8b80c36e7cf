/*
 * Looks up a device's P2P details by serial number through an LC-type web service, using a
 * hand-built SOAP request. createInstance reads the server address and key pair from
 * configuration, decrypts the keys and passes them to the parent class. The constructor separately
 * reads the web-service host and port that the SOAP URL is built from. getP2PDeviceInfo passes the
 * serial to getDeviceByDevSequence, which calls invoke. invoke posts the XML from
 * buildRequestParams through the inherited RestTemplate, and parseResponse takes the <return>
 * text. That text is JSON, which is parsed and converted; an empty body or a missing tag gives
 * null instead.
 */
package com.lanlavo.admin.biz.interfaces;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.admin.biz.device.bean.P2PDeviceInfo;
import com.lanlavo.admin.biz.interfaces.constants.HttpInterfaces;
import com.lanlavo.admin.biz.interfaces.response.p2p.LcP2PDeviceInfoResponse;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.admin.constants.P2PServerTypeEnum;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.commons.log.DataMaskingType;
import com.lanlavo.commons.log.DataMaskingUtil;
import com.lanlavo.commons.util.EncryptionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Keeps two endpoints apart: serverIp/serverPort and the keys go to the parent, while host/port
 * here address the SOAP service.
 */
public class LcP2PServerInvoker extends P2PServerInvoker {

    /** 日志 */
    private static final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    /** 命名空间 */
    private static final String NAMESPACE = "http://webservice.ddns.lanlavo.com/";

    /** p2p web服务ip */
    private String host;

    /** p2p web服务端口 */
    private String port;

    /**
     * host and port come from configuration, not from the arguments, so serverIp and serverPort
     * reach only the parent constructor.
     */
    public LcP2PServerInvoker(String serverIp, String serverPort, String accessKey, String secretKey) {
        super(serverIp, serverPort, accessKey, secretKey);
        this.host = ConfigReader.getString("p2p.web.lc.host");
        this.port = ConfigReader.getString("p2p.web.lc.port");
    }

    /**
     * Each call reads configuration again and returns a new invoker, so configuration changes
     * apply to instances created after them.
     */
    public static P2PServerInvoker createInstance() {
        String aesKey = EncryptionUtils.getAesKeyByDoubleFactor();
        String serverIp = ConfigReader.getString("p2p.server.lc.host");
        String serverPort = ConfigReader.getString("p2p.server.lc.port");
        String originalAccessKey = ConfigReader.getString("p2p.server.lc.ak");
        String originalSecretKey = ConfigReader.getString("p2p.server.lc.sk");
        // 解密
        String accessKey = Optional.ofNullable(EncryptionUtils.decryptByAesCbcGDPR(originalAccessKey, aesKey)).orElse(originalAccessKey);
        // When decryption returns null, the configured text is used unchanged, so the keys may be
        // stored encrypted or as plain text.
        String secretKey = Optional.ofNullable(EncryptionUtils.decryptByAesCbcGDPR(originalSecretKey, aesKey)).orElse(originalSecretKey);
        // 日志减敏
        logger.info("P2P: AK=" + DataMaskingUtil.dataMasking(accessKey, DataMaskingType.COMMON)
                + ", SK=" + DataMaskingUtil.dataMasking(secretKey, DataMaskingType.COMMON));
        return new LcP2PServerInvoker(serverIp, serverPort, accessKey, secretKey);
    }

    @Override
    public P2PServerTypeEnum getServerType() {
        return P2PServerTypeEnum.LC;
    }

    @Override
    public P2PDeviceInfo getP2PDeviceInfo(String sn) {
        String deviceByDevSerial = getDeviceByDevSequence(sn);
        // A blank result, including a missing or empty body and a response without a <return>
        // element, ends the lookup with null, so callers must handle null.
        if (StringUtils.isBlank(deviceByDevSerial)) {
            return null;
        }
        LcP2PDeviceInfoResponse deviceInfo = JSON.parseObject(deviceByDevSerial,
                LcP2PDeviceInfoResponse.class);
        return deviceInfo.convertP2PDeviceInfo(getServerType());
    }

    private String getDeviceByDevSequence(String devSequence) {
        // The URL is HTTPS and is built from the web-service host and port read in the
        // constructor.
        String url = HttpInterfaces.P2P_LC_GET_DEVICE_INTERFACE.getHttpsFullUrl(host, port);

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("devSequence", devSequence);

        // The same name is used as the SOAP operation element and in the log line; the only
        // parameter element is devSequence.
        return invoke(url, NAMESPACE, "getDeviceByDevSequence", paramsMap);
    }

    /**
     * 发送SOAP请求，返回响应中<return>节点的内容
     */
    private String invoke(String url, String ns, String method, Map<String, Object> paramsMap) {
        logger.info(String.format("p2p request: url=%s, method=%s, params=%s", url, method, JSON.toJSONString(paramsMap)));
        // 创建请求
        HttpHeaders headers = new HttpHeaders();
        // text/xml类型
        headers.setContentType(MediaType.TEXT_XML);
        HttpEntity<String> requestEntity = new HttpEntity<>(buildRequestParams(ns, method, paramsMap), headers);
        // Exceptions thrown by the exchange are not caught here and reach the caller of
        // getP2PDeviceInfo.
        ResponseEntity<String> responseEntity = getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, String.class);
        // Passing the body through JSON.toJSONString logs it as one quoted, escaped string.
        logger.info(String.format("p2p response: status=%s, body=%s", responseEntity.getStatusCode()
                .value(), JSON.toJSONString(responseEntity.getBody())));
        return parseResponse(responseEntity.getBody());
    }

    /**
     * 构建请求参数
     */
    private String buildRequestParams(String ns, String method, Map<String, Object> paramsMap) {
        StringBuilder params = new StringBuilder();
        if (paramsMap != null) {
            // Each entry becomes <key>value</key>. Only the value is XML-escaped, so keys must
            // already be valid element names. For example, devSequence=A&B gives
            // <devSequence>A&amp;B</devSequence>. A null value is written as the text "null".
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                params.append("<").append(entry.getKey()).append(">")
                        .append(StringEscapeUtils.escapeXml10(String.valueOf(entry.getValue()))).append("</")
                        .append(entry.getKey()).append(">");
            }
        }

        StringBuilder request = new StringBuilder();
        // The operation element carries the ns2 prefix bound to ns, and the parameter elements go
        // inside it without a prefix.
        request.append("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>")
                .append("<soap:Body>")
                .append("<ns2:")
                .append(method)
                .append(" xmlns:ns2='")
                .append(ns)
                .append("'>")
                .append(params)
                .append("</ns2:getDeviceByDevSequence>")
                .append("</soap:Body>").append("</soap:Envelope>");
        return request.toString();
    }

    private String parseResponse(String responseBody) {
        if (StringUtils.isBlank(responseBody)) {
            return null;
        }
        String TAG_BEGIN = "<return>";
        String TAG_END = "</return>";
        // The result is the text between the first <return> and the first </return>. It is
        // XML-unescaped because the JSON payload arrives as escaped text, so &quot;sn&quot;
        // becomes "sn".
        int begin = responseBody.indexOf(TAG_BEGIN) + TAG_BEGIN.length();
        int end = responseBody.indexOf(TAG_END);
        // If <return> is absent, indexOf gives -1, so begin is -1 + 8 = 7, which is below 8 and
        // returns null. If </return> is absent or comes first, end is below begin and also returns
        // null.
        if (begin < TAG_BEGIN.length() || end < begin) {
            return null;
        }
        return StringEscapeUtils.unescapeXml(responseBody.substring(begin, end));
    }

}
