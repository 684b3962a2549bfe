/*
 * Maps container category codes to how many containers of each category a trailer category
 * carries. A code missing from the map counts as 0.
 */
package draridor.model.vehicle;

import java.util.Map;

public class MoocCategory {
    private String id;
    private String code;
    private Map<String, Integer> contTypeQuantity;


    public int getContTypeQuantity(String type) {
        Integer quantity = contTypeQuantity.get(type);
        return quantity != null? quantity: 0;
    }

    public int getContQuantity(Container container) {
        return getContTypeQuantity(container.getCategoryCode());
    }

    public MoocCategory(String id, String code, Map<String, Integer> typeQuantity) {
        this.id = id;
        this.code = code;
        // The map is stored by reference, not copied.
        this.contTypeQuantity = typeQuantity;
    }
}
