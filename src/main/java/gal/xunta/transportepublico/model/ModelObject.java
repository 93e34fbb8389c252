/*
 * Empty base type with no fields or methods; Card extends it.
 */
package gal.xunta.transportepublico.model;

public class ModelObject {
}
