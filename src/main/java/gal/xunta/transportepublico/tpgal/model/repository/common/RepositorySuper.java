/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package gal.xunta.transportepublico.tpgal.model.repository.common;

public abstract class RepositorySuper{}
