/*
 * Turns the Gson Map of a problem into an Instance by calling one reader per JSON section in a
 * fixed order, because later readers look up what earlier ones stored. Tractors need parameters
 * and tractor depots, moocs need categories and mooc depots, warehouses need tractors and the
 * driver map, distances need the driver map, and requests get the whole instance. Each reader
 * catches its own exceptions and only prints them, so a broken section leaves its map unset or
 * partly filled while construction continues. The finished instance is also written as JSON to
 * new_format.json in the working directory.
 */
package draridor.input;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import draridor.model.instance.Instance;
import draridor.model.instance.Parameter;
import draridor.model.location.Distance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.request.Request;
import draridor.model.request.RequestImExport;
import draridor.model.request.RequestTransferWarehouse;
import draridor.model.time.AvailableTime;
import draridor.model.vehicle.Mooc;
import draridor.model.vehicle.MoocCategory;
import draridor.model.vehicle.Tractor;

public class ConvertInput {	
	
	/**
	 * Filled in step by step by the readers, and handed out by getInstance once the constructor
	 * returns.
	 */
	private Instance instance;
	/**
	 * The parsed JSON tree. Gson holds its numbers as Double, hence the casts through double in
	 * every reader.
	 */
	private Map root;
	
	public Instance getInstance() {
		return this.instance;
	}
	
	//Object to json
	Gson gson = new Gson();
	
