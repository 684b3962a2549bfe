/*
 * Represents one leg of a transport order and works out its scheduling data for the heuristic
 * solver. The caller assigns the leg's type (IF, EF, IE, EE or WT) and its mode. setLocations and
 * setTW then fill the candidate origins, destinations and time windows from the underlying
 * Request, which is cast to RequestImExport or RequestTransferWarehouse according to its type.
 * Once origin and destination are chosen, the duration getters, updateFinishedTime and the action
 * getters read them together with the mode, so those must be set first. Legs are chained through
 * preReq and sucReq, and the original* fields let recoverModeReq and recoverOrderReq undo changes
 * the solver makes.
 */
package draridor.model.request;

import java.util.ArrayList;
import java.util.Collections;

import draridor.model.instance.Instance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.time.DateTime;
import draridor.model.utility.PairII;
import draridor.model.vehicle.Container;
import draridor.model.vehicle.Mooc;
import draridor.model.vehicle.Tractor;
import draridor.solver.heuristic.ArcInformation;
import draridor.solver.heuristic.Route;

public class ProcessedRequest {
    /**
     * Leg type codes compared against type. Which Request subclass originReq is cast to depends on
     * them, and the time, action and tractor checks branch on them.
     */
    public static String IF = "IF";
    public static String EF = "EF";
    public static String IE = "IE";
    public static String EE = "EE";
    public static String WT = "WT";
    /**
     * Mode codes stored in modeWithObj and modeWithObjDes. setModeWithObj maps warehouse process
     * types to them, and discharge makes updateFinishedTime end the leg at arrival.
     */
    public static String discharge = "Discharge";
    public static String stripMooc = "StripMooc";
    public static String stripCont = "StripCont";

    public Request originReq;
    public Location origin = null;
    public Location destination = null;
    /**
     * Candidate ends filled by setLocations. canSwapWithExReq tries each origin in turn, while
     * origin and destination hold the single location finally picked.
     */
    public ArrayList<Location> lstOrigin = new ArrayList<>();
    public ArrayList<Location> lstDestination = new ArrayList<>();
    /**
     * Either may stay null after setTW when the leg has no window at that end, for example
     * twOfOrigin of an EF leg.
     */
    public PairII twOfOrigin, twOfDestination;

    public String type = "";

    public String modeWithObj = "";

    /**
     * Mode recorded by setModeWithObj. recoverModeReq copies it back after the solver overwrites
     * modeWithObj, as canSwapWithExReq does when it tries discharge.
     */
    public String originalModeWithObj;

    // mode used at the destination warehouse
    public String modeWithObjDes = "";

    public double payloadWeight;
    /**
     * -1 means not yet computed, and resetState restores that value.
     */
    public int finishTime = -1, startTime = -1;

    // for solver
    public Mooc moocUsed = null;

    public Container containerUsed;


    /**
     * A swap leg reads its predecessor's mode in getProcessedTimeAtOrigin and getActionAtOri, so
     * preReq must be set for such legs. originalPreReq holds the value that recoverOrderReq
     * restores.
     */
    public ProcessedRequest preReq = null;

    public ProcessedRequest originalPreReq;

    public ProcessedRequest sucReq = null;
    public ProcessedRequest originalSucReq;


    // for swap empty request
    public boolean isSwapReq = false;

    /**
     * Keeps the source request and takes its container. Type, mode, locations and windows stay
     * unset until the caller assigns them.
     */
    public ProcessedRequest(Request _originReq) throws Exception {
        this.originReq = _originReq;
        this.containerUsed = _originReq.container;
    }

