/*
 * Builds and prices one tractor's route over an ordered list of processed requests, choosing the
 * trailer (mooc) for each leg and timing every visit. getCost walks listServeReq from the
 * tractor's depot. It picks or swaps moocs and calls ckMoocWithReq first as a test, then again
 * with isUpdate true to record cost, arcs and mooc busy intervals, and ends with mooc and tractor
 * return arcs. ckInsertReq tries each allowed position for a new request and keeps the first one
 * getCost finds feasible; otherwise it rebuilds the previous route. Busy intervals put on moocs
 * are logged in listAddedIntervals so resetState can remove them before every new evaluation.
 */
package draridor.solver.heuristic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import draridor.model.instance.Instance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.request.ProcessedRequest;
import draridor.model.time.DateTime;
import draridor.model.utility.PairII;
import draridor.model.vehicle.Mooc;
import draridor.model.vehicle.Tractor;

/**
 * Per-route mutable state: cost, lstArcInfo and the mooc reservations are all rebuilt by getCost,
 * so it must run again after any change to listServeReq.
 */
public class Route {
    public Instance input;
    public Tractor usedVeh;
    /**
     * Candidate moocs shared by every Route because the list is static; getCost scans it in order.
     */
    public static ArrayList<Mooc> lstCanUseMooc;
    /**
     * Moocs this route has reserved intervals on during the current evaluation; resetState walks
     * it to undo those reservations.
     */
    public Set<Mooc> setUsedMooc = new HashSet<Mooc>();
    /**
     * Moocs picked at depots in the last feasible evaluation; isCanUseMooc lets these be reused
     * even when ckAvailable is false, and a feasible getCost replaces the list with its own picks.
     */
    public ArrayList<Mooc> lstPickedMooc = new ArrayList<Mooc>();
    /**
     * Moocs that must be picked again, in this order, before any free choice; getCost consumes it
     * through idxMustPickedMooc and throws if one of them fails.
     */
    public ArrayList<Mooc> lstMustPickedMooc = new ArrayList<Mooc>();

    /**
     * Arcs of the route in travel order, appended by getCost and ckMoocWithReq; getCost reads the
     * last one to learn where the tractor stands and which mooc it pulls.
     */
    public ArrayList<ArcInformation> lstArcInfo = new ArrayList<ArcInformation>();
    /**
     * Per mooc id, the busy intervals this route added; every mooc id in the instance gets an
     * empty list in the constructor, so lookups by those ids find a list.
     */
    public Map<String, ArrayList<PairII>> listAddedIntervals = new HashMap<String, ArrayList<PairII>>();
    /**
     * Requests in service order; chained requests linked by preReq/sucReq that sit next to each
     * other are served together.
     */
    public ArrayList<ProcessedRequest> listServeReq = new ArrayList<ProcessedRequest>();
    /**
     * True while a freshly picked mooc is being tried; ckMoocWithReq then checks and reserves the
     * mooc from the moment it is taken at its depot instead of from the given time.
     */
    public boolean isCkMooc; // variable use in update mode and get cost mode
    public double cost = 0;
    /**
     * Sentinel returned by getCost when some request has no feasible mooc; ckInsertReq compares
     * against it by equality.
     */
    public static double infeasibleValue = -1; // feasible solution has objective value >= 0 always    

    /**
     * Set by ckMoocWithReq when isCkMooc is true: service start at origin, minus travel from the
     * pick depot, minus that depot's taking duration. getCost uses it to time the pick and return
     * arcs.
     */
    public int firstArrPickMoocTime; // arrival time to choose mooc
    
    /**
     * Creates an empty route; cost stays 0 and no intervals are logged until getCost runs.
     */
    Route(Instance input, Tractor usedVeh){
        this.input = input;
        this.usedVeh = usedVeh;
        for(String moocId: input.moocMap.keySet()){
            ArrayList<PairII> newList= new ArrayList();
            listAddedIntervals.put(moocId, newList);
        }
    }
    
    /**
     * Undoes the previous evaluation: removes every busy interval this route put on its moocs,
     * resets each served request and restores its mode, then clears the used-mooc set and the
     * arcs. lstPickedMooc and lstMustPickedMooc are kept because the next evaluation depends on
     * them.
     */
    public void resetState(){
        cost = 0;
        for (Mooc mooc : setUsedMooc) {
            String idMooc = mooc.getId();
            // Only intervals logged by this route are removed, so reservations other routes made
            // on the same mooc stay.
            for(PairII interval : listAddedIntervals.get(idMooc)){
                mooc.removeBusyIntervals(interval);
            }
            listAddedIntervals.get(idMooc).clear();
        }
        for(ProcessedRequest req: listServeReq){
            // Requests are restored here because getCost and ckMoocWithReq overwrite modeWithObj,
            // moocUsed, origin and destination on them.
            req.resetState();
            req.recoverModeReq();
        }
        setUsedMooc.clear();
        lstArcInfo.clear();     
    }
    
