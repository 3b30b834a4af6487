/*
 * Records the latest progress value for the request it was built with; BaseRequest passes it to
 * the engine's download call.
 */
package com.ixvoza.vodafone360updates.sew.request;

public class ProgressTracker {
	
	private int progress;
	
	final BaseRequest request;
	
	public ProgressTracker(BaseRequest request){
		this.request = request;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
	}
	
}
