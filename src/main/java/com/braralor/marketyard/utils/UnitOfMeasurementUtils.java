/*
 * Maps numeric category ids (11 to 30) and unit ids (11 to 31) to unit text. getUnitIndexes gives
 * the unit ids allowed for a category. Each of those ids can become text either through
 * getUnitLabel, which reads string resources, or through getUnitMap, which holds fixed English
 * labels for the same 21 ids. getUnitNames instead returns a whole string-array resource for each
 * category. Unknown ids never throw: categories give empty arrays and unit ids give "-", while
 * getStringByName resolves a string resource from its name at run time.
 */
package com.braralor.marketyard.utils;

import android.content.Context;

import com.braralor.marketyard.R;

import java.util.HashMap;

public class UnitOfMeasurementUtils {

    private final static String tag = "UnitOfMeasurementUtils";

    /**
     * Each known category reads its own string-array resource, so the length and order of the
     * result are set in resources, not here.
     */
    public static String[] getUnitNames(Context context, int categoryId) {

        // Any id outside 11 to 30 keeps this zero-length array, so callers get length 0 instead of
        // null.
        String[] units = new String[0];

        switch (categoryId) {

            case 11: // Fruits
                units = context.getResources().getStringArray(R.array.units_of_fruits_11);
                break;

            case 12: // Vegetables
                units = context.getResources().getStringArray(R.array.units_of_vegetables_12);
                break;

            case 13: // Flowers
                units = context.getResources().getStringArray(R.array.units_of_flowers_13);
                break;

            case 14: // Dry Fruits
                units = context.getResources().getStringArray(R.array.units_of_dry_fruits_14);
                break;

            case 15: // Food grains, cereals & pulses
                units = context.getResources().getStringArray(R.array.units_of_food_Grains_cereals_Pulses_15);
                break;

            case 16: // Spices & seeds
                units = context.getResources().getStringArray(R.array.units_of_spices_and_seeds_16);
                break;

            case 17: // Tractors
                units = context.getResources().getStringArray(R.array.units_of_tractors_17);
                break;

            case 18: // Farm equipment
                units = context.getResources().getStringArray(R.array.units_of_farm_equipments_18);
                break;

            case 19: // 2-4 Wheelers
                units = context.getResources().getStringArray(R.array.units_of_2_4_wheelers_19);
                break;

            case 20: // Vehicles
                units = context.getResources().getStringArray(R.array.units_of_vehicles_20);
                break;

            case 21: // Irrigation & Motors
                units = context.getResources().getStringArray(R.array.units_of_irrigation_and_motors_21);
                break;

            case 22: // Fertilizers & manures
                units = context.getResources().getStringArray(R.array.units_of_fertilizers_and_manures_22);
                break;

            case 23: // Animal Husbandary
                units = context.getResources().getStringArray(R.array.units_of_animal_husbandary_23);
                break;

            case 24: // Fisheries
                units = context.getResources().getStringArray(R.array.units_of_fisheries_24);
                break;

            case 25: // Fisheries
                units = context.getResources().getStringArray(R.array.units_of_fisheries_25);
                break;

            case 26: // Fisheries
                units = context.getResources().getStringArray(R.array.units_of_fisheries_26);
                break;

            case 27: // Dairy
                units = context.getResources().getStringArray(R.array.units_of_dairy_27);
                break;

            case 28: // Packing materials
                units = context.getResources().getStringArray(R.array.units_of_packaging_materials_28);
                break;

            case 29: // Farm equipment
                units = context.getResources().getStringArray(R.array.units_of_farm_equipments_29);
                break;

            case 30: // Solar
                units = context.getResources().getStringArray(R.array.units_of_solar_equipments_30);
                break;
        }
        return units;
    }

    /**
     * Resolves one unit id to its string resource. It covers exactly ids 11 through 31, the same
     * keys getUnitMap uses.
     */
    public static String getUnitLabel(Context context, int unitOfMeasurement) {
        String unit;
        switch (unitOfMeasurement) {
            case 12:
                unit = context.getResources().getString(R.string.acre);
                break;
            case 22:
                unit = context.getResources().getString(R.string.kg);
                break;
            case 25:
                unit = context.getResources().getString(R.string.litres);
                break;
            case 29:
                unit = context.getResources().getString(R.string.tonnes);
                break;
            case 27:
                unit = context.getResources().getString(R.string.quintals);
                break;
            case 26:
                unit = context.getResources().getString(R.string.mtr);
                break;
            case 16:
                unit = context.getResources().getString(R.string.ft);
                break;
            case 21:
                unit = context.getResources().getString(R.string.inch);
                break;
            case 13:
                unit = context.getResources().getString(R.string.bag);
                break;
            case 23:
                unit = context.getResources().getString(R.string.km);
                break;
            case 14:
                unit = context.getResources().getString(R.string.day);
                break;
            case 20:
                unit = context.getResources().getString(R.string.hp);
                break;
            case 17:
                unit = context.getResources().getString(R.string.gsm);
                break;
            case 28:
                unit = context.getResources().getString(R.string.sqft);
                break;
            case 18:
                unit = context.getResources().getString(R.string.hectare);
                break;
            case 15:
                unit = context.getResources().getString(R.string.dozen);
                break;
            case 11:
                unit = context.getResources().getString(R.string.hundred_piece);
                break;
            case 24:
                unit = context.getResources().getString(R.string.kva);
                break;
            case 31:
                unit = context.getResources().getString(R.string.other);
                break;
            case 19:
                unit = context.getResources().getString(R.string.hour);
                break;
            case 30:
                unit = context.getResources().getString(R.string.unit);
                break;
            // Any other id, such as 0 or 32, yields the literal "-", which is not read from
            // resources but is logged like a real label.
            default:
                unit = "-";
        }
        Logger.info(tag, "getUnitOfMeasurement >> uomId: " + unitOfMeasurement + " >> unit: " + unit);
        return unit;
    }

