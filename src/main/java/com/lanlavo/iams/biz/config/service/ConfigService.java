/*
 * Registered as the bean iamsConfigService; it passes dictionary lookups by type straight to
 * DictionaryService.
 */
package com.lanlavo.iams.biz.config.service;

import com.lanlavo.iams.biz.dictionary.bean.DictionaryBean;
import com.lanlavo.iams.biz.dictionary.service.DictionaryService;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * The settings and dictionaries the video analysis part reads.
 */
@Service("iamsConfigService")
public class ConfigService {

    @Resource
    private DictionaryService dictionaryService;

    /**
     * Whatever DictionaryService returns, null or empty included, is handed back unchanged.
     */
    public List<DictionaryBean> getDictionaryList(String type) {
        return dictionaryService.getDictionaryList(type);
    }
}
