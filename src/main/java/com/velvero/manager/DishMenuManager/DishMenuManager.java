/*
 * Keeps the ordering state for the selected restaurant in static fields behind a lazily created
 * singleton: the fetched menu and dish tags, the cart, the tag choice for one dish, and the
 * results of submitting an order. GetDishInfos2 must run first; it loads and sorts the menu, then
 * loads the tags, and the lookup and volume methods search that menu list. Dishes reach the cart
 * through ModifyOrderDishCount or AddMenuWithLabels, which both go through ModifyOrderedMenu,
 * where the restaurant's price or volume limit is enforced. SubmitOrder2 re-checks supply times,
 * posts the cart and keeps the response parts for the getters, and DeductionOperation later fills
 * the deduction result. Every network call here uses a synchronous execute, so the calling thread
 * blocks until the server answers.
 */
package com.velvero.manager.DishMenuManager;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.DeductionPrice;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.Meal;
import com.velvero.enity.MealInfoEntity;
import com.velvero.enity.MenuInfoResult;
import com.velvero.enity.MenuInfoResultReturn;
import com.velvero.enity.OrderRsp;
import com.velvero.enity.Restaurant;
import com.velvero.enity.SubmitOrderRsp2;
import com.velvero.enity.SubmitOrderRspMeal;
import com.velvero.enity.Submitorder2;
import com.velvero.enity.Tianbang;
import com.velvero.enity.User;
import com.velvero.enity.menutag.MenuCategory;
import com.velvero.enity.menutag.MenuLable;
import com.velvero.enity.menutag.MenuTag;
import com.velvero.enity.menutag.RestaurantLable;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.TokenManager;
import com.velvero.utils.Constant;
import com.velvero.utils.DateUtlis;
import com.velvero.utils.RSAEncryptUtils;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 菜品列表缓存管理类
 */
public class DishMenuManager
{

    /**
     * The single shared instance; because nearly all state is static, every caller sees the same
     * menu and cart.
     */
    private static DishMenuManager Instance;

    /**
     * Converts the untyped res payload of each response into entity classes by writing it back to
     * JSON and parsing that with a target type.
     */
    private static Gson mGson;

    //菜品列表
    private static List<MenuInfoResultReturn> DishInfos;

    //是否打包
    private static boolean isPackage;

    //任务书
    private static Tianbang tianbang;

    //订单餐图
    private static List<Meal> RspDishes;



    /**
     * Filled only by a successful SubmitOrder2 and read back through the getters near the end of
     * the class.
     */
    private static List<SubmitOrderRspMeal> RspMealsv2;
    private static OrderRsp orderRsp;
    private static DeductionPrice deductionPrice;
    /**
     * user and OccupyFee are instance fields, but since only one instance is ever created they
     * live as long as the static state.
     */
    private User user;

    /**
     * Kept apart from isPackage: ClearOrderDishAndInfo resets isPackage but leaves this flag as it
     * was.
     */
    private static boolean isPackageAfterSubmit;

    private int OccupyFee;

    //存储当前选择的菜品
    //key:FoodId@@FoodName
    private static Map<String ,MealInfoEntity> PreMenu;

    //菜单标签信息
    //key -> 菜品的id
    private static Map<String ,List<MenuCategory>> MenuLableM;

    /**
     * Tag choice for exactly one dish, identified by its category index and dish index; choosing a
     * tag on a different dish replaces the whole selection.
     */
    private static SelectedMenuLable selectedMenuLable;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private DishMenuManager()
    {

    }

    public static DishMenuManager getInstance()
    {
        // On the first call only, the instance, the Gson and an empty cart are created together;
        // PreMenu is created nowhere else, so the cart methods rely on this having run.
        if(Instance == null)
        {
            Instance = new DishMenuManager();
            mGson = new Gson();
            PreMenu = new HashMap<>();
        }
        return Instance;
    }

