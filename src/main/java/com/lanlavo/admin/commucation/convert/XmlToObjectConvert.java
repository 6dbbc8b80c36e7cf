package com.lanlavo.admin.commucation.convert;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.lanlavo.common.log.EnhancedLogger;

/**
 * Turns the servers' XML into objects.
 */
public final class XmlToObjectConvert {

    private static final XmlToObjectConvert INSTANCE = new XmlToObjectConvert();

    private static final EnhancedLogger logger = EnhancedLogger.getLogger(XmlToObjectConvert.class);

    /**
     * Unknown elements are ignored, so an answer with fields the target class lacks still maps.
     */
    private final XmlMapper xmlMapper = XmlMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build();

    private XmlToObjectConvert() {
    }

    public static XmlToObjectConvert getInstance() {
        return INSTANCE;
    }

    /**
     * The object of the given class, or null when the text is not such XML.
     */
    public Object convert(String xml, Class<?> clazz) {
        try {
            // Any exception while parsing is logged and turned into null, so every caller must
            // test the result.
            return xmlMapper.readValue(xml, clazz);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }
}
