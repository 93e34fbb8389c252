package gal.xunta.transportepublico.model;

/**
 * The address text to look candidates up by; Address already holds it.
 */
public class AddressCriteria extends Address {
}
