/*
 * Two constants, STOP and LINE, for selecting the kind of city search.
 */
package gal.xunta.transportepublico.utils;

public enum CitySearchTypeSlider {
    STOP , LINE
}
