package com.lanlavo.admin.configuration;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * The RestTemplate that forwards requests to the other servers of the cluster.
 */
@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        // Built through Spring Boot's builder, so any RestTemplate customizers registered in the
        // context are applied.
        return builder.build();
    }
}
