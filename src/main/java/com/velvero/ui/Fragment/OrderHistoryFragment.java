/*
 * Shows the signed-in user's past orders in a pull-to-refresh list and reloads them each time the
 * fragment is shown or resumed while visible. Each reload runs QueryHistoryOrders: a wait dialog
 * opens, HistoryOrdersManager queries in the background, and the finished task reads the manager's
 * cached order list. That list then either feeds the adapter and the MainActivity badge, or gives
 * way to a retry or login prompt. OrderData, the adapter and the text views are shared by the task
 * and the listeners, so InitView must run before any of them. Tapping a row passes its order id to
 * OrderStatusManager and switches to the order status fragment.
 */
package com.velvero.ui.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.Order;
import com.velvero.enity.User;
import com.velvero.manager.HistoryOrdersManager;
import com.velvero.manager.OrderStatusManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.LoginActivity;
import com.velvero.ui.MainActivity;
import com.velvero.ui.adapter.OrderHistoryAdapter;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.IconBageUtils;
import com.velvero.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderHistoryFragment extends Fragment {
    /**
     * Holds the last value given to onHiddenChanged, so onResume skips the reload and the
     * bottom-bar change while this fragment is hidden behind another one.
     */
    private boolean isHidden;

    OrderHistoryAdapter oha = null;
    /**
     * Order list last read from HistoryOrdersManager after a query finishes; row clicks index into
     * it, and it stays null until the first query completes.
     */
    private List<Order> OrderData;
    private PullToRefreshListView pullToRefreshListView;
    private TextView txtOrderhistory;
    private TextView txtNoNotify;
    private TextView txtRefreshFailed;
    /**
     * Wait dialog of the most recent query task, opened before the request and closed when the
     * result arrives.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_orderhistory, container, false);
        // Views are looked up before listeners are attached, because RegisterListener uses the
        // text view and list fields that InitView fills.
        InitView(view);
        RegisterListener();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(hidden);
        isHidden = hidden;
        // When shown, the bottom navigation returns; with no local user the list gives way to the
        // login prompt and no query runs, otherwise orders reload.
        if (hidden == false) {
            MainActivity.HidenBottomNavigation(View.VISIBLE);
            User user = UserManager.getInstance().GetLocalUserInfo();
            if (user == null) {
                pullToRefreshListView.setVisibility(View.GONE);
                txtNoNotify.setVisibility(View.VISIBLE);
            } else {
                new QueryHistoryOrders().execute();
            }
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
        Logger.d("onResume");
        super.onResume();
        MobclickAgent.onPageStart(OrderHistoryFragment.class.getSimpleName());

        // Same check as in onHiddenChanged, guarded so that a resumed but hidden fragment neither
        // queries nor touches the navigation bar.
        if (isHidden == false) {
            MainActivity.HidenBottomNavigation(View.VISIBLE);
            User user = UserManager.getInstance().GetLocalUserInfo();
            if (user == null) {
                pullToRefreshListView.setVisibility(View.GONE);
                txtNoNotify.setVisibility(View.VISIBLE);
            } else {
                new QueryHistoryOrders().execute();
            }
        }

    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        super.onPause();
        MobclickAgent.onPageEnd(OrderHistoryFragment.class.getSimpleName());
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
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("onDetach");
        super.onDetach();
    }


    private void InitView(View view){
        txtOrderhistory=(TextView)view.findViewById(R.id.txt_orderhistory);
        txtNoNotify=(TextView)view.findViewById(R.id.txt_noNotify);
        txtRefreshFailed=(TextView)view.findViewById(R.id.txt_refresh_failed);
        // Starts with an empty adapter; QueryHistoryOrders later puts the real orders in through
        // UpdateData.
        oha = new OrderHistoryAdapter(getActivity(),new ArrayList<Order>());
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.main_pull_refresh_lv);
        pullToRefreshListView.setAdapter(oha);
        // BOTH enables pull-down and pull-up gestures; the two loading-layout proxies below label
        // the header (start) and the footer (end) separately.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示 
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
    }


    private void RegisterListener() {
        // Both text views share one listener type that dispatches on the clicked view's id.
        txtRefreshFailed.setOnClickListener(new HistoryOrderClickListener());
        txtNoNotify.setOnClickListener(new HistoryOrderClickListener());
        pullToRefreshListView.setOnItemClickListener(new OrderHistoryFragmentItemClickListener());
        pullToRefreshListView.setOnRefreshListener(new OrderHistoryFragmentRefreshListener());
    }

    static final int PAGE_MAX = 10;

    int totalCount;
    int pageNum;
    ArrayList<HashMap<String, Object>> dataList = null;

    //加载更多view
    TextView                loadingMoreTv = null;
    ProgressBar             progressBar1 = null;

    void setNoMore(){
        loadingMoreTv.setText("爹，没有更多了哦~");
        progressBar1.setVisibility(View.GONE);
    }

    void setHasMore(){
        loadingMoreTv.setText("爹~阿速正在玩命加载~");
        progressBar1.setVisibility(View.VISIBLE);
    }


    private class OrderHistoryFragmentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            Logger.d("历史订单下拉刷新");
            // The pull animation ends at once; the reload's own wait dialog shows the progress
            // instead.
            pullToRefreshListView.onRefreshComplete();
            new QueryHistoryOrders().execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Logger.d("历史订单上拉刷新");
            // Pull-up does no paging: it closes the gesture and only shows a toast saying there is
            // nothing more.
            pullToRefreshListView.onRefreshComplete();
            ToastUtils.showShort(getActivity(),"没有更多了");
        }
    }

    private class OrderHistoryFragmentItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The list position is one past the order index, so position 1 reads OrderData.get(0);
            // rows only exist after a load has filled OrderData.
            Order order = OrderData.get(i-1);
            OrderStatusManager.getInstance().SetOrderId(order.getOrderId());
            // The chosen id is handed over through the OrderStatusManager singleton, not through
            // fragment arguments.
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
        }
    }

    private class HistoryOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                // The refresh-failed text re-runs the query; the no-user prompt opens
                // LoginActivity.
                case R.id.txt_refresh_failed:
                    new QueryHistoryOrders().execute();
                    break;
                case R.id.txt_noNotify:
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the history query off the main thread; a null result means success and a non-null one
     * carries the message to show. The orders themselves come from HistoryOrdersManager, not from
     * this result.
     */
    private class QueryHistoryOrders extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog opens on the UI thread before the background request starts.
            dialog= DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... voids) {
            return  HistoryOrdersManager.getInstance().QueryHistoryOrders();

        }

        @Override
        protected void onPostExecute(APIResponseErrMsg responseErrMsg) {
            super.onPostExecute(responseErrMsg);
            // Detached (e.g. the activity was destroyed): its dialog and views are gone.
            if(getActivity()==null){
                return;
            }
            DialogLoadUtil.closeDialog(dialog);
            // The manager's cached list is read even after an error, so earlier orders stay on
            // screen when a later query fails.
            OrderData = HistoryOrdersManager.getInstance().GetHistoryOrders();

            if(responseErrMsg!=null){
                ToastUtils.showShort(getActivity(),responseErrMsg.getShowMsg());
                // The retry text replaces the list only when there is nothing cached; otherwise
                // the old list stays visible after the toast.
                if(null == OrderData || OrderData.size() == 0){
                    pullToRefreshListView.setVisibility(View.GONE);
                    txtNoNotify.setVisibility(View.GONE);
                    txtRefreshFailed.setVisibility(View.VISIBLE);
                }
            }else{
                // On success both prompts are hidden; an empty result only shows a toast and
                // leaves the list's visibility unchanged.
                txtNoNotify.setVisibility(View.GONE);
                txtRefreshFailed.setVisibility(View.GONE);
                if(OrderData==null||OrderData.size()==0)
                {
                    ToastUtils.showShort(getActivity(),"最近还没有消费过");
                }else{
                    // count orders in state 4, shown as the badge number
                    int ReadyNo = 0;
                    for (Order order : OrderData) {
                        if(order.getCurState()==4)
                        {
                            ReadyNo++;
                        }
                    }
                    // With no orders in state 4, the launcher icon badge is cleared; the in-app
                    // badge gets the count either way. Example: states 4, 2, 4 give ReadyNo 2, so
                    // the badge shows 2.
                    if(ReadyNo == 0){
                        IconBageUtils.resetBadgeCount(getActivity());
                    }

                    MainActivity.SetBadgeViewCount(ReadyNo);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    txtNoNotify.setVisibility(View.GONE);
                    // Later reloads reuse the adapter by swapping in the new list and notifying
                    // it, so the list keeps the same adapter.
                    if(oha==null){
                        oha=new OrderHistoryAdapter(getActivity(),OrderData);
                        pullToRefreshListView.setAdapter(oha);
                    }else{
                        oha.UpdateData(OrderData);
                        oha.notifyDataSetChanged();
                    }

                }
            }
        }
    }
}
