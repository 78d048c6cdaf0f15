/*
 * Holds a user's ID, full name, type and email, and defines the type codes 1 to 5 as constants to
 * compare against userTypeId.
 */
package com.fendetro.clubcontrol.common.data;

public class User {
    private int userID;
    private String fullName;
    private int userTypeId;
    private String email;


    public static final int USER_TYPE_MD=1;
    public static final int USER_TYPE_WAITRESS=2;
    public static final int USER_TYPE_CASHIER=3;
    public static final int USER_TYPE_MANAGER=4;
    public static final int USER_TYPE_APPSOURCE=5;

}
