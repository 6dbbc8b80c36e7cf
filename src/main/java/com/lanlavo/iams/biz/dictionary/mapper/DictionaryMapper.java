/*
 * Reads dictionary entries in two ways: by type, with an optional code and name filter, or as full
 * entries for a set of codes within one type.
 */
package com.lanlavo.iams.biz.dictionary.mapper;

import com.lanlavo.iams.base.mapper.BaseMapper;
import com.lanlavo.iams.biz.dictionary.bean.Dictionary;
import com.lanlavo.iams.biz.dictionary.bean.DictionaryBean;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

public interface DictionaryMapper extends BaseMapper<Dictionary, Long> {

    /**
     * The entries of a type; code and name filter when given.
     */
    List<DictionaryBean> getDictionaryListByParam(@Param("type") String type, @Param("code") String code, @Param("name") String name);

    /**
     * Returns full Dictionary rows, ids included, rather than DictionaryBean; the typeCode
     * argument is bound under the name type in the query.
     */
    List<Dictionary> getDictionaryByCodes(@Param("codes") Set<String> codes, @Param("type") String typeCode);
}
