package gal.xunta.transportepublico.utils;

/**
 * Enumeration that contains the diferent types of filters 
 * in the line and stop list searches
 *
 */
public enum SearchCriteriaTypeEnum {
	
	//Parada
	SEARCH_STOP_CONCELLO,
	SEARCH_STOP_ADDRESS,
	SEARCH_STOP_NAME,
	/**
	 * Last stop filter; the constants after it filter line searches.
	 */
	SEARCH_STOP_GPS,
	//Linea
	SEARCH_LINE_CONCELLO,
	SEARCH_LINE_COMPANY,
	SEARCH_LINE_GPS;

}
