/*
 * Looks up candidate addresses that match free text and returns them as Address objects. Only the
 * address text from the first AddressCriteria argument is sent, and the call runs synchronously.
 * Each remote entry is then copied field by field into a new Address. A non-2xx status returns
 * null directly, and thrown exceptions are logged and also give null.
 */
package gal.xunta.transportepublico.integrator.task;

import android.content.Context;
import android.util.Log;

import gal.xunta.transportepublico.model.Address;
import gal.xunta.transportepublico.model.AddressCriteria;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteAddress;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteBusStops;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SearchAddressCandidateTask extends GenericTask<AddressCriteria, Void, List<Address>> {

    public SearchAddressCandidateTask(Context context, ListenerTask<List<Address>> listenerTask) {
        super(context, listenerTask);
    }

    public SearchAddressCandidateTask(Context context, ListenerTask<List<Address>> listenerTask, boolean showProgressIndicator, String progressMsg) {
        super(context, listenerTask, showProgressIndicator, progressMsg);
    }

    @Override
    protected List<Address> doInBackground(AddressCriteria... criterias) {
        try {
            AddressCriteria criteria = criterias[0];

            Response<EntityRemoteResponseWrapper<List<EntityRemoteAddress>>> response;

            response = RepositoryRemoteBusStops
                    .getImplementation()
                    .getCandidateAddressesByText(criteria.getAddress())
                    .execute();

            if (response.isSuccessful()) {

                // isSuccessful does not guarantee a body: an empty 2xx body or a null results list
                // throws a NullPointerException here or in the loop, and the catch converts it to
                // null.
                List<EntityRemoteAddress> remoteAddresses = response.body().getResults();

                List<Address> result = new ArrayList<>();

                for (EntityRemoteAddress remoteAddress : remoteAddresses) {
                    // The field order follows the remote entity: province, municipality, road
                    // type, street text, postal code, portal number and state message.
                    result.add(new Address(
                            remoteAddress.getProvince(),
                            remoteAddress.getMunicipality(),
                            remoteAddress.getRoadType(),
                            remoteAddress.getAddress(),
                            remoteAddress.getPostalCode(),
                            remoteAddress.getPortalNumber(),
                            remoteAddress.getStateMsg()));
                }

                return result;
            }
        } catch (Exception e) {
            Log.e("", "", e);
        }

        return null;
    }
}