    public void addMooc(Mooc valMooc){
        setUsedMooc.add(valMooc);
    }
    
    /**
     * Returns the earliest time service can start at loc within [minArrivalTime, maxArrivalTime],
     * or -1. If the first slot found is not free for the whole processing time, the search runs
     * once more, starting from the time getFirstBusyTime gives for that slot, and that second
     * result is returned as found.
     */
    public static int getFirstServeTime(int minArrivalTime, int maxArrivalTime, int processedTime, Location loc){
        int firstServedTime = loc.findServedTime(minArrivalTime, maxArrivalTime);
        if(firstServedTime == -1) return -1;
        int departTime = firstServedTime + processedTime;
        if(!loc.availableTime.isFree(firstServedTime, departTime)){
            int fiBusyOri = loc.availableTime.getFirstBusyTime(firstServedTime);
            firstServedTime = loc.findServedTime(fiBusyOri, maxArrivalTime);
        }
        return firstServedTime;
    }
    
    /**
     * The mooc obj is the new mooc we use to transport; when mooc obj = null,
     * the mooc used by the previous request is taken over.
     * */
    
    public boolean ckMoocWithReq(Mooc mooc, ProcessedRequest req, int time, Location loc, boolean isUpdate) throws Exception{
        // Tests serving req from loc at time with mooc, and with isUpdate also records it. Checks
        // run in order: capacity, nearest origin/destination pair, service windows at both ends,
        // mooc and tractor availability until their return, then the chained successor in
        // discharge mode by recursion. Returns false at the first check that fails. Request state
        // is reset first so an earlier call leaves no choice behind.
        req.resetState();
        // The request records an explicit mooc only on an update; when mooc is null the
        // predecessor's mooc is taken over further down.
        if(isUpdate && mooc != null) req.moocUsed = mooc;
        double reqDemand = req.payloadWeight;
        if(!req.isSwapReq){
            // For EE requests in stripMooc mode, the whole original demand is checked instead of
            // payloadWeight.
            if(req.type.equals(ProcessedRequest.EE) && req.modeWithObj.equals(ProcessedRequest.stripMooc)){ 
                // only consider EE case cannot distribute      
                // thi variable is used only when the request change mode
                reqDemand = req.originReq.demand;
            }            
        }else{
            if(req.preReq.originReq.type.equals(ProcessedRequest.stripMooc)){
                reqDemand = req.sucReq.originReq.demand;
            }        
        }
        if(input.isDebug) {
            System.out.println("demand: " + reqDemand);
            if(mooc != null) System.out.println("mooc cap: " + mooc.getCapacity());
        }
        // Capacity is checked only for an explicit mooc; a mooc taken over from the predecessor
        // (mooc null) is not compared.
        if(mooc != null && mooc.getCapacity() < reqDemand) return false;
        /**
         * Choose the origin and destination pair with the least travel time.
         */
        if(input.isDebug) System.out.println("pass capacity");
        // get(0) needs both lists non-empty. The chosen pair minimises travel loc→origin plus
        // origin→destination; for example 10+30 beats 5+50, and ties keep the earlier pair because
        // only a strictly smaller time replaces it.
        Location choseOri = req.lstOrigin.get(0);
        Location choseDes = req.lstDestination.get(0);
        int minTimeReq = loc.getTravelTime(choseOri, input) + choseOri.getTravelTime(choseDes, input);
        for(Location valOri: req.lstOrigin){
            for(Location valDes: req.lstDestination){
                int valTimeReq = loc.getTravelTime(valOri, input) + valOri.getTravelTime(valDes, input);
                if(minTimeReq > valTimeReq){
                    minTimeReq = valTimeReq;
                    choseOri = valOri;
                    choseDes = valDes;
                }
            }
        }
        
        /**
         * Last departure time should not greater than first service time
         */
        req.origin = choseOri;
        req.destination = choseDes;
        // Earliest arrival at origin, raised to the predecessor's finish time and to the start of
        // the origin window; the window's end caps the search, otherwise DateTime.endTime does.
        int fiArrivalAtOri = time + loc.getTravelTime(choseOri, input);
        int maxArrivalTime = DateTime.endTime;
        int minArrivalTime = fiArrivalAtOri;
        /**
         * Must arrive at origin when fill-in request finished
         */
        if(req.preReq != null){
            minArrivalTime = Math.max(minArrivalTime, req.preReq.finishTime);
        }
        
        if(req.twOfOrigin != null) {
            minArrivalTime = Math.max(minArrivalTime, req.twOfOrigin.first);
            maxArrivalTime = req.twOfOrigin.second;
        }
        
        int firstServedTimeOri = getFirstServeTime(minArrivalTime, maxArrivalTime, req.getProcessedTimeAtOrigin(), req.origin);
        if(firstServedTimeOri == -1){
            return false;
        }        
        int departTimeOri = firstServedTimeOri + req.getProcessedTimeAtOrigin();

        if(input.isDebug) System.out.println("pass turn 1");
        
        // With no mooc given, req.preReq must be non-null and already hold a mooc; a missing mooc
        // there throws.
        if(mooc == null){
            mooc = req.preReq.moocUsed;
            req.moocUsed = mooc;
            if(mooc == null) throw new Exception("error in update turn 2");
        }
        if(input.isDebug) System.out.println("Mooc info: " + mooc.getId());
        
        // When the predecessor was in discharge mode at its destination, no turn-1 cost or arc is
        // recorded. A WT predecessor's mode there is modeWithObjDes.
        if(isUpdate && !(req.preReq != null && (req.preReq.type.equals(ProcessedRequest.WT) ? req.preReq.modeWithObjDes : req.preReq.modeWithObj).equals(ProcessedRequest.discharge))){
            addCost(loc,choseOri);
            ArcInformation turn1ArcInfo = new ArcInformation(loc, req.origin, mooc, req.originReq);
            turn1ArcInfo.setDepartureAtSource(firstServedTimeOri - loc.getTravelTime(choseOri, input));
            turn1ArcInfo.setArrivalAtDes(firstServedTimeOri);
            turn1ArcInfo.action = req.getActionAtOri();
            turn1ArcInfo.usedContainers.add(req.containerUsed);
            lstArcInfo.add(turn1ArcInfo);
        }
        
        // Destination timing mirrors the origin: earliest arrival is departure from origin plus
        // origin→destination travel, bounded by the destination window when there is one.
        int fiArrivalAtDes = departTimeOri + choseOri.getTravelTime(choseDes, input);
        maxArrivalTime = DateTime.endTime;
        minArrivalTime = fiArrivalAtDes;
        if(req.sucReq != null){
            // do nothing
        }
        if(req.twOfDestination != null){
            minArrivalTime = Math.max(minArrivalTime, req.twOfDestination.first);
            maxArrivalTime = req.twOfDestination.second;
        }

        int firstServedTimeDes = getFirstServeTime(minArrivalTime, maxArrivalTime, req.getProcessedTimeAtDestination(), req.destination);
        if(firstServedTimeDes == -1){
            return false;
        }  

        int departTimeDes = firstServedTimeDes + req.getProcessedTimeAtDestination();
        
        if(input.isDebug) System.out.println("pass turn 2");
        
        // service cost
        if(isUpdate){
            // Service arc origin→destination; for a swap request the predecessor's original
            // request is put at the front of servedReq and the arc is flagged, which
            // countNumOfSwap counts.
            addCost(req.origin, req.destination);
            ArcInformation turn2ArcInfo = new ArcInformation(req.origin, req.destination, mooc,  req.originReq);
            turn2ArcInfo.setDepartureAtSource(firstServedTimeDes - choseOri.getTravelTime(choseDes, input));
            turn2ArcInfo.setArrivalAtDes(firstServedTimeDes);
            turn2ArcInfo.action = req.getActionAtDes();
            turn2ArcInfo.usedContainers.add(req.containerUsed);
            if(req.isSwapReq){
                turn2ArcInfo.servedReq.add(0, req.preReq.originReq);
                turn2ArcInfo.isSwap = true;
            }
            lstArcInfo.add(turn2ArcInfo);
        }
        
        // return mooc cost
        Location depotReturnMooc = req.destination.getMinTimeLocEnd(input, mooc.getReturnDepotList());
        if(input.isDebug) System.out.println("departure time at des: " + departTimeDes);
        int minReturnMoocTime = departTimeDes + req.destination.getTravelTime(depotReturnMooc, input) + depotReturnMooc.returningObjectDuration;
        if(input.isDebug) System.out.println("min returning mooc time: " + minReturnMoocTime);
        
        if(req.getActionAtDes().equals(ArcInformation.cutMoocWH)){
            depotReturnMooc = req.destination;
            minReturnMoocTime = departTimeDes;
        }
        // The mooc must be free from when it is taken until its return time: from its depot for a
        // new pick (isCkMooc), from the predecessor's finish when linking a mooc left at a
        // warehouse, otherwise from time. For example, taken at 200 and returned at 540 means
        // [200, 540] must be free.
        if(isCkMooc){
            int startTakeMooc = firstServedTimeOri - loc.getTravelTime(choseOri, input) - loc.takingObjectDuration;
            if(!mooc.getAvailableTime().isFree(startTakeMooc,minReturnMoocTime)){
                return false;
            }       
        }else{
            if(req.getActionAtOri().equals(ArcInformation.linkMoocWH)){
                if(!mooc.getAvailableTime().isFree(req.preReq.finishTime, minReturnMoocTime)){
                    return false;
                }
            }else{
                if(!mooc.getAvailableTime().isFree(time,minReturnMoocTime)){
                    return false;
                }
            }
        }
        if(input.isDebug) System.out.println("pass return mooc");
        
        // return truck to depot
        Location depotReturnTruck = depotReturnMooc.getMinTimeLocEnd(input, usedVeh.getReturnDepotList());
        int minReturnTruckTime = minReturnMoocTime + depotReturnMooc.getTravelTime(depotReturnTruck, input);
        if(!usedVeh.getAvailableTime().isFree(time,minReturnTruckTime)){
            return false;
        }
        
        if(input.isDebug) {
            System.out.println("min returning truck time: " + minReturnTruckTime);
            System.out.println("pass return truck");
        }
        
        if(isCkMooc){
            /**
            * When a new mooc is picked at a depot, the time of that pick is recorded for the
            * pick and return arcs that getCost builds after this test call
            */
            firstArrPickMoocTime = firstServedTimeOri - loc.getTravelTime(choseOri, input) - loc.takingObjectDuration;
        }
        
        // add to the list
        if(isUpdate){
            // Reservations end at departTimeDes - 1, not at the return time checked above, so the
            // same mooc can go on to the next request from departTimeDes; getCost takes the last
            // logged interval's end plus 1 as its next start. Each interval is logged so
            // resetState can undo it.
            addMooc(mooc);
            if(isCkMooc){
                int startTakeMooc = firstServedTimeOri - loc.getTravelTime(choseOri, input) - loc.takingObjectDuration;
                firstArrPickMoocTime = startTakeMooc;
                mooc.getAvailableTime().setBusyTime(startTakeMooc, departTimeDes - 1);
                listAddedIntervals.get(mooc.getId()).add(new PairII(startTakeMooc, departTimeDes-1));
            } else{
                if(req.getActionAtOri().equals(ArcInformation.linkMoocWH)){
                    mooc.getAvailableTime().setBusyTime(req.preReq.finishTime, departTimeDes - 1);
                    listAddedIntervals.get(mooc.getId()).add(new PairII(req.preReq.finishTime, departTimeDes-1));
                }else{
                    mooc.getAvailableTime().setBusyTime(time, departTimeDes - 1);
                    listAddedIntervals.get(mooc.getId()).add(new PairII(time, departTimeDes-1));
                }
            }
        }
        // Only chained requests in discharge mode are served here by recursion. WT checks
        // modeWithObjDes, or a successor that getCost serves together with it in discharge mode,
        // and the other types also need a warehouse destination. isCkMooc is
        // forced false so the successor keeps the same mooc, and it is restored on both the
        // failing and the passing path.
        if(req.sucReq != null){
            // The departure time from the destination is passed to updateFinishedTime before the
            // successor is checked, because the successor's origin timing reads preReq.finishTime.
            req.updateFinishedTime(departTimeDes);
            boolean isCkTurn3 = false;
            if(req.type.equals(ProcessedRequest.WT)){
                if(req.modeWithObjDes.equals(ProcessedRequest.discharge) || req.sucReq.modeWithObj.equals(ProcessedRequest.discharge)) isCkTurn3 = true;
            }else{
                if(req.modeWithObj.equals(ProcessedRequest.discharge) && req.destination instanceof WareHouse) isCkTurn3 = true;
            }
            if(isCkTurn3){
                /**
                * We need to check whether we can service the next request using the same mooc.
                */
                boolean oldIsCkMooc = isCkMooc; 
                isCkMooc = false;
                // The successor starts from this destination at departTimeDes with the same mooc,
                // and if any later step of the chain fails, this request fails too.
                if(!ckMoocWithReq(mooc, req.sucReq, departTimeDes, req.destination, isUpdate)){
                    isCkMooc = oldIsCkMooc;
                    return false;
                } 
                isCkMooc = oldIsCkMooc;
            }
        }
        if(input.isDebug) System.out.println("pass turn 3");
        return true;
    }
    
