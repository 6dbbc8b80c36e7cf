package com.lanlavo.obms.accesscontrol.dao;

import com.lanlavo.obms.accesscontrol.domain.TimeTemplate;
import org.apache.ibatis.annotations.Param;

/**
 * Time templates (table time_template) and the positions the devices hold them at.
 */
public interface TimeTemplatePositionDao {

    /**
     * The time template with the given id.
     */
    TimeTemplate findTemplateByTemplateId(@Param("templateId") Long templateId);
}
