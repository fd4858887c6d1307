/*
 * Builds a settings screen in code: a vertical container holding an action bar titled for POS
 * settings, with a RecyclerView below it. Choosing menu id -1 on the action bar finishes the
 * activity. The RecyclerView uses GuideAdapter, which forwards holder creation and binding to
 * typed hooks.
 */
package com.welritor.erp.chain.ui.pos;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;

public class PosGuidSettingActivity extends LibDarkActionBarActivity {
    private GuideAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer liner = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar=new ActionBar(this);
        liner.addView(actionBar);
        setContentView(liner, actionBar);


        actionBar.setTitle("POS设置");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled; other ids are ignored.
                if (id == -1) {
                    finish();
                }
            }
        });

        RecyclerView recyclerView=new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Added after the action bar so it sits beneath it in the linear container and takes the
        // remaining space.
        liner.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        adapter=new GuideAdapter();
        recyclerView.setAdapter(adapter);
    }
    /**
     * Routes RecyclerView's untyped callbacks to createGuideViewHolder and bindGuideViewHolder,
     * casting each holder to GuideViewHolder; with getItemCount at 0 the list holds no rows, so
     * neither hook is called.
     */
    class GuideAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGuideViewHolder(parent,viewType);
        }

        public GuideViewHolder createGuideViewHolder(ViewGroup parent, int viewType){
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGuideViewHolder((GuideViewHolder)holder,position);
        }
        public void bindGuideViewHolder(GuideViewHolder holder, int position){

        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }
    class GuideViewHolder extends RecyclerView.ViewHolder{

        protected GuideViewHolder() {
            super(null);
        }
    }

}
