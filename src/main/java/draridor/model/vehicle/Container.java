/*
 * Describes a container by id, category code and shipping company code, together with the depots
 * it may be picked up from. canSwap treats two containers as interchangeable when both the
 * shipping company and the category match, and it ignores id and depots.
 */
package draridor.model.vehicle;

import java.util.ArrayList;

import draridor.model.location.Location;

public class Container {

    private String id;
    private String categoryCode;
    private String shipCompanyCode;
    private ArrayList<Location> depot;

    public Container(String id, String categoryCode, String shipCompanyCode, ArrayList<Location> depot) {
        this.id = id;
        this.categoryCode = categoryCode;
        this.shipCompanyCode = shipCompanyCode;
        // The list is stored by reference, not copied.
        this.depot = depot;
    }

    public boolean canSwap(Container container) {
        // equals is called on the argument's codes, so a null code on the argument throws
        // NullPointerException, while a null code on this container only yields false.
        if (container.getShipCompanyCode().equals(this.shipCompanyCode)
                && container.getCategoryCode().equals(this.categoryCode))
            return true;
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getShipCompanyCode() {
        return shipCompanyCode;
    }

    public void setShipCompanyCode(String shipCompanyCode) {
        this.shipCompanyCode = shipCompanyCode;
    }

    public ArrayList<Location> getDepot() {
        return depot;
    }

    public void setDepot(ArrayList<Location> depot) {
        this.depot = depot;
    }
}
