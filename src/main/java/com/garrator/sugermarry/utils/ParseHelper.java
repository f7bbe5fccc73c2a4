package com.garrator.sugermarry.utils;

import android.content.Context;

import com.garrator.sugermarry.R;
import com.garrator.sugermarry.data.model.CityEntity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The places of the city pickers, read from res/raw/area_level_3.json (provinces, their cities, the
 * cities' districts, each with "name" and "districts").
 */
public final class ParseHelper {

    private ParseHelper() {
    }

    /**
     * Fills the three linked lists of a three-column picker: the provinces; for each province its
     * cities; for each province and city the districts. A place without places under it gets itself as
     * the only one, so that every column always has a choice.
     */
    public static void initThreeLevelCityList(Context context, List<CityEntity> provinces,
                                              List<List<CityEntity>> cities,
                                              List<List<List<CityEntity>>> districts) {
        // Each call reads and parses the file again, and the three lists are only appended to; the
        // same index in each refers to the same province.
        for (CityEntity province : readProvinces(context)) {
            provinces.add(province);
            List<CityEntity> provinceCities = orSelf(province);
            cities.add(provinceCities);
            List<List<CityEntity>> provinceDistricts = new ArrayList<>();
            for (CityEntity city : provinceCities) {
                provinceDistricts.add(orSelf(city));
            }
            districts.add(provinceDistricts);
        }
    }

    private static List<CityEntity> orSelf(CityEntity place) {
        List<CityEntity> under = place.getDistricts();
        // A null or empty list makes the place its own only child, e.g. a province without cities
        // appears once as its city and once as its district.
        return under == null || under.isEmpty() ? Collections.singletonList(place) : under;
    }

    private static List<CityEntity> readProvinces(Context context) {
        // UTF-8 is named so the Chinese names do not depend on the default charset; the stream is
        // closed either way.
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.area_level_3), StandardCharsets.UTF_8)) {
            CityEntity[] provinces = new Gson().fromJson(reader, CityEntity[].class);
            // Gson gives null for an empty file, which yields no provinces rather than a failure.
            return provinces == null ? Collections.emptyList() : Arrays.asList(provinces);
        } catch (IOException e) {
            throw new IllegalStateException("area_level_3 cannot be read", e);
        }
    }
}