    /**
     * The copy shares the source request, locations and successor links but gets its own location
     * lists and window pairs, so list edits on the copy leave the original's lists unchanged.
     * preReq, originalPreReq, containerUsed, moocUsed, the times, modeWithObjDes and isSwapReq
     * keep their defaults.
     */
    public ProcessedRequest(ProcessedRequest copyReq) throws Exception {
        this.originReq = copyReq.originReq;
        this.origin = copyReq.origin;
        this.destination = copyReq.destination;
        this.lstOrigin = (ArrayList<Location>) copyReq.lstOrigin.clone();
        this.lstDestination = (ArrayList<Location>) copyReq.lstDestination.clone();

        this.twOfOrigin = (PairII) copyReq.twOfOrigin.clone();
        this.twOfDestination = (PairII) copyReq.twOfDestination.clone();

        this.type = copyReq.type;
        this.modeWithObj = copyReq.modeWithObj;
        this.originalModeWithObj = copyReq.originalModeWithObj;
        this.payloadWeight = copyReq.payloadWeight;
        this.sucReq = copyReq.sucReq;
        this.originalSucReq = copyReq.originalSucReq;
    }

    /**
     * Clears the per-attempt scheduling state so the leg can be evaluated again. Type, mode,
     * windows, candidate lists and chain links are kept.
     */
    public void resetState() {
        finishTime = -1;
        startTime = -1;
        origin = null;
        destination = null;
        moocUsed = null;
    }

    public void recoverModeReq() {
        modeWithObj = originalModeWithObj;

        // When the predecessor is a swap leg, it takes the restored mode too.
        if (preReq != null && preReq.isSwapReq) {
            preReq.modeWithObj = modeWithObj;
        }
    }

    public void recoverOrderReq() {
        preReq = originalPreReq;
        sucReq = originalSucReq;
    }

    /**
     * Sets the mode from the warehouse's processType and also stores it as originalModeWithObj. A
     * processType of 0 gives discharge, 1 gives stripMooc, and 2 or 3 give stripCont. Any other
     * value, or a location that is not a warehouse, throws.
     */
    public void setModeWithObj(Location loc) throws Exception {

        if (loc instanceof WareHouse)
        {
            int processType = ((WareHouse) loc).processType;

            switch (processType) {
                // discharge
                case 0:
                    modeWithObj = discharge;
                    break;
                // strip mooc
                case 1:
                    modeWithObj = stripMooc;
                    break;
                // strip cont
                case 2:
                case 3:
                    modeWithObj = stripCont;
                    break;
                default: throw new Exception("error mode of request");
            }

            originalModeWithObj = modeWithObj;
        }
        else
            throw new Exception("the location is not warehouse");

    }

    public void setTW() {
        twOfOrigin = null;
        twOfDestination = null;
        // Payload starts at the request's demand and is set to zero below for legs that carry an
        // empty container.
        payloadWeight = originReq.demand;

        // WT windows come straight from the transfer request's departure and destination windows.
        if (type.equals(WT)) {
            RequestTransferWarehouse transferReq = (RequestTransferWarehouse) originReq;

            twOfOrigin = new PairII(transferReq.earlyTimeAtDeparture, transferReq.lateTimeAtDepartTure);
            twOfDestination = new PairII(transferReq.earlyTimeAtDestination, transferReq.lateTimeAtDestination);

        } else {

            // empty container carries no payload
            if (type.equals(EE) || type.equals(IE))   payloadWeight = 0;

            // For a transfer request only an EE leg gets a window, and only at its destination.
            // Any other non-WT type leaves both windows null.
            if (originReq.type.equals(Request.transfer)) {
                if (type.equals(EE)) {
                    RequestTransferWarehouse whReq = (RequestTransferWarehouse) originReq;
                    WareHouse desWarehouse = (WareHouse) whReq.departureWareHouse;
                    // The EE leg must arrive early enough to finish the departure processing, plus
                    // the uncoupling step for strip modes, before the load window. Example: a
                    // window of 600 to 700, processing 30 and stripMooc with cutMoocDuration 20
                    // give 550 to 650.
                    int twStart = whReq.earlyTimeAtDeparture - whReq.processTimeAtDepartureWareHouse;
                    int twEnd = whReq.lateTimeAtDepartTure - whReq.processTimeAtDepartureWareHouse;

                    if (modeWithObj.equals(stripMooc)) {
                        twStart -= desWarehouse.cutMoocDuration;
                        twEnd -= desWarehouse.cutMoocDuration;
                    }
                    if (modeWithObj.equals(stripCont)) {
                        twStart -= desWarehouse.unlinkEmptyContainerDuration;
                        twEnd -= desWarehouse.unlinkEmptyContainerDuration;
                    }

                    // While startTime is still -1 this keeps twStart unchanged; a later known
                    // start raises the window's opening.
                    twStart = Math.max(twStart, startTime);

                    twOfDestination = new PairII(twStart, twEnd);
                }
            } else {
                // Windows follow the container's path: the depot for the EE origin and IE
                // destination, the port for the IF origin and EF destination, and the warehouse
                // for the remaining ends. The EF and IE origins stay null.
                RequestImExport imExportReq = (RequestImExport) originReq;

                if (type.equals(EE)) {
                    twOfOrigin = new PairII(imExportReq.earlyTimeAtDepot, imExportReq.lateTimeAtDepot);
                    twOfDestination = new PairII(imExportReq.earlyTimeAtWareHouse, imExportReq.lateTimeAtWareHouse);

                }
                if (type.equals(EF)) {
                    twOfDestination = new PairII(imExportReq.earlyTimeAtPort, imExportReq.lateTimeAtPort);
                }
                if (type.equals(IF)) {
                    twOfOrigin = new PairII(imExportReq.earlyTimeAtPort, imExportReq.lateTimeAtPort);
                    twOfDestination = new PairII(imExportReq.earlyTimeAtWareHouse, imExportReq.lateTimeAtWareHouse);
                }
                if (type.equals(IE)) {
                    twOfDestination = new PairII(imExportReq.earlyTimeAtDepot, imExportReq.lateTimeAtDepot);
                }
            }
        }
    }

