package com.velvero.manager.ReataurntAndCityManager;

/**
 * 城市列表信息
 */
public class City {

	/**
	 * One row of the city list. ShortName holds the index letter the row is listed under, through
	 * the public field or the accessors.
	 */
	public City(String CityName, String ShortName) {
		this.CityName = CityName;
		this.ShortName = ShortName;
	}

	public String CityName;
	public String ShortName;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String shortName) {
		ShortName = shortName;
	}

	@Override
	public String toString() {
		return "City{" +
				"CityName='" + CityName + '\'' +
				", ShortName='" + ShortName + '\'' +
				'}';
	}
}
