package gal.xunta.transportepublico.model;

/**
 * A line's schedule at a stop, as StopScheduling lists them.
 */
public class LineSchedule {
}
