/*
 * Holds a tweet author's id, names and profile image URLs. It has no setters, so the fields are
 * filled by reflection when the JSON is parsed and are read-only afterwards.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

/**
 * The author of a TweetDTO (Gson model).
 */
public class TwitterUserDTO {

    private long id;
    private String idStr;
    private String name;
    private String screenName;
    private String profileImageUrl;
    private String profileImageUrlFull;

    public long getId() { return id; }
    public String getIdStr() { return idStr; }
    public String getName() { return name; }
    public String getScreenName() { return screenName; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public String getProfileImageUrlFull() { return profileImageUrlFull; }
}
