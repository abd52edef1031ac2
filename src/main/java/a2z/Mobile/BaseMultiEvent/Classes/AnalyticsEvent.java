/*
 * A plain mutable bean for one queued analytics event. It holds the activity and its category as
 * both id and name, the page and referrer it happened on, the user, session, event and application
 * it belongs to, a timestamp and whether it has been uploaded. Each field has one getter and one
 * setter with no checks, so the bean holds whatever its writer puts in, nulls included.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

/**
 * One analytics event of the AnalyticsEvent queue (see AnalyticsDataSource). The activity and
 * category names travel with the upload.
 */
public class AnalyticsEvent {

    /**
     * This is the queue row id, which stays 0 until setId is called, as Java defaults a long
     * field.
     */
    private long id;
    private int activityId;
    private String activityName;
    private String activityValue;
    private int activityCategoryId;
    private String activityCategoryName;
    private String currentPage;
    private String referrer;
    /**
     * The user, session, event and application ids are kept as text, unlike the numeric activity
     * and category ids, and they are null until set.
     */
    private String userId;
    private String sessionId;
    private String eventId;
    private String applicationId;
    /**
     * The timestamp is text that is never parsed or formatted here, so its form is whatever the
     * writer chose.
     */
    private String timeStamp;
    /**
     * This is false for a new bean, so an event counts as not uploaded until setUploaded(true) is
     * called.
     */
    private boolean uploaded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityValue() {
        return activityValue;
    }

    public void setActivityValue(String activityValue) {
        this.activityValue = activityValue;
    }

    public int getActivityCategoryId() {
        return activityCategoryId;
    }

    public void setActivityCategoryId(int activityCategoryId) {
        this.activityCategoryId = activityCategoryId;
    }

    public String getActivityCategoryName() {
        return activityCategoryName;
    }

    public void setActivityCategoryName(String activityCategoryName) {
        this.activityCategoryName = activityCategoryName;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
