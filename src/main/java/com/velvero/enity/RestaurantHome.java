/*
 * Wraps one city's restaurant list. The list stays null until it is set or deserialized.
 */
package com.velvero.enity;

import java.util.List;

/**
 * 一个城市的餐厅列表
 */
public class RestaurantHome {
    private List<Restaurant> restaurants;

    public RestaurantHome() {
    }

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(List<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }
}
