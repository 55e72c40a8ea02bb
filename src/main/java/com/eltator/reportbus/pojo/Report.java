/*
 * Plain data holder for one report, used both to insert rows and to carry rows read back from the
 * database.
 */
package com.eltator.reportbus.pojo;

/**
 * 一条埋点
 */
public class Report {

    /**
     * Assigned by the database; 0 for a report that was not read back.
     */
    private long id;
    private String userId;
    private String userName;
    private String trace;
    private String clickId;
    /**
     * Seconds, taken from ActionParam.Value.getCurrentTime.
     */
    private long clickTime;
    /**
     * JSON text of the extra parameters, or null when none were given.
     */
    private String additionalParameters;
    private boolean rightNow; // true 立即上报，false 批量上报

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public boolean isRightNow() {
        return rightNow;
    }

    public void setRightNow(boolean rightNow) {
        this.rightNow = rightNow;
    }
}