    public void setLocations() {
        if (originReq.type.equals(Request.transfer)) {
            RequestTransferWarehouse transferReq = (RequestTransferWarehouse) originReq;

            if (type.equals(WT)) {
                // WT lists are filled only when they are empty, so lists the caller has already
                // set are kept.
                if (lstOrigin.size() == 0) lstOrigin.add(transferReq.departureWareHouse);
                if (lstDestination.size() == 0) lstDestination.add(transferReq.destinationWareHouse);
            } else if (type.equals(EE)) {
                lstDestination.add(transferReq.departureWareHouse);
                // An EE leg may start at any listed depot. The list is a copy, so edits by the
                // solver leave the request's list unchanged.
                lstOrigin = (ArrayList<Location>) transferReq.depotList.clone();
            } else {
                // The remaining transfer types run from the destination warehouse back to a return
                // depot.
                lstOrigin.add(transferReq.destinationWareHouse);
                lstDestination = (ArrayList<Location>) transferReq.returnDepotList.clone();
            }

        } else {
            RequestImExport imExportReq = (RequestImExport) originReq;

            // Each type fixes one end. Only the depot ends offer more than one candidate.
            if (type.equals(IE)) {
                lstOrigin.add(imExportReq.wareHouse);
                lstDestination = (ArrayList<Location>) imExportReq.depotList.clone();
            }
            if (type.equals(IF)) {
                lstOrigin.add(imExportReq.port);
                lstDestination.add(imExportReq.wareHouse);
            }
            if (type.equals(EE)) {
                lstDestination.add(imExportReq.wareHouse);
                lstOrigin = (ArrayList<Location>) imExportReq.depotList.clone();
            }
            if (type.equals(EF)) {
                lstOrigin.add(imExportReq.wareHouse);
                lstDestination.add(imExportReq.port);
            }
        }

    }