    /**
     * Cost sums distances, not travel times.
     */
    public void addCost(Location source, Location dest){
        cost += source.getDistance(dest, input);
    }
    
    /**
     * A mooc qualifies if it reports itself available or if this route picked it in the last
     * feasible evaluation.
     */
    public boolean isCanUseMooc(Mooc valMooc){
        return valMooc.ckAvailable() || lstPickedMooc.contains(valMooc);
    }

    /**
     * Rebuilds the route from scratch: resetState undoes earlier reservations, then requests are
     * served in order starting from the tractor's depot. Each request is tested before it is
     * recorded. A mooc is picked when none is attached, and when the attached one cannot serve, it
     * is returned and another is picked. On failure lstPickedMooc is restored and infeasibleValue
     * returned; on success the total distance is returned.
     */
    public double getCost(boolean isUpdate) throws Exception{
        resetState();
        // An empty route has no picks to keep, so both mooc lists are cleared.
        if(listServeReq.size() == 0){
            lstPickedMooc.clear();
            lstMustPickedMooc.clear();
            return 0; // we don't visit anything
        }
        
        // The first request, or its predecessor if it has one, sets the start: the end of its
        // destination window, else of its origin window, else DateTime.endTime, is passed to
        // usedVeh.getFirstServeTime.
        int lastTW = DateTime.endTime;
        ProcessedRequest firstReq = listServeReq.get(0);
        if(firstReq.preReq != null) firstReq = firstReq.preReq;
        if(firstReq.twOfDestination != null){
            lastTW = firstReq.twOfDestination.second;
        }else{
        	if(firstReq.twOfOrigin != null){
        		lastTW = firstReq.twOfOrigin.second;
        	}
        }
        
        int curTime = usedVeh.getFirstServeTime(lastTW);
        Location curLoc = usedVeh.getDepot();
        isCkMooc = false;
        Mooc curMooc = null;
        ArrayList<Mooc> curLstPickMooc = new ArrayList<Mooc> ();
        // Copy to restore on failure, because lstPickedMooc.remove below edits the live list.
        ArrayList<Mooc> savedLstPickMooc = (ArrayList<Mooc>)lstPickedMooc.clone();
        // Position in lstMustPickedMooc; each fresh pick consumes the next entry while any remain.
        int idxMustPickedMooc = 0;
        boolean testRes = false;
        int arrivalToPickMooc = 0;
        Location pickMoocLoc = null;
        int arrivalToReturnMooc = 0;
        Location returnMoocLoc = null;
        for(int curIdReq = 0; curIdReq < listServeReq.size(); curIdReq ++){
            ProcessedRequest curReq = listServeReq.get(curIdReq);
            if(input.isDebug){
            	System.out.println(usedVeh.getId());
                System.out.println("current id req" + curIdReq);
                System.out.println(curReq.modeWithObj);
                System.out.println(curReq.type);
                System.out.println(curReq.originReq.getOrderItemId());
                if(curReq.preReq != null) System.out.println(listServeReq.indexOf(curReq.preReq));
            }
            
            // serve consecutive chained requests together in discharge mode
            if(curIdReq + 1 < listServeReq.size()){
                ProcessedRequest nxtReq = listServeReq.get(curIdReq+ 1);
                ProcessedRequest nxtOfNxtReq = (curIdReq + 2 < listServeReq.size()?listServeReq.get(curIdReq + 2):null);
                if(curReq.sucReq != null){
                    if(curReq.sucReq == nxtReq){
                        curReq.modeWithObj = ProcessedRequest.discharge;
                        nxtReq.modeWithObj = ProcessedRequest.discharge;
                        curIdReq++;
                        if(nxtReq.sucReq != null){
                            if(nxtOfNxtReq == nxtReq.sucReq){
                                nxtOfNxtReq.modeWithObj = ProcessedRequest.discharge;
                                curIdReq++;
                            }
                        }
                    }else{
                        if(curReq.sucReq.sucReq != null){
                            if(nxtReq == curReq.sucReq.sucReq){
                                curReq.modeWithObj = ProcessedRequest.discharge;
                                curReq.sucReq.modeWithObj = ProcessedRequest.discharge;
                                nxtReq.modeWithObj = ProcessedRequest.discharge;
                                curIdReq++;
                            }
                        }
                    }
                }                    
            }
            
            // A request in discharge mode by its own warehouse, with a predecessor, is served
            // starting from that predecessor, so the chain is handled from its origin.
            if(curReq.originalModeWithObj.equals(ProcessedRequest.discharge) && curReq.preReq != null) 
                curReq = curReq.preReq; // we want to service at origin
            // Each request starts outside pick mode; isCkMooc is set true only while fresh moocs
            // are tried.
            isCkMooc = false;
            // No mooc attached: unless the origin action links a mooc left at a warehouse, a new
            // mooc has to be picked.
            if(curMooc == null){
                // the case where we may link a mooc
                if(!curReq.getActionAtOri().equals(ArcInformation.linkMoocWH)){ 
                    // we can not link a mooc in the previous time so we need use another mooc to service
                    isCkMooc = true;
                    testRes = false;
                    // We need to decide which mooc to choose                
                    for(Mooc testMooc:lstCanUseMooc){
                        if(!isCanUseMooc(testMooc)) continue;
                        if(idxMustPickedMooc < lstMustPickedMooc.size()){
                            // we must use the used mooc to have a feasible solution
                            // at this point, we known exactly which mooc to choose
                            testMooc  = lstMustPickedMooc.get(idxMustPickedMooc);
                        }
                        pickMoocLoc = testMooc.getDepot();
                        // The test starts at the pick depot: current time plus travel there plus
                        // the depot's taking duration. For example, 480 plus 30 travel plus 15
                        // taking gives 525.
                        arrivalToPickMooc = curTime + curLoc.getTravelTime(pickMoocLoc, input);
                        testRes = ckMoocWithReq(testMooc, curReq, arrivalToPickMooc + pickMoocLoc.takingObjectDuration, pickMoocLoc, false);
                        if(idxMustPickedMooc < lstMustPickedMooc.size()){
                            if(!testRes) throw new Exception("must be feasible when using old mooc");
                            idxMustPickedMooc ++;
                        }
                        if(testRes){
                            curMooc = testMooc;
                            break; // we do not care whether we have a feasible solution for the next requests
                        }
                    }
                    if(testRes){
                        // Removing the mooc from lstPickedMooc keeps a later request in this run
                        // from reusing it through isCanUseMooc.
                        lstPickedMooc.remove(curMooc); // we cannot use this mooc next time
                        curLstPickMooc.add(curMooc);
                        addCost(curLoc,pickMoocLoc);
                        // The pick arc goes in before the update call below adds the request's
                        // arcs, keeping lstArcInfo in travel order; its times come from
                        // firstArrPickMoocTime set by the successful test.
                        ArcInformation valArcInfo = new ArcInformation(curLoc, pickMoocLoc, curMooc, null);
                        valArcInfo.action = ArcInformation.pickMoocDep;
                        valArcInfo.setDepartureAtSource(firstArrPickMoocTime - curLoc.getTravelTime(pickMoocLoc, input));
                        valArcInfo.setArrivalAtDes(firstArrPickMoocTime); 
                        lstArcInfo.add(valArcInfo);
                        ckMoocWithReq(curMooc, curReq,arrivalToPickMooc + pickMoocLoc.takingObjectDuration, pickMoocLoc, true);
                    }                   
                }else{
                    // we have mooc to set in moocWH
                    testRes = ckMoocWithReq(curMooc, curReq, curTime, curLoc, false);
                    // Linking: curMooc is null here, so ckMoocWithReq takes over the predecessor's
                    // mooc.
                    if(testRes) ckMoocWithReq(curMooc, curReq, curTime, curLoc, true);
                }
            }else{
                // A mooc is already attached: keep it if it can serve; otherwise return it to its
                // nearest return depot and pick another.
                testRes = ckMoocWithReq(curMooc, curReq, curTime, curLoc, false);
                if(!testRes){
                    Mooc oldMoc = curMooc;
                    returnMoocLoc = curLoc.getMinTimeLocEnd(input, curMooc.getReturnDepotList());
                    arrivalToReturnMooc = curTime + curLoc.getTravelTime(returnMoocLoc, input);
                    
                    isCkMooc = true;
                    for(Mooc testMooc:lstCanUseMooc){
                        if(!isCanUseMooc(testMooc)) continue;
                        if(idxMustPickedMooc < lstMustPickedMooc.size()){
                            // we must use the used mooc to have a feasible solution
                            testMooc  = lstMustPickedMooc.get(idxMustPickedMooc);
                        }
                        pickMoocLoc = testMooc.getDepot();
                        // Pick timing chains arrival at the return depot, its returning duration,
                        // then travel to the new mooc's depot.
                        arrivalToPickMooc = arrivalToReturnMooc + returnMoocLoc.returningObjectDuration + returnMoocLoc.getTravelTime(pickMoocLoc, input); 
                        testRes = ckMoocWithReq(testMooc, curReq, arrivalToPickMooc + pickMoocLoc.takingObjectDuration, pickMoocLoc, false);
                        if(idxMustPickedMooc < lstMustPickedMooc.size()){
                            if(!testRes) throw new Exception("must be feasible when using old mooc");
                            idxMustPickedMooc ++;                           
                        }
                        if(testRes){
                            curMooc = testMooc;
                            break;
                        }
                    }
                    if(testRes){
                        lstPickedMooc.remove(curMooc); // we cannot use this mooc next time
                        curLstPickMooc.add(curMooc);
                        // return current mooc
                        arrivalToReturnMooc = firstArrPickMoocTime - (returnMoocLoc.returningObjectDuration + returnMoocLoc.getTravelTime(pickMoocLoc, input));
                        addCost(curLoc, returnMoocLoc);
                        ArcInformation valArcReturnInfo = new ArcInformation(curLoc, returnMoocLoc, oldMoc, null);
                        valArcReturnInfo.action = ArcInformation.returnMooc;
                        valArcReturnInfo.setDepartureAtSource(arrivalToReturnMooc - curLoc.getTravelTime(returnMoocLoc, input));
                        valArcReturnInfo.setArrivalAtDes(arrivalToReturnMooc); 
                        lstArcInfo.add(valArcReturnInfo);
                        // pick another mooc
                        addCost(returnMoocLoc, pickMoocLoc);
                        ArcInformation valArcPickInfo = new ArcInformation(returnMoocLoc, pickMoocLoc, curMooc, null);
                        valArcPickInfo.action = ArcInformation.pickMoocDep;
                        valArcPickInfo.setDepartureAtSource(arrivalToReturnMooc + returnMoocLoc.returningObjectDuration);
                        valArcPickInfo.setArrivalAtDes(firstArrPickMoocTime); 
                        lstArcInfo.add(valArcPickInfo);
                        ckMoocWithReq(curMooc, curReq, arrivalToPickMooc + pickMoocLoc.takingObjectDuration, pickMoocLoc, true);
                    }
                }else{
                    ckMoocWithReq(curMooc, curReq, curTime, curLoc, true);
                }
            }
            // One request without a feasible mooc makes the whole route infeasible; reservations
            // made so far stay until the next resetState.
            if(!testRes){                
                lstPickedMooc = savedLstPickMooc;   
                return infeasibleValue;
            }
            // The last arc gives the current place and mooc; the next start is one after the end
            // of that mooc's last logged interval, which is the departure from the last
            // destination served.
            ArcInformation lastArcInfo = lstArcInfo.get(lstArcInfo.size() - 1);
            curLoc = lastArcInfo.desLoc;
            curMooc = lastArcInfo.usedMooc; // we do not update the mooc information here

            // move to next service of the currentrequest      
            ArrayList<PairII> lstAddedBusyTimeMooc = listAddedIntervals.get(curMooc.getId());
            curTime = lstAddedBusyTimeMooc.get(lstAddedBusyTimeMooc.size()-1).second + 1;
            // After cutMoocWH the mooc stays at the warehouse, so the next request must link it or
            // pick another.
            if(lastArcInfo.action.equals(ArcInformation.cutMoocWH)) curMooc = null;
        }

        lstPickedMooc = curLstPickMooc; // we update the moocs we can use
        
        // A mooc still attached is taken to its nearest return depot before the tractor heads
        // home.
        if(curMooc != null){
            returnMoocLoc = curLoc.getMinTimeLocEnd(input, curMooc.getReturnDepotList());
            arrivalToReturnMooc = curTime + curLoc.getTravelTime(returnMoocLoc, input);
            addCost(curLoc, returnMoocLoc);
            ArcInformation valArcReturnInfo = new ArcInformation(curLoc, returnMoocLoc, curMooc, null);
            valArcReturnInfo.action = ArcInformation.returnMooc;
            valArcReturnInfo.setDepartureAtSource(curTime);
            valArcReturnInfo.setArrivalAtDes(arrivalToReturnMooc); 
            lstArcInfo.add(valArcReturnInfo);
            curTime = arrivalToReturnMooc + returnMoocLoc.returningObjectDuration;
            curLoc = returnMoocLoc;
        }
        
        // The closing arc carries no mooc, and its distance is included in the cost.
        Location returnTruckLoc = curLoc.getMinTimeLocEnd(input, usedVeh.getReturnDepotList());
        int arrivalToReturnTruck = curTime + curLoc.getTravelTime(returnTruckLoc, input);
        addCost(curLoc, returnTruckLoc);
        ArcInformation valArcReturnInfo = new ArcInformation(curLoc, returnTruckLoc, null, null);
        valArcReturnInfo.action = ArcInformation.returnTractor;
        valArcReturnInfo.setDepartureAtSource(curTime);
        valArcReturnInfo.setArrivalAtDes(arrivalToReturnTruck);  
        lstArcInfo.add(valArcReturnInfo);
        return cost;
    }
    
