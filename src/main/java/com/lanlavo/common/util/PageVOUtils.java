package com.lanlavo.common.util;

import com.lanlavo.base.page.NewPageVO;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageVO;
import com.lanlavo.base.page.VOConvertible;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Turns pages of rows into pages of view objects: a view object that is VOConvertible fills itself from the row,
 * any other takes the row's properties of the same names.
 */
public final class PageVOUtils {

    private PageVOUtils() {
    }

    /**
     * The rows of the page as view objects with the page's total count as text.
     */
    public static <T, V> NewPageVO<V> convertPageToPageVOWithoutNextPage(Page<T> page, Class<V> voClass) {
        // Unlike convertPageToPageVO, the page number and size are not copied.
        NewPageVO<V> pageVO = new NewPageVO<>();
        pageVO.setPageData(convert(page.getResult(), voClass));
        pageVO.setTotalCount(String.valueOf(page.getTotalCount()));
        return pageVO;
    }

    /**
     * The page with its rows as view objects.
     */
    public static <T, V> PageVO<V> convertPageToPageVO(Page<T> page, Class<V> voClass) {
        PageVO<V> pageVO = new PageVO<>();
        pageVO.setPage(page.getPage());
        pageVO.setPageSize(page.getPageSize());
        pageVO.setTotalCount(page.getTotalCount());
        pageVO.setPageData(convert(page.getResult(), voClass));
        return pageVO;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> List<V> convert(List<T> rows, Class<V> voClass) {
        List<V> vos = new ArrayList<>();
        // A null result list throws; an empty one gives an empty list.
        for (T row : rows) {
            // voClass needs a constructor without arguments; instantiateClass throws otherwise.
            V vo = BeanUtils.instantiateClass(voClass);
            if (vo instanceof VOConvertible) {
                ((VOConvertible<T>) vo).convertFrom(row);
            } else {
                // Copies by matching name and assignable type; properties missing on either side
                // are skipped.
                BeanUtils.copyProperties(row, vo);
            }
            vos.add(vo);
        }
        return vos;
    }
}
