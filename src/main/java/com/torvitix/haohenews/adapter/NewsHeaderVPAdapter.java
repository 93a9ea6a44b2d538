/*
 * Pages header icons in a pager that acts as endless: it reports a fixed, very large page count
 * and maps each page onto the list by position modulo the list size. Each page inflates a
 * text-and-image item and loads the icon with Glide. When the list is empty, each page is instead
 * a placeholder image.
 */
package com.torvitix.haohenews.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.model.VPHeaderIcon;

import java.util.List;

public class NewsHeaderVPAdapter extends PagerAdapter {
    private List<VPHeaderIcon> list;
    /**
     * Taken once in the constructor, so items added to the list later are never paged, and a list
     * that was empty keeps showing placeholders.
     */
    private int listSize;

    public NewsHeaderVPAdapter(List<VPHeaderIcon> list) {
        this.list = list;
        listSize = list.size();
    }

    @Override
    public int getCount() {
        // Fixed virtual page count. With 3 icons, page 6211 shows icon 6211 % 3 = 1.
        return 66666;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the page key and its view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflate;
        if (listSize == 0) {
            inflate = new ImageView(container.getContext());
            inflate.setBackgroundResource(R.mipmap.news);
            container.addView(inflate);
        } else {
            inflate = View.inflate(container.getContext(), R.layout.item_news_vp, null);
            // An empty Text leaves the layout's own text in place, and likewise a null icon leaves
            // the layout's own image.
            if (!TextUtils.isEmpty(list.get(position % listSize).Text)) {
                TextView tv = (TextView) inflate.findViewById(R.id.tv);
                tv.setText(list.get(position % listSize).Text);
            }
            if (list.get(position % listSize).icon != null) {
                ImageView iV = (ImageView) inflate.findViewById(R.id.iv);
                Glide.with(container.getContext())
                        .load(list.get(position % listSize).icon.getFileUrl())
                        .centerCrop().error(R.mipmap.news)
                        .into(iV);
            }
            container.addView(inflate);
        }
        return inflate;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
