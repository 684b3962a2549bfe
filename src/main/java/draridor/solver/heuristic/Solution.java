/*
 * Splits an instance's requests into linked parts, orders them randomly and inserts them into one
 * route per tractor, then reports the result. The constructor builds the parts through
 * convertRequest, resets the mooc state shared through Route and fills lstAddedReq with the parts
 * to schedule. constructSwapReq can pair an import's empty return with an export's empty pickup
 * and rewrite their links. genNewOrder must run before caculate, which tries each part on the
 * routes and records failures in lstIgnoreReq, and exportOutput reads the routes and that list.
 * resetAllRou clears routes and ignored parts so another order can be tried.
 */
package draridor.solver.heuristic;

import java.util.ArrayList;
import java.util.Random;

import draridor.model.instance.Instance;
import draridor.model.request.ProcessedRequest;
import draridor.model.request.Request;
import draridor.model.request.RequestImExport;
import draridor.model.request.RequestTransferWarehouse;
import draridor.model.vehicle.Mooc;
import draridor.model.vehicle.Tractor;
import draridor.output.Output;

public class Solution {
	/**
	 * Every part made by convertRequest, with the parts of one original request kept next to each
	 * other so the linking loop can chain them.
	 */
	public ArrayList<ProcessedRequest> listReq = new ArrayList<ProcessedRequest>();
	/**
	 * Parts to schedule: listReq without the EE and IE parts in discharge mode, later edited by
	 * executeSwapProcess.
	 */
	public ArrayList<ProcessedRequest> lstAddedReq = new ArrayList<ProcessedRequest>();
	// thu tu duoc them request trong stack
	public ArrayList<ProcessedRequest> lstOrderAddedReq = new ArrayList<ProcessedRequest>();
	// danh sach cac req khong phuc vu duoc
	public ArrayList<ProcessedRequest> lstIgnoreReq = new ArrayList<ProcessedRequest>();;
	/**
	 * New EE parts made by executeSwapProcess; its size is reported as the number of potential
	 * swaps.
	 */
	public ArrayList<ProcessedRequest> lstSwapReq = new ArrayList<ProcessedRequest>();;
	public Instance ins;
	public ArrayList<Route> lstRoute = new ArrayList<Route>();
	/**
	 * One generator shared by every Solution, created without a seed.
	 */
	public static Random randomGen = new Random();

	public Solution(Instance _ins) throws Exception {
		ins = _ins;

		// caculate tries routes in this list order, so tractors earlier in priorityTractor are
		// offered each part first.
		for (Tractor truck : ins.priorityTractor) {
			lstRoute.add(new Route(_ins, truck));
		}
		convertRequest();
		// lstCanUseMooc is static on Route, so each new Solution replaces the mooc list seen by
		// all routes and resets the state of the same mooc objects held in priorityMooc.
		Route.lstCanUseMooc = (ArrayList) ins.priorityMooc.clone();
		for (Mooc mooc : Route.lstCanUseMooc)
			mooc.setCurState();

		for (ProcessedRequest req : listReq) {
			// EE and IE parts in discharge mode are never scheduled; reConstructListAddedReq
			// repeats this filter.
			if (req.modeWithObj.equals(ProcessedRequest.discharge)
					&& (req.type.equals(ProcessedRequest.EE) || req.type.equals(ProcessedRequest.IE)))
				continue;
			lstAddedReq.add(req);
		}

	}


	/**
	 * New swap parts live only in lstAddedReq, not listReq, so a rebuild drops them and brings
	 * back the parts executeSwapProcess removed.
	 */
	public void reConstructListAddedReq() {
		lstAddedReq.clear();
		for (ProcessedRequest req : listReq) {
			if (req.modeWithObj.equals(ProcessedRequest.discharge)
					&& (req.type.equals(ProcessedRequest.EE) || req.type.equals(ProcessedRequest.IE)))
				continue;
			lstAddedReq.add(req);
		}
	}

