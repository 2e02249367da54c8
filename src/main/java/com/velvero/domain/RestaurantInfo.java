/*
 * Holds four display strings for a restaurant: brand name, restaurant name, Des and Dis. The
 * constructor takes them in that order, and each has a getter and setter.
 */
package com.velvero.domain;

/**
 * 商家显示相关信息
 */
public class RestaurantInfo {
	public String BrandName;

	public String getBrandName() {
		return BrandName;
	}

	public RestaurantInfo(String brandName, String resName, String des, String dis) {
		BrandName = brandName;
		ResName = resName;
		Des = des;
		Dis = dis;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getResName() {
		return ResName;
	}

	public void setResName(String resName) {
		ResName = resName;
	}

	public String getDes() {
		return Des;
	}

	public void setDes(String des) {
		Des = des;
	}

	public String getDis() {
		return Dis;
	}

	public void setDis(String dis) {
		Dis = dis;
	}

	/**
	 * These fields are public, so they can also be read and written without the accessors.
	 */
	public String ResName;
	public String Des;
	public String Dis;
}
