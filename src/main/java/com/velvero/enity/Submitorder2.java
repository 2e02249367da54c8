/*
 * Carries the meal list for an order submission. Its only constructor requires that list, so there
 * is no no-argument constructor.
 */
package com.velvero.enity;

import java.util.List;

/**
 * 提交订单所需要的参数
 */
public class Submitorder2{

	private List<MealInfoEntity> meals;

	public Submitorder2(List<MealInfoEntity> meals) {
		this.meals = meals;
	}

	public List<MealInfoEntity> getMeals() {
		return meals;
	}

	public void setMeals(List<MealInfoEntity> meals) {
		this.meals = meals;
	}
}
