/*
 * Groups one restaurant's id and name with its list of menu labels. It is a plain bean with
 * setters and a constructor that takes all three fields.
 */
package com.velvero.enity.menutag;

import java.util.List;

public class RestaurantLable {
    private String rid;//餐厅id
    private String rname; //餐厅名
    private List<MenuLable> menuLableList;

    public RestaurantLable() {
    }

    public RestaurantLable(String rid, String rname, List<MenuLable> menuLableList) {
        this.rid = rid;
        this.rname = rname;
        this.menuLableList = menuLableList;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public List<MenuLable> getMenuLableList() {
        return menuLableList;
    }

    public void setMenuLableList(List<MenuLable> menuLableList) {
        this.menuLableList = menuLableList;
    }

    /**
     * Builds a debug string in which the menu label list is rendered through List.toString, so the
     * output depends on each MenuLable's own toString.
     */
    @Override
    public String toString() {
        return "RestaurantLable{" +
                "rid='" + rid + '\'' +
                ", rname='" + rname + '\'' +
                ", menuLableList=" + menuLableList +
                '}';
    }
}
