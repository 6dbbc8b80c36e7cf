/*
 * Maps every request path under /upload/ to the disk folder "upload/" below Constants.projectPath,
 * so files written there can be fetched over HTTP without a controller.
 */
package com.lanlavo.common.importExport;

import com.lanlavo.common.constants.Constants;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves the files below the program's upload folder (exports, templates) at /upload/**.
 */
@Configuration
public class UploadResourceConfig implements WebMvcConfigurer {

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The "file:" prefix makes Spring read from the disk, not the classpath; with projectPath
        // "/opt/app/" the location is "file:/opt/app/upload/".
        registry.addResourceHandler("/upload/**").addResourceLocations("file:" + Constants.projectPath + "upload/");
    }
}
