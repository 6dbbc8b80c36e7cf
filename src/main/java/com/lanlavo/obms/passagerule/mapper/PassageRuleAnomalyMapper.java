package com.lanlavo.obms.passagerule.mapper;

/**
 * Anomalies of passage rule tasks.
 */
public interface PassageRuleAnomalyMapper {
}
