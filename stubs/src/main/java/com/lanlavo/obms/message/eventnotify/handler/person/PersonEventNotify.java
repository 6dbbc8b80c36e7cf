// Stand-in for the web client's push channel (person added, changed or deleted, per role).
package com.lanlavo.obms.message.eventnotify.handler.person;

import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs every push, each as "type [org] role=[person ids];...".
 */
@Component
public class PersonEventNotify {

    private static final Logger logger = LoggerFactory.getLogger(PersonEventNotify.class);

    private final List<String> sent = new CopyOnWriteArrayList<>();

    public void notifyRolePersonChange(List<RolePersonListBo> rolePersons, ObmsMessageTypeEnum type) {
        keep(type + " " + describe(rolePersons));
    }

    public void notifyRolePersonChange(List<RolePersonListBo> rolePersons, String orgCode, ObmsMessageTypeEnum type) {
        keep(type + " " + orgCode + " " + describe(rolePersons));
    }

    public void notifyPersonChange(List<String> personIds, ObmsMessageTypeEnum type) {
        keep(type + " " + personIds);
    }

    private static String describe(List<RolePersonListBo> rolePersons) {
        List<String> parts = new ArrayList<>();
        if (rolePersons != null) {
            for (RolePersonListBo bo : rolePersons) {
                parts.add(bo.getRole() + "=" + bo.getPersonIdList());
            }
        }
        return String.join(";", parts);
    }

    private void keep(String message) {
        sent.add(message);
        logger.info("client push <- {}", message);
    }

    public List<String> getSent() {
        return sent;
    }
}
