/*
 * Carries what Util.login produced back to LoginRegisterActivity on the main thread: on success
 * the user ID, full name and type ID it stores as settings, otherwise the error text.
 */
package com.fendetro.clubcontrol.common.data;

/**
 * What a sign-in request answered: the user's details on success, else the error.
 */
public class LoginResult {
    /**
     * Starts false, so a result whose success is never set counts as a failed sign-in.
     */
    private boolean isLoginSuccessful = false;
    private String fullName;
    private String userTypeId;
    private String userID;
    /**
     * Left null for a refused sign-in, which LoginRegisterActivity reports with a generic message
     * instead.
     */
    private String error;

    public boolean isLoginSuccessful() {
        return isLoginSuccessful;
    }

    public void setIfLoginIsSuccessful(boolean loginSuccessful) {
        isLoginSuccessful = loginSuccessful;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
