/*
 * Holds one device MAC record linking a user, product and distributor with its production, sale,
 * first-use and warranty-end dates, a status and a remark. It is exposed only through plain
 * getters and setters that store and return references as given.
 */
package com.vellenia.net.bean;

import java.util.Date;

public class DistributorMac extends BaseEntity
{

	/**
	 * Java serialization compares this id; changing it stops instances written with the old value
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户id */
	private Long		userId;

	/** 产品Id */
	private Long		productId;
	
	/** 经销商id */
	private Long 		distributorId;

	/** 设备MAC */
	private String		mac;

	/** 状态 */
	private Integer		statue;

	/** 产品生产日期 */
	private Date		productionTime;

	/** 经销商销售日期 */
	private Date		dealerSaleTime;
	
	/** 开始使用时间 */
	private Date 		startUseTime;

	/** 产品保修结束时间 */
	private Date		warrantyEndTime;

	/** 备注 */
	private String		remark;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(Long distributorId) {
		this.distributorId = distributorId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * Returns the raw status code; the shown code assigns no meanings to its values.
	 */
	public Integer getStatue() {
		return statue;
	}

	public void setStatue(Integer statue) {
		this.statue = statue;
	}

	public Date getProductionTime() {
		return productionTime;
	}

	/**
	 * Dates are mutable and stored by reference, so later changes to the caller's Date also change
	 * this record.
	 */
	public void setProductionTime(Date productionTime) {
		this.productionTime = productionTime;
	}

	public Date getDealerSaleTime() {
		return dealerSaleTime;
	}

	public void setDealerSaleTime(Date dealerSaleTime) {
		this.dealerSaleTime = dealerSaleTime;
	}

	public Date getStartUseTime() {
		return startUseTime;
	}

	public void setStartUseTime(Date startUseTime) {
		this.startUseTime = startUseTime;
	}

	public Date getWarrantyEndTime() {
		return warrantyEndTime;
	}

	public void setWarrantyEndTime(Date warrantyEndTime) {
		this.warrantyEndTime = warrantyEndTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