    /**
     * Returns the handling time at the chosen origin and throws if no origin is set. Strip modes
     * cast origin to WareHouse and use its link durations.
     */
    public int getProcessedTimeAtOrigin() throws Exception {
        if (origin == null) throw new Exception("null origin");

        int res = 0;

        if (originReq.type.equals(Request.transfer)) {
            RequestTransferWarehouse transferReq = (RequestTransferWarehouse) originReq;

            if (type.equals(WT)) {
                // A WT leg picks up a laden load. A stripped mooc is relinked, a stripped
                // container is linked as laden, and any other mode uses the departure processing
                // time.
                if (modeWithObj.equals(stripMooc))
                    res += ((WareHouse) origin).linkMoocDuration;
                else if (modeWithObj.equals(stripCont))
                    res += ((WareHouse) origin).linkLadenContainerDuration;
                else res += transferReq.processTimeAtDepartureWareHouse;

            } else if (type.equals(EE)) {
                res += origin.takingObjectDuration;
            } else {
                if (modeWithObj.equals(stripMooc)) res += ((WareHouse) origin).linkMoocDuration;
                else if (modeWithObj.equals(stripCont)) res += ((WareHouse) origin).linkEmptyContainerDuration;
            }
        } else {
            RequestImExport imExportReq = (RequestImExport) originReq;

            String ckMode = modeWithObj;
            String ckType = type;

            // A swap leg is timed as an IE pickup that uses its predecessor's mode.
            if (isSwapReq) {
                ckMode = preReq.modeWithObj;
                ckType = IE;
            }


            // IE picks up an empty container and EF a laden one, so under stripCont the type
            // chooses between the two link durations. Discharge adds nothing here.
            if (ckType.equals(IE) || ckType.equals(EF)) {
                if (ckMode.equals(stripMooc)) res += ((WareHouse) origin).linkMoocDuration;
                else if (ckMode.equals(stripCont)) {
                    if (ckType.equals(IE))
                        res += ((WareHouse) origin).linkEmptyContainerDuration;
                    else
                        res += ((WareHouse) origin).linkLadenContainerDuration;
                }
            }

            if (ckType.equals(IF)) {
                res += imExportReq.processTimeAtPort;
            }

            if (ckType.equals(EE)) {
                res += origin.takingObjectDuration;
            }
        }

        return res;
    }

    /**
     * WT legs read modeWithObjDes, the other legs modeWithObj, as getActionAtDes does. For
     * import/export EE and IF legs, any mode other than the strip modes falls back to
     * processTimeAtWareHouse.
     */
    public int getProcessedTimeAtDestination() throws Exception {
        if (destination == null) throw new Exception("null destination");

        int res = 0;

        if (originReq.type.equals(Request.transfer)) {
            RequestTransferWarehouse transferReq = (RequestTransferWarehouse) originReq;

            if (type.equals(WT)) {
                if (modeWithObjDes.equals(stripMooc))
                    res += ((WareHouse) destination).cutMoocDuration;
                else if (modeWithObjDes.equals(stripCont))
                    res += ((WareHouse) destination).unlinkLadenContainerDuration;
                else res += transferReq.processTimeAtDestinationWareHouse;

            } else if (type.equals(EE)) {
                if (modeWithObj.equals(stripMooc)) res += ((WareHouse) destination).cutMoocDuration;
                else if (modeWithObj.equals(stripCont)) res += ((WareHouse) destination).unlinkEmptyContainerDuration;
            } else {
                // Legs ending at a return depot add the location's returning time, whatever the
                // mode.
                res += destination.returningObjectDuration;
            }
        } else {
            RequestImExport imExportReq = (RequestImExport) originReq;

            // EE delivers an empty container and IF a laden one, which selects the unlink duration
            // under stripCont.
            if (type.equals(EE) || type.equals(IF)) {
                if (modeWithObj.equals(stripMooc))
                    res += ((WareHouse) destination).cutMoocDuration;
                else if (modeWithObj.equals(stripCont)) {
                    if (type.equals(EE))
                        res += ((WareHouse) destination).unlinkEmptyContainerDuration;
                    else
                        res += ((WareHouse) destination).unlinkLadenContainerDuration;
                } else res += imExportReq.processTimeAtWareHouse;
            }

            if (type.equals(IE)) {
                res += destination.returningObjectDuration;
            }

            if (type.equals(EF)) {
                res += imExportReq.processTimeAtPort;
            }
        }

        return res;
    }

