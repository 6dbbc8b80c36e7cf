/*
 * Registers an empty Spring bean so that BusinessResourceManagerService can be injected.
 */
package com.lanlavo.admin.biz.resource.service.impl;

import com.lanlavo.admin.biz.resource.service.BusinessResourceManagerService;

import org.springframework.stereotype.Service;

@Service
public class BusinessResourceManagerServiceImpl implements BusinessResourceManagerService {
}
