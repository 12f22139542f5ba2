/*
 * Holds a region id and name pair with plain accessors, plus buildRegions, which creates a run of
 * CountryModel2 instances with fixed names.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;
import java.util.List;

public class CountryModel2 {
	private String id;
	private String name;
	/**
	 * Reassigned on each step of buildRegions, so afterwards it refers to the last instance
	 * created.
	 */
	private CountryModel2 mCountryModel;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void buildRegions() {
		List<CountryModel2> mList=new ArrayList<CountryModel2>();
		
		mCountryModel=new CountryModel2();
		// The first instance copies this object's id, and each later one gets an empty id.
		mCountryModel.setId(id);
		mCountryModel.setName("全部地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("华东地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("华南地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("华西地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("华北地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("华中地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("西南地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("西北地区");
		
		mCountryModel=new CountryModel2();
		mCountryModel.setId("");
		mCountryModel.setName("东北地区");
	}
}