	/**
	 * Clearing first lets this run again on the same instance without doubling the parts.
	 */
	public void convertRequest() throws Exception{
		if (listReq.size() != 0) {
			listReq.clear();
		}
		System.out.println(ins.requestMap.size());
		for (Request request : ins.requestMap.values()) {
			if (request instanceof RequestImExport || request instanceof RequestTransferWarehouse) {
				if (request instanceof RequestTransferWarehouse) {
					RequestTransferWarehouse transferReq = (RequestTransferWarehouse) request;
					ProcessedRequest warehouseToWarehouseReq = new ProcessedRequest(request);
					warehouseToWarehouseReq.type = ProcessedRequest.WT;
					// The mode from the destination warehouse is saved in modeWithObjDes before
					// modeWithObj is overwritten with the departure warehouse's mode.
					warehouseToWarehouseReq.setModeWithObj(transferReq.destinationWareHouse);
					warehouseToWarehouseReq.modeWithObjDes = warehouseToWarehouseReq.modeWithObj;
					warehouseToWarehouseReq.setModeWithObj(transferReq.departureWareHouse);
					listReq.add(warehouseToWarehouseReq);

					if (transferReq.depotList.size() != 0) {
						ProcessedRequest depotToWarehouseReq = new ProcessedRequest(request);
						depotToWarehouseReq.type = ProcessedRequest.EE;
						depotToWarehouseReq.setModeWithObj(transferReq.departureWareHouse);
						// Inserted at size - 1, just before the WT part, so a transfer's parts run
						// EE, WT, IE.
						listReq.add(listReq.size() - 1, depotToWarehouseReq);
					}
					if (transferReq.returnDepotList.size() != 0) {
						ProcessedRequest warehouseToDepotReq = new ProcessedRequest(request);
						warehouseToDepotReq.type = ProcessedRequest.IE;
						warehouseToDepotReq.setModeWithObj(transferReq.destinationWareHouse);
						listReq.add(warehouseToDepotReq);
					}

				} else {
					if (request.type.equals(Request.im)) {
						RequestImExport imReq = (RequestImExport) request;
						ProcessedRequest portToWarehouseReq = new ProcessedRequest(request);
						portToWarehouseReq.type = ProcessedRequest.IF;
						portToWarehouseReq.setModeWithObj(imReq.wareHouse);
						listReq.add(portToWarehouseReq);

						ProcessedRequest warehouseToDepotReq = new ProcessedRequest(request);
						warehouseToDepotReq.type = ProcessedRequest.IE;
						warehouseToDepotReq.setModeWithObj(imReq.wareHouse);
						listReq.add(warehouseToDepotReq);
					} else if (request.type.equals(Request.ex)) {
						RequestImExport exReq = (RequestImExport) request;
						ProcessedRequest warehouseToPortReq = new ProcessedRequest(request);
						warehouseToPortReq.type = ProcessedRequest.EF;
						warehouseToPortReq.setModeWithObj(exReq.wareHouse);
						listReq.add(warehouseToPortReq);

						ProcessedRequest depotToWarehouseReq = new ProcessedRequest(request);
						depotToWarehouseReq.type = ProcessedRequest.EE;
						depotToWarehouseReq.setModeWithObj(exReq.wareHouse);
						// Inserted just before the EF part appended above, so an export's parts
						// run EE then EF.
						listReq.add(((listReq.size() == 0) ? 0 : listReq.size() - 1), depotToWarehouseReq);

					} else
						throw new Exception("no type for request");

				}
			} else
				throw new Exception("error type of request");
		}

		// link consecutive parts of the same original request
		for (int i = 1; i < listReq.size(); i += 1) {
			// Neighbours with the same original request are chained both ways, with a copy in the
			// original* fields; this works because each request's parts were added contiguously
			// above.
			ProcessedRequest curReq = listReq.get(i);
			ProcessedRequest prvReq = listReq.get(i - 1);
			if (curReq.originReq.equals(prvReq.originReq)) {
				prvReq.sucReq = curReq;
				prvReq.originalSucReq = curReq;
				curReq.preReq = prvReq;
				curReq.originalPreReq = prvReq;
			}
		}

		for (ProcessedRequest req : listReq) {
			req.setLocations();
			req.setTW();
			req.resetState();
		}

	}

