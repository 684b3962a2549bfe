package draridor;

import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.http.Handler;

public class Main {
	
	
	public static void main(String[] args) throws Exception {
		// One shared instance serves every request. Its solves run one at a time, so concurrent
		// requests each get the answer to their own input.
		ContainerOptimization solCont = new ContainerOptimization();		
		
		Javalin javalin = Javalin.create().start(8081);
		// The request body is the input JSON, and the response body is the solution JSON.
		javalin.post("/optimization", new Handler() {
			
			@Override
			public void handle(Context ctx) throws Exception {
				String input = ctx.body();
				
				
				String result = solCont.setInputByStringJson(input);
				
				ctx.result(result);
			}
		}		
		);		
	}
}
