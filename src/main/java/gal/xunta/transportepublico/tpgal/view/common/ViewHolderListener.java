/*
 * Empty marker type passed from the adapters into each factory bind call.
 */
package gal.xunta.transportepublico.tpgal.view.common;

public interface ViewHolderListener {
}
