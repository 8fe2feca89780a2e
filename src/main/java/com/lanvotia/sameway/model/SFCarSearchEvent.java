/*
 * Search filter holder whose public fields are read and written directly; isSearch starts false
 * and every filter is a String.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/***
 * 搜索的条件事件
 * 
 */
public class SFCarSearchEvent implements Serializable{


	private static final long serialVersionUID = 1L;

	public boolean isSearch = false;



	public String carType;

	public String sex;

	public String startTime;
	
	public String startCity;
	
	public String endCity;
	
	public String isPicture;
}
