/*
 * Builds and shows a OnekeyShare dialog. shareApp fills it with fixed text and links, and
 * shareContent fills it from a ShareInfo. Both disable SSO authorization before showing.
 */
package com.torbelio.library.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.twitter.Twitter;

import com.torbelio.library.bean.ShareInfo;

public class ShareUtils {

	/**
	 * 显示一个应用相关的分享界面
	 * @param context 显示一个分享执行的上下文
	 * */
	public static void shareApp(Context context){
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle("Alaya2.0");
		// 标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是Alaya2.0分享文本");
		// 图片的网络路径
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("Alaya2.0测试评论文本");
		 // site是分享此内容的网站名称
		oks.setSite("Alaya2.0");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.show(context);
	}
	

	/**
	 * 显示一个分享界面
	 * @param shareType 分享平台名称，为null时不指定平台
	 * @param info 分享的内容
	 * */
	public static void shareContent(String shareType, ShareInfo info){
		OnekeyShare oks = new OnekeyShare();
		// With no platform set, the dialog lets the user choose one.
		if (shareType != null) {
		   oks.setPlatform(shareType);
		}
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// The title is reused as the site name below, and the share URL serves as the title link,
		// the page URL and the site URL.
		oks.setTitle(info.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(info.getShareUrl());
		// text是分享文本，Twitter使用链接作为文本
		if (Twitter.NAME.equals(shareType))
		{
			oks.setText(info.getShareUrl());
		}else
		{
			oks.setText(info.getText());
		}
		oks.setImageUrl(info.getImageUrl());
		oks.setUrl(info.getShareUrl());
		oks.setSite(info.getTitle());
		oks.setSiteUrl(info.getShareUrl());
		// 启动分享GUI
		oks.show(info.getContext());
	}
}
