package com.velvero.domain;

/**
 * 城市列表信息
 */
public class CityInfo {

	/**
	 * One row of the city list. isSelected holds whether that row is picked, through the public
	 * field or the accessors.
	 */
	public CityInfo(String CityName, boolean isSelected) {
		this.CityName = CityName;
		this.isSelected = isSelected;
	}

	public String CityName;
	public boolean isSelected;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public String toString() {
		return "CityInfo{" +
				"CityName='" + CityName + '\'' +
				", isSelected=" + isSelected +
				'}';
	}
}
