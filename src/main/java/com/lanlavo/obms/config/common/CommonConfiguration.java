package com.lanlavo.obms.config.common;

import org.springframework.stereotype.Component;

/**
 * Common settings of the access-control side; the face feature fetch holds it but reads none yet.
 */
@Component
public class CommonConfiguration {
}
