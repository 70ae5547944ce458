package com.ixleto.iot.appsdk.libapiclient;

public final class R {
	 private R() {} //防止被初始化
}
