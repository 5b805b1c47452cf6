/*
 * Holds one vmake string, which is null until setVmake is called.
 */
package com.raltaren.model;

public class Vmake {
	String vmake;

	public String getVmake() {
		return vmake;
	}

	public void setVmake(String vmake) {
		this.vmake = vmake;
	}
	
	

}
