/*
 * Holds a named page of dashboards as two separate lists, one per screen orientation, and answers
 * queries for the components of a given kind in the list matching the current orientation.
 * getIndicators and getActionButtons filter by kind through getComponents and then cast each match
 * to its concrete type, so switching orientation changes which list every query reads.
 */
package com.belrero.aldldroid.dashboard;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.actionbutton.ActionButton;
import com.belrero.aldldroid.indicator.Indicator;

import java.util.ArrayList;

public class DashboardPage {


    /**
     * Getters and setters hand over these lists by reference, so changes made by a caller affect
     * the page directly.
     */
    private ArrayList<Dashboard> portraitComponents = new ArrayList<>();
    private ArrayList<Dashboard> landscapeComponents = new ArrayList<>();
    private String name;

    public ArrayList<ActionButton> getActionButtons() {
        ArrayList<DashboardComponent> buttons = this.getComponents(ComponentKind.ACTION_BUTTON);
        ArrayList<ActionButton> actionButtons = new ArrayList<>();
        // The cast requires every ACTION_BUTTON component to be an ActionButton; any other type
        // throws a ClassCastException.
        for (DashboardComponent button : buttons) {
            actionButtons.add((ActionButton) button);
        }
        return actionButtons;
    }

    /**
     * When !ALDLdroid.getInstance().isLandscape() is true the portrait list is used, otherwise the landscape list.
     * Returns a new list ordered by dashboard, then by component within it.
     */
    public ArrayList<DashboardComponent> getComponents(ComponentKind status) {
        ArrayList<Dashboard> dashboards = !ALDLdroid.getInstance().isLandscape() ? this.portraitComponents : this.landscapeComponents;
        ArrayList<DashboardComponent> components = new ArrayList<>();
        for (Dashboard dashboard : dashboards) {
            for (DashboardComponent component : dashboard.getComponents()) {
                // Enum constants compare exactly by identity; kinds that do not match are skipped,
                // and an empty list is returned when nothing matches.
                if (component.getKind() == status) {
                    components.add(component);
                }
            }
        }
        return components;
    }


    public ArrayList<Dashboard> getPortraitComponents() {
        return this.portraitComponents;
    }

    public ArrayList<Dashboard> getLandscapeComponents() {
        return this.landscapeComponents;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<Indicator> getIndicators() {
        ArrayList<DashboardComponent> indicators = this.getComponents(ComponentKind.INDICATOR);
        ArrayList<Indicator> actualIndicator = new ArrayList<>();
        // The cast requires every INDICATOR component to be an Indicator.
        for (DashboardComponent indicator : indicators) {
            actualIndicator.add((Indicator) indicator);
        }
        return actualIndicator;
    }

    public void setPortraitComponents(ArrayList<Dashboard> portraitComponents) {
        this.portraitComponents = portraitComponents;
    }

    public void setLandscapeComponents(ArrayList<Dashboard> landscapeComponents) {
        this.landscapeComponents = landscapeComponents;
    }

    public void setName(String name) {
        this.name = name;
    }


}
