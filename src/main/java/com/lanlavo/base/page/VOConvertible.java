package com.lanlavo.base.page;

/**
 * A view object that fills itself from a row of type T (PageVOUtils); other view objects take the row's
 * properties of the same names.
 */
public interface VOConvertible<T> {

    /**
     * Sets this object's own fields from the row. Nothing else fills them for these view objects.
     */
    void convertFrom(T row);
}
