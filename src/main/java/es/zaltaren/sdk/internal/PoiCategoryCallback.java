/*
 * After the POIs load, requests the POI categories from the owner's RemoteDataFetcher. The POIs
 * and their categories then reach resultHandler through a PoiResultCallback.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.utils.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>HandlerCallback that fetches POI categories once the POIs are loaded. When a filter is set and
 * a single POI is returned, only the categories of that POI are requested.
 */
public class PoiCategoryCallback
        extends HandlerCallback<Collection<Poi>> {

    public final Handler resultHandler;
    public final RequestOptionsHolder listener;
    public final DataManager owner;
    public final String filter;

    public PoiCategoryCallback(DataManager owner, Handler handler, String filter, RequestOptionsHolder listener, Handler resultHandler) {
        super(handler);
        this.owner = owner;
        this.filter = filter;
        this.listener = listener;
        this.resultHandler = resultHandler;
    }

    @Override
    public void onSuccess(Collection<Poi> pois) {
        // Stays null unless a filter is set and exactly one POI came back, so in every other case
        // fetchPoiCategories receives null identifiers.
        List<String> allParentsIdentifiers = null;
        if (filter != null && pois.size() == 1) {
            Poi poi = pois.iterator().next();
            // The list is the POI's category identifiers followed by its own category identifier.
            // For example, categories [a, b] and category c give [a, b, c].
            allParentsIdentifiers = new ArrayList<>(poi.getCategoryIdentifiers());
            allParentsIdentifiers.add(poi.getCategoryIdentifier());
        }
        DataManager dataManager = owner;
        RequestOptionsHolder rq = listener;
        // Wraps resultHandler together with the loaded POIs, so the final result can carry both
        // the POIs and the categories.
        Handler poiResult = new PoiResultCallback(this, resultHandler, pois);
        RemoteDataFetcher dataLoader = dataManager.remoteDataFetcher;
        // The same poiResult is given to PoiCategoriesCallback twice, and the request options come
        // from the listener at the time of the call.
        dataLoader
                .fetchPoiCategories(allParentsIdentifiers,
                        rq.buildRequestOptions(),
                        new CallbackAdapter(dataLoader,
                                new PoiCategoriesCallback(dataManager, poiResult, rq, poiResult)));
    }

}
