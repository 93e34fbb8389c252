// Stand-in for com.appyvet:materialrangebar, of which no version is served here.
package com.appyvet.materialrangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
