/*
 * Extends Location with per-warehouse settings: type codes, a vehicle constraint, mooc and
 * container handling durations, and a map of tractors allowed to serve it. The full constructor
 * fills all of them, while the short one sets only the Location part.
 */
package draridor.model.location;

import java.util.Map;

import draridor.model.time.AvailableTime;
import draridor.model.vehicle.Tractor;

public class WareHouse extends Location {

    public int processType;
    public int difficultType;

    public int vehicleConstraint;

    public int cutMoocDuration;
    public int linkMoocDuration;

    public int unlinkEmptyContainerDuration;
    public int unlinkLadenContainerDuration;

    public int linkEmptyContainerDuration;
    public int linkLadenContainerDuration;
    public Map<String, Tractor> allowedTractorMap;

    public WareHouse(String id, String code, int takingObjectDuration, int returningObjectDuration,
            AvailableTime availableTime) {

        // Leaves every warehouse field at 0 and allowedTractorMap null.
        super(id, code, takingObjectDuration, returningObjectDuration, availableTime);
    }

    public WareHouse(String id, String code, AvailableTime availableTime,

            int processType, int difficultType,

            int vehicleConstraint, int cutMoocDuration, int linkMoocDuration,

            int unlinkEmptyContainerDuration, int unlinkLadenContainerDuration,

            int linkEmptyContainerDuration, int linkLadenContainerDuration,
            Map<String, Tractor> allowedTractorMap) {
        // Passes 0 for the taking and returning durations inherited from Location.
        super(id, code, 0, 0, availableTime);

        this.processType = processType;
        this.difficultType = difficultType;

        this.vehicleConstraint = vehicleConstraint;
        this.cutMoocDuration = cutMoocDuration;
        this.linkMoocDuration = linkMoocDuration;

        this.unlinkEmptyContainerDuration = unlinkEmptyContainerDuration;
        this.unlinkLadenContainerDuration = unlinkLadenContainerDuration;

        this.linkEmptyContainerDuration = linkEmptyContainerDuration;
        this.linkLadenContainerDuration = linkLadenContainerDuration;
        this.allowedTractorMap = allowedTractorMap;
    }

    public boolean checkAllowedTractor(Tractor tractor) {
        // Looks up by tractor id. A key mapped to null counts as not allowed. The map must have
        // been set by the full constructor or by direct assignment.
        return allowedTractorMap.get(tractor.getId()) != null;
    }
}
