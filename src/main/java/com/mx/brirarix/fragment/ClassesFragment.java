/*
 * Category screen. It shows a fixed list of wallpaper categories in a three-column grid and opens
 * a picture list for the tapped category. A search icon opens SearchActivity. All data is built in
 * memory when the view is created, so nothing is loaded or refreshed later.
 */
package com.mx.brirarix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.brirarix.R;
import com.mx.brirarix.activity.PicListActivity;
import com.mx.brirarix.activity.SearchActivity;
import com.mx.brirarix.adapter.ClassAdapter;
import com.mx.brirarix.base.BaseFragment;
import com.mx.brirarix.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import bean.ClassItem;

import app.popup.StatusBarHelper;

public class ClassesFragment extends BaseFragment implements View.OnClickListener {

    public ImageView searchButton;
    public RecyclerView recyclerView;
    public List<ClassItem> classList;
    public ClassAdapter classAdapter;

    /**
     * Builds 18 entries, which fill 6 rows of 3, then attaches the layout manager, spacing, and
     * adapter. The list must be filled before the adapter is created because the adapter gets the
     * list reference.
     */
    public final void setupList(View rootView) {
        classList = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.R);

        classList.add(new ClassItem("风景建筑", R.mipmap.p));
        classList.add(new ClassItem("明星写真", R.mipmap.y));
        classList.add(new ClassItem("节日节气", R.mipmap.s));
        classList.add(new ClassItem("美女车模", R.mipmap.x));
        classList.add(new ClassItem("动漫漫画", R.mipmap.u));
        classList.add(new ClassItem("清新可爱", R.mipmap.t));
        classList.add(new ClassItem("影视精选", R.mipmap.w));
        classList.add(new ClassItem("原生壁纸", R.mipmap.B));
        classList.add(new ClassItem("体育竞技", R.mipmap.z));
        classList.add(new ClassItem("炫酷游戏", R.mipmap.C));
        classList.add(new ClassItem("世界名车", R.mipmap.m));
        classList.add(new ClassItem("浪漫爱情", R.mipmap.v));
        classList.add(new ClassItem("创意设计", R.mipmap.o));
        classList.add(new ClassItem("动物萌宠", R.mipmap.n));
        classList.add(new ClassItem("花草植物", R.mipmap.q));
        classList.add(new ClassItem("卡通人物", R.mipmap.u));
        classList.add(new ClassItem("帅哥型男", R.mipmap.A));
        classList.add(new ClassItem("美食诱惑", R.mipmap.r));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        classAdapter = new ClassAdapter(context, classList);
        // The category's position in classList is sent as "type", so inserting or reordering
        // entries changes the type values PicListActivity receives. For example, the fourth entry
        // sends 3.
        classAdapter.setOnItemClickListener(new ClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(getActivity(), PicListActivity.class);
                intent.putExtra("title", classList.get(pos).getName());
                intent.putExtra("type",pos);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(classAdapter);

        // The search icon goes to the shared onClick, which checks for this id.
        searchButton = rootView.findViewById(R.id.l);
        searchButton.setOnClickListener(this);
   }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.l) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.y, container, false);
        setTitleBarLayout(rootView, R.id.x0, 0);
        StatusBarHelper.setLightMode(true, getActivity());

        setupList(rootView);
        return rootView;
    }
}
