/*
 * Records one leg of a tractor's route: its source and destination, the mooc and containers it
 * uses, the requests it serves, the action label and its departure and arrival times. The static
 * strings are the action labels an arc can carry. Each time setter stores the integer time and its
 * text form from DateTime.toString together, so setting times only through these setters keeps the
 * two fields in step.
 */
package draridor.solver.heuristic;

import java.util.ArrayList;

import draridor.model.location.Location;
import draridor.model.request.Request;
import draridor.model.time.DateTime;
import draridor.model.vehicle.Container;
import draridor.model.vehicle.Mooc;

public class ArcInformation {
	public Location srcLoc,desLoc;
	public ArrayList<Container> usedContainers = null;
	public Mooc usedMooc;
	public static String pickConPort = "Pick Cont At Port";
	public static String deliverConPort = "Deliver Cont To Port";
	public static String pickConDep = "Pick Cont At Depot";
	
	public static String linkMoocWH = "Link Mooc At WH";
	public static String cutMoocWH = "Cut Mooc At WH";
	
	public static String pickConWH = "Pick Cont At WH";
	public static String leaveConWH = "Leave Cont At WH";
	public static String loadWH = "Load Freight At WH";
	public static String unloadWH = "Unload Freight At WH";
	
	public static String returnCon = "Return Cont To Depot";
	public static String pickMoocDep = "Pick Mooc At Depot";
	public static String returnMooc = "Return Mooc To Depot";
	public static String returnTractor = "Return Tractor To Depot";
	
	public ArrayList<Request> servedReq;
	public String departureAtSource = null; // Thoi gian khoi hanh o arc nay
	public int departureAtSourceInt;
	public String arrivalAtDes = null; // Thoi gian den o arc nay
	public int arrivalAtDesInt;
	public String action; // hanh dong thuc hien
	public boolean isSwap = false;

	/**
	 * The served list is copied with clone, a shallow copy, so later adds or removes on the
	 * caller's list do not reach this arc; the mooc starts null.
	 */
	public ArcInformation(Location srcLoc,Location desLoc ,ArrayList<Request> servedReq) {
		this.srcLoc = srcLoc;
		this.desLoc = desLoc;
		usedContainers = new ArrayList();
		usedMooc = null;
		this.servedReq = (ArrayList)servedReq.clone();
	}
	/**
	 * Builds an arc for a single request with a given mooc; the container list starts empty, as in
	 * the other constructor.
	 */
	public ArcInformation(Location srcLoc, Location desLoc,Mooc usedMooc, Request req) {
		this.srcLoc = srcLoc;
		this.desLoc = desLoc;
		this.usedMooc = usedMooc;
		servedReq = new ArrayList();
		servedReq.add(req);
		usedContainers = new ArrayList();
	
	}
	
	public void setArrivalAtDes(int time) {
		arrivalAtDes = DateTime.toString(time);
		arrivalAtDesInt = time;
	}
	public void setDepartureAtSource(int time) {
		departureAtSource = DateTime.toString(time);
		departureAtSourceInt = time;
	}
	
	
}
