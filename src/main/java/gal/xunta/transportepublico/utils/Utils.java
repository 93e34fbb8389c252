package gal.xunta.transportepublico.utils;

import java.text.DateFormatSymbols;

public class Utils {

    /**
     * Luhn check of a card number: digits only, at least one.
     */
    public static boolean validateCardLuhn(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Name of the month (0 = January) in the current locale: style 1 full, 0 short.
     */
    public static String getMonthName(int month, int style) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        return (style == 1 ? symbols.getMonths() : symbols.getShortMonths())[month];
    }
}
