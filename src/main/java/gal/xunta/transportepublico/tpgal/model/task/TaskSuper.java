/*
 * Base type for a unit of work whose execute returns a value of type R.
 */
package gal.xunta.transportepublico.tpgal.model.task;

public abstract class TaskSuper<R> {

    public abstract R execute() throws Exception;
}
