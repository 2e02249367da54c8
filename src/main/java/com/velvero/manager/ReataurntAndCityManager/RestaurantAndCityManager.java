/*
 * Keeps, in one lazily created singleton, the city list, the city in use, the last restaurant home
 * page, the restaurant list on screen and the picked restaurant. Cities come from the server
 * either over HttpUtil with a session cookie or over Retrofit. Each city path flattens server city
 * groups into one City per name, then tries up to three times to read the device location to
 * choose the current city, falling back to Constant.DefaultCity. Restaurant lists are fetched the
 * same two ways and reordered open-first by distance. Search and selection work on
 * ShowRestaurants, so a selection index refers to whichever list was stored there last.
 */
package com.velvero.manager.ReataurntAndCityManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.UniqueApplication;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.Restaurant;
import com.velvero.enity.RestaurantHome;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.SessionIdManager;
import com.velvero.manager.TokenManager;
import com.velvero.service.LocationService.LocationInfo;
import com.velvero.utils.Constant;
import com.velvero.utils.RSAEncryptUtils;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.httpUtil.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import retrofit2.Call;

public class RestaurantAndCityManager {

    private static RestaurantAndCityManager Instance;
    private static Gson mGson;
    private RestaurantAndCityManager(){}

    /**
     * Creates the instance and the shared static Gson together on the first call; every parsing
     * method uses mGson, so it depends on this having run.
     */
    public static RestaurantAndCityManager getInstance(){
        if(Instance==null){
            Instance=new RestaurantAndCityManager();
            mGson=new Gson();
        }
        return Instance;
    }

    /**
     * Stays null until a city fetch succeeds; GetCityName and SetSelectedCity check for that.
     */
    private List<City> CitysInfo;

    /**
     * Null until a city fetch succeeds, then the default or located city, or whatever
     * SetSelectedCity picks.
     */
    private String CurrentAvailableCity;

    private RestaurantHome restaurantHome=new RestaurantHome();

    //点击了哪一个餐厅
    private Restaurant SelectedRestaurant;

    //当前展示出来的餐厅列表
    private List<Restaurant> ShowRestaurants;

    //获取当前所有可用的city
    public List<City> GetCitys(){
        // A cached list is returned with no request; only GetCitys2 overwrites the cache.
        if(CitysInfo!=null){
           return CitysInfo;
        }else {
            List<City> Citys=null;
            Map<String,String> SessionHeaderMap=SessionIdManager.getInstance().GetSessionMapCookie();
            // With no session cookie this gives null, the same result as any failed fetch.
            if(SessionHeaderMap==null){
                return null;
            }
            try {
                Response response=HttpUtil.GetSync(Constant.domain+Constant.GetCitys,SessionHeaderMap);
                if(!response.isSuccessful()){
                    Logger.d("获取城市列表的HTTP请求没有成功");
                    // A non-2xx response is closed and control falls through to the null at the
                    // end.
                    response.close();
                }else {
                    SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
                    JsonObject jsonObject=mGson.fromJson(response.body().string(),JsonObject.class);
                    Logger.d("获取到了城市列表消息:"+jsonObject);
                    // The value is discarded; the call only throws if errCode is absent or not
                    // numeric, which sends control to the catch. Success is decided by the errMsg
                    // text.
                    jsonObject.get("errCode").getAsInt();
                    String errMsg=jsonObject.get("errMsg").getAsString();
                    if(errMsg.equals("success")){
                        JsonArray res=jsonObject.get("res").getAsJsonArray();
                        List<com.velvero.enity.City> cities =mGson.fromJson(res,new TypeToken<List<com.velvero.enity.City>>(){}.getType());
                        Logger.d(cities);
                        // Each server entry fans out per name: an entry with names ["A","B"]
                        // becomes two City objects sharing that entry's first value.
                        Citys=new ArrayList<>();
                        for (com.velvero.enity.City city:cities
                             ) {
                            for (String CityName:city.getNames()
                                 ) {
                                City onecity= new City(CityName, city.getFirst());
                                Citys.add(onecity);
                            }
                        }
                        LocationInfo locationInfo=null;
                        // Up to three location reads, sleeping 200 ms only after the first two
                        // misses, so this blocks the caller for at most 400 ms.
                        for(int k=0;k<3;k++){
                            locationInfo=((UniqueApplication)Constant.AppContext).locationService.GetLocationInfo();
                            if(locationInfo==null){
                                if(k!=2){
                                    Thread.sleep(200);
                                }
                            }else {
                                break;
                            }
                        }
                        //先把当前可使用的城市设置为默认城市
                        CurrentAvailableCity= Constant.DefaultCity;
                        // Without a location the default city stays in use, but the list is still
                        // cached and returned.
                        if(locationInfo==null){
                            CitysInfo =Citys;
                            return Citys;
                        }
                        for (City onecity:Citys
                             ) {
                            // Exact string match on the flattened names; if the located city is
                            // not listed, the default is kept.
                            if(onecity.getCityName().equals(locationInfo.getCity())){
                                CurrentAvailableCity=locationInfo.getCity();
                                break;
                            }
                        }
                        CitysInfo =Citys;
                        return Citys;

                    }else {
                        Logger.d("获取城市列表失败:"+errMsg);
                    }
                }
            }catch (Exception e){
                // Any exception, including a parse failure or an interrupted sleep, ends in null
                // and leaves the cache untouched.
                Logger.d("获取城市列表过程中抛出异常");
                e.printStackTrace();
            }
        }
       return null;
    }


