/*
 * Builds fixed lookup lists for seven regions. Each list comes back as a new ArrayList of
 * CountryModel3 entries, and each entry pairs an id string with a display name. Every list starts
 * with a 全部 entry whose id is the comma-joined ids of the entries after it, in the same order, so
 * picking that first entry yields all ids of the region at once. The getters are instance methods
 * that build their entries through the shared mCountryModel field, so they need an object, e.g.
 * new CountryModel3().getHuaNan(). The instance's own id and name play no part in building the
 * lists.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;

/**
 * 列表数据结构模版CountryModel
 *
 */
public class CountryModel3 {
	/**
	 * Scratch reference reused by every list getter. Each step replaces it with a new entry before
	 * adding that entry, so after a call it holds the last entry of that list. Entries themselves
	 * leave it null.
	 */
	private CountryModel3 mCountryModel ;
	/**
	 * Either a single id or, for the first entry of each list, several ids joined by commas with
	 * no spaces.
	 */
	private String id;
	private String name;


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



	//华东地区
	public ArrayList<CountryModel3> getHuaDong(){

		// A new list is built on each call, so a caller may change the result without affecting
		// later calls.
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		// Must contain every id added below, in the same order. Adding or removing an entry means
		// editing this string too, or the 全部 choice no longer matches the list.
		mCountryModel.setId("10015,10010,10012,10009,10011,10014,10013,10034");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10015");
		mCountryModel.setName("山东省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10010");
		mCountryModel.setName("江苏省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10012");
		mCountryModel.setName("安徽省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10009");
		mCountryModel.setName("上海省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10011");
		mCountryModel.setName("浙江省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10014");
		mCountryModel.setName("江西省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10013");
		mCountryModel.setName("福建省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10034");
		mCountryModel.setName("台湾省");
		mCountryData.add(mCountryModel);

		// Nine entries: the 全部 entry plus eight named ones.
		return mCountryData;
	}
	//华南地区
	public ArrayList<CountryModel3> getHuaNan(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		// Three ids, matching the three entries that follow.
		mCountryModel.setId("10019,10020,10021");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10019");
		mCountryModel.setName("广东省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10020");
		mCountryModel.setName("广西省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10021");
		mCountryModel.setName("海南省");
		mCountryData.add(mCountryModel);

		return mCountryData;
	}
	//华北地区
	public ArrayList<CountryModel3> getHuaBei(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10001,10003,10004,10005");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10001");
		mCountryModel.setName("北京市");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10003");
		mCountryModel.setName("河北省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10004");
		mCountryModel.setName("山西省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10005");
		mCountryModel.setName("内蒙古");
		mCountryData.add(mCountryModel);

		return mCountryData;
	}
	//华中地区
	public ArrayList<CountryModel3> getHuaZhong(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		// 10014 is also in getHuaDong, so one id can belong to two region lists, and code that
		// merges lists may see it twice.
		mCountryModel.setId("10018,10017,10016,10014");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10018");
		mCountryModel.setName("湖南省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10017");
		mCountryModel.setName("湖北省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10016");
		mCountryModel.setName("河南省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10014");
		mCountryModel.setName("江西省");
		mCountryData.add(mCountryModel);

		return mCountryData;
	}
	//西南地区
	public ArrayList<CountryModel3> getXiNan(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10025,10024,10023,10022,10026");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10025");
		mCountryModel.setName("云南省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10024");
		mCountryModel.setName("贵州省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10023");
		mCountryModel.setName("四川省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10022");
		mCountryModel.setName("重庆省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10026");
		mCountryModel.setName("西藏省");
		mCountryData.add(mCountryModel);

		return mCountryData;
	}
	//东北地区
	public ArrayList<CountryModel3> getDongBei(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10006,10007,10008");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10006");
		mCountryModel.setName("辽宁省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10007");
		mCountryModel.setName("吉林省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10008");
		mCountryModel.setName("黑龙江省");
		mCountryData.add(mCountryModel);

		return mCountryData;
	}
	//西北地区
	public ArrayList<CountryModel3> getXiBei(){
		ArrayList<CountryModel3> mCountryData = new ArrayList<CountryModel3>();

		mCountryModel = new CountryModel3();
		// The order follows the entries below (10030 before 10029), not numeric order.
		mCountryModel.setId("10027,10028,10030,10029,10031");
		mCountryModel.setName("全部");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10027");
		mCountryModel.setName("陕西省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10028");
		mCountryModel.setName("甘肃省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10030");
		mCountryModel.setName("宁夏省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10029");
		mCountryModel.setName("青海省");
		mCountryData.add(mCountryModel);

		mCountryModel = new CountryModel3();
		mCountryModel.setId("10031");
		mCountryModel.setName("新疆");
		mCountryData.add(mCountryModel);


		// Six entries: 全部 plus five named ones.
		return mCountryData;
	}


}
