package com.lanlavo.iams.configuration;

import com.lanlavo.iams.commucation.server.handler.face.FaceInfoHandler;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * Starts the face event writers when the application has started.
 */
@Component
public class IamsStartRunner implements ApplicationRunner {

    @Override
    public void run(ApplicationArguments args) {
        // The returned instance is not kept; the call is made only to create it at startup.
        FaceInfoHandler.getInstance();
    }
}
