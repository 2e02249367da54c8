/*
 * Pairs one RestaurantHome with one User as a response object. Despite its plural name,
 * restaurantAccessRsps holds a single object, not a list.
 */
package com.velvero.enity;

public class UserAccessRsp {
    private RestaurantHome restaurantAccessRsps;
    private User user;
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public RestaurantHome getRestaurantAccessRsps() {
		return restaurantAccessRsps;
	}
	public void setRestaurantAccessRsps(RestaurantHome restaurantAccessRsps) {
		this.restaurantAccessRsps = restaurantAccessRsps;
	}
    
    /**
     * Leaves both fields null until the setters are called.
     */
    public UserAccessRsp(){
    	
    }
    
	public UserAccessRsp(RestaurantHome restaurantAccessRsps, User user) {
		this.restaurantAccessRsps = restaurantAccessRsps;
		this.user = user;
	}
    
    
}
