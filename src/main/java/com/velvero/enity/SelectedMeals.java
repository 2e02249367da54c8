/*
 * Wraps one list of MealInfoEntity. The no-argument constructor leaves it null, and the other
 * constructor stores the given list as is.
 */
package com.velvero.enity;

import java.util.List;

public class SelectedMeals {

	private List<MealInfoEntity> meals;


	public List<MealInfoEntity> getMeals() {
		return meals;
	}

	public void setMeals(List<MealInfoEntity> meals) {
		this.meals = meals;
	}

	public SelectedMeals() {
	}

	public SelectedMeals(List<MealInfoEntity> meals) {
		this.meals = meals;
	}
}
