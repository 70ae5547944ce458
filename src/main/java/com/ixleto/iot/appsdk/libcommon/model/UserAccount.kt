package com.ixleto.iot.appsdk.libcommon.model

/**
 * One account of the logged-in user, as the profile reply lists them. No field is read yet.
 */
class UserAccount
