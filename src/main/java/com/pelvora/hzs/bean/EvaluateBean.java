/*
 * Holds an evaluation's description, positive value, picture and a list of wiki entries, each with
 * id and title.
 */
package com.pelvora.hzs.bean;

import java.util.List;

public class EvaluateBean {

	public String describe;
	public int positive;
	public String picture;
	public List<Wiki> wiki_id;

	public class Wiki {
		public String id;
		public String title;
	}

}
