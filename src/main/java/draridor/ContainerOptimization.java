/*
 * Reads a JSON problem from a file path or a string into a Gson Map and hands it to ConvertInput
 * to build the Instance. It then runs a seeded random-restart search over Solution orderings and
 * stores the exported Output. Both entry points hold the class-wide lock for parsing and solving
 * together, so two solves never overlap. solve and solveWithOutput run the same steps, but the
 * second also returns the Output as JSON. After setInputPath, the caller reads the result through
 * exportJsonOutput or getJsonOutput.
 */
package draridor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import draridor.input.ConvertInput;
import draridor.model.instance.Instance;
import draridor.model.request.ProcessedRequest;
import draridor.model.request.Request;
import draridor.model.request.RequestImExport;
import draridor.output.Output;
import draridor.solver.heuristic.Route;
import draridor.solver.heuristic.Solution;

/**
 * Parses the input JSON, runs the heuristic search and keeps the last Output for export. Each call
 * overwrites the fields, so an instance holds only the most recent result. The solver's state is
 * partly static, so solves run one at a time across all instances.
 */
public class ContainerOptimization {
	
	/**
	 * Replaced on each successful parse and read by the following solve through getInstance.
	 */
	private ConvertInput convertInput;
	private Instance input;
	/**
	 * Result of the latest solve, or null until one finishes.
	 */
	private Output output;
    /**
     * Shared by all instances. serializeNulls writes null fields as JSON null instead of dropping
     * them. For an untyped Map, Gson parses every number as Double, which is why ConvertInput
     * casts through double.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();

	/**
	 * Parses the file and solves under one lock. Read failures are printed and rethrown before
	 * solve runs, so a bad file leaves the previous convertInput and output in place.
	 */
	public void setInputPath(String inputPath) throws Exception {
		synchronized (ContainerOptimization.class) {
			try (Reader reader = Files.newBufferedReader(Paths.get(inputPath))) {

				Map root = gson.fromJson(reader, Map.class);
			
				convertInput = new ConvertInput(root);			
			
			} catch (IOException e) {
				System.out.println("Error input json");
				e.printStackTrace();
				throw e;
			}
		
			solve();
		}
	}
	
	/**
	 * Same flow for a JSON string, but returns the new Output serialized. Any exception escaping
	 * the parse or the conversion is printed and rethrown, and output keeps the previous result.
	 */
	public String setInputByStringJson(String json) throws Exception {
		synchronized (ContainerOptimization.class) {
			try {
				Map root = gson.fromJson(json, Map.class);			
				convertInput = new ConvertInput(root);			
			
			} catch (Exception e) {
				System.out.println("Error input json");
				e.printStackTrace();
				throw e;
			}
		
			return solveWithOutput();
		}
	}
	