    //获取当前所有可用的city
    public APIResponseErrMsg GetCitys2(){
        // Returns null on success and an error object otherwise; callers read the list afterwards
        // through GetLocalCitys.
        Call<HttpResponse<Object>> call=Retrofit2Utils.getInstance().GetCitys();
        retrofit2.Response<HttpResponse<Object>> result;
        try {
            // Blocking call; a thrown exception is reported as a network connection error.
            result=call.execute();
        }catch (Exception e){
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!result.isSuccessful()){
            return APIResponseErrManager.getInstance().GetResponseErr();
        }else {
            // Success here is errCode 0, unlike GetCitys, which tests the errMsg text.
            if(result.body().errCode==0){
                    // res arrives as an untyped Object, so it is serialized back to JSON and
                    // parsed into the typed list.
                    List<com.velvero.enity.City> cities =
                            mGson.fromJson(
                                    mGson.toJson(result.body().res),
                                    new TypeToken<List<com.velvero.enity.City>>(){}.getType());
                    List<City> Citys=new ArrayList<>();
                    for (com.velvero.enity.City city:cities
                    ) {
                        for (String CityName:city.getNames()
                        ) {
                            Logger.d("firsts:"+city.getFirst()+" Cityname:"+CityName);
                            City onecity= new City(CityName, city.getFirst());
                            Citys.add(onecity);
                        }
                    }
                    LocationInfo locationInfo=null;
                    for(int k=0;k<3;k++){
                        locationInfo=((UniqueApplication)Constant.AppContext).locationService.GetLocationInfo();

                        if(locationInfo==null){
                            if(k!=2){
                                try {
                                    Thread.sleep(200);
                                }catch (InterruptedException e2){
                                    e2.printStackTrace();
                                }
                            }
                        }else {
                            break;
                        }
                    }
                    // Here the list is cached before the location lookup, and both branches below
                    // return null to signal success.
                    CitysInfo =Citys;
                    //先把当前可使用的城市设置为默认城市
                    CurrentAvailableCity= Constant.DefaultCity;
                    if(locationInfo==null){
                        return null;
                    }
                    for (City onecity:Citys
                    ) {
                        if(onecity.getCityName().equals(locationInfo.getCity())){
                            CurrentAvailableCity=locationInfo.getCity();
                            break;
                        }
                    }
                    return null;
            }else {
               return  APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,result.body().errMsg);
            }
        }
    }

    //获取内存中的所有城市
    public List<City> GetLocalCitys(){
            return CitysInfo;
    }

    //根据输入的序号，获取具体的城市名字
    public String GetCityName(int city){

        // Gives the placeholder text when no list is cached or the index is past the end.
        if(CitysInfo==null||city >= CitysInfo.size() ){
            return "不知道";
        }else {
            return CitysInfo.get(city).getCityName();
        }
    }

    //设置当前被选中的城市
    public void SetSelectedCity(int index){
        // An index past the end, or no cached list, leaves the current city unchanged.
        if(CitysInfo!=null&&index< CitysInfo.size()){
            CurrentAvailableCity=CitysInfo.get(index).getCityName();
        }
    }


    //返回当前选择使用的city
    public String CurrentAvailableCity(){
        return CurrentAvailableCity;
    }



    //获取餐厅列表
    public RestaurantHome GetReataurangHome(String CityName,String Lontitude,String Latitude){
        // Unlike GetCitys, the cookie header is built here from InspectAndGetSesionId.
        String SessionId=SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到的SessionID");
        Map<String,String> SessionHeaderMap =new HashMap<>();
        SessionHeaderMap.put("Cookie","SESSION="+SessionId+"");
        try {
            // Path order is latitude, then longitude, then city, appended to the GetRestaurant
            // path.
            Response response=HttpUtil.GetSync(Constant.domain+Constant.GetRestaurant+Latitude+"/"+Lontitude+"/"+CityName,SessionHeaderMap);
            if(!response.isSuccessful()){
                Logger.d("获取餐厅列表的HTTP请求没有成功");
                response.close();
            }else {
                SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
                JsonObject jsonObject=mGson.fromJson(response.body().string(),JsonObject.class);
                Logger.d("获取到了城市:"+CityName+"的餐厅列表消息:"+jsonObject);
                jsonObject.get("errCode").getAsInt();
                String errMsg=jsonObject.get("errMsg").getAsString();
                if(!errMsg.equals("success")){
                    Logger.d("获取餐厅列表返回消息失败:"+errMsg);
                }else {
                    JsonObject res = jsonObject.get("res").getAsJsonObject();
                    // restaurantHome is replaced only on success, so failures keep the previous
                    // page; ShowRestaurants is not updated on this path.
                    restaurantHome=mGson.fromJson(res.toString(),RestaurantHome.class);
                    restaurantHome.setRestaurants(SortResaurant(restaurantHome.getRestaurants()));
                    return restaurantHome;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return null;
    }


    //获取餐厅列表2
    public APIResponseErrMsg GetRestaurantHome2(String CityName,String Lontitude,String Latitud){
        Logger.d("查询:"+CityName+" 经度:"+Lontitude+" 纬度:"+Latitud+" 的餐厅列表" );
        String Token=TokenManager.getInstance().UserToken();
        // The sign is built from latitude, longitude and city in that order; an empty sign returns
        // SignErr before any request is sent.
        String Sign= RSAEncryptUtils.GenerateEncryptParamas(Latitud,Lontitude,CityName);
        Logger.d("加密后的字符串:"+Sign);
        if(TextUtlis.isEmpty(Sign)){
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        Call<HttpResponse<Object>> call=Retrofit2Utils.getInstance().GetReshome(Token,Sign);
        try {
            retrofit2.Response<HttpResponse<Object>> result=call.execute();
            if(!result.isSuccessful()){
                return APIResponseErrManager.getInstance().GetResponseErr();
            }else {
                if(result.body().errCode==0){
                    // Same JSON round trip as GetCitys2, because res is untyped.
                    restaurantHome=mGson.fromJson(
                            mGson.toJson(result.body().res),RestaurantHome.class);
                    restaurantHome.setRestaurants(SortResaurant(restaurantHome.getRestaurants()));
                    // ShowRestaurants now holds the sorted list, so SelectedRestaurant indexes
                    // match the order shown.
                    ShowRestaurants = restaurantHome.getRestaurants();
                    return null;
                }else {
                    return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,result.body().errMsg);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
    }





    //返回内存中获取到的餐厅列表消息
    public RestaurantHome GetLocalRes(){

      return restaurantHome;
    }

    //获得当前全部餐厅
    public List<Restaurant> GetAllRes(){
         // Resets ShowRestaurants to the full list, which undoes an earlier search.
         ShowRestaurants = restaurantHome.getRestaurants();
        return ShowRestaurants;
    }

    //搜索符合条件的餐厅
    public List<Restaurant> SearchRestaurant(String src){
        List<Restaurant> Reses=new ArrayList<>();
        // An empty query returns an empty list and leaves ShowRestaurants as it was.
        if(!TextUtlis.isEmpty(src)) {
            List<Restaurant> AllRes = restaurantHome.getRestaurants();
            if (AllRes == null ||AllRes.size()==0) {
                return Reses;
            }
            for (Restaurant res : AllRes
                    ) {
                // Case-sensitive substring match on either the brand name or the restaurant name.
                if (res.getBrandName().contains(src) || res.getRestaurantName().contains(src)) {
                    Reses.add(res);
                }
            }
            ShowRestaurants=Reses;

        }
            return Reses;
    }


    //选择指定的餐厅,index为这个餐厅在当前搜索结果中的序号
    public void SelectedRestaurant(int index){
        // ShowRestaurants must have been set by a fetch, GetAllRes or a search; an index past its
        // end leaves the selection unchanged.
        if(index < ShowRestaurants.size()) {
            SelectedRestaurant = ShowRestaurants.get(index);
        }
    }

    //获取用户当前选择的餐厅
    public Restaurant GetSelectedRestaurant(){
        return SelectedRestaurant;
    }

    //清空用户当前选择的餐厅
    public void ClearSelectedRestaurant(){
        SelectedRestaurant=null;
    }



    //对给定的餐厅列表排序从小到大（没关闭在前，关闭在后）
    private List<Restaurant> SortResaurant(List<Restaurant> restaurants){
        // Lists of zero or one entry are returned as the same object, unsorted.
        if(restaurants.size()>1) {
            List<Restaurant> ResultList=new ArrayList<>();
            List<Restaurant> OpenResList=new ArrayList<>();
            List<Restaurant> CloseResList=new ArrayList<>();
            for (Restaurant res:restaurants
                 ) {
                // Any non-zero closed flag counts as closed.
                if(res.getClosed()!=0){
                    CloseResList.add(res);
                }else {
                    OpenResList.add(res);
                }
            }
            //排序属性列表集合的比较器
            Comparator comparator=new Comparator<Restaurant>() {
                public int compare(Restaurant o1, Restaurant o2) {
                    // Collections.sort is stable, so equal distances keep server order. Example:
                    // open at distances 3 and 1 and closed at 0 gives the order 1, 3, 0.
                    return o1.getDistance().compareTo(o2.getDistance());//按升序排序
                }
            };
            Collections.sort(OpenResList,comparator);
            Collections.sort(CloseResList,comparator);
            Logger.d("打开的餐厅数量:"+OpenResList.size());
            for (Restaurant res:OpenResList
                 ) {
                Logger.d("打开的餐厅:"+res.getBrandName()+res.getRestaurantName()+"距离:"+res.getDistance()+"isClosed:"+res.getClosed());
            }
            Logger.d("关闭的餐厅数量:"+CloseResList.size());
            for (Restaurant res:CloseResList
                 ) {
                Logger.d("关闭的餐厅:"+res.getBrandName()+res.getRestaurantName()+"距离:"+res.getDistance()+"isClosed:"+res.getClosed());
            }
            ResultList.addAll(OpenResList);
            ResultList.addAll(CloseResList);
            Logger.d("所有餐厅数量:"+ResultList.size());
            for (Restaurant res:ResultList
                 ) {
                Logger.d("所有的餐厅:"+res.getBrandName()+res.getRestaurantName()+"距离:"+res.getDistance()+"isClosed:"+res.getClosed());
            }
            // The caller receives a new list; the list passed in is not reordered.
            restaurants=ResultList;
        }
        return restaurants;
    }



}
