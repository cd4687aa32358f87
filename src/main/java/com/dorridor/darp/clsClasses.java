/*
 * Plain data holders; the inner classes aren't static, so each is created through a clsClasses
 * instance.
 */
package com.dorridor.darp;

public class  clsClasses {
	
	public class clsItem {
	    public String desc,last,fecha;
	    public int id,cod,flag,ffecha,stat,pos;
	}

	public class clsList {
		public String title,cant;
		int id;
	}

	public class clsLet {
		public String id;
		int cod;
	}
	
	
}
