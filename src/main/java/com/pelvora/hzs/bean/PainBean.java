/*
 * Holds a pid and an untyped pain map; the setter keeps the given map reference as is.
 */
package com.pelvora.hzs.bean;

import java.util.Map;

public class PainBean {
	Map pain;
	public String pid;

	public Map getPain() {
		return pain;
	}

	public void setPain(Map pain) {
		this.pain = pain;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