	/**
	 * All reading happens during construction, so the instance is complete when new returns and
	 * there is no later reload.
	 */
	public ConvertInput (Map root) {
		this.root = root;	
		instance = new Instance();
		
		readParameter();
		
		readLocationList();
		
		readTractor();
		
		readMoocCategory();
		
		readMooc();

		readWareHouse();
		
		readDistance();
		
		readImExRequest();

		// A copy of the built instance goes to a fixed file name that each conversion overwrites.
		// Write failures are only printed.
		Writer writer;
		try {
			writer = Files.newBufferedWriter(Paths.get("new_format.json"));
			
			
			gson.toJson(instance, writer);
			
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Passes the whole params object to Parameter. If this fails, no parameter is set, yet the
	 * tractor, mooc and warehouse readers still read hours and durations from it.
	 */
	private void readParameter() {
		try {
			Map<String, Object> map = (Map)root.get("params");
			
			Parameter parameter = new Parameter(map);
			
			instance.setParameter(parameter);
		} catch (Exception e) {
			System.out.println("Error parameter reading");
			System.out.println(e);
		}
	}
	
	private void readLocationList() {
		try {
			// Keys are built from these names: depotContainers, depotMoocs and depotTractors. For
			// ports the pattern would give depotportss, so ports are read from the ports key
			// instead.
			String[] objectList = new String[] {"Container", "Mooc", "Tractor", "ports"};
			
			
			for(String object: objectList) {
				ArrayList list = (ArrayList) root.get("depot" + object + "s");
				
				if(object.equals("ports"))
					list = (ArrayList) root.get("ports");
				Map<String, Location> locationMap = new HashMap<String, Location>();
				for(Object objectMap: list) {
					Map map = (Map) objectMap;
					
					String id = (String)map.get("id");
					String code = (String) map.get("code");
					// Duration keys follow the same pattern, for example pickupMoocDuration and
					// deliveryMoocContainerDuration. A missing value becomes 0.0, and the cast
					// truncates, so 12.7 becomes 12.
					Object takingOjectDuration = map.get("pickup" + object + "Duration");
					if (takingOjectDuration == null)
						takingOjectDuration = 0.0;
					Object returningObjectDuration = map.get("delivery" + object + "ContainerDuration");
					if (returningObjectDuration == null)
						returningObjectDuration = 0.0;
					
					Location location = new Location(id, code, (int)((double)takingOjectDuration), (int)((double)returningObjectDuration), new AvailableTime());

					
					// Keyed by code, which is how tractors and moocs refer to their depots. A
					// repeated code keeps the last entry.
					locationMap.put(code, location);
				}
				
				switch (object) {
				case "Container":
					instance.setContDepotMap(locationMap);
					break;
				case "Mooc":
					instance.setMoocDepotMap(locationMap);
					break;
				case "Tractor":
					instance.setTracDepotMap(locationMap);
					break;
				case "ports":
					instance.setPortMap(locationMap);	
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			System.out.printf("Error location reading");
			System.out.println(e);
		}
	}
	
	/**
	 * Builds two views of the same tractors, one by id and one by driver id. Depot codes not in
	 * the tractor depot map resolve to null and are stored that way.
	 */
	private void readTractor() {
		try {
			
			Map<String, Tractor> tractorMap = new HashMap<String, Tractor>();
			Map<String, Tractor> driverMap = new HashMap<String, Tractor>();
			ArrayList list = (ArrayList) root.get("tractors");
			for(Object objectMap: list) {
				Map map = (Map) objectMap;
				
				String id = (String)map.get("id");
				String code = (String)map.get("code");
				double capcity = (double) map.get("weight");
				String driverId = (String) map.get("driverID");
				String depotCode = (String)map.get("depotTractorCode");
				Location depot = instance.getTracDepotMap().get(depotCode);
				ArrayList<String> returnDepotCodes = (ArrayList<String>) map.get("returnDepotCodes");
				ArrayList<Location> returnDepotList = new ArrayList<Location>();
				for(String returnDepotCode : returnDepotCodes) {
					returnDepotList.add(instance.getTracDepotMap().get(returnDepotCode));
				}
				AvailableTime availableTime = new AvailableTime();
				ArrayList<Map> intervals = (ArrayList<Map>) map.get("intervals");
				for (Map interval : intervals) {
					String start = (String)interval.get("dateStart");
					String end = (String)interval.get("dateEnd");				
					// Each busy interval is passed with the hourPrev and hourPost parameters.
					// update runs once, after all intervals have been added.
					availableTime.setBusyTime(start, end, instance.getParameter().getHourPrev(), instance.getParameter().getHourPost());
				}
				availableTime.update();
				Tractor tractor = new Tractor(id, driverId, capcity, depot, returnDepotList, availableTime, null);
				
				tractorMap.put(id, tractor);
				// If two tractors share a driver id, the later one wins in the driver map, and
				// check-in and distance counts go only to it.
				driverMap.put(driverId, tractor);
			}
			instance.setTractorMap(tractorMap);
			instance.setDriverMap(driverMap);
		} catch (Exception e) {
			System.out.println("Error tractor reading");
			System.out.println(e);
		}
	}
	
	/**
	 * Categories are keyed by code because moocs name their category by code. Quantities per
	 * container type are truncated to int.
	 */
	private void readMoocCategory() {
		try {
			Map<String, MoocCategory> moocCategoryMap = new HashMap<String, MoocCategory>();
			ArrayList list = (ArrayList) root.get("moocGroup");
			
			for(Object objectMap: list) {
				Map map = (Map) objectMap;
				
				String id = (String)map.get("id");
				String code = (String)map.get("code");
				ArrayList<Map> packing = (ArrayList<Map>)map.get("packing");
				Map<String,Integer> contTypeQuantity = new HashMap<String,Integer>();
				for (Map contType : packing) {
					String type = (String)contType.get("contTypeCode");
					int quantity = (int)(double)contType.get("contTypeQuantity");
					contTypeQuantity.put(type, quantity);
				}
				MoocCategory moocCategory = new MoocCategory(id, code, contTypeQuantity);
				
				moocCategoryMap.put(code, moocCategory);
			}
			
			instance.setMoocCategoryMap(moocCategoryMap);
		} catch (Exception e) {
			System.out.println("Error mooc category reading");
			System.out.println(e);
		}
	}
	
	/**
	 * Same pattern as tractors, but it uses the mooc depot map and looks up the category by the
	 * mooc's category code. Unknown codes give null fields.
	 */
	private void readMooc() {
		try {
			Map<String, Mooc> moocMap = new HashMap<String, Mooc>();
			ArrayList list = (ArrayList) root.get("moocs");
			for(Object objectMap: list) {
				Map map = (Map) objectMap;
				
				String id = (String)map.get("id");
				double capcity = (double) map.get("weight");
				String depotCode = (String)map.get("depotMoocCode");
				String moocCategoryString = (String)map.get("category");
				MoocCategory moocCategory = instance.getMoocCategoryMap().get(moocCategoryString);
				Location depot = instance.getMoocDepotMap().get(depotCode);
				ArrayList<String> returnDepotCodes = (ArrayList<String>) map.get("returnDepotCodes");
				ArrayList<Location> returnDepotList = new ArrayList<Location>();
				for(String returnDepotCode : returnDepotCodes) {
					returnDepotList.add(instance.getMoocDepotMap().get(returnDepotCode));
				}
				AvailableTime availableTime = new AvailableTime();
				ArrayList<Map> intervals = (ArrayList<Map>) map.get("intervals");
				for (Map interval : intervals) {
					String start = (String)interval.get("dateStart");
					String end = (String)interval.get("dateEnd");				
					availableTime.setBusyTime(start, end, instance.getParameter().getHourPrev(), instance.getParameter().getHourPost());
				}
				availableTime.update();
				
				Mooc mooc = new Mooc(id, capcity, moocCategory, depot, returnDepotList, availableTime);
				
				moocMap.put(id, mooc);
			}
			
			instance.setMoocMap(moocMap);
		} catch (Exception e) {
			System.out.println("Error mooc reading");
			System.out.println(e);
		}
	}
	
	/**
	 * For each warehouse, selects the allowed tractors, builds the time window and break times,
	 * and adds check-in counts to tractors through their driver.
	 */
	private void readWareHouse() {
		try {
			Map<String, WareHouse> wareHouseMap = new HashMap<String, WareHouse>();
			ArrayList list = (ArrayList) root.get("warehouses");
			for(Object objectMap: list) {
				Map map = (Map) objectMap;
				
				String id = (String)map.get("id");
				String code = (String)map.get("code");
				int processType = (int)(double)(map).get("processType");
				int difficultType = (int)(double)map.get("hardConstraintType");
				int vehicleConstraint = (int)(double)map.get("vehicleConstraintType");
				Map<String, Tractor> allowedTractormap = new HashMap<String, Tractor>();
				ArrayList<String> driverList = (ArrayList<String>)map.get("drivers");
				ArrayList<String> tractorList = (ArrayList<String>)map.get("vehicles");
				for (String tractorId : instance.getTractorMap().keySet()) {
					Tractor tractor = instance.getTractorMap().get(tractorId);
					// An empty drivers or vehicles list means no restriction on that side. For
					// example, empty drivers and vehicles holding only T1 allows just tractor T1.
					// A missing list throws here and ends the whole warehouse read.
					if ((driverList.isEmpty() || driverList.contains(tractor.getDriverId())) && (tractorList.isEmpty() || tractorList.contains(tractor.getId())))
						allowedTractormap.put(tractorId, tractor);
				}
				AvailableTime availableTime;
				String  earlyDeliveryTime = (String)map.get("earlyDeliveryTime");
				String  lateDeliveryTime = (String)map.get("lateDeliveryTime");
				// A delivery window is set only when both ends are present; otherwise the default
				// AvailableTime is kept. Break times are applied on top in either case.
				if (earlyDeliveryTime != null && lateDeliveryTime != null) {
					availableTime = new AvailableTime(earlyDeliveryTime, lateDeliveryTime);
				} else {
					availableTime = new AvailableTime();
				}
				ArrayList<Map> breakTimeList = (ArrayList<Map>)map.get("breaktimes");
				if (breakTimeList != null) {
					for (Map breakTime : breakTimeList) {
						String startTime = (String)breakTime.get("dateStart");
						String endTime = (String)breakTime.get("dateEnd");	
						availableTime.setBreakTime(startTime, endTime);
					}
				}
				availableTime.update();
				WareHouse warehouse = new WareHouse(id, code, availableTime, processType, difficultType, vehicleConstraint, instance.getParameter().getCutMoocDuration(), instance.getParameter().getLinkMoocDuration(), instance.getParameter().getUnlinkEmptyContainerDuration(), instance.getParameter().getUnlinkLadenContainerDuration(), instance.getParameter().getLinkEmptyContainerDuration(), instance.getParameter().getLinkLadenContainerDuration(), allowedTractormap);
				wareHouseMap.put(warehouse.getCode(), warehouse);
				ArrayList<Map> checkinList = (ArrayList<Map>)map.get("checkin");
				if (checkinList != null) {
					for (Map driver : checkinList) {
						String driverId = (String)driver.get("DriverID");
						int count = (int)(double)driver.get("Count");
						Tractor tractor = instance.getDriverMap().get(driverId);
						// Driver ids absent from the driver map are skipped.
						if (tractor != null) {
							tractor.addDifficultRequestPoint(warehouse, count);
						}
					}
				}
				// Called inside the loop with the same map, so warehouses read before a later
				// failure are still visible. An empty warehouse list leaves the map unset.
				instance.setWareHouseMap(wareHouseMap);
			}
		} catch (Exception e) {
			System.out.println("Error warehouse reading");
			System.out.println(e);
		}
	}
	
	/**
	 * Distances are directed and keyed as src|dest, so A|B and B|A are separate entries.
	 */
	private void readDistance() {
		try {
			Map<String, Distance> distanceMap = new HashMap<String, Distance>();
			ArrayList list = (ArrayList) root.get("distance");
			for(Object objectMap: list) {
				Map map = (Map) objectMap;
				
				String srcCode = (String)map.get("srcCode");
				String destCode = (String)map.get("destCode");
				int difficultLevel = 1;
				double dis = (double) map.get("distance");
				// travelTime is divided by 60 and rounded up, so 150 gives 2.5 and then 3.
				int time = (int)Math.ceil((double) map.get("travelTime")/60);
				// A missing isDriverBalance flag throws on unboxing and ends the distance read. A
				// true flag raises the difficulty level from 1 to 2 and enables the per-driver
				// counts below, whose keys are ID and count rather than check-in's DriverID and
				// Count.
				boolean isDriverBalance = (boolean) map.get("isDriverBalance");
				if (isDriverBalance)
					difficultLevel = 2;
				Distance distance = new Distance(difficultLevel, dis, time);
				distanceMap.put(srcCode + "|" + destCode, distance);
				if (isDriverBalance) {
					ArrayList<Map> driverList = (ArrayList<Map>)map.get("drivers");
					if (driverList != null) {
						for (Map driver : driverList) {
							String driverId = (String)driver.get("ID");
							int count = (int)(double)driver.get("count");
							Tractor tractor = instance.getDriverMap().get(driverId);
							if (tractor != null) {
								tractor.addDifficultTravellingPoint(distance, count);
							}
						}
					}
				}
				
			}
			instance.setDistanceMap(distanceMap);
		} catch (Exception e) {
			System.out.println("Error distance reading");
			System.out.println(e);
		}
	}
	
	/**
	 * Reads export, import and warehouse transfer requests, in that order, into one map keyed by
	 * order item id, so a repeated id keeps the last one read. Request constructors receive the
	 * instance, so this must run after all other readers.
	 */
	private void readImExRequest() {
		try {			
			Map<String, Request> requestMap = new HashMap<String, Request>();
			String[] objectList = new String[] {"exRequests", "imRequests", "warehouseRequests"};
			for (String object: objectList) {
				// A missing array throws, which ends the whole request read and leaves no request
				// map set.
				ArrayList<Map> list = (ArrayList<Map>) root.get(object);
				for (Map objectMap: list) {

					String orderCode = (String)objectMap.get("orderCode");
					ArrayList<Map> containerRequest = (ArrayList<Map>)objectMap.get("containerRequest");
					if (containerRequest == null)  //Case reading warehouse request
						containerRequest = (ArrayList<Map>)objectMap.get("warehouseContainerTransportRequests");
					
					for (Map map : containerRequest) {
						Request request = null;
						switch (object) {
						case "exRequests":
							request = new RequestImExport(Request.ex, orderCode, map, instance);
							break;
						case "imRequests":
							request = new RequestImExport(Request.im, orderCode, map, instance);
							break;
						case "warehouseRequests":
							request = new RequestTransferWarehouse(Request.transfer, orderCode, map, instance);	
							break;
						default:
							break;
						}
						// The switch covers every name in objectList, so request is always set by
						// this point.
						requestMap.put(request.getOrderItemId(), request);
					}
				}
			}
			instance.setRequestMap(requestMap);
		} catch (Exception e) {
			System.out.println("Error request reading");
			System.out.println(e);
		}
	}
}
