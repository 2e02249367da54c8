/*
 * One server group of city names under their shared initial letter, with read-only fields.
 */
package com.velvero.enity;

import java.util.List;

/**
 * 服务端的城市分组: 首字母和该字母下的城市名
 */
public class City {
    private String first;
    private List<String> names;

    public String getFirst() {
        return first;
    }

    public List<String> getNames() {
        return names;
    }
}
