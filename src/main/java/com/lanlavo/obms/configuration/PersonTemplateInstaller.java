package com.lanlavo.obms.configuration;

import com.lanlavo.common.constants.Constants;
import jakarta.annotation.PostConstruct;
import org.apache.commons.io.FileUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

import java.io.File;
import java.io.IOException;

/**
 * Puts the person sheet templates that ship with the program (classpath obms/person/template/) into the
 * folder the person import and export read them from (Constants.TEMPLATE_PATH), where they are not there yet.
 */
@Component
public class PersonTemplateInstaller {

    @PostConstruct
    public void install() throws IOException {
        // Matches templates whether the classpath entry is a jar or a folder.
        for (Resource template : new PathMatchingResourcePatternResolver().getResources("classpath:obms/person/template/*.xlsx")) {
            File target = new File(Constants.TEMPLATE_PATH + template.getFilename());
            // Existing files are left alone, so a template edited in the folder survives restarts,
            // and a changed template in the jar is not copied over it.
            if (!target.exists()) {
                FileUtils.copyInputStreamToFile(template.getInputStream(), target);
            }
        }
    }
}
