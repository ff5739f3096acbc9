/*
 * Holds one coach and their car as read from the nearby-coaches list. It carries the coach's
 * rating, hourly price and photo, the car's brand, model and gearbox, and the car's address and
 * coordinates. Many fields only have setters, so they are filled when the list is parsed but not
 * read by the code here. getGearString turns the gear code into a label, and getDistance measures
 * from a given point to the stored coordinates.
 */
package com.ralviren.app.client.beans;

import android.location.Location;

/**
 * 教练及其教练车（附近教练列表）
 */
public class CoachCar {

	private int id;
	private int user_id;
	/** 平均评分 */
	private double score;
	/** 评价人数 */
	private int totalComments;
	/** 每小时价格 */
	private double price;
	private String user_photo;
	private String userNickName;
	/** 1:男 */
	private int sex;
	/** 教练真实姓名 */
	private String realName;

	private int carId;
	private int brand_id;
	private String brandName;
	private String model_number;
	private String emission;
	/** 1:手动挡(C1) 2:自动挡(C2) */
	private int gears;
	private String license_number;
	private String car_number;
	private int status;

	private String province;
	private String city;
	private String district;
	private String address;
	private String description;
	private double latitude;
	private double longitude;

	public void setId(int id) {
		this.id = id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	/**
	 * The stored double is narrowed to float, so a score of 4.5 comes back as 4.5f; digits past
	 * float precision, about seven significant digits, are lost.
	 */
	public float getScore() {
		return (float) score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getModel_number() {
		return model_number;
	}

	public void setModel_number(String model_number) {
		this.model_number = model_number;
	}

	public void setEmission(String emission) {
		this.emission = emission;
	}

	public void setGears(int gears) {
		this.gears = gears;
	}

	/**
	 * Only codes 1 and 2 have labels; any other value, including the default 0 when setGears was
	 * never called, gives an empty string.
	 */
	public String getGearString() {
		switch (gears) {
		case 1:
			return "手动挡";
		case 2:
			return "自动挡";
		default:
			return "";
		}
	}

	public void setLicense_number(String license_number) {
		this.license_number = license_number;
	}

	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 到指定位置的距离
	 * @return 米
	 */
	public double getDistance(double lat, double lng) {
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in meters into results[0]. The stored
		// latitude and longitude default to 0.0, so if they were never set the result is the
		// distance to the point (0, 0).
		Location.distanceBetween(lat, lng, latitude, longitude, results);
		return results[0];
	}
}
