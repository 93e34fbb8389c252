/*
 * Callbacks reporting a task's result, a general failure or a login failure.
 */
package gal.xunta.transportepublico.integrator.task;

public interface ListenerTask<Result> {
    void successTask(Result result);

    void failTask();

    void failLogin();
}
