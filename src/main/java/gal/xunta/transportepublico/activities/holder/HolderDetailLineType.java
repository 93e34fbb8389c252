/*
 * Names the four roles a stop takes in a line's route diagram.
 */
package gal.xunta.transportepublico.activities.holder;

public enum HolderDetailLineType {
    INITIAL_STOP,
    COMMON_STOP,
   CURRENT_STOP,
    FINAL_STOP
}
