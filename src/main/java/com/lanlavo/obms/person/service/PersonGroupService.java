/*
 * Gives access to person groups by passing lookups to the DAO, and tells other subsystems about
 * member changes through the message producer. A caller that changes group membership can find the
 * affected groups with getGroupIdListByPersonIds and pass those ids to notifyUpdatePersonGroup.
 */
package com.lanlavo.obms.person.service;

import com.lanlavo.obms.message.bean.GeneralProducerMessage;
import com.lanlavo.obms.message.constants.MessageTypeEnum;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.message.util.MessageUtil;
import com.lanlavo.obms.person.dao.PersonGroupDao;
import com.lanlavo.obms.person.domain.PersonGroup;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Person groups.
 */
@Service
public class PersonGroupService {

    @Resource
    private PersonGroupDao personGroupDao;

    @Resource
    private SubsystemMessageProducer subsystemMessageProducer;

    public int countPersonGroupByIds(List<String> ids) {
        return personGroupDao.countPersonGroupByIds(ids);
    }

    public List<PersonGroup> getPersonGroupAndDetails(List<Long> ids) {
        return personGroupDao.getPersonGroupAndDetails(ids);
    }

    /**
     * The ids of the groups the persons are in.
     */
    public List<Long> getGroupIdListByPersonIds(List<String> personIds) {
        return personGroupDao.getGroupIdListByPersonIds(personIds);
    }

    /**
     * Tells the subsystems that the members of the groups changed.
     */
    public void notifyUpdatePersonGroup(List<Long> groupIds) {
        // Each message gets a fresh id from MessageUtil and the group-update method type, and
        // carries the group ids as its payload; the list is sent as passed, whether or not it is
        // empty.
        GeneralProducerMessage message = new GeneralProducerMessage();
        message.setId(MessageUtil.generateId());
        message.setMethod(MessageTypeEnum.PERSON_GROUP_UPDATE.getType());
        message.setInfo(groupIds);
        subsystemMessageProducer.sendMsg(message);
    }
}
