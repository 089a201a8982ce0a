/*
 * Same capabilities as ModelDC_X10; it adds or overrides nothing.
 */
package com.fenvarel.camera.p2pcamera.model;

public class ModelDC_X10L extends ModelDC_X10 {
	
	
}
