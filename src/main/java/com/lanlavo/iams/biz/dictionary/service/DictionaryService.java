/*
 * Reads dictionary entries, as beans for one dictionary type or as entries of one type code whose
 * codes are in a given set, and exposes their Long-keyed mapper.
 */
package com.lanlavo.iams.biz.dictionary.service;

import com.lanlavo.iams.base.mapper.BaseMapper;
import com.lanlavo.iams.biz.dictionary.bean.Dictionary;
import com.lanlavo.iams.biz.dictionary.bean.DictionaryBean;

import java.util.List;
import java.util.Set;

public interface DictionaryService {

    BaseMapper<Dictionary, Long> getMapper();

    List<DictionaryBean> getDictionaryList(String dictionaryType);

    List<Dictionary> getDictionaryByCodes(Set<String> codes, String typeCode);
}
