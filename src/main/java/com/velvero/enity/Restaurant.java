/*
 * Holds the data shown for one restaurant and its cabinets: identity and area, longitude and
 * latitude plus a distance value, contact and opening text, brand, labels and images, int status
 * flags, price limits, and overtime and incentive settings. Every field is plain state with one
 * getter and one setter, and nothing is computed here. One all-fields constructor fills most of
 * them, while box_volume and limit_switch are set only through their setters.
 */
package com.velvero.enity;

import java.util.List;

public class Restaurant {
	/**
	 * 餐馆的id
	 */
	private String id;
	private String areaNo;
	private String areaName;  //区域名字
	private List<ImageInfo> restaurantImageInfoList;
	/**
	 *  餐馆名称
	 */
	private String restaurantName;
	private String curSerialNo; //当前餐柜
	/**
	 * 餐馆的经度
	 */
	private double longitude;
	/**
	 * Like longitude, this is a primitive double, so an unset coordinate reads as 0.0 rather than
	 * null; only distance can be missing.
	 */
	private double latitude;
	/**
	 * 餐馆的距离
	 */
	private Double distance;
	/**
	 * 餐馆的电话(客服)
	 */
	private String restaurantPhone;
	/**
	 * 餐馆的营运时间
	 */
	private String restaurantTime;
	/**
	 * 餐馆的地址
	 */
	private String restaurantLocation;
	private String brandName;
	private int version;
	/**
	 * A single int kept beside the labels list. The two are set independently, and nothing here
	 * keeps them in step.
	 */
	private int lable;
	private List<Label> labels;
	/**
	 * delete, closed, discount and isStop are ints with no values checked, so any int, not only 0
	 * or 1, is stored as given.
	 */
	private int delete;
    private int maxprice;
    private int takeoutfee;
	/*
	 * 餐柜剩余运行次数
	 * */
    private int box_volume ;
	/*
	 * 餐柜限运行开关
	 * */
    private int limit_switch ;

	/**
	 * 门店是否打烊
	 */
    private int closed;

	/**
	 * 是否提供折扣
	 */
    private int discount;

	/**
	 * 门店是否暂停营业
	 */
	private int isStop;

    /**
     * 门店柜箱数
     */
    private int boxNum;
    /**
     * The overtime and incentive settings are plain ints with no range checks, so zero or negative
     * values pass through unchanged.
     */
    private int overtimeThreshold; //超时阈值
    private int overtimeFeeRate; //分钟超时费率
    private int overtimeFeeLimit; //超时费上限
    private int incentiveFeeRate; //奖励费率
    private int incentiveTimeThreshold; //奖励时间阈值
    private int averageTime; //平均取餐时间
	/**
	 * Starts at 0, so the no-argument constructor leaves it 0; the full constructor overwrites it.
	 */
	private int isFavorites = 0; //是否收藏过

	/**
	 * Leaves every reference field, including distance, null and every number 0.
	 */
	public Restaurant() {
	}

