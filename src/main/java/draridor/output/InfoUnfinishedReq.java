/*
 * Holds one unserved request for output with a status text and a formatted first-part finish time,
 * which stays null when none is given.
 */
package draridor.output;

import draridor.model.request.Request;

class InfoUnfinishedReq{
	public Request request;
	public String status;
	public String finishedFirstTurn;
	
	public InfoUnfinishedReq(Request request, String status, String finishedFirstTurn){
		this.request = request;
		this.status = status;
		this.finishedFirstTurn = finishedFirstTurn;
	}
}