    /**
     * Sets finishTime to when the destination warehouse is done with this leg's object. It throws
     * unless the destination is a warehouse and a successor exists. In discharge mode the leg
     * finishes at arrival. Otherwise processing time is added, and if the warehouse is busy during
     * that span the finish is pushed back by the wait.
     */
    public void updateFinishedTime(int arrivalAtDes) throws Exception {
        if (!(destination instanceof WareHouse) || sucReq == null) throw new Exception("");

        if (type.equals(WT)) {
            if (modeWithObjDes.equals(discharge)) {
                finishTime = arrivalAtDes;
                return;
            }
        } else {
            if (modeWithObj.equals(discharge)) {
                finishTime = arrivalAtDes;
                return;
            }
        }

        // Example: an arrival of 100 with processing 30 gives 130. If the warehouse is busy
        // between 100 and 130 and findServedTime returns 150, the finish becomes 130 + 50 = 180.
        int res = arrivalAtDes;

        if (originReq.type.equals(Request.transfer)) {
            RequestTransferWarehouse transferReq = (RequestTransferWarehouse) originReq;

            if (type.equals(EE)) {
                // For a transfer EE leg the destination is the departure warehouse, so its
                // processing time applies.
                res += transferReq.processTimeAtDepartureWareHouse;
            }
            if (type.equals(WT)) {
                res += transferReq.processTimeAtDestinationWareHouse;
            }
        } else {
            RequestImExport imExportReq = (RequestImExport) originReq;

            res += imExportReq.processTimeAtWareHouse;
        }

        if (!destination.availableTime.isFree(arrivalAtDes, res)) {
            int fiBusyTime = destination.availableTime.getFirstBusyTime(arrivalAtDes);
            int newArrivalAtDes = destination.findServedTime(fiBusyTime, DateTime.endTime);

            // A result of -1 means no free slot exists before DateTime.endTime, so the leg cannot
            // finish.
            if (newArrivalAtDes == -1) throw new Exception("not exist appropriate time");

            res += (newArrivalAtDes - arrivalAtDes);
        }

        finishTime = res;
    }

    /**
     * Names the arc action at the origin, treating swap legs as getProcessedTimeAtOrigin does. A
     * warehouse origin in any mode other than the strip modes maps to loadWH.
     */
    public String getActionAtOri() {

        String ckMode = modeWithObj;
        String ckType = type;

        if (isSwapReq) {
            ckMode = preReq.modeWithObj;
            ckType = IE;
        }

        if (ckType.equals(IF)) return ArcInformation.pickConPort;

        if (ckType.equals(EE)) return ArcInformation.pickConDep;

        if (ckMode.equals(stripMooc)) return ArcInformation.linkMoocWH;
        if (ckMode.equals(stripCont)) return ArcInformation.pickConWH;

        return ArcInformation.loadWH;
    }

    /**
     * Port and depot ends give fixed actions. Warehouse ends depend on the mode, read from
     * modeWithObjDes for WT and from modeWithObj otherwise. Discharge or any other mode falls back
     * to unloadWH for IF and WT, and to loadWH for EE.
     */
    public String getActionAtDes() {
        if (type.equals(EF)) return ArcInformation.deliverConPort;
        if (type.equals(IE)) return ArcInformation.returnCon;

        if (!type.equals(WT)) {
            if (modeWithObj.equals(stripMooc)) return ArcInformation.cutMoocWH;
            else if (modeWithObj.equals(stripCont)) return ArcInformation.leaveConWH;
            if (type.equals(IF)) return ArcInformation.unloadWH;
            else return ArcInformation.loadWH;
        } else {
            if (modeWithObjDes.equals(stripMooc)) return ArcInformation.cutMoocWH;
            else if (modeWithObjDes.equals(stripCont)) return ArcInformation.leaveConWH;
            return ArcInformation.unloadWH;
        }

    }

    /**
     * Returns false as soon as any candidate warehouse on the leg rejects the tractor. Origins are
     * checked for legs that start at a warehouse and destinations for legs that end at one; WT
     * checks both. Every listed location is cast to WareHouse.
     */
    public boolean ckAllowedTruck(Tractor veh) {
        if (type.equals(IE) || type.equals(EF) || type.equals(WT) || isSwapReq) {

            for (Location loc : lstOrigin) {
                WareHouse whLoc = (WareHouse) loc;
                if (!whLoc.checkAllowedTractor(veh)) return false;
            }
        }

        if (type.equals(IF) || type.equals(EE) || type.equals(WT)) {

            for (Location loc : lstDestination) {
                WareHouse whLoc = (WareHouse) loc;
                if (!whLoc.checkAllowedTractor(veh)) return false;
            }
        }

        return true;
    }