    /**
     * Counts the arcs that ckMoocWithReq flagged as swaps in the last evaluation.
     */
    public int countNumOfSwap(){
        int res = 0;
        for(ArcInformation arcInfo: lstArcInfo){
            if(arcInfo.isSwap) res ++;
        }
        return res;
    }
    /**
     * Tries to insert addedReq, checking truck capacity and allowance first, then each position
     * from the earliest allowed one to the end. The first position where getCost finds the route
     * feasible is kept, and the route stays evaluated with it. If no position works, the request
     * is taken out again, its state is restored, and the old route is rebuilt with the same mooc
     * picks.
     */
    public boolean ckInsertReq(ProcessedRequest addedReq) throws Exception{
        if(addedReq.payloadWeight > usedVeh.getCapacity()) return false;
        if(!addedReq.ckAllowedTruck(usedVeh)) return false;
        if(input.isDebug){
            System.out.println("list picked mooc: ");
            for(Mooc mooc: lstPickedMooc){
                System.out.println(mooc.getId());
            }
        }
        double originalCost = cost;
        
        // Insertion must come after the predecessor and the predecessor's predecessor; indexOf
        // gives -1 for an absent one, so the bound then stays 0.
        int endPos = listServeReq.size();
        int startPos = 0;
        if(addedReq.preReq != null){
            startPos = listServeReq.indexOf(addedReq.preReq)+1;
            if(addedReq.preReq.preReq != null){
                startPos = Math.max(startPos, listServeReq.indexOf(addedReq.preReq.preReq)+1);
            }
        }  
        int endFixedIdx = -1;
        // Scans from the end for the last request whose chain leads to a successor that holds a
        // mooc but is not in this route; everything up to it is fixed. In discharge mode the chain
        // is followed two steps ahead.
        for(int i = endPos-1; i >=0; i--){
            ProcessedRequest valReq = listServeReq.get(i);
            if(valReq.sucReq != null){
                if(valReq.modeWithObj.equals(ProcessedRequest.discharge) || valReq.sucReq.modeWithObj.equals(ProcessedRequest.discharge)){
                    if(valReq.sucReq.sucReq != null)
                        if(valReq.sucReq.sucReq.moocUsed != null && !listServeReq.contains(valReq.sucReq.sucReq)){
                            endFixedIdx = i;
                            break;
                        }
                    
                }else{
                    if(valReq.sucReq.moocUsed != null && !listServeReq.contains(valReq.sucReq)){
                        endFixedIdx = i;
                        break;
                    }
                }
            }            
        }
        // Moocs this route picked for the fixed prefix become must-picked in order of first use,
        // so every test evaluation gives that prefix the same moocs.
        lstMustPickedMooc.clear();
        for(int i = 0; i<=endFixedIdx; i++ ){
            ProcessedRequest valReq = listServeReq.get(i);

            Mooc reqUsedMooc = valReq.moocUsed;
            if(reqUsedMooc != null){               
                if(lstPickedMooc.contains(reqUsedMooc)){
                    if(!lstMustPickedMooc.contains(reqUsedMooc)){
                        lstMustPickedMooc.add(reqUsedMooc);
                    }
                }
            }
        }
        if(input.isDebug){
            for(Mooc mooc: lstMustPickedMooc){
                System.out.println(mooc.getId());
            }
        }
        startPos = Math.max(startPos,endFixedIdx + 1);
        double ckCost = infeasibleValue;
        // i == endPos appends; after each failed try the request is removed again, so the list is
        // back to its old order before the next position.
        for(int i = startPos; i <= endPos; i++){
            if(input.isDebug) System.out.println("idx: " + i);
            if(i == endPos){// add to the end of list
                listServeReq.add(addedReq);
            }else{
                listServeReq.add(i, addedReq);
            }
            // A feasible getCost leaves its picks and reservations in place, so returning true
            // keeps this insertion.
            ckCost = getCost(false); // we don't update mode, just test the cost
            if(input.isDebug){
                System.out.println("cost: " + ckCost);
                System.out.println();
            }
            if( ckCost != infeasibleValue) return true;
            listServeReq.remove(i);
        }
        // Before the rebuild, the added request gets back its own state and mode, and every
        // previously picked mooc becomes must-picked, so the original picks are reproduced in order.
        addedReq.resetState();
        addedReq.recoverModeReq();
        lstMustPickedMooc = (ArrayList<Mooc>) lstPickedMooc.clone();
        getCost(false); // rebuild the original route
        // With the picks forced, the rebuilt cost is expected to equal the cost before insertion;
        // a mismatch throws.
        if(cost != originalCost){
            System.out.println("original cost: " + originalCost);
            System.out.println("current cost: " + cost);
            throw new Exception("cannot recover old state?");
        }
        return false;
    }

    public static void main(String[] args) {
    }
    
}
