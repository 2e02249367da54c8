/*
 * Shows a dish's label categories in a RecyclerView, one row per MenuCategory, with the category
 * title followed by a colon and its tags laid out in a TagFlowLayout. Every tag selection or
 * deselection goes to DishMenuManager.ModifyMenuLabe. The call carries the category and menu
 * position indexes fixed at construction, the category, the tag, and true for selected or false
 * for cleared.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.enity.menutag.MenuCategory;
import com.velvero.enity.menutag.MenuTag;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class MenuLabelInfoAdapter extends RecyclerView.Adapter<MenuLabelInfoAdapter.MenuLabelViewHolder> {
    private Activity mActivity;
    private List<MenuCategory> data;
    /**
     * Both indexes are set only in the constructor and are passed unchanged to every
     * ModifyMenuLabe call.
     */
    private int CategoryPositionIndex;
    private int MenuPositionIndex;

    public MenuLabelInfoAdapter(Activity mActivity, int CPI, int MPI, List<MenuCategory> data) {
        this.mActivity = mActivity;
        this.CategoryPositionIndex= CPI;
        this.MenuPositionIndex= MPI;
        this.data = data;
    }

    @Override
    public MenuLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuLabelViewHolder(LayoutInflater.from(mActivity)
                .inflate(R.layout.item_menu_labelinfo, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuLabelViewHolder holder, int position) {
        final MenuCategory MenuLabels = data.get(position);
        holder.MenuLabelTitle.setText(MenuLabels.getTitle() + ":");
        // A new TagAdapter is built on each bind over the category's tag list. Inside it, position
        // means the tag's index within that list, not the row's position.
        TagAdapter<MenuTag> tagAdapter = new TagAdapter<MenuTag>(MenuLabels.getMenuTagList()) {
            @Override
            public View getView(FlowLayout parent, int position, MenuTag s) {
                TextView tx = (TextView) LayoutInflater.from(mActivity).inflate(
                        R.layout.item_menulabel_flowlayout, parent, false);
                tx.setText(s.getTitle());
                return tx;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // The tag is looked up again from MenuLabels by its index, and MenuLabels is the
                // final copy captured during this bind.
                DishMenuManager.getInstance().ModifyMenuLabe(CategoryPositionIndex, MenuPositionIndex ,MenuLabels ,MenuLabels.getMenuTagList().get(position),true);

            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                DishMenuManager.getInstance().ModifyMenuLabe(CategoryPositionIndex, MenuPositionIndex ,MenuLabels ,MenuLabels.getMenuTagList().get(position),false);
            }
        };
        holder.MenuLabelDetail.setAdapter(tagAdapter);
    }


    @Override
    public int getItemCount() {
        // data must be non-null, because there is no null guard here.
        return data.size();
    }

    class MenuLabelViewHolder extends RecyclerView.ViewHolder {
        private TextView MenuLabelTitle;
        private TagFlowLayout MenuLabelDetail;

        public MenuLabelViewHolder(View itemView) {
            super(itemView);
            MenuLabelTitle = (TextView) itemView.findViewById(R.id.txt_menu_label_title);
            MenuLabelDetail = (TagFlowLayout) itemView.findViewById(R.id.layout_menu_label_tagflow);
        }
    }
}
