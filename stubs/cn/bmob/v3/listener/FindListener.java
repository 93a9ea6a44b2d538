/* Stand-in for Bmob's query callback (see cn/bmob/v3/Bmob.java): its generic type names the table. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
