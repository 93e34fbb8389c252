/*
 * Shared base that builds one list of warnings from two remote sources: the important warnings and
 * all departure exceptions. Each departure exception is wrapped as an EntityRemoteWarning. The
 * combined list is then sorted by start date, newest first. Both requests run one after the other
 * on the caller's thread.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.warning;

import android.app.Application;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionList;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteDepartureException;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemotePage;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteDepartureException;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteWarning;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewModelWarnings extends ViewModelSuper {
    public ViewModelWarnings(Application application) {
        super(application);
    }

    /**
     * A null wrapper or null results count as empty. Exceptions from either request propagate to
     * the caller. If the first request throws, the second is never made.
     */
    protected List<EntityRemoteWarning> getImportantWarningsAndDepartureExceptions() throws Exception {
        List<EntityRemoteWarning> entityRemoteWarnings;
        EntityRemoteResponseWrapper<List<EntityRemoteWarning>> warningsEntityRemoteResponseWrapper = execute(RepositoryRemoteWarning.getImplementation().getImportant());

        if ((warningsEntityRemoteResponseWrapper == null) || (warningsEntityRemoteResponseWrapper.getResults() == null)) {
            entityRemoteWarnings = new ArrayList<>();
        } else {
            // Copied into a new ArrayList so that the addAll and the sort below do not modify the
            // list held by the response.
            entityRemoteWarnings = new ArrayList<>(warningsEntityRemoteResponseWrapper.getResults());
        }

        EntityRemoteResponseWrapper<EntityRemotePage<EntityRemoteDepartureException>> departureExceptionEntityRemoteResponseWrapper = execute(RepositoryRemoteDepartureException.getImplementation().getAll());

        // Only the content of the returned page is used; a null wrapper, page or content yields an
        // empty list.
        List<EntityRemoteDepartureException> departureExceptions = ((departureExceptionEntityRemoteResponseWrapper == null) || (departureExceptionEntityRemoteResponseWrapper.getResults() == null) || (departureExceptionEntityRemoteResponseWrapper.getResults().getContent() == null)) ? new ArrayList<>() : departureExceptionEntityRemoteResponseWrapper.getResults().getContent();

        // Mapping each exception through the EntityRemoteWarning constructor lets both sources be
        // sorted and shown as one type.
        List<EntityRemoteWarning> entityRemoteWarningList = ExtensionList.map(departureExceptions, new ExtensionList.Mapper<EntityRemoteDepartureException, EntityRemoteWarning>() {
            @Override
            public EntityRemoteWarning map(EntityRemoteDepartureException input) {
                return new EntityRemoteWarning(input);
            }
        });

        entityRemoteWarnings.addAll(entityRemoteWarningList);

        // Order warnings by startDate, newest first.
        Collections.sort(entityRemoteWarnings, new Comparator<EntityRemoteWarning>() {
            @Override
            public int compare(EntityRemoteWarning warning1, EntityRemoteWarning warning2) {
                // Comparing warning2 against warning1 reverses the natural order, so a later start
                // date sorts ahead of an earlier one. A warning with a null start date makes the
                // sort throw, and the whole method then fails.
                return warning2.getStartDate().compareTo(warning1.getStartDate());
            }
        });

        return entityRemoteWarnings;
    }
}
