package com.garrator.sugermarry.data.model;

import java.util.List;

/**
 * A province, city or district of the city pickers (ParseHelper), with the places under it. The
 * pickers show {@link #toString()}, the name.
 */
public class CityEntity {

    private String name;
    /**
     * Places one level down: a province's cities, or a city's districts.
     */
    private List<CityEntity> districts;

    public String getName() {
        return name;
    }

    public List<CityEntity> getDistricts() {
        return districts;
    }

    @Override
    public String toString() {
        return name;
    }
}
