/*
 * Pairs a tractor with the list of arc records of its route, keeping the caller's list itself, as
 * one output entry.
 */
package draridor.output;

import java.util.ArrayList;

import draridor.model.vehicle.Tractor;
import draridor.solver.heuristic.ArcInformation;

class InfoRoute {
	public Tractor tractor;
	public ArrayList<ArcInformation> route;

	public InfoRoute(Tractor tractor, ArrayList<ArcInformation> route) {
		this.tractor = tractor;
		this.route = route;
	}
}
