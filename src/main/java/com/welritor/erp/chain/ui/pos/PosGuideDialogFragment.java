/*
 * Shows a guide dialog without a title: an image pager with a caption, plus two buttons that open
 * PosSettingActivity or start customer input through PosNavigator, each closing the dialog
 * afterwards. onCreateView inflates the layout and builds one ImageView per drawable in
 * imageResIds. onActivityCreated then hands these views to ImagePagerAdapter and keeps the caption
 * in step with the selected page. descriptions and imageResIds are parallel arrays, one caption
 * per image.
 */
package com.welritor.erp.chain.ui.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.base.LightDialogFragment;
import com.welritor.erp.chain.R;

public class PosGuideDialogFragment extends LightDialogFragment {
    /**
     * Captions are indexed like imageResIds; both arrays hold one entry.
     */
    private String[] descriptions = { "如果客户没有会员卡，也没有告知手机号，可以通过获取临时购物序号购物"};
    private int[] imageResIds = { R.drawable.loop_viewpager_image };

    private ViewPager pager;
    private TextView descriptView;
    private ImageView[] images;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Needs the views from onCreateView, so it runs in onActivityCreated. The first caption is set
     * directly because the listener is attached only after setCurrentItem(0).
     */
    private void setupPager() {
        pagerAdapter = new ImagePagerAdapter(images);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        descriptView.setText(descriptions[0]);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page to a caption by remainder and adds the length back when Java's
                // remainder is negative; with two captions, position 5 gives 1 and -1 gives -1 + 2
                // = 1.
                int idx = position % descriptions.length;
                if (idx < 0) idx += descriptions.length;
                descriptView.setText(descriptions[idx]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog window feature must be requested before its content is set, which is why this
        // happens at the start of onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View fragmentView = inflater.inflate(R.layout.fragment_pos_scroll_dialog, container, false);
        pager = (ViewPager) fragmentView.findViewById(R.id.image_viewpager);
        descriptView = (TextView) fragmentView.findViewById(R.id.descript_view);

        images = new ImageView[imageResIds.length];
        for (int i = 0; i < images.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            images[i] = imageView;
            // The drawable is set as the background, so the CENTER scale type applied later does
            // not affect it.
            imageView.setBackgroundResource(imageResIds[i]);
        }

        ((TextView) fragmentView.findViewById(R.id.start_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PosSettingActivity.class);
                startActivity(intent);
                dismiss();
            }
        });
        ((LinearLayout) fragmentView.findViewById(R.id.start_shop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosNavigator.startCustomerInput(getActivity(), 0);
                dismiss();
            }
        });
        return fragmentView;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private ImageView[] images;

        public ImagePagerAdapter(ImageView[] images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateImage(container, position);
        }

        /**
         * Nothing is removed here; pages stay in the images array, and instantiateImage detaches
         * them from any old parent before reusing them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Reports a single page regardless of how many images exist.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        /**
         * Wraps the position into the image array the same way as the caption listener, then
         * reuses the existing view; a View that already has a parent cannot be added again, so it
         * is first removed from that parent.
         */
        public View instantiateImage(ViewGroup container, int position) {
            int idx = position % images.length;
            if (idx < 0) idx += images.length;
            ImageView imageView = images[idx];

            ViewParent parent = imageView.getParent();
            if (parent != null) ((ViewGroup) parent).removeView(imageView);

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();

            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            container.addView(imageView);
            return imageView;
        }
    }

}
