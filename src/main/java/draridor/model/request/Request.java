/*
 * Holds the fields shared by every order item: type, order identifiers, demand weight and
 * container. ProcessedRequest casts it to a subclass according to type.
 */
package draridor.model.request;

import draridor.model.vehicle.Container;

public class Request {
    // demand type
    public static String im = "import";
    public static String ex = "export";
    public static String transfer = "transfer";


    public String orderCode;
    public String orderItemId;
    public String type; // im, ex, transfer
    public double demand;
    public Container container;

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Delegates the swap test to the two containers, so both requests need one.
     */
    public boolean canSwap(Request request) {
        return this.container.canSwap(request.getContainer());
    }

    public Container getContainer() {
        return container;
    }
}