	private void solve() throws Exception {
		input = convertInput.getInstance();
		
		// Restarts the shared generator from the same seed on every solve, so repeated solves draw
		// the same random sequence.
		Solution.randomGen.setSeed(25121998L);

		// Splits requests by type for the pre-check below. Transfer requests, and any type that is
		// neither import nor export, are left out.
		ArrayList<RequestImExport> lstImReq = new ArrayList<RequestImExport>();
		ArrayList<RequestImExport> lstExReq = new ArrayList<RequestImExport>();
		for (Request req: input.requestMap.values()) {
			if(req.type.equals(Request.transfer))
				continue;
			if(req.type.equals(Request.im))
				lstImReq.add((RequestImExport)req);
			if(req.type.equals(Request.ex))
				lstExReq.add((RequestImExport)req);
		}
		
		// Counts import/export pairs whose containers can swap and whose timing allows it. The
		// count and the pairs are only printed and do not feed the solver.
		int countNumOfCanSwap = 0;
		
		for(RequestImExport imReq : lstImReq) {
			for(RequestImExport exReq : lstExReq) {
				if(imReq.getContainer().canSwap(exReq.getContainer())) {
					int timeBetWH = imReq.wareHouse.getTravelTime(exReq.wareHouse, input);
					int stTWAtIm = imReq.earlyTimeAtWareHouse + imReq.processTimeAtWareHouse;
					int enTWAtEx = exReq.lateTimeAtWareHouse;
					
					// A pair counts when the export's latest warehouse time still allows leaving
					// the import warehouse after its earliest finish and driving over. For
					// example, early 100 + processing 30 + travel 20 = 150, so an export late time
					// of 150 or more counts.
					if(enTWAtEx >= stTWAtIm + timeBetWH) {
						// Reads the first depot of the import request, so every counted pair needs
						// a non-empty depotList.
						System.out.println(imReq.depotList.get(0).getTravelTime(imReq.wareHouse, input));
						System.out.println("im req id: "+imReq.getOrderItemId());
						System.out.println("ex req id: "+exReq.getOrderItemId());
						System.out.println();
						
						countNumOfCanSwap++;
					}				
				}
			}
		}
		
		System.out.println(countNumOfCanSwap);
		System.out.println("checked");
		
		//Solve        
		Solution sol = new Solution(input);
		
		// constructSwapReq fills lstAddedReq, whose entries may link to predecessor and successor
		// requests. The loop below prints them, checking each link for null.
		sol.constructSwapReq();
		for(int i=0; i<sol.lstAddedReq.size();i++) {
			ProcessedRequest testReq = sol.lstAddedReq.get(i);
			System.out.println("id req: "+i);
			System.out.println("id ori_req: "+testReq.originReq.getOrderItemId());
			if(testReq.preReq!=null) {
				System.out.println("id prv_req: "+testReq.preReq.originReq.getOrderItemId());
			}
			if(testReq.sucReq!=null) {
				System.out.println("id suc_req: "+testReq.sucReq.originReq.getOrderItemId());
			}
			System.out.println(testReq.type);
			System.out.println(testReq.modeWithObj);
			System.out.println();
		}
		
		sol.ins.isDebug = false;
		
		try {
			System.out.println(sol.listReq.size());
			for(int i=0; i<sol.listReq.size();i++) {
				ProcessedRequest testReq = sol.listReq.get(i);
				System.out.println("id req: "+i);
				System.out.println("id ori_req: "+testReq.originReq.getOrderItemId());
				System.out.println(testReq.type);
				System.out.println(testReq.modeWithObj);
				System.out.println();
			}
			
			System.out.println();
			int idx= 0;
			for(Route testR : sol.lstRoute) {
				System.out.println("idx: "+idx);
				System.out.println(testR.usedVeh.getId());
				System.out.println();
				idx++;
			}
			
			ArrayList<ProcessedRequest> resLstOrderAddedReq = new ArrayList<ProcessedRequest>();
			// 10000 is the starting best, so any run below it replaces it. If none does, the kept
			// order stays empty.
			int res = 10000;
			

			// Up to 30 random orderings. Each one resets the routes, draws a new order and
			// evaluates it. A result of 0 ends the search early, and an ordering that throws is
			// skipped.
			for(int i=1;i<=30;i++) {
				int valRes;
				try {
					// Each attempt starts from reset routes, so routes built for the previous
					// ordering do not carry into caculate.
					sol.resetAllRou();
					sol.genNewOrder();
					valRes = sol.caculate();
					if(res > valRes) {
						res = valRes;
						// clone keeps a shallow snapshot of the winning order, so a later in-place
						// reordering of sol.lstOrderAddedReq does not change it. The request
						// objects themselves stay shared.
						resLstOrderAddedReq = (ArrayList<ProcessedRequest>) sol.lstOrderAddedReq.clone();
					}
					if(res == 0)break;
				}catch (Exception e) {
					System.out.println(e.toString());
					System.out.println(i);
					continue;
				}
				// Reached only by attempts that neither threw nor hit the break.
				sol.ckTotalNumOfSwap();
				
				System.out.println("idx: "+i);
				System.out.println("result: "+valRes);
				System.out.println();
			}			
			//check result		
			
			sol.resetAllRou();
			sol.genNewOrder();
			sol.lstOrderAddedReq = resLstOrderAddedReq;
			int ckRes = sol.caculate();
			System.out.println("check best result: "+ckRes);		
			System.out.println("best result: "+res);
			
		}catch (Exception e) {
			// An error in the printing steps or in the final replay aborts the solve after
			// printing, and output then keeps the previous result.
			e.printStackTrace();
			throw e;
		}
		//export result
		
		output = sol.exportOutput();
	}

