/*
 * A type with no fields; constructing it does nothing.
 */
package draridor.model.vehicle;

public class Driver {

    public Driver() {
    }
}
