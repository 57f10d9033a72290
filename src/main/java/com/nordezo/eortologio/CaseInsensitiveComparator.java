/*
 * Orders strings alphabetically without regard to case, casting each argument to String before
 * comparing.
 */
package com.nordezo.eortologio;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
    CaseInsensitiveComparator(NameDayCalendar a) {}
    
    public int compare(Object a, Object b) {
        String as = (String) a, bs = (String) b;
        return as.compareToIgnoreCase(bs);
    }
}
