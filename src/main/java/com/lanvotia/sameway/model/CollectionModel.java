/*
 * Plain in-memory holder for one item in a favorites list; it is not a LitePal model. It carries
 * several payload references (ride info, two dynamic types and a dynamic info object) alongside a
 * type string, id and update time. It also carries per-item UI flags for selection and deletion.
 */
package com.lanvotia.sameway.model;

/**
 * 收藏集合
 * 
 */
public class CollectionModel {

	private String updateTime;// 操作时间

	/**
	 * Like the other payload fields, it stays null unless a caller sets it; which one is filled is
	 * up to the code that builds the item.
	 */
	private SFCarInfoModel sfCarInfoModel;

	private DynamicInfoDB dynamicInfoDB;

	private DynamicDB dynamicDB; // 收藏的活动

	private Dynamic_info dynamic_info; // 收藏的动态

	/**
	 * This class never checks that type matches the non-null payload, so readers must keep them
	 * consistent.
	 */
	private String type;// 类型

	private String id;
	
	/**
	 * A string flag that controls whether a delete button is offered for this item.
	 */
	private String deleteState;//是否能删除按钮
	
	/**
	 * Per-item selection state; it is not saved anywhere.
	 */
	private boolean isSelect;
	
	/**
	 * Stored on each item separately, so setting it on one item does not change any other.
	 */
	private boolean selectAll;//全选
	
	

	public DynamicDB getDynamicDB() {
		return dynamicDB;
	}

	public void setDynamicDB(DynamicDB dynamicDB) {
		this.dynamicDB = dynamicDB;
	}

	public DynamicInfoDB getDynamicInfoDB() {
		return dynamicInfoDB;
	}

	public void setDynamicInfoDB(DynamicInfoDB dynamicInfoDB) {
		this.dynamicInfoDB = dynamicInfoDB;
	}

	public Dynamic_info getDynamic_info() {
		return dynamic_info;
	}

	public void setDynamic_info(Dynamic_info dynamic_info) {
		this.dynamic_info = dynamic_info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SFCarInfoModel getSfCarInfoModel() {
		return sfCarInfoModel;
	}

	public void setSfCarInfoModel(SFCarInfoModel sfCarInfoModel) {
		this.sfCarInfoModel = sfCarInfoModel;
	}

	public String getDeleteState() {
		return deleteState;
	}

	public void setDeleteState(String deleteState) {
		this.deleteState = deleteState;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	
	
}
