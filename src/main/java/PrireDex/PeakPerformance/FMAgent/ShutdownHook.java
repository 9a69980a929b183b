/*
 * Stops FMAgent's shared connector server, then unexports and clears its registry; any failure is
 * just printed.
 */
package PrireDex.PeakPerformance.FMAgent;

import java.rmi.server.UnicastRemoteObject;

public class ShutdownHook extends Thread {
	
	public void run(){
		try{
			FMAgent.connectorServer.stop();
			UnicastRemoteObject.unexportObject(FMAgent.registry,true);
			FMAgent.registry=null;
			System.out.println("ShutDownHook success");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
