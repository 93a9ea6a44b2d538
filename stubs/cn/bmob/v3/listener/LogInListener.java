/* Stand-in for Bmob's sign-in callback (see cn/bmob/v3/BmobUser.java): its generic type is the user class. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
