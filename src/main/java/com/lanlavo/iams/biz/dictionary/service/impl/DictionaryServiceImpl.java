/*
 * Serves dictionary entries through the injected DictionaryMapper, either listing them by type or
 * fetching them by a set of codes within a type. On the fetch by codes, any name that starts with
 * one country key prefix is collapsed to exactly that key before the list is returned. getMapper
 * exposes the same mapper to the service contract.
 */
package com.lanlavo.iams.biz.dictionary.service.impl;

import com.lanlavo.iams.base.mapper.BaseMapper;
import com.lanlavo.iams.biz.dictionary.bean.Dictionary;
import com.lanlavo.iams.biz.dictionary.bean.DictionaryBean;
import com.lanlavo.iams.biz.dictionary.mapper.DictionaryMapper;
import com.lanlavo.iams.biz.dictionary.service.DictionaryService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DictionaryServiceImpl implements DictionaryService {
    @Resource
    private DictionaryMapper dictionaryMapper;

    @Override
    public BaseMapper<Dictionary, Long> getMapper() {
        return dictionaryMapper;
    }

    @Override
    public List<DictionaryBean> getDictionaryList(String dictionaryType) {
        return dictionaryMapper.getDictionaryListByParam(dictionaryType, null, null);
    }

    @Override
    public List<Dictionary> getDictionaryByCodes(Set<String> codes, String typeCode) {
        // A null or empty code set returns a fresh empty list without calling the mapper, so no
        // query is issued with an empty code set.
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<Dictionary> dictionaryList = dictionaryMapper.getDictionaryByCodes(codes, typeCode);
        dictionaryList.forEach(d -> {
            // Any name beginning with the prefix is cut to the bare key, e.g.
            // "dict.country.Palestinian.x" becomes "dict.country.Palestinian". The entries are
            // changed in place in the list the mapper returned.
            if (StringUtils.isNotBlank(d.getName()) && d.getName().startsWith("dict.country.Palestinian")) {
                d.setName("dict.country.Palestinian");
            }
        });
        return dictionaryList;
    }
}