	/**
	 * Returns a value in [min, max), or min when they are equal; for example (0, 3) gives 0, 1 or
	 * 2, and max below min makes nextInt throw.
	 */
	public int getRandomNumberInRan(int min, int max) {
		if (min == max)
			return min;
		return randomGen.nextInt(max - min) + min;
	}

	/**
	 * Ignored parts have their state and mode restored here; lstIgnoreReq itself is left for
	 * caculate to clear.
	 */
	public void resetAllRou() throws Exception {
		for (Route rou : lstRoute) {
			rou.resetState();
			rou.listServeReq.clear();
			rou.getCost(false);
		}

		for (ProcessedRequest req : lstIgnoreReq) {
			req.resetState();
			req.recoverModeReq();

		}
	}

	/**
	 * Builds a random order of lstAddedReq in which a part never comes before a predecessor up to
	 * two links back that is still waiting. The second check overrides the first, so the earliest
	 * waiting part is taken.
	 */
	public void genNewOrder() {
		ArrayList<ProcessedRequest> srcLst = (ArrayList) lstAddedReq.clone();
		lstOrderAddedReq.clear();
		int sizeOfLst = srcLst.size();
		for (int i = 0; i < sizeOfLst; i++) {
			// srcLst loses exactly one part each pass, so its size here is at least 1 and the
			// index is always valid.
			int choseIdx = getRandomNumberInRan(0, srcLst.size());
			ProcessedRequest choseReq = srcLst.get(choseIdx);
			ProcessedRequest prvChoseReq = choseReq.preReq;
			// a predecessor still waiting in the list is taken first
			if (prvChoseReq != null) {
				if (srcLst.contains(prvChoseReq))
					choseReq = prvChoseReq;
				// Example: for parts A, B, C chained in that order, picking C while A and B wait
				// gives B, then A; B and C stay for later passes.
				if (prvChoseReq.preReq != null && srcLst.contains(prvChoseReq.preReq))
					choseReq = prvChoseReq.preReq;
			}
			lstOrderAddedReq.add(choseReq);
			// The part actually taken is always in srcLst, so each part lands in the order exactly
			// once.
			srcLst.remove(choseReq);
		}

	}

	public int caculate() throws Exception {
		lstIgnoreReq.clear();
		int numberNotServe = 0;
		int idCurReq = 0;
		for (ProcessedRequest addedReq : lstOrderAddedReq) {
				if (ins.isDebug) {
					System.out.println("loop process ID: " +idCurReq);
					System.out.println("id ori_req: "+addedReq.originReq.getOrderItemId());
					System.out.println(addedReq.type);
					System.out.println(addedReq.modeWithObj);
					System.out.println();
				}
				idCurReq++;
			
			// A part ignored because an earlier part of its chain failed is counted without trying
			// any route.
			if (lstIgnoreReq.contains(addedReq)) {
				numberNotServe++;
				continue;
			}
				
			boolean isCanServe = false;

			for (int i = 0; i < lstRoute.size(); i++) {
				Route usedRoute = lstRoute.get(i);

				// The first route whose ckInsertReq returns true ends the search for this part.
				if (usedRoute.ckInsertReq(addedReq)) {
					isCanServe = true;
					break;
				}
			}

			if (!isCanServe) {
				lstIgnoreReq.add(addedReq);
				// With an order from genNewOrder, successors come after their predecessors, so
				// these are skipped and counted when reached; a failing A with B and C after it
				// adds 3 in all.
				if (addedReq.sucReq != null && lstOrderAddedReq.contains(addedReq.sucReq)) {
					lstIgnoreReq.add(addedReq.sucReq);
				}
				if (addedReq.sucReq != null && addedReq.sucReq.sucReq != null
						&& lstOrderAddedReq.contains(addedReq.sucReq.sucReq)) {
					lstIgnoreReq.add(addedReq.sucReq.sucReq);
				}
				numberNotServe++;
			}

		}
		
			if(ins.isDebug) System.out.println(numberNotServe);
	
		for (int i = 0; i < lstIgnoreReq.size(); i++) {
			ProcessedRequest testReq = lstIgnoreReq.get(i);
			if (ins.isDebug) {
				System.out.println("id req: " + i);
				System.out.println("id ori_req: " + testReq.originReq.getOrderItemId());
				System.out.println(testReq.type);
				System.out.println(testReq.modeWithObj);
				System.out.println();
			}
		}
		
		// The count covers parts, not original requests.
		return numberNotServe;

	}
	// tra ve ket qua

