/*
 * Declares calls that build String output from Billdetailedlist lines and Language settings, plus
 * a remark title built from a Language and an int paperSize.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Language;
import java.util.List;

public interface BillPrePrintService {

    /**
     * Same-typed neighbours such as language and secondLanguage, enterLine and preLookPrint, or
     * pdtype and printType still compile when swapped, so match each call by position against this
     * order.
     */
    String getToppingDishesPrint(List<Billdetailedlist> billdetailedlists, boolean isBackPrint, Language language, Language secondLanguage, boolean categoryFlag, int paperSize, boolean enterLine, boolean preLookPrint, int pdtype, int printType);

    String getDishesRemarkTitle(Language language, int paperSize);
}
