/*
 * Maps each deposit method constant to a fixed short type-name string, read back through
 * getTypeName.
 */
package com.weltatra.app.prefix;

public enum DepositMethod {

	ONLINE_TRANSFER("ONLINE"),
	CASH_DEPOSIT("CASH"),
	INSTANT_TRANSFER("INSTANT");

	private final String typeName;
	DepositMethod(String type){
		this.typeName = type;
	}
	public String getTypeName(){
		return typeName;
	}
}
