package com.velvero.domain;

/**
 * 菜品信息(旧版, 只用作类型)
 */
public class FoodEntity {
}
