/*
 * Converts each element in order into a new ArrayList; a null list or converter yields an empty
 * list, and null results are kept.
 */
package com.welritor.erp.chain.ui.sign;

import java.util.ArrayList;
import java.util.List;

public class ListMapper {

    public static <P, E> List<E> convertAll(List<P> params, Converter<P, E> converter) {
        List<E> entities = new ArrayList<>();

        if (params != null && converter != null) {
            for (P param : params) {
                E entity = converter.convert(param);
                entities.add(entity);
            }
        }
        return entities;
    }

}