    /**
     * 通过resid查询菜单信息
     * @return
     */
    public APIResponseErrMsg GetDishInfos2()
    {
        // Reset before any check, so a failed load leaves an empty menu instead of the previously
        // loaded restaurant's dishes.
        DishInfos = new ArrayList<>();
        Restaurant restaurant = RestaurantAndCityManager.getInstance().GetSelectedRestaurant();
        if(restaurant == null)
        {
            Logger.d("当前似乎没有选中餐厅");
            return APIResponseErrManager.getInstance().GetNotFoundResErr();
        }
        // The restaurant id is encrypted into the sign, and the same sign is reused for the tag
        // request below.
        String sign = RSAEncryptUtils.GenerateEncryptParamas(restaurant.getId());
        if(TextUtlis.isEmpty(sign))
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetMenuInfoByResId(sign);
        Response<HttpResponse<Object>> result ;
        try {
            // Blocks until the server replies; any exception, including a timeout, is reported as
            // a network connection error.
            result = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        // A non-2xx HTTP status maps to a generic response error, while a 2xx with a non-zero
        // errCode returns the server's own code and message.
        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        // res arrives as generic JSON structures; the round trip through toJson turns it into a
        // typed list of categories.
        DishInfos = mGson.fromJson(mGson.toJson(result.body().res), new TypeToken<List<MenuInfoResultReturn>>() { }.getType());
        // Categories are ordered ascending by sort number; the index-based methods below rely on
        // this order matching what the list shown to the user uses.
        Collections.sort(DishInfos, new Comparator<MenuInfoResultReturn>() {
            @Override
            public int compare(MenuInfoResultReturn o1, MenuInfoResultReturn o2) {
                return o1.getSortNum().compareTo(o2.getSortNum());
            }
        });
        // Dishes inside each category are sorted the same way, so a (category index, dish index)
        // pair is stable after every load.
        for(int i = 0 ;i < DishInfos.size() ; i++)
        {
            Collections.sort(DishInfos.get(i).getMenuInfoResultList(), new Comparator<MenuInfoResult>() {
                @Override
                public int compare(MenuInfoResult o1, MenuInfoResult o2) {
                    return o1.getSortNum().compareTo(o2.getSortNum());
                }
            });
        }
        // A failed tag request is not reported; the menu load still counts as successful.
        GetRestaurantMenuTag(sign);
        // null means success; every error path returns an APIResponseErrMsg instead.
        return null;
    }

    /**
     * 获取内存中的菜单列表
     * @return
     */
    public List<MenuInfoResultReturn> GetLocalDishInfos()
    {
        return DishInfos;
    }

    /**
     * 根据FoodId查询菜品信息
     * @param DishId 菜品Id
     * @return 返回菜品详情
     */
    public MenuInfoResult GetDishInfoByDishId(int DishId)
    {
        // Linear scan that returns the first dish with this FoodId, or null if none matches;
        // DishInfos must be loaded before calling.
        for(MenuInfoResultReturn menuInfoResultReturn : DishInfos)
        {
            for(MenuInfoResult mi : menuInfoResultReturn.getMenuInfoResultList())
            {
                if(mi.getFoodId() == DishId)
                {
                    return mi;
                }
            }
        }
        return null;
    }

    /**
     * 根据列表索引Index 和 菜品在列表中的Index查询
     * @param CategoryIndex  菜品分类索引
     * @param DishIndex  菜品在列表的索引
     * @return
     */
    public MenuInfoResult GetMenuInfoResultbyIndex(int CategoryIndex ,int DishIndex)
    {
        MenuInfoResult mi ;
        try
        {
            // An index out of range or a missing list raises an exception, which is turned into a
            // null result.
            mi = DishInfos.get(CategoryIndex).getMenuInfoResultList().get(DishIndex);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mi = null;
        }
        return mi;
    }



    /**
     * 获取某道菜品的容积
     * @param FoodId
     * @return
     */
    private int DishVolume(int FoodId)
    {
        // Returns 0 whenever the cart is empty, even for a dish with a volume; it is only called
        // from ModifyOrderedMenu's non-empty-cart branch, where this does not arise.
        int Volume = 0;
        if(PreMenu == null || PreMenu.isEmpty())
        {
            return Volume;
        }
        // The labelled break stops both loops at the first dish with a matching id, so a
        // duplicated FoodId uses its first occurrence's volume.
        OUT:
        for(MenuInfoResultReturn m : DishInfos)
        {
            for(MenuInfoResult mir : m.getMenuInfoResultList())
            {
                if(FoodId == mir.getFoodId())
                {
                    Volume = mir.getVolume();
                    break OUT;
                }
            }

        }
        return Volume;
    }

    /**
     * 查询餐厅的菜品标签信息
     * @param sign
     */
    private void GetRestaurantMenuTag(String sign)
    {
        Logger.d("查询餐厅的菜品标签");
        // Replaced before the request, so a failure leaves an empty map and GetMenuLabel returns
        // null for every dish.
        MenuLableM = new LinkedHashMap<>();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetMenuTag(sign);
        Response<HttpResponse<Object>> result ;
        try
        {
            result = call.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        if(result.isSuccessful())
        {
            if(result.body().errCode == 0)
            {
                RestaurantLable restaurantLable = mGson.fromJson(mGson.toJson(result.body().res),RestaurantLable.class);
                Logger.d("服务端获取到的菜品标签:"+restaurantLable);
                // Within each dish, tag categories are sorted by their sort value, and then the
                // tags inside each category are sorted the same way.
                for(int i = 0 ; i < restaurantLable.getMenuLableList().size() ; i++)
                {
                    Collections.sort(restaurantLable.getMenuLableList().get(i).getMenuCategoryList(), new Comparator<MenuCategory>() {
                        @Override
                        public int compare(MenuCategory o1, MenuCategory o2) {
                            return new Integer(o1.getSort()).compareTo(new Integer(o2.getSort()));
                        }
                    });
                    for(int j = 0 ; j < restaurantLable.getMenuLableList().get(i).getMenuCategoryList().size() ; j++)
                    {
                        Collections.sort(restaurantLable.getMenuLableList().get(i).getMenuCategoryList().get(j).getMenuTagList(), new Comparator<MenuTag>() {
                            @Override
                            public int compare(MenuTag o1, MenuTag o2) {
                                return new Integer(o1.getSort()).compareTo(new Integer(o2.getSort()));
                            }
                        });
                    }
                }

                Logger.d("排序后的菜品标签:" + restaurantLable);
                // Keyed by getMid in server order thanks to the LinkedHashMap; if two entries
                // share a mid, the later one overwrites the earlier.
                for(MenuLable ml : restaurantLable.getMenuLableList())
                {
                    MenuLableM.put(ml.getMid(),ml.getMenuCategoryList());
                }
                Logger.d("转换为LinkedHashMap后的菜品标签:"+MenuLableM);
            }
        }
    }

    /**
     * 获取某个菜品的标签信息
     * @param menuId
     * @return
     */
    public List<MenuCategory> GetMenuLabel(String menuId)
    {
        // null covers three cases: tags never loaded, tag loading failed, or this dish has no tag
        // entry.
        if(MenuLableM == null || MenuLableM.isEmpty())
        {
            return null;
        }
        return MenuLableM.get(menuId);
    }

    /**
     * 通过分类索引和菜品索引对菜品进行下单
     * isAdd = true是增加菜品 isAdd = false 是减菜
     * @param CategoryIndex
     * @param DishIndex
     * @param isAdd
     */
    public void ModifyOrderDishCount(int CategoryIndex , int DishIndex ,boolean isAdd)
    {
        // Indexes into the sorted menu; an index out of range throws here rather than returning.
        MenuInfoResult menuInfoResult = DishInfos.get(CategoryIndex).getMenuInfoResultList().get(DishIndex);

        // Adding a dish outside its supply time, or sold out, is ignored without any message;
        // taking it out of the cart is not.
        if(isAdd && !ValidateMenuTime(menuInfoResult))
        {
            return;
        }

        if(isAdd && ValidateMenuIsSoldOut(menuInfoResult))
        {
            return;
        }
        // Always a single unit under the plain food name, so its key is the one GetOrderCount
        // looks up, e.g. "12@@Rice".
        MealInfoEntity mealInfoEntity = new MealInfoEntity();
        mealInfoEntity.setCount(1);
        mealInfoEntity.setId(menuInfoResult.getFoodId());
        mealInfoEntity.setName(menuInfoResult.getFoodName());
        mealInfoEntity.setPrice(menuInfoResult.getPrice());
        // The food type is turned into a string and parsed, so any non-numeric value throws
        // NumberFormatException.
        mealInfoEntity.setType(Integer.parseInt(""+menuInfoResult.getFoodType()));
        ModifyOrderedMenu(mealInfoEntity,isAdd);
    }

    /**
     * 对定制菜单进行操作
     * @param mealInfoEntity
     * @param position
     * @param isAdd
     */
    public void ModifyOrderDishCount(MealInfoEntity mealInfoEntity , int position ,boolean isAdd)
    {
        // Passes the caller's entity straight on; its id and name decide the cart key, including
        // any label suffix.
        ModifyOrderedMenu(mealInfoEntity,isAdd);
    }

    /**
     * 获取订购数量
     * @param menuInfoResult
     * @return 订购数量, 按 FoodId + "@@" + FoodName 查找
     */
    public int GetOrderCount(MenuInfoResult menuInfoResult)
    {
        // Looks up only the plain-name entry, so labelled variants are not counted: with
        // "12@@Rice" ×2 and "12@@Rice(Large)" ×1 this returns 2.
        MealInfoEntity mealInfoEntity = PreMenu.get(splicePreMenuKeyMIR(menuInfoResult));
        if(mealInfoEntity == null)
        {
            return 0;
        }
        return mealInfoEntity.getCount();
    }

    /**
     * 已点菜品总数
     * @return
     */
    public int OrderDishTotalCount()
    {
        // Sums counts over every entry, labelled variants included; the example above gives 3.
        int Count = 0;
        for(Map.Entry<String,MealInfoEntity> entry : PreMenu.entrySet())
        {
            Count += entry.getValue().getCount();
        }
        return Count;
    }

    /**
     * 已点菜品总价, isAddPackage为true且打包时加上打包费
     * @return
     */
    public int OrderDishTotalPrice(boolean isAddPackage)
    {
        // Unit price times count per entry, e.g. 2 × 1500 + 1 × 800 = 3800; the takeout fee is
        // added only when both isAddPackage and isPackage are true.
        int Price = 0;
        for(Map.Entry<String,MealInfoEntity> entry : PreMenu.entrySet())
        {
            int count = entry.getValue().getCount();
            Price += entry.getValue().getPrice() * count;
        }
        if(isAddPackage)
        {
            if(isPackage)
            {
                // Needs a selected restaurant when packaging is on.
                Price += RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getTakeoutfee();
            }
        }
        return Price;
    }

    /**
     * 获取选择的总容积
     * @return
     */
    public int OrderDishVolume()
    {
        // Each cart entry's count times the volume of the first menu dish with its FoodId; an
        // entry whose id is not on the menu adds nothing.
        int Volume = 0;
        if(PreMenu == null || PreMenu.isEmpty())
        {
            return Volume;
        }
        for(Map.Entry<String,MealInfoEntity> entry : PreMenu.entrySet())
        {
            int FoodId = entry.getValue().getId();
            int Count = entry.getValue().getCount();
            OUT:
            for(MenuInfoResultReturn m : DishInfos)
            {
                for(MenuInfoResult mir : m.getMenuInfoResultList())
                {
                    if(FoodId == mir.getFoodId())
                    {
                        Volume += mir.getVolume() * Count;
                        break OUT;
                    }
                }
            }
        }
        return Volume;
    }

    /**
     * 返回已点菜品占容量比率
     * @return
     */
    public int OrderDishRate()
    {

        // Percentage of the restaurant limit already used, truncated toward zero; 0 for an empty
        // cart, no restaurant, or a limit that is not positive.
        int Rate = 0;
        if(PreMenu == null || PreMenu.isEmpty())
        {
            return Rate;
        }
        Restaurant restaurant = RestaurantAndCityManager.getInstance().GetSelectedRestaurant();

        if(restaurant == null)
        {
            return Rate;
        }

        // Limit_switch 2 measures box volume; 1 and any other value measure price without the
        // packaging fee.
        switch (restaurant.getLimit_switch())
        {
            case 1:
                //价格
                if(restaurant.getMaxprice() > 0)
                {
                    // Example: total 3800 against maxprice 5000 gives 0.76 × 100 = 76. The first
                    // dish skips the limit check in ModifyOrderedMenu, so the rate can exceed 100.
                    Rate = (int)((float)OrderDishTotalPrice(false)/restaurant.getMaxprice() * 100);
                }
                break;
            case 2:
                //容量
                if(restaurant.getBox_volume() > 0)
                {
                    Rate = (int)((float)OrderDishVolume()/restaurant.getBox_volume() * 100);
                }
                break;
            default:
                if(restaurant.getMaxprice() > 0)
                {
                    Rate = (int)((float)OrderDishTotalPrice(false)/restaurant.getMaxprice() * 100);
                }
                break;
        }
        return Rate;

    }

    /**
     * 遍历点过的菜品
     * @return
     */
    public List<MealInfoEntity> ListOrderMealInfo()
    {
        // Builds the list sent with an order, but first checks every cart entry against the supply
        // window of the menu dishes with its FoodId.
        if(PreMenu != null)
        {
            List<MealInfoEntity> MealInfosEntity = new ArrayList<>();
            for(Map.Entry<String ,MealInfoEntity> entry : PreMenu.entrySet())
            {
                for(MenuInfoResultReturn m : DishInfos)
                {
                    for(MenuInfoResult mir : m.getMenuInfoResultList())
                    {
                        // Every matching dish is checked, so all labelled variants of a dish fail
                        // together when its window closes.
                        if(entry.getValue().getId() == mir.getFoodId())
                        {
                            //已点菜品不在供应时间段内
                            if(!DateUtlis.CurrentTimeIsInTime(mir.getStartSupplyTime(),mir.getEndSupplyTime()))
                            {
                                ToastUtils.showShort(Constant.AppContext, Constant.DishisNotSupply);
                                // One dish outside its window empties the whole cart, the response
                                // dishes and the package flag, and the caller receives null
                                // instead of a partial list.
                                ClearOrderDishAndInfo();
                                return null;
                            }
                        }
                    }
                }
                // Adds the cart entries themselves, not copies; an entry whose id is absent from
                // the menu is still included.
                MealInfosEntity.add(entry.getValue());
            }
            return MealInfosEntity;
        }
        return null;
    }

    /**
     *
     * @param mealInfoEntity 订购的菜品
     * @param isAdd 是否是增加
     */
    private void ModifyOrderedMenu(MealInfoEntity mealInfoEntity ,boolean isAdd)
    {
        if(mealInfoEntity == null)
        {
            return;
        }
        String PreMenuKey = splicePreMenuKeyMIE(mealInfoEntity);
        // The first add into an empty cart skips the limit check, so a single dish above the limit
        // can still enter; removing from an empty cart does nothing.
        if(PreMenu.isEmpty())
        {
            if(isAdd)
            {
                PreMenu.put(PreMenuKey,mealInfoEntity);
            }
        }
        else
        {
            Restaurant restaurant = RestaurantAndCityManager.getInstance().GetSelectedRestaurant();
            if(isAdd)
            {
                //增加
                switch (restaurant.getLimit_switch())
                {
                    case 1:
                        // Only one unit is added at a time: with maxprice 5000 and a total of
                        // 4500, an 800 dish gives 5300 and is refused, while a 500 dish gives
                        // exactly 5000 and is allowed.
                        if(OrderDishTotalPrice(false) + mealInfoEntity.getPrice() > restaurant.getMaxprice())
                        {
                            ToastUtils.showShort(Constant.AppContext,Constant.BeyondMaxPrice);
                            return;
                        }
                        break;
                    case 2:
                        // Volume mode compares the current volume plus one unit's volume with
                        // box_volume, and shows the same Constant.BeyondMaxPrice toast on refusal.
                        if(OrderDishVolume() + DishVolume(mealInfoEntity.getId()) > restaurant.getBox_volume())
                        {
                            ToastUtils.showShort(Constant.AppContext,Constant.BeyondMaxPrice);
                            return;
                        }
                        break;
                    default:
                        if(OrderDishTotalPrice(false) + mealInfoEntity.getPrice() > restaurant.getMaxprice())
                        {
                            ToastUtils.showShort(Constant.AppContext,Constant.BeyondMaxPrice);
                            return;
                        }
                        break;
                }
                // A new key stores the caller's entity itself; an existing key only gains one
                // unit, and the passed entity's own count is ignored.
                if(PreMenu.get(PreMenuKey) == null)
                {
                    PreMenu.put(PreMenuKey,mealInfoEntity);
                }
                else
                {
                    PreMenu.get(PreMenuKey).setCount(PreMenu.get(PreMenuKey).getCount()+1);
                }

            }
            else
            {
                if(PreMenu.get(PreMenuKey) != null)
                {
                    // A count of 1 or less removes the entry, so the cart never holds zero counts;
                    // removing a key that is not present is ignored.
                    if(PreMenu.get(PreMenuKey).getCount() <= 1)
                    {
                        PreMenu.remove(PreMenuKey);
                    }
                    else
                    {
                        PreMenu.get(PreMenuKey).setCount(PreMenu.get(PreMenuKey).getCount()-1);
                    }
                }
            }
        }
    }

    /**
     * Starts an empty tag selection, dropping any tags chosen for the previous dish.
     */
    public void InitselectedMenuLable()
    {
        selectedMenuLable = new SelectedMenuLable();
    }

    /**
     * 维护选择的菜品标签
     * @param CategoryIndex
     * @param MenuIndex
     * @param menuCategory
     * @param menuTag
     * @param isAdd
     */
    public void ModifyMenuLabe(int CategoryIndex ,int MenuIndex ,MenuCategory menuCategory ,MenuTag menuTag ,boolean isAdd)
    {
        // Created on demand, so tag changes work even if InitselectedMenuLable was never called.
        if(selectedMenuLable == null)
        {
            selectedMenuLable = new SelectedMenuLable();
        }
        if(selectedMenuLable.getCategoryIndex() == CategoryIndex && selectedMenuLable.getMenuIndex() == MenuIndex)
        {
            if(isAdd)
            {
                // The tag map is keyed by category, so adding a second tag in the same category
                // replaces the first.
                selectedMenuLable.getMenuTags().put(menuCategory,menuTag);
            }
            else
            {
                MenuTag ExistMenuLabel = selectedMenuLable.getMenuTags().get(menuCategory);
                // A removal only takes effect when the stored tag for that category has the same
                // title, so removing a tag that is not selected leaves the selection unchanged.
                if(ExistMenuLabel != null && ExistMenuLabel.getTitle().equals(menuTag.getTitle()))
                {
                    selectedMenuLable.getMenuTags().remove(menuCategory);
                }
            }
        }
        else
        {
            // Adding on a different dish starts a fresh selection holding only this tag; removing
            // on a different dish drops the whole selection.
            if(isAdd)
            {
                selectedMenuLable.setCategoryIndex(CategoryIndex);
                selectedMenuLable.setMenuIndex(MenuIndex);
                HashMap<MenuCategory,MenuTag> menuTags = new HashMap<>();
                menuTags.put(menuCategory,menuTag);
                selectedMenuLable.setMenuTags(menuTags);
            }
            else
            {
                selectedMenuLable = new SelectedMenuLable();
            }
        }
    }

    public void AddMenuWithLabels(int CategoryIndex ,int MenuIndex)
    {
        // The label text is built before the supply-time and sold-out checks, and the selection is
        // kept when either check rejects the dish.
        String Labels  = formateMenuLabel();
        MenuInfoResult menuInfoResult = DishInfos.get(CategoryIndex).getMenuInfoResultList().get(MenuIndex);
        if(!ValidateMenuTime(menuInfoResult))
        {
            return;
        }
        if(ValidateMenuIsSoldOut(menuInfoResult))
        {
            return;
        }
        MealInfoEntity mie = new MealInfoEntity();
        mie.setId(menuInfoResult.getFoodId());
        mie.setCount(1);
        // The label suffix becomes part of the name and therefore of the cart key, e.g.
        // "Rice(Large,Mild)" is counted apart from plain "Rice".
        mie.setName(String.format("%s%s",menuInfoResult.getFoodName(),Labels));
        mie.setPrice(menuInfoResult.getPrice());
        mie.setType(Integer.parseInt(""+menuInfoResult.getFoodType()));
        ModifyOrderedMenu(mie,true);
        // Reset even when ModifyOrderedMenu refused the dish because of the limit.
        selectedMenuLable = new SelectedMenuLable();
    }

    /**
     * 格式化Map标签
     * @return
     */
    private String formateMenuLabel()
    {
        StringBuilder sb ;
        // No selection, or a selection without tags, yields an empty suffix, so the dish name
        // stays plain.
        if(selectedMenuLable == null || selectedMenuLable.getMenuTags().isEmpty())
        {
            return "";
        }
        // Orders the chosen tags by their category's sort value; two categories with equal sort
        // values count as one TreeMap key, so only one of their tags remains.
        Map<MenuCategory ,MenuTag> sortMenuCategory = new TreeMap<>(new Comparator<MenuCategory>() {
            @Override
            public int compare(MenuCategory o1, MenuCategory o2) {
                return new Integer(o1.getSort()).compareTo(o2.getSort());
            }
        });
        sortMenuCategory.putAll(selectedMenuLable.getMenuTags());
        List<String> Labels = new ArrayList<>();
        for(Map.Entry<MenuCategory,MenuTag> entry : sortMenuCategory.entrySet())
        {
            Labels.add(entry.getValue().getTitle());
        }
        if(Labels == null || Labels.isEmpty())
        {
            selectedMenuLable = new SelectedMenuLable();
            return "";
        }
        // Joins titles with commas inside parentheses, e.g. tags sorted "Large", "Mild" give
        // "(Large,Mild)", and a single tag gives "(Large)".
        sb = new StringBuilder();
        sb.append("(");
        for(int i = 0 ; i < Labels.size() ; i++)
        {
            sb.append(Labels.get(i));
            if(i+1 == Labels.size())
            {
                break;
            }
            sb.append(",");
        }
        sb.append(")");
        return sb.toString();
    }

    public SelectedMenuLable GetSelectedMenuLable()
    {
        return selectedMenuLable;
    }

    /**
     * 拼接已点菜品信息的key
     * @param menuInfoResult
     * @return
     */
    private String splicePreMenuKeyMIR(@NonNull MenuInfoResult menuInfoResult)
    {
        // Builds the same "id@@name" form as splicePreMenuKeyMIE, e.g. 12 and "Rice" give
        // "12@@Rice"; a null argument yields a null key.
        return menuInfoResult == null?null : String.format("%d@@%s",menuInfoResult.getFoodId(),menuInfoResult.getFoodName());
    }

    /**
     * 拼接已点菜品信息的key
     * @param mealInfoEntity
     * @return
     */
    private String splicePreMenuKeyMIE(@NonNull MealInfoEntity mealInfoEntity)
    {
        return mealInfoEntity == null ? null : String.format("%d@@%s",mealInfoEntity.getId(),mealInfoEntity.getName());
    }

    /**
     * 验证菜品是否在供应时间段
     * @param menuInfoResult
     * @return
     */
    public boolean ValidateMenuTime(MenuInfoResult menuInfoResult)
    {
        // A null dish counts as not available, so adds are refused.
        return menuInfoResult == null?false:DateUtlis.CurrentTimeIsInTime(menuInfoResult.getStartSupplyTime(),menuInfoResult.getEndSupplyTime());
    }

    /**
     * 判断菜品是否缺货
     * @param menuInfoResult
     * @return
     */
    public boolean ValidateMenuIsSoldOut(MenuInfoResult menuInfoResult)
    {
        // Only an IsQueHuo value equal to "1" means sold out; null or any other value allows the
        // dish.
        return menuInfoResult == null?false:String.valueOf(1).equals(menuInfoResult.getIsQueHuo());
    }

    public void ClearDish()
    {
        // After this, the lookup and volume methods that iterate DishInfos need a new
        // GetDishInfos2 before use.
        DishInfos = null;
    }

    public void ClearOrderDishAndInfo()
    {
        // Empties the cart and the response dish list and turns packaging off; the tag selection
        // and the stored submit results are kept.
        if(PreMenu != null)
        {
            PreMenu.clear();
        }

        if(RspDishes != null)
        {
            RspDishes.clear();
        }
        isPackage = false;
    }

    public void SetTakeout(boolean isTakeOut)
    {
        isPackage = isTakeOut;
    }

    public boolean isTakeout()
    {
        return isPackage;
    }

    //提交订单
    public APIResponseErrMsg  SubmitOrder2()
    {
        // The packaging choice is sent as "1" or "0" together with the restaurant id inside the
        // encrypted sign.
        String Sign = RSAEncryptUtils.GenerateEncryptParamas(String.format("%s", isPackage ? "1" : "0"),
                RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getId());
        if(TextUtlis.isEmpty(Sign))
        {
            return  APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        // ListOrderMealInfo runs the supply-time check here. If a dish has left its window, the
        // cart is cleared and no request is sent; the caller shows "提交菜品为空" as the server would.
        List<MealInfoEntity> mealInfos = ListOrderMealInfo();
        if(mealInfos == null)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(7022,"");
        }
        // Wraps the cart entries returned by ListOrderMealInfo in the submission body.
        Submitorder2 meals = new Submitorder2(mealInfos);
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().SubmitOrder(
                TokenManager.getInstance().UserToken(), Sign,meals);
        Response<HttpResponse<Object>> result ;
        try
        {
            result = call.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,result.body().errMsg);
        }
        // On success the response parts are stored for the getters; nothing is stored on any error
        // path.
        SubmitOrderRsp2 submitOrderRsp2 = mGson.fromJson(mGson.toJson(result.body().res),SubmitOrderRsp2.class);
        tianbang = submitOrderRsp2.getTianbang();
        RspMealsv2 = submitOrderRsp2.getMeals();
        orderRsp = submitOrderRsp2.getOrderRsp();
        user = submitOrderRsp2.getUser();
        OccupyFee = submitOrderRsp2.getOccupyFee();
        // Cleared so a deduction from an earlier order does not carry over to this one.
        deductionPrice = null;
        Logger.d("提交订单返回数据:"+submitOrderRsp2.toString());
        Logger.d("提交订单返回的菜品数据:"+RspDishes);
        return null;
    }

    public APIResponseErrMsg DeductionOperation(String Deductioninfo)
    {
        // The deduction details are encrypted into the sign and sent with the user token.
        String Sign = RSAEncryptUtils.GenerateEncryptParamas(Deductioninfo);
        if(TextUtlis.isEmpty(Sign))
        {
            return  APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().DeductionOperation(TokenManager.getInstance().UserToken(),Sign);
        Response<HttpResponse<Object>> result ;
        try
        {
            result = call.execute();
        } catch (Exception e)
        {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,result.body().errMsg);
        }
        // Stored only on success and cleared again by the next SubmitOrder2; GetDeductionInfo
        // returns null until then.
        deductionPrice = mGson.fromJson(mGson.toJson(result.body().res),DeductionPrice.class);
        return null;
    }

    public  void setPackageAfterSubmit(boolean packageAfterSubmit)
    {
        // Set by the caller and never changed by the cart or submit methods.
        isPackageAfterSubmit = packageAfterSubmit;
    }

    public boolean getPackageAfterSubmit()
    {
        return isPackageAfterSubmit;
    }

    public OrderRsp getOrderRsp()
    {
        return orderRsp;
    }

    public List<Meal> GetRspOrderDishes() {
        return RspDishes;
    }

    public List<SubmitOrderRspMeal> getOrderRspMeals()
    {
        return RspMealsv2;
    }

    public Tianbang GetTianBang() {
        return tianbang;
    }

    public User GetUserInfo()
    {
        return user;
    }

    public int GetOccupyFee()
    {
        return OccupyFee;
    }

    public DeductionPrice GetDeductionInfo()
    {
        return deductionPrice;
    }

}
