package com.ixleto.iot.appsdk.libcommon;

public final class R {
	 private R() {} //防止被初始化
}
