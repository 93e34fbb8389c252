/*
 * Checks Utils.validateCardLuhn on two valid numbers, one with a changed check digit, the empty
 * string, and a valid number written with spaces, which must fail.
 */
package gal.xunta.transportepublico.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void checksCardNumbersWithLuhn() {
        assertTrue(Utils.validateCardLuhn("79927398713"));
        assertTrue(Utils.validateCardLuhn("4539578763621486"));
        assertFalse(Utils.validateCardLuhn("79927398710"));
        assertFalse(Utils.validateCardLuhn(""));
        assertFalse(Utils.validateCardLuhn("7992 7398 713"));
    }
}