    /**
     * Checks whether, after preReq is served at one of this leg's origins and this leg picks up
     * there, one of exEmpReq's destinations can still be served in its window. Returns 1 if this
     * works with the current modes, 0 if it works only with both legs in discharge, and -1
     * otherwise. All three legs are reset first.
     */
    public int canSwapWithExReq(ProcessedRequest exEmpReq, Instance input) throws Exception {
        resetState();
        preReq.resetState();
        exEmpReq.resetState();

        // Containers that cannot swap rule the pair out before any timing is done.
        if (!this.containerUsed.canSwap(exEmpReq.containerUsed)) return -1;

        //  set up for first case without discharge mode
        for (Location imWH : lstOrigin) {
            WareHouse detailImWH = (WareHouse)imWH;

            PairII twAtImWH = preReq.twOfDestination;

            preReq.destination = imWH;

            int processedAtImWH = preReq.getProcessedTimeAtDestination();

            // Finds preReq's first service slot at this warehouse within its destination window;
            // -1 skips the warehouse.
            int fiServeTimeAtImWH = Route.getFirstServeTime(twAtImWH.first, twAtImWH.second, processedAtImWH, imWH);

            if (fiServeTimeAtImWH == -1) continue;

            int departTimeAtImWH = fiServeTimeAtImWH + processedAtImWH;
            // updateFinishedTime throws unless preReq.sucReq is set and this warehouse is its
            // destination.
            preReq.updateFinishedTime(departTimeAtImWH);

            this.origin = imWH;

            processedAtImWH = getProcessedTimeAtOrigin();

            if (input.isDebug) System.out.println(preReq.finishTime);
            // This leg's pickup cannot start before preReq finishes, and its window extends to
            // DateTime.endTime.
            fiServeTimeAtImWH = Route.getFirstServeTime(preReq.finishTime, DateTime.endTime, processedAtImWH, imWH);

            preReq.resetState();

            if (fiServeTimeAtImWH == -1) continue;

            departTimeAtImWH = fiServeTimeAtImWH + processedAtImWH;


            for (Location exWH : exEmpReq.lstDestination) {
                WareHouse detailExWH = (WareHouse)exWH;

                // Warehouse pairs whose allowed-tractor values share nothing are skipped, because
                // one tractor drives from one to the other.
                if (Collections.disjoint(detailImWH.allowedTractorMap.values(), detailExWH.allowedTractorMap.values()))
                    continue;

                int fiArrivalTimeAtExWH = departTimeAtImWH + imWH.getTravelTime(exWH, input);
                PairII twAtExWH = exEmpReq.twOfDestination;
                exEmpReq.destination = exWH;

                int processedAtExWH = exEmpReq.getProcessedTimeAtDestination();

                // Service at the export warehouse starts no earlier than both its window opening
                // and the arrival after travel. The first pair that fits returns 1.
                int fiServeTimeAtExWH = Route.getFirstServeTime(Math.max(twAtExWH.first, fiArrivalTimeAtExWH), twAtExWH.second, processedAtExWH, exWH);
                if (fiServeTimeAtExWH == -1) continue;
                return 1;
            }
        }


        //  set up for second case with discharge mode (cases like A->B discharge A', discharge B')
        if (!this.modeWithObj.equals(discharge)) {
            // The recursive call sees discharge and does not recurse again, so its 1 or -1 becomes
            // 0 or -1 here. recoverModeReq afterwards restores both legs from originalModeWithObj.
            preReq.modeWithObj = discharge;
            this.modeWithObj = discharge;
            int ckDischargeCase = this.canSwapWithExReq(exEmpReq, input);
            preReq.recoverModeReq();
            this.recoverModeReq();

            if (ckDischargeCase > -1) return 0;

        }
            // Reached when no pair fits, or when this leg was already in discharge mode.
            return -1;
    }
}
