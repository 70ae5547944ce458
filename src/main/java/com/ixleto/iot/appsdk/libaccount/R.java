package com.ixleto.iot.appsdk.libaccount;

public final class R {
	 private R() {} //防止被初始化
}