	public Output exportOutput() {
		// Route entries share each route's lstArcInfo list rather than a copy.
		Output outputSol = new Output();
		for (Route rou : lstRoute) {
			outputSol.addInfoRoute(rou.usedVeh, rou.lstArcInfo);
		}
		String unfinished = "unfinished";
		String finishHalf = "finished first turn";

		// A part whose predecessor never finished (finishTime -1) adds no entry when that
		// predecessor is an ignored part of the same request, which is listed already.
		for (ProcessedRequest req : lstIgnoreReq) {
			// A discharge-mode part is listed as unfinished whatever its predecessor did.
			if (req.modeWithObj.equals(ProcessedRequest.discharge)) {
				outputSol.addUnfinishedReq(req.originReq, unfinished);
			} else if (req.preReq != null) {
				// A predecessor finish time other than -1 is reported with the finished first turn
				// status, formatted by DateTime.toString.
				if (req.preReq.finishTime != -1) {
					outputSol.addUnfinishedReq(req.originReq, finishHalf, req.preReq.finishTime);
				} else if (req.preReq.originReq != req.originReq || !lstIgnoreReq.contains(req.preReq)) {
					outputSol.addUnfinishedReq(req.originReq, unfinished);
				}
			} else {
				// A part with no predecessor is the first part of its chain, so nothing of it
				// finished.
				outputSol.addUnfinishedReq(req.originReq, unfinished);
			}
		}
		// Runs after the loop so the count covers every unfinished entry added.
		outputSol.setNumberOfNotFinishedReqs();
		outputSol.numberOfSwap = ckTotalNumOfSwap();
		outputSol.numberOfPotentialSwap = lstSwapReq.size();
		return outputSol;
	}