	private String solveWithOutput() throws Exception {
		// Same steps as solve, except that it returns the JSON of the new output at the end.
		input = convertInput.getInstance();
		
		Solution.randomGen.setSeed(25121998L);

		ArrayList<RequestImExport> lstImReq = new ArrayList<RequestImExport>();
		ArrayList<RequestImExport> lstExReq = new ArrayList<RequestImExport>();
		for (Request req: input.requestMap.values()) {
			if(req.type.equals(Request.transfer))
				continue;
			if(req.type.equals(Request.im))
				lstImReq.add((RequestImExport)req);
			if(req.type.equals(Request.ex))
				lstExReq.add((RequestImExport)req);
		}
		
		int countNumOfCanSwap = 0;
		
		for(RequestImExport imReq : lstImReq) {
			for(RequestImExport exReq : lstExReq) {
				if(imReq.getContainer().canSwap(exReq.getContainer())) {
					int timeBetWH = imReq.wareHouse.getTravelTime(exReq.wareHouse, input);
					int stTWAtIm = imReq.earlyTimeAtWareHouse + imReq.processTimeAtWareHouse;
					int enTWAtEx = exReq.lateTimeAtWareHouse;
					
					if(enTWAtEx >= stTWAtIm + timeBetWH) {
						System.out.println(imReq.depotList.get(0).getTravelTime(imReq.wareHouse, input));
						System.out.println("im req id: "+imReq.getOrderItemId());
						System.out.println("ex req id: "+exReq.getOrderItemId());
						System.out.println();
						
						countNumOfCanSwap++;
					}				
				}
			}
		}
		
		System.out.println(countNumOfCanSwap);
		System.out.println("checked");
		
		//Solve        
		Solution sol = new Solution(input);
		
		sol.constructSwapReq();
		for(int i=0; i<sol.lstAddedReq.size();i++) {
			ProcessedRequest testReq = sol.lstAddedReq.get(i);
			System.out.println("id req: "+i);
			System.out.println("id ori_req: "+testReq.originReq.getOrderItemId());
			if(testReq.preReq!=null) {
				System.out.println("id prv_req: "+testReq.preReq.originReq.getOrderItemId());
			}
			if(testReq.sucReq!=null) {
				System.out.println("id suc_req: "+testReq.sucReq.originReq.getOrderItemId());
			}
			System.out.println(testReq.type);
			System.out.println(testReq.modeWithObj);
			System.out.println();
		}
		
		sol.ins.isDebug = false;
		
		try {
			System.out.println(sol.listReq.size());
			for(int i=0; i<sol.listReq.size();i++) {
				ProcessedRequest testReq = sol.listReq.get(i);
				System.out.println("id req: "+i);
				System.out.println("id ori_req: "+testReq.originReq.getOrderItemId());
				System.out.println(testReq.type);
				System.out.println(testReq.modeWithObj);
				System.out.println();
			}
			
			System.out.println();
			int idx= 0;
			for(Route testR : sol.lstRoute) {
				System.out.println("idx: "+idx);
				System.out.println(testR.usedVeh.getId());
				System.out.println();
				idx++;
			}
			
			ArrayList<ProcessedRequest> resLstOrderAddedReq = new ArrayList<ProcessedRequest>();
			int res = 10000;
			

			for(int i=1;i<=30;i++) {
				int valRes;
				try {
					sol.resetAllRou();
					sol.genNewOrder();
					valRes = sol.caculate();
					if(res > valRes) {
						res = valRes;
						resLstOrderAddedReq = (ArrayList<ProcessedRequest>) sol.lstOrderAddedReq.clone();
					}
					
					if(res == 0)break;
				}catch (Exception e) {
					System.out.println(e.toString());
					System.out.println(i);
					continue;
				}
				sol.ckTotalNumOfSwap();
				
				System.out.println("idx: "+i);
				System.out.println("result: "+valRes);
				System.out.println();
			}			
			//check result		
			
			sol.resetAllRou();
			sol.genNewOrder();
			sol.lstOrderAddedReq = resLstOrderAddedReq;
			int ckRes = sol.caculate();
			System.out.println("check best result: "+ckRes);		
			System.out.println("best result: "+res);
			
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		//export result
		
		output = sol.exportOutput();
		// Serialized with the shared Gson, so null fields appear as JSON null.
		return gson.toJson(output);
	}
	
	/**
	 * Writes the latest output to the given path. Write failures are printed and swallowed, so the
	 * caller gets no signal. If no solve has finished, the file holds null.
	 */
	public void exportJsonOutput(String fileName) {
		try (Writer writer = Files.newBufferedWriter(Paths.get(fileName))) {
		
			gson.toJson(output, writer);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns the JSON of the latest output, or the text null before any solve.
	 */
	public String getJsonOutput() {
		
		return gson.toJson(output);		
	}
}
