/*
 * Collects the result of one solution: one route entry per tractor, added through addInfoRoute,
 * and entries for requests that were not finished, added through either addUnfinishedReq overload.
 * The counters are public fields the caller sets. numberOfNotFinishedReqs matches the unfinished
 * list only once setNumberOfNotFinishedReqs runs after the last addUnfinishedReq.
 */
package draridor.output;

import java.util.ArrayList;

import draridor.model.request.Request;
import draridor.model.time.DateTime;
import draridor.model.vehicle.Tractor;
import draridor.solver.heuristic.ArcInformation;

public class Output {
	public ArrayList<InfoRoute> listOfRoutes;
	public ArrayList<InfoUnfinishedReq> unFinishedReqs;
	public int numberOfSwap = 0;
	public int numberOfPotentialSwap = 0;
	public int numberOfNotFinishedReqs = 0;
	
	public Output() {
		listOfRoutes = new ArrayList<InfoRoute>();
		unFinishedReqs = new ArrayList<InfoUnfinishedReq>();
	}
	
	public void addInfoRoute(Tractor truck, ArrayList<ArcInformation> route) {
		InfoRoute infoRoute = new InfoRoute(truck,route);
		listOfRoutes.add(infoRoute);
	}
	
	/**
	 * finishFirst is a time in the solver's integer form; it is stored as the text
	 * DateTime.toString gives for it.
	 */
	public void addUnfinishedReq(Request request, String status , int finishFirst){
		InfoUnfinishedReq infoReq = new InfoUnfinishedReq(request, status,DateTime.toString(finishFirst));
		unFinishedReqs.add(infoReq);
	}
	
	public void addUnfinishedReq(Request request, String status){
		InfoUnfinishedReq infoReq = new InfoUnfinishedReq(request, status,null);
		unFinishedReqs.add(infoReq);
	}
	
	public void setNumberOfNotFinishedReqs() {
		numberOfNotFinishedReqs = unFinishedReqs.size();
	}

}