	/**
	 * Replaces an import's IE part and an export's EE part with one new EE part linked between the
	 * import's earlier part and the export's later part. The new part takes the import's origin
	 * location, time window and container; the export's later part gets that container too.
	 * imReq.preReq and exReq.sucReq must be non-null, which constructSwapReq's filter ensures.
	 */
	public void executeSwapProcess(ProcessedRequest imReq, ProcessedRequest exReq, int valCanSwap) throws Exception {
		System.out.println("add swap request");
		imReq.resetState();
		exReq.resetState();
		// Both old parts leave scheduling but stay in listReq and keep their own links.
		lstAddedReq.remove(exReq);
		lstAddedReq.remove(imReq);
		// themm yeu cau Ex

		ProcessedRequest newEEReq = new ProcessedRequest(exReq);
		newEEReq.isSwapReq = true;

		newEEReq.lstOrigin = imReq.lstOrigin;
		newEEReq.twOfOrigin = imReq.twOfOrigin;
		ProcessedRequest prvImReq = imReq.preReq;
		ProcessedRequest nxtExReq = exReq.sucReq;
		newEEReq.containerUsed = imReq.containerUsed;
		nxtExReq.containerUsed = imReq.containerUsed;
		// Links are rewritten in both directions and copied into the original* fields, so the
		// chain from prvImReq now runs through newEEReq.
		prvImReq.sucReq = newEEReq;
		prvImReq.originalSucReq = prvImReq.sucReq;
		newEEReq.preReq = prvImReq;
		newEEReq.originalPreReq = newEEReq.preReq;

		nxtExReq.preReq = newEEReq;
		nxtExReq.originalPreReq = nxtExReq.preReq;

		lstSwapReq.add(newEEReq);

		// A swap result of 0 switches the import's earlier part to discharge mode, in both its
		// current and original mode.
		if (valCanSwap == 0) {
			prvImReq.modeWithObj = ProcessedRequest.discharge;

			prvImReq.originalModeWithObj = prvImReq.modeWithObj;

		}

		// neu ca nxtExReq va nhe thi them newEEReq
		if (!nxtExReq.modeWithObj.equals(ProcessedRequest.discharge)
				&& !prvImReq.modeWithObj.equals(ProcessedRequest.discharge)) {

			// The new part is scheduled only when neither neighbour is in discharge mode;
			// otherwise it is still kept in lstSwapReq.
			lstAddedReq.add(newEEReq);
		}

		if (nxtExReq.modeWithObj.equals(ProcessedRequest.discharge)
				&& prvImReq.modeWithObj.equals(ProcessedRequest.discharge)) {

			// Example: result 0 with the export's later part already in discharge mode leaves
			// neither the new part nor that later part scheduled.
			lstAddedReq.remove(nxtExReq);
		}

	}

	/**
	 * Greedy pairing. Each import's IE takes the first export's EE that gives a non-zero result.
	 * Failing that, it takes the last EE that gives 0. Each EE is used at most once.
	 */
	public void constructSwapReq() throws Exception {
		lstSwapReq.clear();

		ArrayList<ProcessedRequest> imEmptyReq = new ArrayList<ProcessedRequest>();
		ArrayList<ProcessedRequest> exEmptyReq = new ArrayList<ProcessedRequest>();

		// Candidates are IE parts of imports that have a predecessor and EE parts of exports that
		// have a successor, in listReq order.
		for (ProcessedRequest req : listReq) {
			if (req.type.equals(ProcessedRequest.IE)) {
				if (req.preReq != null && req.originReq.type.equals(Request.im))
					imEmptyReq.add(req);
			}
			if (req.type.equals(ProcessedRequest.EE)) {
				if (req.sucReq != null && req.originReq.type.equals(Request.ex))
					exEmptyReq.add(req);
			}

		}

		for (ProcessedRequest imReq : imEmptyReq) {

			ProcessedRequest choseSwapExReq = null;
			int resCanSwap = -1;

			for (ProcessedRequest exReq : exEmptyReq) {

				try {
					int valCanSwap = imReq.canSwapWithExReq(exReq, ins);

					if (valCanSwap == -1) {
						continue;
					}

					resCanSwap = valCanSwap;
					choseSwapExReq = exReq;
					// a result of 0 is kept but the search goes on for a better one
					if (valCanSwap != 0)
						break;
				} catch (Exception e) {
					// An exception for one pair is printed and that export part is skipped.
					e.printStackTrace();

				}

			}

			if (resCanSwap != -1) {
				// The chosen EE part leaves the pool, so no later import can take it.
				exEmptyReq.remove(choseSwapExReq);

				System.out.println("id im req swap: " + imReq.originReq.getOrderItemId());
				System.out.println("id ex req swap: " + choseSwapExReq.originReq.getOrderItemId());

				executeSwapProcess(imReq, choseSwapExReq, resCanSwap);

			}
		}

	}

	/**
	 * Sums each route's countNumOfSwap, calling it a second time per route to print the tractor id
	 * of each route that has swaps.
	 */
	public int ckTotalNumOfSwap() {
		int res = 0;
		for (Route rou : lstRoute) {
			res += rou.countNumOfSwap();
			if (rou.countNumOfSwap() > 0) {
				System.out.println("id swap veh" + rou.usedVeh.getId());

			}
		}
		return res;
	}

}
