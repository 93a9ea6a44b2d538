/*
 * Shows the signed-in user's name and avatar, sends taps to the login, account, feature and about
 * screens, and runs an update check on demand. The update check queries the backend for Update
 * rows and compares the first row's number with the installed versionCode. When the server number
 * is higher, it opens a dialog whose update button downloads the APK to a fixed file. The download
 * goes to the system installer only if isSignedLikeThisApp finds this app's package name and the
 * installed app's signatures in the archive; otherwise the file is deleted. The header is redrawn
 * when the view is created and on every start, so it shows the current user after login or logout
 * in other screens.
 */
package com.torvitix.haohenews.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.activity.GuanYuActivity;
import com.torvitix.haohenews.activity.LoginActivity;
import com.torvitix.haohenews.activity.Setting_GongNengActivity;
import com.torvitix.haohenews.activity.Setting_ZhangHaoActivity;
import com.torvitix.haohenews.model.Update;
import com.torvitix.haohenews.model._User;
import com.torvitix.haohenews.util.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SettingFragment extends Fragment {

	@BindView(R.id.iv)
	ImageView iv;
	@BindView(R.id.tbUserName)
	TextView tbUserName;
	@BindView(R.id.tbZhangHaoSheZhi)
	TextView tbZhangHaoSheZhi;
	@BindView(R.id.tbGongNengSheZhi)
	TextView tbGongNengSheZhi;
	@BindView(R.id.tbGuanYu)
	TextView tbGuanYu;
	/**
	 * Holds the binding ButterKnife returns in onCreateView; onDestroyView unbinds it, so the
	 * bound view fields are released with the fragment's view.
	 */
	Unbinder unbinder;

	/**
	 * Holds the last user read from the Bmob session. Each use reads the session again rather than
	 * reusing this value, because login or logout happens in other screens.
	 */
	private BmobUser bmobUser;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A null root means layout parameters declared on the layout's root element are not
		// applied. The views are bound right away so showCurrentUser can fill them before the view
		// is returned.
		View inflate = inflater.inflate(R.layout.fragment_setting, null);
		unbinder = ButterKnife.bind(this, inflate);
		showCurrentUser();
		return inflate;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a login or logout done in another activity shows when this
		// screen comes back. On first display it runs again, after the call in onCreateView.
		showCurrentUser();
	}

	private void showCurrentUser() {
		bmobUser = BmobUser.getCurrentUser();
		if (bmobUser != null) {
			// Reads the same session as the app's _User type to get its username and icon fields.
			// A user without an icon, or no user at all, gets the bundled default avatar.
			_User userInfo = BmobUser.getCurrentUser(_User.class);
			tbUserName.setText(userInfo.username);
			if (userInfo.icon != null) {
				Glide.with(this).load(userInfo.icon.getFileUrl()).into(iv);
			} else {
				iv.setImageResource(R.mipmap.touxiang);
			}
		} else {
			tbUserName.setText("点击登录");
			iv.setImageResource(R.mipmap.touxiang);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	/**
	 * Returns true only when all four hold: the file at apkPath parses as a package, it carries at
	 * least one signature, it declares this app's package name, and its signature array equals the
	 * installed app's, element by element and in the same order. In every other case it returns
	 * false, including when the installed package can't be found.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = Bmob.getApplicationContext().getPackageManager();
		String packageName = Bmob.getApplicationContext().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@OnClick({R.id.iv, R.id.tbUserName, R.id.tbZhangHaoSheZhi, R.id.tbGongNengSheZhi, R.id.tbGuanYu, R.id.tbUpdate})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			// Avatar and name share one action: signed-in users go to account settings and others
			// go to the login screen. The session is read again here because it may have changed
			// since the header was drawn.
			case R.id.iv:
			case R.id.tbUserName:
				bmobUser = BmobUser.getCurrentUser();
				if (bmobUser != null) {
					startActivity(new Intent(getActivity(), Setting_ZhangHaoActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			// Opens account settings without checking the session, unlike the avatar and name.
			case R.id.tbZhangHaoSheZhi:
				startActivity(new Intent(getActivity(), Setting_ZhangHaoActivity.class));
				break;
			case R.id.tbGongNengSheZhi:
				startActivity(new Intent(getActivity(), Setting_GongNengActivity.class));
				break;
			case R.id.tbUpdate:
				// The query sets no filter or order, so the check uses whichever row the server
				// lists first.
				BmobQuery<Update> query = new BmobQuery<>();
				query.findObjects(new FindListener<Update>() {
					@Override
					public void done(final List<Update> list, BmobException e) {
						if (e != null) {
							Toast.makeText(Bmob.getApplicationContext(), "加载数据失败了", Toast.LENGTH_SHORT).show();
						} else {
							if (list.size() != 0) {
								// Stays 0 if the package info can't be read; any server number
								// above 0 then offers an update.
								int currentVersion = 0;
								try {
									currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
								} catch (PackageManager.NameNotFoundException e1) {
									e1.printStackTrace();
								}
								final Update update = list.get(0);
								int serverVersion = Integer.valueOf(update.number);
								// Example: with installed versionCode 5, a server number of "6"
								// opens the dialog, "5" shows the up-to-date toast and "4" shows
								// nothing.
								if (serverVersion > currentVersion) {
									final Dialog dialog = new Dialog(getActivity());
									// The dialog closes only through its buttons. The title
									// feature is removed before setContentView sets the layout, as
									// Android requires.
									dialog.setCanceledOnTouchOutside(false);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.dialog_update);
									TextView tv_title = dialog.findViewById(R.id.tv_title);
									TextView tv_neirong = dialog.findViewById(R.id.tv_neirong);
									TextView tv_url = dialog.findViewById(R.id.tv_url);
									dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									Button bt_update = dialog.findViewById(R.id.bt_update);
									bt_update.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The dialog closes before the download starts, so
											// progress shows only through toasts.
											dialog.dismiss();
											if (update.apk == null) {
												Toast.makeText(Bmob.getApplicationContext(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
											} else {
												//判断sd卡是否可用
												String apkFileUrl;
												// Saves under "/cache" on external storage when it
												// is mounted, and in the app's cache directory
												// otherwise.
												if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
													apkFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache";
												} else {
													apkFileUrl = getActivity().getCacheDir().getAbsolutePath();
												}

												File file = new File(apkFileUrl);
												file.mkdirs();
												// Because the name is fixed, each download
												// overwrites the previous update.apk in that folder.
												File desFile = new File(file, "update.apk");
												// The callbacks use the application, as the screen may be gone when they come.
												new BmobFile("update.apk", "", update.apk.getUrl()).download(desFile, new DownloadFileListener() {
													@Override
													public void done(String s, BmobException e) {
														// s is the path of the saved file. After a
														// successful download the file is checked, then
														// either deleted or handed to the installer as a
														// file URI.
														if (e != null) {
															ToastUtil.show(Bmob.getApplicationContext(), "下载失败,请稍后再试");
														} else if (!isSignedLikeThisApp(s)) {
															new File(s).delete();
															ToastUtil.show(Bmob.getApplicationContext(), "安装包校验失败,请稍后再试");
														} else {
															ToastUtil.show(Bmob.getApplicationContext(), "下载完成");
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.addCategory("android.intent.category.DEFAULT");
															intent.setDataAndType(Uri.parse("file:///" + s), "application/vnd.android.package-archive");
															// NEW_TASK is needed because the activity is started
															// from the application context, not from an
															// activity.
															intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															Bmob.getApplicationContext().startActivity(intent);
														}
													}

													@Override
													public void onStart() {
														Toast.makeText(Bmob.getApplicationContext(), "开始下载...", Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onProgress(Integer integer, long l) {
														// Each progress callback shows a new toast with the
														// current percentage.
														ToastUtil.show(Bmob.getApplicationContext(), integer + "%");
													}

													@Override
													public void doneError(int i, String s) {
														super.doneError(i, s);
														Toast.makeText(Bmob.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									});
									// Server fields replace the layout's defaults only when they
									// are non-empty. The size is added to the update button's
									// label: a size of "8M" gives "更新(8M)".
									if (!TextUtils.isEmpty(update.title)) {
										tv_title.setText(update.title);
									}
									if (!TextUtils.isEmpty(update.neirong)) {
										tv_neirong.setText(update.neirong);
									}
									if (!TextUtils.isEmpty(update.size)) {
										bt_update.setText("更新(" + update.size + ")");
									}
									if (!TextUtils.isEmpty(update.url)) {
										tv_url.setText(update.url);
									}
									dialog.show();
								} else if (serverVersion == currentVersion) {
									Toast.makeText(Bmob.getApplicationContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});

				break;
			case R.id.tbGuanYu:
				startActivity(new Intent(getActivity(), GuanYuActivity.class));
				break;
		}
	}
}
