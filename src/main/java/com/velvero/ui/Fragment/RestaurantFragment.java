/*
 * Runs the restaurant home screen: a user header with name, balance and avatar, the current
 * address and city, a slide-in city picker, a search box and a pull-to-refresh restaurant list.
 * Each time the fragment is shown, it registers a touch listener with MainActivity and starts
 * GetCitys2, whose success chains into GetRestaurantList2 for the current city; GetUserInfo2
 * refreshes the header at the same time. Picking a city reloads restaurants. Picking a restaurant
 * checks its hours and closed flag, then RefreshDishMenu2 loads dishes and switches to the dishes
 * fragment. The field dialog is shared by the three loading tasks: each assigns it in onPreExecute
 * and closes it in onPostExecute.
 */
package com.velvero.ui.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.UniqueApplication;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.Restaurant;
import com.velvero.enity.User;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.service.LocationService.LocationInfo;
import com.velvero.ui.LoginActivity;
import com.velvero.ui.MainActivity;
import com.velvero.ui.adapter.CitysAdapter;
import com.velvero.ui.adapter.OnItemClickLitener;
import com.velvero.ui.adapter.RestaurantInfoAdapter;
import com.velvero.ui.deviderDecoration.ResInfoDividerItemDecoration;
import com.velvero.utils.Constant;
import com.velvero.utils.DateUtlis;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.UmengValue;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class RestaurantFragment extends Fragment {
    private TextView txtUserName,txtCity,txtAddres,txtUserBalance;
    private EditText EditResSearch;
    private RelativeLayout LayoutCityName,LayoutResList,LayoutCityList;
    private RecyclerView mResRecyclerView;
    private ListView mCityListView;
    private CircleImageView HeadImg;
    private RestaurantInfoAdapter mRestaurantInfoAdapter;
    private CitysAdapter mCitysAdapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private Dialog dialog;
    /**
     * CityListisAnimation is true while a show or hide animation of the city list runs, and both
     * ShowCityRecyclerView and HideCityRecyclerView do nothing while it is set, so taps during an
     * animation are dropped. isHidden mirrors the last onHiddenChanged value and lets onResume
     * skip the header refresh while hidden.
     */
    private boolean CityListisAnimation=false,isHidden;
    private ImageView imgCityNotice,imgLocateRotate;

    /**
     * 触摸事件监听事件（用于触摸城市选择器周边时候消失）
     */
    private MainActivity.MainActivityTouchEventListener mainActivityTouchEventListener = new MainActivity.MainActivityTouchEventListener(){
        // MainActivity forwards its touch events here while this fragment is shown;
        // onHiddenChanged registers and unregisters this listener.
        @Override
        public void TouchEvent(MotionEvent ev) {

            if (LayoutCityList.getVisibility() == View.VISIBLE) {
                // Only ACTION_DOWN is tested, so one gesture closes the list once rather than on
                // every move event.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] leftTopCityList = {0, 0};
                    // getLocationInWindow writes the list's top-left corner in window coordinates
                    // into the array, and adding width and height gives the far edges. Example: a
                    // list at left 0, top 200, size 400 by 600 spans x 0 to 400 and y 200 to 800,
                    // so a touch at (100, 900) falls outside and closes it.
                    LayoutCityList.getLocationInWindow(leftTopCityList);
                    int left = leftTopCityList[0],
                            top = leftTopCityList[1],
                            right = left + LayoutCityList.getWidth(),
                            bottom = top + LayoutCityList.getHeight();
                    // The comparisons are strict, so a touch exactly on an edge counts as outside;
                    // the empty branch leaves the list open for touches inside it.
                    if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                    } else {
                        HideCityRecyclerView();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.fragment_res,container,false);
        // Registered on the Otto bus so LocationEvent receives location posts; onDestroyView
        // unregisters it.
        OttoBusUtils.getInstance().register(this);
        initView(v);
        return v;
    }

    /**
     * Binds the views and wires their listeners; a fresh MyOnClickListener is given to each
     * clickable view and tells them apart by view id.
     */
    private void initView(View v){
        txtAddres =(TextView)v.findViewById(R.id.txt_addr);
        // The address starts as Constant.DefaultAddress until SetAddress or a LocationEvent
        // replaces it.
        txtAddres.setText(Constant.DefaultAddress);
        txtCity =(TextView)v.findViewById(R.id.txt_city);
        txtAddres =(TextView)v.findViewById(R.id.txt_addr);
        txtAddres.setOnClickListener(new MyOnClickListener());
        txtAddres.setSelected(true);
        txtUserName =(TextView)v.findViewById(R.id.txt_username);
        txtUserName.setOnClickListener(new MyOnClickListener());
        txtUserBalance=(TextView)v.findViewById(R.id.txt_userbalance);
        EditResSearch=(EditText)v.findViewById(R.id.txt_search);
        EditResSearch.addTextChangedListener(new ResSearchEditTextChangeListener());
        LayoutCityName=(RelativeLayout)v.findViewById(R.id.layout_cityname);
        LayoutCityName.setOnClickListener(new MyOnClickListener());
        HeadImg=(CircleImageView)v.findViewById(R.id.img_usericon);
        HeadImg.setOnClickListener(new MyOnClickListener());
        imgCityNotice=(ImageView)v.findViewById(R.id.img_citynotice);
        imgLocateRotate=(ImageView)v.findViewById(R.id.img_locaterotate);
        imgLocateRotate.setOnClickListener(new MyOnClickListener());
        ptrClassicFrameLayout=(PtrClassicFrameLayout)v.findViewById(R.id.layout_pull_to_refresh);
        ptrClassicFrameLayout.setPtrHandler(new ResPtrDefaultHandler());
        // Only pull-down refresh is used; load-more at the bottom is switched off.
        ptrClassicFrameLayout.setLoadMoreEnable(false);
        mResRecyclerView =(RecyclerView)v.findViewById(R.id.recyview_res);
        mResRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list starts empty; GetRestaurantList2 and the search watcher fill it later through
        // UpdateData.
        mResRecyclerView.setAdapter(mRestaurantInfoAdapter=new RestaurantInfoAdapter(getActivity(),new ArrayList<Restaurant>()));
        mRestaurantInfoAdapter.setOnItemClickLitener(new RecycleViewAdapterItemClickListener());
        mResRecyclerView.addItemDecoration(new ResInfoDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LayoutResList=(RelativeLayout)v.findViewById(R.id.layout_reslist);
        LayoutCityList=(RelativeLayout)v.findViewById(R.id.layout_citylist);
        // Starts invisible; the city-name click opens it from INVISIBLE or GONE and closes it from
        // VISIBLE.
        LayoutCityList.setVisibility(View.INVISIBLE);
        mCityListView =(ListView)v.findViewById(R.id.recyview_citys);
        // The city adapter shares the restaurant list's click listener type, which tells city rows
        // from restaurant rows by the clicked view's id.
        mCityListView.setAdapter(mCitysAdapter=new CitysAdapter(getActivity(),new ArrayList<>(),new RecycleViewAdapterItemClickListener()));
    }

    /**
     * 显示设置界面
     * @param ac
     */
    void showPref(Class<? extends android.preference.PreferenceActivity> ac){
        // overridePendingTransition is called after startActivity so the slide animations apply to
        // this launch.
        Intent intent=new Intent(getActivity(),ac);
        intent.setAction(Intent.ACTION_VIEW);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * The list is made VISIBLE in onAnimationStart, so it appears together with the display
     * animation, and the guard flag is released in onAnimationEnd.
     */
    private void ShowCityRecyclerView(){
        if (!CityListisAnimation) {
            CityListisAnimation=true;
            // The pivot is set at the centre so the arrow flips in place. 180 marks the list as
            // open, and HideCityRecyclerView sets 0 for closed.
            imgCityNotice.setPivotX(imgCityNotice.getWidth() / 2);
            imgCityNotice.setPivotY(imgCityNotice.getHeight() / 2);
            imgCityNotice.setRotation(180);
            Animation animationDisplay = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.city_recycleview_displayanim);
            animationDisplay.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LayoutCityList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CityListisAnimation=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            LayoutCityList.startAnimation(animationDisplay);
        }
    }

    /**
     * 隐藏城市选择器
     */
    private void HideCityRecyclerView(){
        // The list stays VISIBLE while the disappear animation plays and becomes INVISIBLE only in
        // onAnimationEnd, so a second toggle during the animation is blocked by the flag rather
        // than by visibility.
        if (!CityListisAnimation) {
            CityListisAnimation=true;
            imgCityNotice.setPivotX(imgCityNotice.getWidth() / 2);
            imgCityNotice.setPivotY(imgCityNotice.getHeight() / 2);
            imgCityNotice.setRotation(0);
            Animation animationDisappear = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.city_recycleview_disappearanim);
            animationDisappear.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LayoutCityList.setVisibility(View.INVISIBLE);
                    CityListisAnimation=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            LayoutCityList.startAnimation(animationDisappear);
        }
    }

    /**
     * 旋转定位图标按钮
     */
    private void RotateLocateImg(){
        // Turns from 359 down to 0 degrees around the icon's centre (0.5 of its own size on each
        // axis), giving one counter-clockwise turn in 1000 ms; fillAfter keeps the final 0-degree
        // pose.
        Animation animation = new RotateAnimation(359, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        imgLocateRotate.startAnimation(animation);
    }

    /**
     * 设置地址
     */
    private void SetAddress(){
        // Reads the location through the application object reached via Constant.AppContext; when
        // no location is available the shown address is left unchanged.
        LocationInfo locationInfo=((UniqueApplication)Constant.AppContext).locationService.GetLocationInfo();
        if(locationInfo!=null){
            txtAddres.setText(locationInfo.getAddr());
        }
    }

    /**
     * otto监听获取到位置信息时触发
     * @param locationInfo
     */
    @Subscribe
    public void LocationEvent(LocationInfo locationInfo){
        // onCreateView registers with the bus before initView, so an event delivered at
        // registration would find txtAddres still null; the check covers that. The equality test
        // skips a setText when the address has not changed.
        if(locationInfo!=null){
            if(txtAddres!=null&&!txtAddres.getText().toString().equals(locationInfo.getAddr()))
            txtAddres.setText(locationInfo.getAddr());
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.d("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.d("onAttach");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.d("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        // The analytics page start here is paired with onPageEnd in onPause. The header is
        // refreshed from local data only when the fragment is not hidden.
        Logger.d("onResume");
        super.onResume();
        MobclickAgent.onPageStart(RestaurantFragment.class.getSimpleName());
        if(!isHidden){
            UpdateLocalUserInfo();
        }
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        super.onPause();
        MobclickAgent.onPageEnd(RestaurantFragment.class.getSimpleName());
    }

    @Override
    public void onStop() {
        Logger.d("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.d("onDestroyView");
        super.onDestroyView();
        // Unregisters from the bus so location events stop reaching views that are being torn
        // down.
        OttoBusUtils.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden=hidden;
        Logger.d(hidden);
        // On show, the fragment hooks the activity's touch stream, shows the bottom navigation,
        // refreshes the address, and starts the city load, which also reloads restaurants, plus
        // the user info load.
        if(!hidden){
            ((MainActivity)getActivity()).RegisterTouchEnevtListener(mainActivityTouchEventListener);
            MainActivity.HidenBottomNavigation(View.VISIBLE);
            SetAddress();
            new GetCitys2().execute();
            //加载用户信息
            new GetUserInfo2().execute();
        }
        else{
            // The catch prints and swallows any exception from the cast or the unregister call,
            // for example when the activity is already gone while hiding.
            try {
                ((MainActivity) getActivity()).UnRegisterTouchEventListener(mainActivityTouchEventListener);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        Logger.d("onDetach");
        super.onDetach();
    }

    /**
     * With no local user, the header shows a login prompt and makes both the name and the avatar
     * clickable, and MyOnClickListener opens LoginActivity for them. With a user, both are made
     * unclickable and the balance line is shown.
     */
    private void UpdateLocalUserInfo(){
        User currentUser = UserManager.getInstance().GetLocalUserInfo();
        if(currentUser==null){
            txtUserName.setVisibility(View.VISIBLE);
            txtUserName.setText("还未登录");
            txtUserName.setClickable(true);
            txtUserBalance.setVisibility(View.INVISIBLE);
            Picasso.with(getActivity()).load(R.mipmap.defautlheadportrait).into(HeadImg);
            HeadImg.setClickable(true);
        }
        else{
            txtUserName.setText(currentUser.getNickName());
            txtUserName.setClickable(false);
            // The balance is divided by 100 and floored at zero, so 1234 shows as 12.34 and -50
            // shows as 0.00. The %d slot requires getBurrencyBeans to return an integer type, or
            // String.format throws.
            txtUserBalance.setText(String.format("粮仓:%.2f元   天棒:%d根",
                    currentUser.getBalance()/100.00>=0?currentUser.getBalance()/100.00:0,currentUser.getBurrencyBeans()));
            txtUserBalance.setVisibility(View.VISIBLE);
            txtUserName.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(currentUser.getHeadImg()).placeholder(R.mipmap.defautlheadportrait).
                    error(R.mipmap.defautlheadportrait).into(HeadImg);
            HeadImg.setClickable(false);
        }
    }

    /**
     * 点击事件监听器
     */
    private class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txt_username:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                case R.id.img_usericon:
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    break;
                case R.id.layout_cityname:
                    // GONE is treated like INVISIBLE, so either hidden state opens the list.
                    switch(LayoutCityList.getVisibility()){
                        case View.INVISIBLE:
                            ShowCityRecyclerView();
                            break;
                        case View.VISIBLE:
                            HideCityRecyclerView();
                            break;
                        case View.GONE:
                            ShowCityRecyclerView();
                            break;
                    }
                    break;
                case R.id.img_locaterotate:
                    // Spins the icon as feedback, then re-reads the location service's current
                    // info into the address line.
                    RotateLocateImg();
                    SetAddress();
                    break;

            }
        }
    }


    /**
     * Shows cached user data first in onPreExecute, then asks the server by token in the
     * background. onPostExecute ignores the returned message and renders whatever GetCurrentUser
     * gives, using the same two branches as UpdateLocalUserInfo.
     */
    private class GetUserInfo2 extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //先从本地读取一遍
            UpdateLocalUserInfo();
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            User currentUser = UserManager.getInstance().GetCurrentUser();
            if(currentUser==null){
                txtUserName.setVisibility(View.VISIBLE);
                txtUserName.setText("还未登录");
                txtUserName.setClickable(true);
                txtUserBalance.setVisibility(View.INVISIBLE);
                Picasso.with(getActivity()).load(R.mipmap.defautlheadportrait).into(HeadImg);
                HeadImg.setClickable(true);
            }
            else{
                txtUserName.setText(currentUser.getNickName());
                txtUserName.setClickable(false);
                txtUserBalance.setText(String.format("粮仓:%.2f元   天棒:%d根",
                        currentUser.getBalance()/100.00>=0?currentUser.getBalance()/100.00:0,currentUser.getBurrencyBeans()));
                txtUserBalance.setVisibility(View.VISIBLE);
                txtUserName.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(currentUser.getHeadImg()).placeholder(R.mipmap.defautlheadportrait).
                        error(R.mipmap.defautlheadportrait).into(HeadImg);
                HeadImg.setClickable(false);
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            APIResponseErrMsg apiResponseErrMsg=UserManager.getInstance().GetUserInfoByuToken();
            if(apiResponseErrMsg!=null){
                // MultipleLogin, TokenErr and TokenInvalid end the local session through Loginout
                // before the error is returned; other errors keep the user logged in.
                if(apiResponseErrMsg.getErrCode()==APIResponseErrManager.MultipleLogin||
                        apiResponseErrMsg.getErrCode()==APIResponseErrManager.TokenErr||
                        apiResponseErrMsg.getErrCode()==APIResponseErrManager.TokenInvalid){
                    UserManager.getInstance().Loginout();
                }
                return apiResponseErrMsg;
            }
            // A null result means the request produced no error message.
            return null;
        }
    }

    /**
     * 获取餐厅列表
     */
    private class GetRestaurantList2 extends AsyncTask<String ,Void,APIResponseErrMsg> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d("准备获取餐厅信息");
            // Shows a non-cancelable wait dialog; onPostExecute closes it whatever the result.
            dialog= DialogLoadUtil.showWaitDialog(getActivity(),"加载中",false,false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            // On an error the toast is shown and the adapter keeps its previous rows.
            if(apiResponseErrMsg!=null){
                ToastUtils.showShort(getContext(),apiResponseErrMsg.getShowMsg());
                return;
            }
            // The current search text is applied again, so a reload keeps the user's filter
            // instead of showing every restaurant.
            String resName=EditResSearch.getText().toString().trim();

            if(TextUtlis.isEmpty(resName)){
                mRestaurantInfoAdapter.UpdateData(RestaurantAndCityManager.getInstance().GetAllRes());
                mRestaurantInfoAdapter.notifyDataSetChanged();
            }
            else{
                mRestaurantInfoAdapter.UpdateData(RestaurantAndCityManager.getInstance().SearchRestaurant(resName));
                mRestaurantInfoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(String ... params) {
            Logger.d("开始获取餐厅:"+ Arrays.toString(params));
            UniqueApplication application=(UniqueApplication)getActivity().getApplicationContext();
            LocationInfo locationInfo=application.locationService.GetLocationInfo();
            // These literal values serve as Lon and Lat only when the location service has no
            // info; otherwise the device's latitude and longitude replace them.
            String Lon="106.583614",Lat="29.563503";
            if(locationInfo!=null){
                Lat=locationInfo.getLatitude();
                Lon=locationInfo.getLontitude();
            }
            // params[0] is the city name passed by every caller, taken from CurrentAvailableCity.
            return RestaurantAndCityManager.getInstance().GetRestaurantHome2(params[0],Lon,Lat);
        }
    }

    /**
     * 获取城市列表
     */
    private class GetCitys2 extends AsyncTask<Void,Void,APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d("准备通过api_v2获取城市列表信息");
            dialog=DialogLoadUtil.showWaitDialog(getActivity(),"加载中",false,false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            // Detached (e.g. the activity was destroyed): its dialog and views are gone.
            if(getActivity()==null){
                return;
            }
            DialogLoadUtil.closeDialog(dialog);//关闭加载框
            if(apiResponseErrMsg!=null){//如果出现错误就返回
                ToastUtils.showShort(getActivity(),apiResponseErrMsg.getShowMsg());
                return;
            }
            txtCity.setText(RestaurantAndCityManager.getInstance().CurrentAvailableCity());
            mCitysAdapter.updateData(RestaurantAndCityManager.getInstance().GetLocalCitys());
            // The restaurant load is chained here, so restaurants are fetched only after the city
            // list is known to be loaded.
            new GetRestaurantList2().execute(RestaurantAndCityManager.getInstance().CurrentAvailableCity());
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            //初始化是防止未初始化
            if(RestaurantAndCityManager.getInstance().GetLocalCitys()==null){
                //尝试拉去3次数据
                for(int i=0;i<3;i++){
                    APIResponseErrMsg apiResponseErrMsg=RestaurantAndCityManager.getInstance().GetCitys2();
                    if(apiResponseErrMsg==null){
                        return null;
                    }
                    //返回最后一次出现错误
                    if(i==2){
                        return apiResponseErrMsg;
                    }
                }
            }
            return null;
        }
    }


    /**
     * 下拉刷新
     */
    private class ResPtrDefaultHandler extends PtrDefaultHandler{

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The list is fetched for the currently selected city.
            new GetRestaurantList2().execute(RestaurantAndCityManager.getInstance().CurrentAvailableCity());
            // refreshComplete runs right after the task starts, so the pull header closes at once
            // while the wait dialog covers the load.
            frame.refreshComplete();
        }
    }

    /**
     * 餐厅搜索
     */
    private class ResSearchEditTextChangeListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.d("餐厅搜索beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.d("餐厅搜索afterTextChanged");
            // Filtering runs on the manager's cached restaurants with no network call; clearing
            // the box restores the full list.
            if(s.length()==0){
                mRestaurantInfoAdapter.UpdateData(RestaurantAndCityManager.getInstance().GetAllRes());
                mRestaurantInfoAdapter.notifyDataSetChanged();
            }
            else{
                mRestaurantInfoAdapter.UpdateData(RestaurantAndCityManager.getInstance().SearchRestaurant(s.toString()));
                mRestaurantInfoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One listener type serves both adapters, and the clicked row's view id decides between
     * picking a city and picking a restaurant.
     */
    private class RecycleViewAdapterItemClickListener implements OnItemClickLitener {

        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()){
                case R.id.itemlayout_citys:
                    // The name is read by position before SetSelectedCity stores the same position
                    // as the selection.
                    String CityName=RestaurantAndCityManager.getInstance().GetCityName(position);
                    txtCity.setText(CityName);
                    RestaurantAndCityManager.getInstance().SetSelectedCity(position);
                    //此处修改城市的清空缓存
                    mCitysAdapter.ClearShortNameMap();
                    mCitysAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(),"选择了"+CityName,Toast.LENGTH_SHORT).show();
                    HideCityRecyclerView();
                    //新加载餐厅信息
                    new GetRestaurantList2().execute(RestaurantAndCityManager.getInstance().CurrentAvailableCity());
                    break;
                case R.id.itemlayout_resinfo:
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.SelectRes);
                    // The restaurant is selected before the checks so it can be read back. Either
                    // failed check clears the selection, so a rejected restaurant is never left
                    // selected.
                    RestaurantAndCityManager.getInstance().SelectedRestaurant(position);
                    Restaurant mRes=RestaurantAndCityManager.getInstance().GetSelectedRestaurant();
                    //可用于测试时间是否在营业时间内
                    if(!DateUtlis.RestaurantisIntime(mRes.getRestaurantTime())){
                        ToastUtils.showShort(getActivity(),Constant.RestaurantNotInTime);
                        RestaurantAndCityManager.getInstance().ClearSelectedRestaurant();
                        return;
                    }
                    if(mRes.getClosed()!=0){
                        ToastUtils.showShort(getActivity(),Constant.RestaurantClosed);
                        RestaurantAndCityManager.getInstance().ClearSelectedRestaurant();
                        return;
                    }
                    //同步菜品信息
                    new RefreshDishMenu2().execute();
                    break;
            }
        }
    }

    /**
     * 刷新菜单
     */
    private class RefreshDishMenu2 extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d("准备开始获取餐品信息");
            dialog=DialogLoadUtil.showWaitDialog(getActivity(),"加载中",false,false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            // Detached (e.g. the activity was destroyed): its dialog and views are gone.
            if(getActivity()==null){
                return;
            }
            DialogLoadUtil.closeDialog(dialog);
            if(apiResponseErrMsg!=null){
                ToastUtils.showShort(getActivity(),apiResponseErrMsg.getShowMsg());
                return;
            }
            // This is the same package's FragmentManager, not the platform one; the dishes
            // fragment is shown only when the menu loaded without an error.
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.DishesFragment);
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            Logger.d("获取餐品信息");
            // Returns null on success, or the error message that onPostExecute shows as a toast.
            return DishMenuManager.getInstance().GetDishInfos2();
        }
    }
}
