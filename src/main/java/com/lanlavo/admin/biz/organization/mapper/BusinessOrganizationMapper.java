package com.lanlavo.admin.biz.organization.mapper;

/**
 * Business organizations. The device tree holds one but calls none of its statements yet.
 */
public interface BusinessOrganizationMapper {
}
