/*
 * Holds a parameters update together with the listener that receives its outcome.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.LocationParametersUpdate;
import es.zaltaren.sdk.location.LocationParametersUpdateListener;

public class LocationParametersHolder {
    public LocationParametersUpdate parametersUpdate;
    public LocationParametersUpdateListener parametersListener;

    public LocationParametersHolder() {
        // The default holder carries an update with route id 0 and a listener whose callbacks do
        // nothing, so neither field starts null.
        this.parametersUpdate = new LocationParametersUpdate.Builder().routeId(0).build();
        this.parametersListener =
                new LocationParametersUpdateListener() {
                    @Override
                    public void onApplied(LocationParametersUpdate parameters) {
                        // Do nothing
                    }

                    @Override
                    public void onError(es.zaltaren.sdk.error.Error error) {
                        // Do nothing
                    }
                };
    }

    public LocationParametersHolder(
            LocationParametersUpdate parametersUpdate,
            LocationParametersUpdateListener parametersListener
    ) {
        // Both values are stored as given, with no null check.
        this.parametersUpdate = parametersUpdate;
        this.parametersListener = parametersListener;
    }
}