    // Returns the unit ids (see getUnitLabel) available for a category.
    public static int[] getUnitIndexes(int categoryId) {
        // Ids outside 11 to 30 return this empty array.
        int[] units = new int[0];
        Logger.debug(tag, "getUnitOfMeasurementIndex >> categoryId: " + categoryId);
        switch (categoryId) {

            case 11: // Fruits
                // The array for every category starts with 30, the id of the generic Unit label,
                // so index 0 exists for each known category.
                units = new int[]{30, 22, 15, 27, 29};
                break;
            case 12: // Vegetables
                units = new int[]{30, 22, 27, 29};
                break;
            case 13: // Flowers
                units = new int[]{30, 22, 15, 27, 29};
                break;
            case 14: // Dry Fruits
                units = new int[]{30, 22, 27, 29};
                break;
            case 15: // Grains
                units = new int[]{30, 22, 27, 29};
                break;
            case 16: // Spices
                units = new int[]{30, 22, 27, 29};
                break;
            case 17: // Tractors
                // For example, category 17 gives {30, 23, 19}, which getUnitLabel turns into the
                // unit, km and hour strings and getUnitMap turns into "Unit", "KM" and "Hour".
                units = new int[]{30, 23, 19};
                break;
            case 18: // Farm Equipment
                units = new int[]{30, 23, 19, 16, 14};
                break;
            case 19: // 2-4 Wheelers
                units = new int[]{30, 23};
                break;
            case 20: // Vehicles
                units = new int[]{30, 23};
                break;
            case 21: // Irrigation & Motors
                units = new int[]{30, 26, 24, 20, 21, 25, 17};
                break;
            case 22: // Fertilizers & manures
                units = new int[]{30, 22, 27, 29, 13};
                break;
            case 23: // Animal Husbandry
                units = new int[]{30};
                break;
            case 24: // Fisheries
                units = new int[]{30, 22, 27, 29};
                break;
            case 25: // Fisheries
                // Category 25 is area based: in getUnitMap, 28, 12 and 18 are Sq. Ft, Acre and
                // Hectare.
                units = new int[]{30, 28, 12, 18};
                break;
            case 26: // Fisheries
                // 100 Piece (id 11) is offered only for category 26.
                units = new int[]{30, 11};
                break;
            case 27: // Dairy
                units = new int[]{30, 22, 15, 27, 29};
                break;
            case 28: // Packing materials
                units = new int[]{30, 22, 15, 27, 29};
                break;
            case 29: // Farm Equipment
                units = new int[]{30, 22, 15};
                break;
            case 30: // Solar
                units = new int[]{30};
                break;
        }

        return units;
    }

    /**
     * Builds a new HashMap on every call, so a caller can change its map without affecting later
     * calls. The labels are fixed English text, unlike getUnitLabel, which reads resources.
     */
    public static HashMap<Integer, String> getUnitMap() {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(11, "100 Piece");
        map.put(12, "Acre");
        map.put(13, "Bag");
        map.put(14, "Day");
        map.put(15, "Dozen");
        map.put(16, "Ft");
        map.put(17, "gsm");
        map.put(18, "Hectare");
        map.put(19, "Hour");
        map.put(20, "HP");
        map.put(21, "Inch");
        map.put(22, "Kg");
        map.put(23, "KM");
        map.put(24, "KVA");
        map.put(25, "Litres");
        map.put(26, "Mtr");
        map.put(27, "Quintals");
        map.put(28, "Sq. Ft");
        map.put(29, "Tonnes");
        map.put(30, "Unit");
        map.put(31, "Other");
        return map;
    }

    /**
     * The argument is used as a string resource name and is looked up in the application's own
     * package; getIdentifier gives 0 when no such resource exists.
     */
    public static String getStringByName(Context con, String packageName) {
        int resId = 0;
        try {
            resId = con.getResources().getIdentifier(packageName, "string", con.getApplicationContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero id, from a missing name or a caught exception, gives "" instead of a lookup that
        // would throw.
        if (resId != 0) {
            return con.getString(resId);
        } else {
            return "";
        }
    }
}
