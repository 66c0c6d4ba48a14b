/*
 * Downloads the country list, writes it into the default Realm in one transaction, and then
 * returns it, so screens reading Realm see the new list. A null response or a null list skips the
 * write and is returned as is.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.realm.Country;

import io.realm.Realm;

/**
 * Loads the countries and stores them in Realm, where the screens read them.
 */
public class CountriesListRequest extends BaseRetrofitRequest<Country.CountryList> {

    @Override
    public Country.CountryList loadDataFromNetwork() throws Exception {
        final Country.CountryList countries = getService().getCountryItems();
        if (countries != null && countries.getCountries() != null) {
            // The Realm instance is opened on the spice thread and closed in finally on that same
            // thread, because Realm instances are confined to their thread.
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction(r -> r.insertOrUpdate(countries.getCountries()));
            } finally {
                realm.close();
            }
        }
        return countries;
    }
}
