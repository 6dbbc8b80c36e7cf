package com.lanlavo.admin.biz.resource.service;

/**
 * Business resources. The device tree holds one but calls none of its members yet.
 */
public interface BusinessResourceManagerService {
}
