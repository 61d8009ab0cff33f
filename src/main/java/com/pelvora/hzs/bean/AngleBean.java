/*
 * Holds a pid and a map from integer keys to integer angles, converting incoming double values to
 * integers when the map is set.
 */
package com.pelvora.hzs.bean;

import java.util.HashMap;
import java.util.Map;

public class AngleBean {
	Map<Integer, Integer> angle;
	public String pid;

	public Map getAngle() {
		return angle;
	}

	/**
	 * 
	 * @param angle
	 *            将Map<Integer, Double> 转换成 Map<Integer, Integer>
	 */
	public void setAngle(Map<Integer, Double> angle) {
		if (angle != null) {
			this.angle = new HashMap<Integer, Integer>();
				for (Integer i : angle.keySet()) {
					Double d = angle.get(i);
					// intValue truncates toward zero, so 12.9 is stored as 12 and -3.7 as -3.
					this.angle.put(i, d.intValue());
				}
		} else {
			// A null argument clears the stored map instead of keeping the previous one.
			this.angle = null;
		}
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
