package com.raltaren.network;

/**
 * The service URLs that the screens share.
 */
public class URLStrings {

	public static String propertyget = "http://backend.example/services/apg.php?servicetype=get_properties";
	public static String vehiclemadeget = "http://backend.example/services/apg.php?servicetype=get_vehiclemakes";
	public static String issue_type = "http://backend.example/services/apg.php?servicetype=get_issue_types";
	public static String changepassword = "http://service.example/services/api.php?servicetype=cpwd";

	public static String getLoginString(String user, String password) {
		return "http://backend.example/services/apg.php?servicetype=check_user&uname="
				+ user + "&pass=" + password;
	}

}