	/**
	 * The parameter order differs from the field order: brandName comes before areaNo, maxprice
	 * before version, and isFavorites sits among the flags. Many ints also sit side by side, so a
	 * swapped pair compiles and silently lands in the wrong fields. box_volume and limit_switch
	 * are not parameters and stay 0, and the lists are stored as the caller's own references.
	 */
	public Restaurant(String id, String restaurantName, double longitude, double latitude, String restaurantPhone, String restaurantTime, String restaurantLocation, String brandName, String areaNo, String areaName, String curSerialNo, int maxprice, int takeoutfee, int version, int lable, Double distance, List<Label> labels, int isFavorites, int delete, int closed, int discount, int isStop, int boxNum, int overtimeThreshold, int overtimeFeeRate, int overtimeFeeLimit, int incentiveFeeRate, int incentiveTimeThreshold, int averageTime, List<ImageInfo> restaurantImageInfoList) {
		this.id = id;
		this.restaurantName = restaurantName;
		this.longitude = longitude;
		this.latitude = latitude;
		this.restaurantPhone = restaurantPhone;
		this.restaurantTime = restaurantTime;
		this.restaurantLocation = restaurantLocation;
		this.brandName = brandName;
		this.areaNo = areaNo;
		this.areaName = areaName;
		this.curSerialNo = curSerialNo;
		this.maxprice = maxprice;
		this.takeoutfee = takeoutfee;
		this.version = version;
		this.lable = lable;
		this.distance = distance;
		this.labels = labels;
		this.isFavorites = isFavorites;
		this.delete = delete;
		this.closed = closed;
		this.discount = discount;
		this.isStop = isStop;
		this.boxNum = boxNum;
		this.overtimeThreshold = overtimeThreshold;
		this.overtimeFeeRate = overtimeFeeRate;
		this.overtimeFeeLimit = overtimeFeeLimit;
		this.incentiveFeeRate = incentiveFeeRate;
		this.incentiveTimeThreshold = incentiveTimeThreshold;
		this.averageTime = averageTime;
        this.restaurantImageInfoList = restaurantImageInfoList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getRestaurantPhone() {
		return restaurantPhone;
	}

	public void setRestaurantPhone(String restaurantPhone) {
		this.restaurantPhone = restaurantPhone;
	}

	public String getRestaurantTime() {
		return restaurantTime;
	}

	public void setRestaurantTime(String restaurantTime) {
		this.restaurantTime = restaurantTime;
	}

	public String getRestaurantLocation() {
		return restaurantLocation;
	}

	public void setRestaurantLocation(String restaurantLocation) {
		this.restaurantLocation = restaurantLocation;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCurSerialNo() {
		return curSerialNo;
	}

	public void setCurSerialNo(String curSerialNo) {
		this.curSerialNo = curSerialNo;
	}

	public int getMaxprice() {
		return maxprice;
	}

	public void setMaxprice(int maxprice) {
		this.maxprice = maxprice;
	}

	public int getTakeoutfee() {
		return takeoutfee;
	}

	public void setTakeoutfee(int takeoutfee) {
		this.takeoutfee = takeoutfee;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getLable() {
		return lable;
	}

	public void setLable(int lable) {
		this.lable = lable;
	}

	/**
	 * Returns a boxed Double that is null until set. Assigning it to a double unboxes it and
	 * throws NullPointerException when it is null.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	/**
	 * Returns the stored list itself, or null if it was never set, so changes made through it
	 * affect this restaurant.
	 */
	public List<Label> getLabels() {
		return labels;
	}

	public void setLabels(List<Label> labels) {
		this.labels = labels;
	}

	public int getIsFavorites() {
		return isFavorites;
	}

	public void setIsFavorites(int isFavorites) {
		this.isFavorites = isFavorites;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getIsStop() {
		return isStop;
	}

	public void setIsStop(int isStop) {
		this.isStop = isStop;
	}

	public int getBoxNum() {
		return boxNum;
	}

	public void setBoxNum(int boxNum) {
		this.boxNum = boxNum;
	}

	public int getOvertimeThreshold() {
		return overtimeThreshold;
	}

	public void setOvertimeThreshold(int overtimeThreshold) {
		this.overtimeThreshold = overtimeThreshold;
	}

	public int getOvertimeFeeRate() {
		return overtimeFeeRate;
	}

	public void setOvertimeFeeRate(int overtimeFeeRate) {
		this.overtimeFeeRate = overtimeFeeRate;
	}

	public int getOvertimeFeeLimit() {
		return overtimeFeeLimit;
	}

	public void setOvertimeFeeLimit(int overtimeFeeLimit) {
		this.overtimeFeeLimit = overtimeFeeLimit;
	}

	public int getIncentiveFeeRate() {
		return incentiveFeeRate;
	}

	public void setIncentiveFeeRate(int incentiveFeeRate) {
		this.incentiveFeeRate = incentiveFeeRate;
	}

	public int getIncentiveTimeThreshold() {
		return incentiveTimeThreshold;
	}

	public void setIncentiveTimeThreshold(int incentiveTimeThreshold) {
		this.incentiveTimeThreshold = incentiveTimeThreshold;
	}

	/**
	 * Stays 0 unless setBox_volume is called, because no constructor assigns it.
	 */
	public int getBox_volume() {
		return box_volume;
	}

	public void setBox_volume(int box_volume) {
		this.box_volume = box_volume;
	}

	/**
	 * Like box_volume, only its setter changes it from 0.
	 */
	public int getLimit_switch() {
		return limit_switch;
	}

	public void setLimit_switch(int limit_switch) {
		this.limit_switch = limit_switch;
	}

	public int getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(int averageTime) {
		this.averageTime = averageTime;
	}

    /**
     * Returns the list given to the constructor or setter as is; it is null after the no-argument
     * constructor if no setter call follows.
     */
    public List<ImageInfo> getRestaurantImageInfoList() {
        return restaurantImageInfoList;
    }

    public void setRestaurantImageInfoList(List<ImageInfo> restaurantImageInfoList) {
        this.restaurantImageInfoList = restaurantImageInfoList;
    }
}
