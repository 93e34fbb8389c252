/*
 * Returns a line's details by running GetLineWithDirectionTask's doInBackground synchronously on
 * this task's worker thread; the result reaches this task's own listener.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;

import gal.xunta.transportepublico.model.Line;

public class GetLineTask extends GenericTask<String, Void, Line> {

    public GetLineTask(Context context, ListenerTask<Line> listenerTask) {
        super(context, listenerTask);
    }

    @Override
    protected Line doInBackground(String... params) {
        return new GetLineWithDirectionTask(context, listener).doInBackground(params);
    }
}
