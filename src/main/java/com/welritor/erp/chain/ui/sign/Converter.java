/*
 * Maps one P value to an E; ListMapper applies it per list element.
 */
package com.welritor.erp.chain.ui.sign;

public interface Converter<P, E> {

    E convert(P p);
}
