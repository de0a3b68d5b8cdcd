package com.telrevan.app.util;

import com.telrevan.app.model.Datum;

import java.util.ArrayList;
import java.util.List;

public class ServerFilter {
    /**
     * Matching is a case-insensitive prefix test on city or country name of the given servers. An
     * empty filter returns null rather than an empty list, so callers must check for null.
     */
    public static List<Datum> getFilteredList(String filterString, List<Datum> unfilteredList) {
        if (filterString.isEmpty()) {
            return null;
        }

        List<Datum> filteredList = new ArrayList<Datum>();

        final String filterPattern = filterString.toLowerCase();

        for (Datum datum : unfilteredList) {
            String cityName = datum.getCity().getName().toLowerCase();
            String countryName = datum.getCountry().getName().toLowerCase();

            // A datum matching both names is still added once.
            if (cityName.startsWith(filterPattern) || countryName.startsWith(filterPattern)) {
                filteredList.add(datum);
            }
        }

        for (Datum datum : filteredList) {
            System.out.println("filter for: " + filterString + " we get " + datum.getCity().getName() + " " + datum.getCountry().getName());
        }

        return filteredList;
    }
}
