/*
 * Turns a building's visual name into a new view controller by reflection. A fixed table maps each
 * supported visual name to a simple class name, which is joined to the package of
 * BuildingViewController, loaded with Class.forName and built through its public constructor
 * taking a Context. An unmapped name, a lookup or construction error, or an object of the wrong
 * type yields null instead of an exception.
 */
package com.torromex.clickercore.helpers.billing;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torromex.clickercore.controller.viewControllers.street.BuildingViewController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that provides methods to create building controllers
 */
public final class BuildingControllersHelper {
    // Maps building visual names to view controller class names
    private static final Map<String, String> BUILDING_VISUAL_NAME_TO_CLASS_NAME = new HashMap<>();

    static {
        // Only these three visual names produce a controller; a new building needs an entry here
        // and a class in the controller package.
        BUILDING_VISUAL_NAME_TO_CLASS_NAME.put("BUILDING_SACRIFICE", "BuildingSacrificeViewController");
        BUILDING_VISUAL_NAME_TO_CLASS_NAME.put("EMBANKMENT_OVERGROUND", "EmbankmentViewController");
        BUILDING_VISUAL_NAME_TO_CLASS_NAME.put("FENCE_OVERGROUND", "FenceViewController");
    }

    private static final String CLASS_SEARCH_PACKAGE_TEMPLATE =
            BuildingViewController.class.getPackage().getName();

    private BuildingControllersHelper() {
    }

    /**
     * Creates BuildingViewController from visual name using scheme:
     * Example: "EMBANKMENT_OVERGROUND" -> EmbankmentViewController
     * @param visualNameForPlist building visual name
     * @return BuildingViewController or {@code null}
     */
    public static BuildingViewController createBuildingFromVisualName(@NonNull Context context, String visualNameForPlist) {
        // get class
        String controllerClassName = BUILDING_VISUAL_NAME_TO_CLASS_NAME.get(visualNameForPlist);
        if(controllerClassName == null)
            return null;

        // For example "FENCE_OVERGROUND" becomes the package name, a dot and
        // "FenceViewController".
        final String BUILDING_FULL_VIEWCONTROLLER_NAME = String.format("%s.%s", CLASS_SEARCH_PACKAGE_TEMPLATE, controllerClassName);

        BuildingViewController buildingViewController = null;

        try {
            Class<?> buildingControllerClass = Class.forName(BUILDING_FULL_VIEWCONTROLLER_NAME);
            // The class must have a public constructor taking exactly one Context, or
            // getConstructor throws and null is returned.
            Constructor<?> cons = buildingControllerClass.getConstructor(Context.class);
            Object buildingViewControllerNoCasted = cons.newInstance(context);

            if (buildingViewControllerNoCasted instanceof BuildingViewController)
                buildingViewController = (BuildingViewController) buildingViewControllerNoCasted;
        }
        catch (Exception ignore) {
            buildingViewController = null;
        }

        return buildingViewController;
    }
}
