/*
 * Runs paged Bmob queries on the leibie column, 0 for getNewsData and 1 for getTuiJianData, taking
 * number rows from the skip offset and handing the result to the caller's FindListener
 * asynchronously.
 */
package com.torvitix.haohenews.dao;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

public class NewsData<T> {

    public int number=10;

    public void getNewsData(int skip, FindListener<T> findListener){
        chaxunshuju(0,skip,number,findListener);
    }

    public void getTuiJianData(int skip,FindListener<T> findListener){
        chaxunshuju(1,skip,number,findListener);
    }

    private <T> void chaxunshuju(int leibie, int skip, int number, FindListener<T> findListener) {

        BmobQuery<T> query = new BmobQuery();
        query.addWhereEqualTo("leibie",leibie);
        // The leading minus sorts by id descending, so higher ids come first.
        query.order("-id");
        query.setLimit(number);
        query.setSkip(skip);
        query.findObjects(findListener);
    }
}
