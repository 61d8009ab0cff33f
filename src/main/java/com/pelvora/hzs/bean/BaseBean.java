/*
 * Empty serializable base class with a fixed serialization version id.
 */
package com.pelvora.hzs.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public BaseBean() {
		super();
	}

}
