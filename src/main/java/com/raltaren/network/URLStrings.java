/*
 * Holds the service endpoints as public static strings, plus a builder for the login query.
 */
package com.raltaren.network;

/**
 * The service URLs that the screens share.
 */
public class URLStrings {

	public static String propertyget = "https://backend.example/services/apg.php?servicetype=get_properties";
	public static String vehiclemadeget = "https://backend.example/services/apg.php?servicetype=get_vehiclemakes";
	public static String issue_type = "https://backend.example/services/apg.php?servicetype=get_issue_types";
	/**
	 * Unlike the others, this endpoint is on a different host and path.
	 */
	public static String changepassword = "https://service.example/services/api.php?servicetype=cpwd";

	public static String getLoginString(String user, String password) {
		// User and password go into the query as given.
		return "https://backend.example/services/apg.php?servicetype=check_user&uname="
				+ user + "&pass=" + password;
	}

}
